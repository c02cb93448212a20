/*
 * Runs a one-photo picture-in-picture editor: the photo from the launching intent becomes a
 * draggable, pinch-zoomable view inside a masked frame, over a blurred copy of itself as the
 * background. Stickers and text are added as ClipArt children of the main frame. onCreate reads
 * the resource arrays and the intent and builds the views, then LoadImageTask decodes the photo;
 * its callback creates the SandboxView, applies the frame at positionInGrid, fills both galleries
 * and starts the blur. A shared busy flag, set only while the native ad popup is open, blocks taps
 * and touches. Saving captures the main frame and hands its Uri to the share screen.
 */
package com.evnonex.android;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.out.multitouch.ClipArt;
import com.evnonex.android.fragments.StickerFragment;
import com.evnonex.android.util.MyImagePickerActivity;
import com.bramerel.sharekit.Photoshare;
import com.pippostercollage.android.R;

import image.picker.ImageCamPicker;
import image.picker.ImagePickListener;
import image.picker.PathListCallback;
import image.editor.tools.BitmapBlurrer;
import image.editor.tools.TouchTracker;
import image.editor.tools.Vector2D;
import app.util.AdRevenueTracker;
import app.util.PermissionHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Objects;
import java.util.UUID;

public class EditorActivity_1GridPip extends Activity implements View.OnClickListener, StickerFragment.StickerListener, ImagePickListener {
    // Mask data
    public Bitmap maskBitmap = null;
    // pip bitmap data
    public Bitmap pipBitmap = null;
    // Time of the last save, used to ignore repeated save taps.
    public long lastSaveTime = 0;
    /**
     * Indexed by positionInGrid in onPathListReady to pick the starting mask; must line up entry
     * by entry with pipArray.
     */
    public TypedArray maskArray;
    /**
     * Width of the default display, read once in onCreate; the main frame, text bitmaps and
     * ClipArt sizes are all derived from it.
     */
    public int screenWidth;
    /**
     * Indexed by positionInGrid alongside maskArray to pick the starting frame overlay.
     */
    public TypedArray pipArray;
    /**
     * Thumbnails for the background gallery. Tap handling maps each thumbnail index to a gradient
     * resource, so entries 1 to 15 must match that mapping.
     */
    public TypedArray backgroundArray;
    /**
     * Thumbnails for the frame gallery; index i here must match case i of the frame tap handler,
     * which covers indexes 0 to 14.
     */
    public TypedArray frameArray;
    /**
     * Set only when the intent carries exactly one path. onCreate finishes the activity when it
     * stays null.
     */
    public String imagePath;
    /**
     * True while the native ad popup is open. Gallery taps, ClipArt taps, button clicks and
     * SandboxView touches are ignored until it is cleared by the popup's close button or by back.
     */
    public boolean busy = false;
    // views
    public ImageView stickerImage, mirrorImage, textImage, pipFrameImage,
            changeBackgroundImage;
    public ImageButton saveButton;
    /**
     * Shows the background: the blurred photo or a chosen gradient.
     */
    public SquareImageView mainImageView;
    public LinearLayout pipFrameGallery, backgroundGallery;
    /**
     * Default display, used for its size in onCreate and addClipArt.
     */
    public Display display;
    /**
     * mainFrame is the square area that is captured on save, so every ClipArt added to it ends up
     * in the saved image.
     */
    public FrameLayout mainFrame, inflateLayout, backgroundFrame;
    /**
     * The SandboxView holding the user's photo; setMaskAndBackground re-adds it as the mask
     * layout's only child, so it must be set before any frame is applied.
     */
    public View currentView;
    /**
     * Holds 0 or 1: 1 while inflateLayout is flipped horizontally by the mirror button.
     */
    public int mirrorState = 0;
    /**
     * Index into maskArray and pipArray for the starting frame, taken from the intent and
     * defaulting to 0.
     */
    public int positionInGrid;
    /**
     * Id given to the SandboxView, compared in onTouch to decide whether the mask hit test
     * applies.
     */
    public int sandboxViewId;
    /**
     * Last touch point in SandboxView coordinates, used to sample the mask bitmap.
     */
    public int touchX, touchY;
    public MaskFrameLayout maskLayout;
    /**
     * The three request codes are distinct so onActivityResult can tell picker, text and share
     * results apart.
     */
    public static int PICK_IMAGE_REQUEST = 123;
    public static int TEXT_REQUEST = 1;
    public static int SHARE_IMAGE_REQUEST = 3;
    public Context context;
    public Resources resources;
    /**
     * Ids handed to ClipArt views, counting up from 1000 so each added sticker or text gets its
     * own id.
     */
    public int nextViewId = 1000;
    public LinearLayout adContainer, popupButton;
    /**
     * Null until a load succeeds, and set back to null after it is dismissed or fails to show, so
     * shareImage shows each loaded ad at most once.
     */
    public InterstitialAd interstitialAd;
    /**
     * Pulse played on the popup button once a native ad is loaded; set to repeat without end in
     * setupViews.
     */
    public Animation scaleAnimation;
    /**
     * Dialog shown while a picked background image is being loaded; replaced by each
     * showProgressDialog call.
     */
    public ProgressDialog progressDialog;
    public ImageView popUpImageView;
    /**
     * Last loaded native ad, filled into the popup when the popup button is tapped.
     */
    public NativeAd nativeAd;
    /**
     * Set on the first native ad load and never cleared here, so the popup can be filled from any
     * ad that has loaded.
     */
    public boolean nativeAdLoaded;
    public SharedPreferences preferences;
    public AdRevenueTracker analytics;

    /**
     * Static accessors used by the inner classes and listeners below. Each setter returns the
     * value it stored, so it can be used inside an expression.
     */
    public static Context getActivityContext(EditorActivity_1GridPip editorActivity_1GridPip) {
        return editorActivity_1GridPip.context;
    }

    public static int getSandboxViewId(EditorActivity_1GridPip editorActivity_1GridPip) {
        return editorActivity_1GridPip.sandboxViewId;
    }

    public static int setSandboxViewId(EditorActivity_1GridPip editorActivity_1GridPip, int id) {
        editorActivity_1GridPip.sandboxViewId = id;
        return id;
    }

    public static Bitmap getMaskBitmap(EditorActivity_1GridPip editorActivity_1GridPip) {
        return editorActivity_1GridPip.maskBitmap;
    }

    public static Bitmap setMaskBitmap(EditorActivity_1GridPip editorActivity_1GridPip, Bitmap bitmap) {
        editorActivity_1GridPip.maskBitmap = bitmap;
        return bitmap;
    }

    public static Resources getCachedResources(EditorActivity_1GridPip editorActivity_1GridPip) {
        return editorActivity_1GridPip.resources;
    }

    public static int getPositionInGrid(EditorActivity_1GridPip editorActivity_1GridPip) {
        return editorActivity_1GridPip.positionInGrid;
    }

    public static Bitmap getPipBitmap(EditorActivity_1GridPip editorActivity_1GridPip) {
        return editorActivity_1GridPip.pipBitmap;
    }

    public static Bitmap setPipBitmap(EditorActivity_1GridPip editorActivity_1GridPip, Bitmap bitmap) {
        editorActivity_1GridPip.pipBitmap = bitmap;
        return bitmap;
    }

    /**
     * Crops the centre square of the bitmap with side min(width, height). For 400x300: side and
     * cropHeight are both 300, xOffset is (400-300)/2 = 50 and yOffset is (300-400)/2 = -50,
     * clamped to 0, giving the 300x300 area from x=50. cropHeight always ends up equal to side.
     */
    public static Bitmap cropToSquare(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int side = height > width ? width : height;
        // height - (height - width) reduces to width, so in a portrait bitmap this is the same as
        // side.
        int cropHeight = height > width ? height - (height - width) : height;
        int xOffset = (width - height) / 2;
        // A negative offset means that axis is already the short one; clamping keeps the crop
        // inside the bitmap.
        if (xOffset < 0) {
            xOffset = 0;
        }
        int yOffset = (height - width) / 2;
        if (yOffset < 0) {
            yOffset = 0;
        }
        return Bitmap.createBitmap(bitmap, xOffset, yOffset, side, cropHeight);
    }

    public static InterstitialAd getInterstitialAd(EditorActivity_1GridPip editorActivity_1GridPip) {
        return editorActivity_1GridPip.interstitialAd;
    }

    public static InterstitialAd setInterstitialAd(EditorActivity_1GridPip editorActivity_1GridPip, InterstitialAd interstitialAd) {
        editorActivity_1GridPip.interstitialAd = interstitialAd;
        return interstitialAd;
    }

    public static AdRevenueTracker getAnalytics(EditorActivity_1GridPip editorActivity_1GridPip) {
        return editorActivity_1GridPip.analytics;
    }

    public static void invokePopulateBackgroundGallery(EditorActivity_1GridPip editorActivity_1GridPip) {
        editorActivity_1GridPip.populateBackgroundGallery();
    }

    public static boolean isBusy(EditorActivity_1GridPip editorActivity_1GridPip) {
        return editorActivity_1GridPip.busy;
    }

    public static boolean setBusy(EditorActivity_1GridPip editorActivity_1GridPip, boolean busy) {
        editorActivity_1GridPip.busy = busy;
        return busy;
    }

    public static void invokeLaunchImagePicker(EditorActivity_1GridPip editorActivity_1GridPip) {
        editorActivity_1GridPip.launchImagePicker();
    }

    public static SquareImageView getMainImageView(EditorActivity_1GridPip editorActivity_1GridPip) {
        return editorActivity_1GridPip.mainImageView;
    }

    public static FrameLayout getMainFrame(EditorActivity_1GridPip editorActivity_1GridPip) {
        return editorActivity_1GridPip.mainFrame;
    }

    public static Uri invokeSaveBitmapToMediaStore(EditorActivity_1GridPip editorActivity_1GridPip, String folderName, Bitmap bitmap, String fileName) {
        return editorActivity_1GridPip.saveBitmapToMediaStore(folderName, bitmap, fileName);
    }

    public static void invokeShareImage(EditorActivity_1GridPip editorActivity_1GridPip, Uri uri) {
        editorActivity_1GridPip.shareImage(uri);
    }

    public static int getTouchX(EditorActivity_1GridPip editorActivity_1GridPip) {
        return editorActivity_1GridPip.touchX;
    }

    public static int setTouchX(EditorActivity_1GridPip editorActivity_1GridPip, int x) {
        editorActivity_1GridPip.touchX = x;
        return x;
    }

    public static int getTouchY(EditorActivity_1GridPip editorActivity_1GridPip) {
        return editorActivity_1GridPip.touchY;
    }

    public static int setTouchY(EditorActivity_1GridPip editorActivity_1GridPip, int y) {
        editorActivity_1GridPip.touchY = y;
        return y;
    }

    public static MaskFrameLayout getMaskLayout(EditorActivity_1GridPip editorActivity_1GridPip) {
        return editorActivity_1GridPip.maskLayout;
    }

    public static void invokeLoadNativeAd(EditorActivity_1GridPip editorActivity_1GridPip) {
        editorActivity_1GridPip.loadNativeAd();
    }

    public static NativeAd getNativeAd(EditorActivity_1GridPip editorActivity_1GridPip) {
        return editorActivity_1GridPip.nativeAd;
    }

    public static NativeAd setNativeAd(EditorActivity_1GridPip editorActivity_1GridPip, NativeAd nativeAd) {
        editorActivity_1GridPip.nativeAd = nativeAd;
        return nativeAd;
    }

    public static SharedPreferences getPreferences(EditorActivity_1GridPip editorActivity_1GridPip) {
        return editorActivity_1GridPip.preferences;
    }

    public static LinearLayout getPopupButton(EditorActivity_1GridPip editorActivity_1GridPip) {
        return editorActivity_1GridPip.popupButton;
    }

    public static View getCurrentView(EditorActivity_1GridPip editorActivity_1GridPip) {
        return editorActivity_1GridPip.currentView;
    }

    public static View setCurrentView(EditorActivity_1GridPip editorActivity_1GridPip, View view) {
        editorActivity_1GridPip.currentView = view;
        return view;
    }

    /**
     * Sets up the native ad popup parts and starts the first native ad load. It must run after
     * preferences, context and analytics are assigned in onCreate, because loadNativeAd and its
     * callbacks use them.
     */
    public final void setupViews() {

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        popupButton = (LinearLayout) findViewById(R.id.popupButton);
        adContainer = (LinearLayout) findViewById(com.bramerel.sharekit.R.id.layoutContainer);
        scaleAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale);
        popUpImageView = (ImageView) findViewById(R.id.popUpImageView);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        Bitmap saveIcon = BitmapFactory.decodeResource(getResources(), R.drawable.save);
        // The popup icon is sized to 1.1 times the save icon width in both directions, so a 100 px
        // icon gives a 110x110 view.
        layoutParams.width = (int) (saveIcon.getWidth() * 1.1f);
        layoutParams.height = (int) (saveIcon.getWidth() * 1.1f);
        popUpImageView.setLayoutParams(layoutParams);
        // The ad container starts invisible and is shown only when the popup button is tapped.
        adContainer.setVisibility(View.INVISIBLE);
        this.popupButton.setOnClickListener(this);

        // The animation repeats until the popup button is tapped, where it is cancelled and reset.
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        loadNativeAd();

    }

    /**
     * Results come back to onActivityResult under PICK_IMAGE_REQUEST, where the chosen path is
     * loaded and blurred into the background.
     */
    public final void launchImagePicker() {
        startActivityForResult(new Intent(this, MyImagePickerActivity.class), PICK_IMAGE_REQUEST);
    }

    /**
     * Puts the mask on the mask layout and the frame overlay behind it, then makes currentView the
     * mask layout's only child. Removing all children first keeps repeated frame changes from
     * adding the photo view twice.
     */
    public void setMaskAndBackground(Drawable mask, Drawable background) {
        this.maskLayout.setmDrawableMask(mask);
        this.backgroundFrame.setBackgroundDrawable(background);
        this.maskLayout.removeAllViews();
        this.maskLayout.addView(this.currentView);
    }

    /**
     * Calls disableAll on every ClipArt child of mainFrame; other children are skipped. Runs
     * before tool switches, saving and any SandboxView touch.
     */
    public void disableAllClipArts() {
        for (int i = 0; i < this.mainFrame.getChildCount(); i++) {
            if (this.mainFrame.getChildAt(i) instanceof ClipArt) {
                ((ClipArt) this.mainFrame.getChildAt(i)).disableAll();
            }
        }
    }

    /**
     * Null-safe, so it can run from onImagePicked even if no dialog was ever shown.
     */
    public final void dismissProgress() {
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
    }

    /**
     * Reads the text, size, colour and typeface left in TextActivity1's static fields, so it must
     * run only after that screen returned RESULT_OK.
     */
    public final void addTextOverlay() {
        addClipArt(this, createTextBitmap(TextActivity1.text, TextActivity1.fontSize, TextActivity1.fontColor, TextActivity1.fontTypeface));
    }

    /**
     * LoadImageTask reads the path list from the intent itself, not from imagePath.
     */
    public void startImageLoad() {
        new LoadImageTask().execute(new String[0]);
    }

    /**
     * Finds the editor views and inflates the one-grid frame layout into inflateLayout. mainFrame
     * is passed only to resolve layout params, since attachToRoot is false. The mask layout and
     * background frame come from that inflated view. The editor starts with the frame gallery
     * visible and its icon highlighted.
     */
    public void initViews() {
        this.inflateLayout = (FrameLayout) findViewById(R.id.Inflatelayout);
        this.pipFrameGallery = (LinearLayout) findViewById(R.id.Pipframe_gallery);
        this.backgroundGallery = (LinearLayout) findViewById(R.id.BackgroundGallery);
        this.mainFrame = (FrameLayout) findViewById(R.id.mainframelayout);
        this.mainImageView = (SquareImageView) findViewById(R.id.squareImageview);
        this.saveButton = (ImageButton) findViewById(R.id.save);
        this.pipFrameImage = (ImageView) findViewById(R.id.Pipframe_image);
        this.changeBackgroundImage = (ImageView) findViewById(R.id.ChangeBackground_image);
        this.stickerImage = (ImageView) findViewById(R.id.Sticker_image);
        this.mirrorImage = (ImageView) findViewById(R.id.Mirror_image);
        this.textImage = (ImageView) findViewById(R.id.Text_image);
        View inflate = getLayoutInflater().inflate(R.layout.frameinflate_for1grid, this.mainFrame, false);
        this.inflateLayout.addView(inflate);
        this.maskLayout = (MaskFrameLayout) inflate.findViewById(R.id.one_maskedframelayout1);
        this.backgroundFrame = (FrameLayout) inflate.findViewById(R.id.one_framelayout2);
        this.pipFrameGallery.setVisibility(View.VISIBLE);
        this.backgroundGallery.setVisibility(View.GONE);
        this.pipFrameImage.setBackgroundResource(R.drawable.pipframegreen);
        this.changeBackgroundImage.setBackgroundResource(R.drawable.changebackground);
        this.stickerImage.setBackgroundResource(R.drawable.sticker);
        this.mirrorImage.setBackgroundResource(R.drawable.mirror);
        this.textImage.setBackgroundResource(R.drawable.text);
        this.saveButton.setBackgroundResource(R.drawable.save);
    }

    /**
     * Returns true as soon as any network reports CONNECTED. A null manager, a null network list
     * or any thrown exception gives false.
     */
    public final boolean isNetworkAvailable() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo[] allNetworkInfo = connectivityManager.getAllNetworkInfo();
                if (allNetworkInfo != null) {
                    int length = allNetworkInfo.length;
                    for (int i = 0; i < length; i++) {
                        if (allNetworkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                            return true;
                        }
                    }
                    return false;
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Opens the share screen for the saved image under SHARE_IMAGE_REQUEST, then shows the
     * interstitial over it when the preference allows and one is loaded. onActivityResult reloads
     * the interstitial when the share screen returns.
     */
    public final void shareImage(Uri uri) {

        Intent intent = new Intent(EditorActivity_1GridPip.this, Photoshare.class);
        intent.setData(uri);
        startActivityForResult(intent, SHARE_IMAGE_REQUEST);
        Log.e("TAG", "EditorActivity_1GridPIP " + preferences.getString("inter_first_grid_pip", "1"));

        // A missing key counts as "1", so the interstitial is shown unless the preference has been
        // set to another value.
        if (preferences.getString("inter_first_grid_pip", "1").equalsIgnoreCase("1"))
            if (interstitialAd != null) {
                interstitialAd.show(this);
            }
    }

    /**
     * Fills the inflated ad layout from the loaded native ad. setNativeAd is called last, after
     * every asset view has been assigned and filled.
     */
    public void populateNativeAdView(NativeAd nativeAd, NativeAdView adView) {

        VideoController vc = nativeAd.getMediaContent().getVideoController();

        // The callback only defers to the default behaviour; no action is taken when the video
        // ends.
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });


        // The media view gets one third of the screen height, e.g. 1920 px gives 640 px.
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;


        MediaView mediaView = (MediaView) adView.findViewById(R.id.popup_appinstall_image);
        ViewGroup.LayoutParams layoutParams = mediaView.getLayoutParams();
        layoutParams.height = (int) ((float) screenHeight / 3);
        mediaView.setLayoutParams(layoutParams);

        adView.setMediaView(mediaView);
        adView.setHeadlineView(adView.findViewById(R.id.popup_appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.popup_appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.popup_appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.popup_appinstall_app_icon));

        // Closing the popup clears its views, hides it, clears busy so editing works again, and
        // starts loading a new ad.
        adView.findViewById(R.id.close_ad_popup).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                adContainer.removeAllViews();
                adContainer.setVisibility(View.GONE);
                setBusy(EditorActivity_1GridPip.this, false);
                loadNativeAd();
            }
        });
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        // The icon view is hidden when the ad has no icon, so no stale image is left from an
        // earlier ad.
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        adView.setNativeAd(nativeAd);
    }


    /**
     * Does nothing when no network is connected. On success the ad is stored, its icon goes on the
     * popup button, and the button is enabled and starts pulsing; paid events are passed to the
     * revenue tracker. A failed load calls this method again at once, with no delay.
     */
    public final void loadNativeAd() {
        if (isNetworkAvailable()) {
            AdLoader.Builder builder = new AdLoader.Builder(context, "YOUR_NATIVE_AD_UNIT_ID");
            builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                @Override
                public void onNativeAdLoaded(NativeAd unifiedNativeAd) {
                    nativeAdLoaded = true;
                    Bitmap bitmap = null;
                    // If the icon exists but has no drawable, bitmap stays null and the popup icon
                    // is cleared. A drawable that is not a BitmapDrawable throws on the cast and
                    // falls back to the default ad icon in the catch.
                    try {

                        if (unifiedNativeAd.getIcon() != null) {
                            if (unifiedNativeAd.getIcon().getDrawable() != null) {
                                bitmap = ((BitmapDrawable) unifiedNativeAd.getIcon().getDrawable()).getBitmap();
                            }
                        } else {
                            bitmap = BitmapFactory.decodeResource(getResources(),
                                    R.drawable.ic_action_ads);
                        }
                    } catch (Exception e) {
                        bitmap = BitmapFactory.decodeResource(getResources(),
                                R.drawable.ic_action_ads);
                    }
                    popUpImageView.setImageBitmap(bitmap);
                    setNativeAd(EditorActivity_1GridPip.this, unifiedNativeAd);
                    // The popup button is made visible only when the preference is "1" or missing;
                    // it is enabled and animated either way.
                    if (getPreferences(EditorActivity_1GridPip.this).getString("native_first_gridPip_popup", "1").equalsIgnoreCase("1")) {
                        getPopupButton(EditorActivity_1GridPip.this).setVisibility(View.VISIBLE);

                    }
                    getPopupButton(EditorActivity_1GridPip.this).setEnabled(true);
                    getPopupButton(EditorActivity_1GridPip.this).startAnimation(scaleAnimation);
                    getNativeAd(EditorActivity_1GridPip.this).setOnPaidEventListener(new OnPaidEventListener() {
                        @Override
                        public void onPaidEvent(AdValue adValue) {
                            getAnalytics(EditorActivity_1GridPip.this).logPaidImpression(adValue, "YOUR_NATIVE_AD_UNIT_ID");
                            getAnalytics(EditorActivity_1GridPip.this).trackAdValue(adValue);
                        }
                    });

                }
            });
            // Video assets start muted.
            NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(
                    new VideoOptions.Builder().setStartMuted(true).build()).build();
            builder.withNativeAdOptions(adOptions);

            builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    invokeLoadNativeAd(EditorActivity_1GridPip.this);
                }
            }).build().loadAd(new AdRequest.Builder().build());
        }

    }

    /**
     * Writes the layout's drawing cache as a PNG to fileName, which the caller must place inside
     * the folder created here. Any failure is swallowed and the partial file is deleted, so
     * callers test whether the file exists to learn the outcome. The cache is destroyed in finally
     * whether or not the write worked.
     */
    public Bitmap saveLayoutAsPng(FrameLayout layout, String fileName) {
        layout.setDrawingCacheEnabled(true);
        layout.buildDrawingCache();
        Bitmap bitmap = layout.getDrawingCache();
        try {
            // The folder is created under the root of external storage; SaveImageTask builds its
            // file path from this same folder name.
            File libFolder = new File(new StringBuilder(String.valueOf(Environment.getExternalStorageDirectory())).append(File.separator).append("PIP Poster Collage").append(File.separator).toString());
            libFolder.mkdirs();
            try (FileOutputStream fos = new FileOutputStream(fileName)) {
                // PNG is lossless, so the quality value of 100 has no effect on the result.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
            }
        } catch (Exception e) {
            new File(fileName).delete();
        } finally {
            layout.destroyDrawingCache();
        }

        System.gc();
        return bitmap;
    }

    /**
     * Inserts a MediaStore entry under Pictures/folderName and writes the bitmap into it as a JPEG
     * at quality 100. On versions below Q nothing is written and null is returned, so
     * SaveImageTask uses saveLayoutAsPng there instead.
     */
    public final Uri saveBitmapToMediaStore(String folderName, Bitmap bitmap, String fileName) {
        Uri savedImageURI = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                FileOutputStream fos;
                ContentResolver resolver = getContentResolver();
                ContentValues contentValues = new ContentValues();
                // The fileName passed in has no extension; ".jpg" is appended for the display
                // name.
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName + ".jpg");
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/*");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + folderName);

                // Any exception in the steps below is swallowed and null is returned.
                savedImageURI = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

                // requireNonNull turns a failed insert into an exception, which the outer catch
                // maps to a null return.
                fos = (FileOutputStream) resolver.openOutputStream(Objects.requireNonNull(savedImageURI));

                try {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                } finally {
                    // finally closes the stream even when compress throws.
                    Objects.requireNonNull(fos);
                    fos.close();
                }
            }

        } catch (Exception e) {
            savedImageURI = null;
        }
        return savedImageURI;
    }

    /**
     * Requests an interstitial and keeps it in interstitialAd when it loads. Paid events go to the
     * revenue tracker. After dismissal or a failed show the field is set to null, so each ad is
     * shown once and a new load happens only when the share screen returns.
     */
    public final void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(getApplicationContext(), "YOUR_INTERSTITIAL_AD_UNIT_ID", adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                super.onAdLoaded(interstitialAd);
                setInterstitialAd(EditorActivity_1GridPip.this, interstitialAd);
                getInterstitialAd(EditorActivity_1GridPip.this).setOnPaidEventListener(adValue -> {
                    getAnalytics(EditorActivity_1GridPip.this).logPaidImpression(adValue, "YOUR_INTERSTITIAL_AD_UNIT_ID");
                    getAnalytics(EditorActivity_1GridPip.this).trackAdValue(adValue);
                });


                getInterstitialAd(EditorActivity_1GridPip.this).setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        setInterstitialAd(EditorActivity_1GridPip.this, null);
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        setInterstitialAd(EditorActivity_1GridPip.this, null);
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {

                    }
                });
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                Log.e("onAdFailedToLoad", loadAdError.getMessage());
                // A failed load leaves the field null, so shareImage skips showing an ad.
                setInterstitialAd(EditorActivity_1GridPip.this, null);
            }
        });

    }

    /**
     * Adds one thumbnail per backgroundArray entry, with the entry index as the view id, and the
     * tap handler switches on that id. Index 0 opens the picker, indexes 1 to 15 decode a
     * full-size gradient into the main image view, and any other index does nothing.
     */
    public final void populateBackgroundGallery() {
        for (int i = 0; i < this.backgroundArray.length(); i++) {
            View inflate = getLayoutInflater().inflate(R.layout.galleryinflate_layout, null);
            ImageView imageView = (ImageView) inflate.findViewById(R.id.lookup_img);
            // Ids restart at 0 for each gallery. This is harmless because each listener reads the
            // id of its own view only.
            imageView.setId(i);
            imageView.setImageResource(this.backgroundArray.getResourceId(i, 0));
            imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            this.backgroundGallery.addView(inflate);
            imageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Bitmap changeBackground;
                    // Taps are ignored while the ad popup is open.
                    if (!EditorActivity_1GridPip.this.busy) {
                        switch (v.getId()) {
                            // Thumbnail 0 opens the picker instead of a gradient. The picked photo
                            // comes back blurred as the background through onImagePicked.
                            case 0:
                                EditorActivity_1GridPip.this.launchImagePicker();
                                return;
                            case 1:
                                changeBackground = BitmapFactory.decodeResource(EditorActivity_1GridPip.this.getResources(), R.drawable.gradiantbig1);
                                break;
                            case 2:
                                changeBackground = BitmapFactory.decodeResource(EditorActivity_1GridPip.this.getResources(), R.drawable.gradiantbig2);
                                break;
                            case 3:
                                changeBackground = BitmapFactory.decodeResource(EditorActivity_1GridPip.this.getResources(), R.drawable.gradiantbig3);
                                break;
                            case 4:
                                changeBackground = BitmapFactory.decodeResource(EditorActivity_1GridPip.this.getResources(), R.drawable.gradiantbig4);
                                break;
                            case 5:
                                changeBackground = BitmapFactory.decodeResource(EditorActivity_1GridPip.this.getResources(), R.drawable.gradiantbig5);
                                break;
                            case 6:
                                changeBackground = BitmapFactory.decodeResource(EditorActivity_1GridPip.this.getResources(), R.drawable.gradiantbig6);
                                break;
                            case 7:
                                changeBackground = BitmapFactory.decodeResource(EditorActivity_1GridPip.this.getResources(), R.drawable.gradiantbig7);
                                break;
                            case 8:
                                changeBackground = BitmapFactory.decodeResource(EditorActivity_1GridPip.this.getResources(), R.drawable.gradiantbig8);
                                break;
                            case 9:
                                changeBackground = BitmapFactory.decodeResource(EditorActivity_1GridPip.this.getResources(), R.drawable.gradiantbig9);
                                break;
                            case 10:
                                changeBackground = BitmapFactory.decodeResource(EditorActivity_1GridPip.this.getResources(), R.drawable.gradiantbig10);
                                break;
                            case 11:
                                changeBackground = BitmapFactory.decodeResource(EditorActivity_1GridPip.this.getResources(), R.drawable.gradiantbig11);
                                break;
                            case 12:
                                changeBackground = BitmapFactory.decodeResource(EditorActivity_1GridPip.this.getResources(), R.drawable.gradiantbig12);
                                break;
                            case 13:
                                changeBackground = BitmapFactory.decodeResource(EditorActivity_1GridPip.this.getResources(), R.drawable.gradiantbig13);
                                break;
                            case 14:
                                changeBackground = BitmapFactory.decodeResource(EditorActivity_1GridPip.this.getResources(), R.drawable.gradiantbig14);
                                break;
                            case 15:
                                changeBackground = BitmapFactory.decodeResource(EditorActivity_1GridPip.this.getResources(), R.drawable.gradiantbig15);
                                break;
                            default:
                                return;
                        }
                        // Replaces the blurred photo background; a later picked photo replaces the
                        // gradient in the same view.
                        EditorActivity_1GridPip.this.mainImageView.setImageBitmap(changeBackground);

                    }
                }
            });
        }
    }

    /**
     * Wraps the bitmap in a ClipArt sized to the screen and adds it to mainFrame, so it is
     * included when the frame is captured. A null bitmap adds nothing. Each new view takes the
     * next id from nextViewId, e.g. 1000 and then 1001.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void addClipArt(Context context, Bitmap image) {
        int h = 0;
        int w = 0;
        if (image != null) {
            // On API 17 and above the size comes from screenWidth and the display height.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                w = this.screenWidth;
                h = this.display.getHeight();
            } else {
                // Older devices expose the raw display size only through hidden methods.
                try {
                    Method mGetRawH = Display.class.getMethod("getRawHeight", new Class[0]);
                    Method mGetRawW = Display.class.getMethod("getRawWidth", new Class[0]);
                    // If reflection fails, w and h stay 0 and the ClipArt is still created with
                    // those sizes.
                    try {
                        w = ((Integer) mGetRawW.invoke(this.display, new Object[0])).intValue();
                        h = ((Integer) mGetRawH.invoke(this.display, new Object[0])).intValue();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e2) {
                        e2.printStackTrace();
                    } catch (InvocationTargetException e3) {
                        e3.printStackTrace();
                    }
                } catch (NoSuchMethodException e4) {
                    e4.printStackTrace();
                }
            }
            FrameLayout view = new ClipArt(context, image, w, h);
            this.mainFrame.addView(view);
            view.setId(this.nextViewId++);
            // Tapping any ClipArt, while no ad popup is open, calls disableAll on every ClipArt in
            // the frame.
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (!EditorActivity_1GridPip.this.busy) {
                        EditorActivity_1GridPip.this.disableAllClipArts();
                    }
                }
            });
        }
    }

    /**
     * Adds one thumbnail per frameArray entry, with the entry index as its id. Tapping index i (0
     * to 14) decodes that frame's mask and overlay, stores them in maskBitmap and pipBitmap, and
     * applies them through setMaskAndBackground. Other indexes do nothing.
     */
    public void populateFrameGallery() {
        for (int i = 0; i < this.frameArray.length(); i++) {
            View inflate = getLayoutInflater().inflate(R.layout.galleryinflate_layout, null);
            ImageView imageView = (ImageView) inflate.findViewById(R.id.lookup_img);
            imageView.setId(i);
            imageView.setImageResource(this.frameArray.getResourceId(i, 0));
            imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            this.pipFrameGallery.addView(inflate);
            imageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Taps are ignored while the ad popup is open.
                    if (!EditorActivity_1GridPip.this.busy) {
                        try {
                            switch (v.getId()) {
                                case 0:
                                    EditorActivity_1GridPip.this.maskBitmap = BitmapFactory.decodeResource(EditorActivity_1GridPip.this.resources, R.drawable.pipmask1grid_1);
                                    EditorActivity_1GridPip.this.pipBitmap = BitmapFactory.decodeResource(EditorActivity_1GridPip.this.resources, R.drawable.pip1grid_1);
                                    EditorActivity_1GridPip.this.setMaskAndBackground(new BitmapDrawable(EditorActivity_1GridPip.this.resources, EditorActivity_1GridPip.this.maskBitmap), new BitmapDrawable(EditorActivity_1GridPip.this.resources, EditorActivity_1GridPip.this.pipBitmap));
                                    return;
                                case 1:
                                    EditorActivity_1GridPip.this.maskBitmap = BitmapFactory.decodeResource(EditorActivity_1GridPip.this.resources, R.drawable.pipmask1grid_2);
                                    EditorActivity_1GridPip.this.pipBitmap = BitmapFactory.decodeResource(EditorActivity_1GridPip.this.resources, R.drawable.pip1grid_2);
                                    EditorActivity_1GridPip.this.setMaskAndBackground(new BitmapDrawable(EditorActivity_1GridPip.this.resources, EditorActivity_1GridPip.this.maskBitmap), new BitmapDrawable(EditorActivity_1GridPip.this.resources, EditorActivity_1GridPip.this.pipBitmap));
                                    return;
                                case 2:
                                    EditorActivity_1GridPip.this.maskBitmap = BitmapFactory.decodeResource(EditorActivity_1GridPip.this.resources, R.drawable.pipmask1grid_3);
                                    EditorActivity_1GridPip.this.pipBitmap = BitmapFactory.decodeResource(EditorActivity_1GridPip.this.resources, R.drawable.pip1grid_3);
                                    EditorActivity_1GridPip.this.setMaskAndBackground(new BitmapDrawable(EditorActivity_1GridPip.this.resources, EditorActivity_1GridPip.this.maskBitmap), new BitmapDrawable(EditorActivity_1GridPip.this.resources, EditorActivity_1GridPip.this.pipBitmap));
                                    return;
                                case 3:
                                    EditorActivity_1GridPip.this.maskBitmap = BitmapFactory.decodeResource(EditorActivity_1GridPip.this.resources, R.drawable.pipmask1grid_4);
                                    EditorActivity_1GridPip.this.pipBitmap = BitmapFactory.decodeResource(EditorActivity_1GridPip.this.resources, R.drawable.pip1grid_4);
                                    EditorActivity_1GridPip.this.setMaskAndBackground(new BitmapDrawable(EditorActivity_1GridPip.this.resources, EditorActivity_1GridPip.this.maskBitmap), new BitmapDrawable(EditorActivity_1GridPip.this.resources, EditorActivity_1GridPip.this.pipBitmap));
                                    return;
                                case 4:
                                    EditorActivity_1GridPip.this.maskBitmap = BitmapFactory.decodeResource(EditorActivity_1GridPip.this.resources, R.drawable.pipmask1grid_5);
                                    EditorActivity_1GridPip.this.pipBitmap = BitmapFactory.decodeResource(EditorActivity_1GridPip.this.resources, R.drawable.pip1grid_5);
                                    EditorActivity_1GridPip.this.setMaskAndBackground(new BitmapDrawable(EditorActivity_1GridPip.this.resources, EditorActivity_1GridPip.this.maskBitmap), new BitmapDrawable(EditorActivity_1GridPip.this.resources, EditorActivity_1GridPip.this.pipBitmap));
                                    return;
                                case 5:
                                    EditorActivity_1GridPip.this.maskBitmap = BitmapFactory.decodeResource(EditorActivity_1GridPip.this.resources, R.drawable.pipmask1grid_6);
                                    EditorActivity_1GridPip.this.pipBitmap = BitmapFactory.decodeResource(EditorActivity_1GridPip.this.resources, R.drawable.pip1grid_6);
                                    EditorActivity_1GridPip.this.setMaskAndBackground(new BitmapDrawable(EditorActivity_1GridPip.this.resources, EditorActivity_1GridPip.this.maskBitmap), new BitmapDrawable(EditorActivity_1GridPip.this.resources, EditorActivity_1GridPip.this.pipBitmap));
                                    return;
                                case 6:
                                    EditorActivity_1GridPip.this.maskBitmap = BitmapFactory.decodeResource(EditorActivity_1GridPip.this.resources, R.drawable.pipmask1grid_7);
                                    EditorActivity_1GridPip.this.pipBitmap = BitmapFactory.decodeResource(EditorActivity_1GridPip.this.resources, R.drawable.pip1grid_7);
                                    EditorActivity_1GridPip.this.setMaskAndBackground(new BitmapDrawable(EditorActivity_1GridPip.this.resources, EditorActivity_1GridPip.this.maskBitmap), new BitmapDrawable(EditorActivity_1GridPip.this.resources, EditorActivity_1GridPip.this.pipBitmap));
                                    return;
                                case 7:
                                    EditorActivity_1GridPip.this.maskBitmap = BitmapFactory.decodeResource(EditorActivity_1GridPip.this.resources, R.drawable.pipmask1grid_8);
                                    EditorActivity_1GridPip.this.pipBitmap = BitmapFactory.decodeResource(EditorActivity_1GridPip.this.resources, R.drawable.pip1grid_8);
                                    EditorActivity_1GridPip.this.setMaskAndBackground(new BitmapDrawable(EditorActivity_1GridPip.this.resources, EditorActivity_1GridPip.this.maskBitmap), new BitmapDrawable(EditorActivity_1GridPip.this.resources, EditorActivity_1GridPip.this.pipBitmap));
                                    return;
                                case 8:
                                    EditorActivity_1GridPip.this.maskBitmap = BitmapFactory.decodeResource(EditorActivity_1GridPip.this.resources, R.drawable.pipmask1grid_9);
                                    EditorActivity_1GridPip.this.pipBitmap = BitmapFactory.decodeResource(EditorActivity_1GridPip.this.resources, R.drawable.pip1grid_9);
                                    EditorActivity_1GridPip.this.setMaskAndBackground(new BitmapDrawable(EditorActivity_1GridPip.this.resources, EditorActivity_1GridPip.this.maskBitmap), new BitmapDrawable(EditorActivity_1GridPip.this.resources, EditorActivity_1GridPip.this.pipBitmap));
                                    return;
                                case 9:
                                    EditorActivity_1GridPip.this.maskBitmap = BitmapFactory.decodeResource(EditorActivity_1GridPip.this.resources, R.drawable.pipmask1grid_10);
                                    EditorActivity_1GridPip.this.pipBitmap = BitmapFactory.decodeResource(EditorActivity_1GridPip.this.resources, R.drawable.pip1grid_10);
                                    EditorActivity_1GridPip.this.setMaskAndBackground(new BitmapDrawable(EditorActivity_1GridPip.this.resources, EditorActivity_1GridPip.this.maskBitmap), new BitmapDrawable(EditorActivity_1GridPip.this.resources, EditorActivity_1GridPip.this.pipBitmap));
                                    return;
                                case 10:
                                    EditorActivity_1GridPip.this.maskBitmap = BitmapFactory.decodeResource(EditorActivity_1GridPip.this.resources, R.drawable.pipmask1grid_11);
                                    EditorActivity_1GridPip.this.pipBitmap = BitmapFactory.decodeResource(EditorActivity_1GridPip.this.resources, R.drawable.pip1grid_11);
                                    EditorActivity_1GridPip.this.setMaskAndBackground(new BitmapDrawable(EditorActivity_1GridPip.this.resources, EditorActivity_1GridPip.this.maskBitmap), new BitmapDrawable(EditorActivity_1GridPip.this.resources, EditorActivity_1GridPip.this.pipBitmap));
                                    return;
                                case 11:
                                    EditorActivity_1GridPip.this.maskBitmap = BitmapFactory.decodeResource(EditorActivity_1GridPip.this.resources, R.drawable.pipmask1grid_12);
                                    EditorActivity_1GridPip.this.pipBitmap = BitmapFactory.decodeResource(EditorActivity_1GridPip.this.resources, R.drawable.pip1grid_12);
                                    EditorActivity_1GridPip.this.setMaskAndBackground(new BitmapDrawable(EditorActivity_1GridPip.this.resources, EditorActivity_1GridPip.this.maskBitmap), new BitmapDrawable(EditorActivity_1GridPip.this.resources, EditorActivity_1GridPip.this.pipBitmap));
                                    return;
                                case 12:
                                    EditorActivity_1GridPip.this.maskBitmap = BitmapFactory.decodeResource(EditorActivity_1GridPip.this.resources, R.drawable.pipmask1grid_13);
                                    EditorActivity_1GridPip.this.pipBitmap = BitmapFactory.decodeResource(EditorActivity_1GridPip.this.resources, R.drawable.pip1grid_13);
                                    EditorActivity_1GridPip.this.setMaskAndBackground(new BitmapDrawable(EditorActivity_1GridPip.this.resources, EditorActivity_1GridPip.this.maskBitmap), new BitmapDrawable(EditorActivity_1GridPip.this.resources, EditorActivity_1GridPip.this.pipBitmap));
                                    return;
                                case 13:
                                    EditorActivity_1GridPip.this.maskBitmap = BitmapFactory.decodeResource(EditorActivity_1GridPip.this.resources, R.drawable.pipmask1grid_14);
                                    EditorActivity_1GridPip.this.pipBitmap = BitmapFactory.decodeResource(EditorActivity_1GridPip.this.resources, R.drawable.pip1grid_14);
                                    EditorActivity_1GridPip.this.setMaskAndBackground(new BitmapDrawable(EditorActivity_1GridPip.this.resources, EditorActivity_1GridPip.this.maskBitmap), new BitmapDrawable(EditorActivity_1GridPip.this.resources, EditorActivity_1GridPip.this.pipBitmap));
                                    return;
                                case 14:
                                    EditorActivity_1GridPip.this.maskBitmap = BitmapFactory.decodeResource(EditorActivity_1GridPip.this.resources, R.drawable.pipmask1grid_15);
                                    EditorActivity_1GridPip.this.pipBitmap = BitmapFactory.decodeResource(EditorActivity_1GridPip.this.resources, R.drawable.pip1grid_15);
                                    EditorActivity_1GridPip.this.setMaskAndBackground(new BitmapDrawable(EditorActivity_1GridPip.this.resources, EditorActivity_1GridPip.this.maskBitmap), new BitmapDrawable(EditorActivity_1GridPip.this.resources, EditorActivity_1GridPip.this.pipBitmap));
                                    return;
                                default:
                                    return;
                            }
                        } catch (Exception e) {

                            System.gc();

                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onStickerSelected(int drawableResourceId) {
        addClipArt(this, BitmapFactory.decodeResource(getResources(), drawableResourceId));
        // Picking a sticker restores the sticker icon and keeps the save button enabled.
        this.stickerImage.setBackgroundResource(R.drawable.sticker);
        ((ImageButton) findViewById(R.id.save)).setEnabled(true);
    }

    /**
     * Each call makes a new dialog and overwrites the field, so dismissProgress closes only the
     * latest one.
     */
    public final void showProgressDialog() {
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setCancelable(false);
        this.progressDialog.setMessage("Loading...");
        this.progressDialog.show();
    }

    @Override
    public void onImagePicked(Uri uri) {
        dismissProgress();
        if (uri != null) {
            try (ParcelFileDescriptor photo = getContentResolver().openFileDescriptor(uri, "r")) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                Bitmap bitmap = BitmapFactory.decodeFileDescriptor(photo.getFileDescriptor(), null, options);
                if (bitmap != null) {
                    new BlurImageTask().execute(new Bitmap[]{bitmap});
                } else {
                    Toast.makeText(this.context, getResources().getString(R.string.image_not_supported), Toast.LENGTH_SHORT).show();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Renders the text into a screenWidth square TextView, using the given colour or white when
     * the colour is 0. The TextView is laid out by hand because it is never attached to a window.
     * The returned bitmap is the TextView's drawing cache, which addTextOverlay wraps in a
     * ClipArt.
     */
    public Bitmap createTextBitmap(String text, float size, int hexColor, Typeface typeFace) {
        ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(this.screenWidth, this.screenWidth);
        TextView rowTextView = new TextView(this);
        rowTextView.setTextColor(Color.WHITE);
        rowTextView.setLayoutParams(layoutParams);
        rowTextView.setText(text);
        rowTextView.setTypeface(typeFace);
        rowTextView.setTextSize(size);
        rowTextView.setTextColor(hexColor != 0 ? hexColor : Color.WHITE);
        Bitmap bitmap = Bitmap.createBitmap(this.screenWidth, this.screenWidth, Bitmap.Config.ARGB_8888);
        Canvas bitmapCanvas = new Canvas(bitmap);
        rowTextView.layout(0, 0, this.screenWidth, this.screenWidth);
        rowTextView.draw(bitmapCanvas);
        rowTextView.setDrawingCacheEnabled(true);
        return rowTextView.getDrawingCache();
    }

    /**
     * Walks the view tree depth first, detaching every background drawable's callback and then
     * removing each group's children after recursing into them.
     */
    public final void recycleViewTree(View target) {
        if (target.getBackground() != null) {
            target.getBackground().setCallback(null);
        }
        if (target instanceof ViewGroup) {
            for (int index = 0; index < ((ViewGroup) target).getChildCount(); index++) {
                recycleViewTree(((ViewGroup) target).getChildAt(index));
            }
            // Some ViewGroup subclasses, such as AdapterView, throw UnsupportedOperationException
            // from removeAllViews, so that case is skipped.
            try {
                ((ViewGroup) target).removeAllViews();
            } catch (UnsupportedOperationException e) {
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The dialog shown here is closed in onImagePicked when the picker calls back.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK) {
            showProgressDialog();
            ImageCamPicker loader = new ImageCamPicker(this, this);
            loader.handleImageRequest(data.getStringExtra("NewImagePath"));
            loader.setCallback(this);
        }
        // The text icon is reset whatever the result; the overlay is added only on RESULT_OK.
        if (requestCode == TEXT_REQUEST) {
            this.textImage.setBackgroundResource(R.drawable.text);
            if (resultCode == RESULT_OK) {
                addTextOverlay();
            }
        }
        // Returning from the share screen clears the save debounce so the next save tap is
        // accepted at once, resets the save icon and, when allowed, loads a fresh interstitial for
        // the next share.
        if (requestCode == SHARE_IMAGE_REQUEST) {
            lastSaveTime = 0;
            this.saveButton.setBackgroundResource(R.drawable.save);
            if (preferences.getString("inter_first_grid_pip", "1").equalsIgnoreCase("1")) {
                loadInterstitialAd();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While the ad popup is showing, back closes it, clears
        // busy and requests a new ad instead of leaving the editor.
        if (this.adContainer.getVisibility() != View.VISIBLE) {
            // super.onBackPressed finishes the activity before the bitmaps are recycled and the
            // view tree is released below.
            super.onBackPressed();
            if (this.maskBitmap != null && !this.maskBitmap.isRecycled()) {
                this.maskBitmap.recycle();
                this.maskBitmap = null;
            }
            if (this.pipBitmap != null && !this.pipBitmap.isRecycled()) {
                this.pipBitmap.recycle();
                this.pipBitmap = null;
            }
            currentView = null;
            recycleViewTree(findViewById(com.bramerel.sharekit.R.id.parent));
            System.gc();
            return;
        }
        // Back while the popup is open closes it like its close button: reload, clear, hide and
        // clear busy.
        loadNativeAd();
        this.adContainer.removeAllViews();
        this.adContainer.setVisibility(View.GONE);
        this.busy = false;
    }

    @Override
    public void onClick(View view) {
        // All buttons are ignored while the sticker fragment is showing.
        if (getFragmentManager().findFragmentByTag("stickerFragment") == null || !getFragmentManager().findFragmentByTag("stickerFragment").isVisible()) {
            if (!(this.busy)) {
                switch (view.getId()) {
                    case R.id.ChangeBackground_btn:
                        disableAllClipArts();
                        this.pipFrameGallery.setVisibility(View.GONE);
                        this.backgroundGallery.setVisibility(View.VISIBLE);
                        this.pipFrameImage.setBackgroundResource(R.drawable.pipframe);
                        this.changeBackgroundImage.setBackgroundResource(R.drawable.changebackgroundgreen);
                        this.stickerImage.setBackgroundResource(R.drawable.sticker);
                        this.mirrorImage.setBackgroundResource(R.drawable.mirror);
                        break;
                    case R.id.Mirror_btn:
                        // Mirroring flips inflateLayout, which holds the framed photo, so ClipArts
                        // in mainFrame are not mirrored. mirrorState toggles between 0 and 1.
                        if (this.mirrorState == 0) {
                            this.inflateLayout.setScaleX(-1.0f);
                            this.mirrorState++;
                        } else {
                            this.inflateLayout.setScaleX(1.0f);
                            this.mirrorState--;
                        }
                        this.pipFrameImage.setBackgroundResource(R.drawable.pipframe);
                        this.changeBackgroundImage.setBackgroundResource(R.drawable.changebackground);
                        this.stickerImage.setBackgroundResource(R.drawable.sticker);
                        this.mirrorImage.setBackgroundResource(R.drawable.mirrorgreen);
                        break;
                    case R.id.Pipframe_btn:
                        disableAllClipArts();
                        this.pipFrameGallery.setVisibility(View.VISIBLE);
                        this.backgroundGallery.setVisibility(View.GONE);
                        this.pipFrameImage.setBackgroundResource(R.drawable.pipframegreen);
                        this.changeBackgroundImage.setBackgroundResource(R.drawable.changebackground);
                        this.stickerImage.setBackgroundResource(R.drawable.sticker);
                        this.mirrorImage.setBackgroundResource(R.drawable.mirror);
                        break;
                    case R.id.Sticker_btn:
                        disableAllClipArts();
                        StickerFragment stickerFrag = new StickerFragment();
                        stickerFrag.setListener(this);
                        // The tag "stickerFragment" is the one the visibility check at the top of
                        // this method looks up.
                        getFragmentManager().beginTransaction().replace(R.id.stickerFragmentHolder, stickerFrag, "stickerFragment").commit();
                        this.pipFrameImage.setBackgroundResource(R.drawable.pipframe);
                        this.changeBackgroundImage.setBackgroundResource(R.drawable.changebackground);
                        this.stickerImage.setBackgroundResource(R.drawable.stickergreen);
                        this.mirrorImage.setBackgroundResource(R.drawable.mirror);
                        this.textImage.setBackgroundResource(R.drawable.text);
                        this.saveButton.setBackgroundResource(R.drawable.save);
                        return;
                    case R.id.Text_btn:
                        this.pipFrameImage.setBackgroundResource(R.drawable.pipframe);
                        this.changeBackgroundImage.setBackgroundResource(R.drawable.changebackground);
                        this.stickerImage.setBackgroundResource(R.drawable.sticker);
                        this.mirrorImage.setBackgroundResource(R.drawable.mirror);
                        this.textImage.setBackgroundResource(R.drawable.textgreen);
                        this.saveButton.setBackgroundResource(R.drawable.save);
                        disableAllClipArts();
                        // TEXT_REQUEST is the code onActivityResult uses to
                        // add the text overlay.
                        startActivityForResult(new Intent(this, TextActivity1.class), TEXT_REQUEST);
                        return;
                    case R.id.popupButton:
                        // The pulse is stopped and the button hidden and disabled until the next
                        // ad load enables it again.
                        popupButton.clearAnimation();
                        scaleAnimation.cancel();
                        scaleAnimation.reset();

                        this.popupButton.setVisibility(View.INVISIBLE);
                        this.popupButton.setEnabled(false);
                        this.adContainer.setVisibility(View.VISIBLE);
                        // busy stays true until the popup is closed, freezing the editor
                        // underneath.
                        this.busy = true;
                        // If no ad has loaded yet, the container is shown empty, still with busy
                        // set.
                        if (this.adContainer.getVisibility() == View.VISIBLE && this.nativeAdLoaded) {
                            NativeAdView adView = (NativeAdView) getLayoutInflater().inflate(R.layout.ad_unified, null);
                            populateNativeAdView(this.nativeAd, adView);
                            this.adContainer.removeAllViews();
                            this.adContainer.addView(adView);
                        }
                        return;
                    case R.id.save:
                        this.pipFrameImage.setBackgroundResource(R.drawable.pipframe);
                        this.changeBackgroundImage.setBackgroundResource(R.drawable.changebackground);
                        this.stickerImage.setBackgroundResource(R.drawable.sticker);
                        this.mirrorImage.setBackgroundResource(R.drawable.mirror);
                        this.textImage.setBackgroundResource(R.drawable.text);
                        // The save icon is highlighted before the debounce check, so an ignored
                        // tap still highlights it.
                        this.saveButton.setBackgroundResource(R.drawable.savegreen);

                        final long currentTime = SystemClock.elapsedRealtime();

                        // A save tap within 10000 ms of the last accepted one is dropped: a save
                        // at 50000 ms blocks taps until 60000 ms. onActivityResult clears
                        // lastSaveTime after the share screen returns.
                        if (currentTime - lastSaveTime < 10000) {
                            return;
                        }
                        lastSaveTime = currentTime;
                        // Every ClipArt gets disableAll before the frame is captured.
                        disableAllClipArts();
                        new SaveImageTask().execute(new String[0]);
                        return;
                    default:
                        return;
                }
                this.textImage.setBackgroundResource(R.drawable.text);
                this.saveButton.setBackgroundResource(R.drawable.save);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setContentView(R.layout.activity_editorpip);
        this.analytics = new AdRevenueTracker(this);
        this.maskArray = getResources().obtainTypedArray(R.array.maskImageOne_1GripPip);
        this.pipArray = getResources().obtainTypedArray(R.array.pipImages_1GridPip);
        this.backgroundArray = getResources().obtainTypedArray(R.array.backgroundSmallImages_AllPipGrid);
        this.frameArray = getResources().obtainTypedArray(R.array.pipFrameSmallImages_1GridPip);
        context = this;
        resources = getResources();
        // The list must contain exactly one path for imagePath to be set.
        ArrayList<String> imagePathList = getIntent().getStringArrayListExtra("imagePathList");
        this.positionInGrid = getIntent().getIntExtra("positionOfImageInGrid", 0);
        if (imagePathList != null && imagePathList.size() == 1) {
            this.imagePath = imagePathList.get(0);
        }
        this.display = getWindowManager().getDefaultDisplay();
        this.screenWidth = this.display.getWidth();
        initViews();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        setupViews();
        // When the key is missing or "0", the popup button and ad container are hidden.
        if (preferences.getString("native_first_gridPip_popup", "0").equalsIgnoreCase("0")) {
            adContainer.setVisibility(View.GONE);
            popupButton.setVisibility(View.GONE);
        }

        if (preferences.getString("inter_first_grid_pip", "1").equalsIgnoreCase("1"))
            loadInterstitialAd();
        // The main frame is forced to a screenWidth square, so the saved image is square, e.g.
        // 1080x1080 on a 1080 px wide screen.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.mainFrame.getLayoutParams();
        layoutParams.height = this.screenWidth;
        layoutParams.width = this.screenWidth;
        this.mainFrame.setLayoutParams(layoutParams);
        if (this.imagePath != null) {
            startImageLoad();
            return;
        }
        Toast.makeText(getApplicationContext(), getResources().getString(R.string.image_not_supported), Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Centre-crops the bitmap to a square and blurs it off the UI thread, then shows the result as
     * the background. Used both for the initial photo and for photos picked from background index
     * 0.
     */
    public class BlurImageTask extends AsyncTask<Bitmap, Void, Bitmap> {
        public BlurImageTask() {
        }

        @Override
        public Bitmap doInBackground(Bitmap... params) {
            // The crop runs before the blur, so the blurred background has the same square shape
            // as mainImageView.
            return new BitmapBlurrer().blur(cropToSquare(params[0]), 35);
        }

        @Override
        public void onPostExecute(Bitmap blurredBitmap) {
            if (blurredBitmap != null) {
                mainImageView.setImageBitmap(blurredBitmap);
            } else {
                Toast.makeText(getActivityContext(EditorActivity_1GridPip.this), "Please try again", Toast.LENGTH_SHORT).show();
            }

            // Runs whether or not the blur produced a bitmap.
            new PermissionHelper().showToast(EditorActivity_1GridPip.this);

        }
    }

    /**
     * Starts the photo loader and, once it reports the list of paths, builds the editable photo
     * view and the rest of the editor. Its own dialog is closed in onPathListReady.
     */
    public class LoadImageTask extends AsyncTask<String, Void, String> implements PathListCallback {
        public ImageCamPicker loader;
        public ProgressDialog progressDialog;

        public LoadImageTask() {
            this.progressDialog = new ProgressDialog(EditorActivity_1GridPip.this);
            this.loader = new ImageCamPicker(EditorActivity_1GridPip.this.getApplicationContext(), EditorActivity_1GridPip.this);
        }

        @Override
        public String doInBackground(String... params) {
            // The loader reports back through onPathListReady. This method itself always returns
            // null.
            this.loader.handleImageRequestsMultiple(EditorActivity_1GridPip.this.getIntent().getStringArrayListExtra("imagePathList"));
            // The callback is registered after the request is handed to the loader.
            this.loader.setMultipleCallback(this);
            return null;
        }

        @Override
        public void onPreExecute() {
            this.progressDialog.setCancelable(false);
            this.progressDialog.setMessage("Loading...");
            this.progressDialog.show();
        }

        @Override
        @SuppressLint({"ResourceType"})
        public void onPathListReady(ArrayList<String> imagePaths) {
            this.progressDialog.dismiss();
            Bitmap bMap = null;
            try (ParcelFileDescriptor photo = getContentResolver().openFileDescriptor(Uri.parse(imagePaths.get(0)), "r")) {
                bMap = BitmapFactory.decodeFileDescriptor(photo.getFileDescriptor(), null, new BitmapFactory.Options());
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (bMap != null) {
                currentView = new SandboxView(getActivityContext(EditorActivity_1GridPip.this), bMap);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    // generateViewId gives an id that cannot clash with layout ids; below API 17
                    // the fixed id 1 is used.
                    sandboxViewId = View.generateViewId();
                    currentView.setId(sandboxViewId);
                } else {
                    currentView.setId(1);
                    sandboxViewId = 1;
                }
                maskBitmap = BitmapFactory.decodeResource(resources, maskArray.getResourceId(positionInGrid, 0));
                pipBitmap = BitmapFactory.decodeResource(resources, pipArray.getResourceId(positionInGrid, 0));
                setMaskAndBackground(new BitmapDrawable(resources, maskBitmap), new BitmapDrawable(resources, pipBitmap));
                // The galleries are filled only here, after currentView exists, so a frame tap
                // always has a view to place in the mask.
                populateFrameGallery();
                populateBackgroundGallery();
                if (bMap != null) {
                    new BlurImageTask().execute(new Bitmap[]{bMap});
                    return;
                }
                return;
            }
            Toast.makeText(getActivityContext(EditorActivity_1GridPip.this), getResources().getString(R.string.image_not_supported), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Draws the user's photo with its own translation, rotation and scale, changed by one-finger
     * drags and two-finger pinches. position is in view pixels, rotation in radians, scale a
     * multiplier starting at 1.
     */
    public class SandboxView extends View implements View.OnTouchListener {
        public final int bitmapHeight;
        public final int bitmapWidth;
        public final Bitmap bitmap;
        public Matrix matrix;
        public Vector2D position;
        public float rotation;
        public float scale;
        public TouchTracker touchTracker;
        public boolean initialized;
        public Paint paint;

        public SandboxView(Context context, Bitmap bitmap) {
            super(context);
            this.matrix = new Matrix();
            this.position = new Vector2D();
            this.scale = 1.0f;
            this.rotation = 0.0f;
            // Tracks up to two pointers, enough for drag and pinch.
            this.touchTracker = new TouchTracker(2);
            this.initialized = false;
            this.bitmap = bitmap;
            this.bitmapWidth = bitmap.getWidth();
            this.bitmapHeight = bitmap.getHeight();
            setOnTouchListener(this);
            this.paint = new Paint();
            this.paint.setFilterBitmap(true);
            this.paint.setAntiAlias(true);
            this.paint.setDither(true);
        }

        /**
         * Converts radians to degrees for Matrix.postRotate; π/2 gives 90.
         */
        public final float toDegrees(float radians) {
            return (float) ((180.0d * radians) / Math.PI);
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // The view size is unknown in the constructor, so the photo is centred on the first
            // draw, e.g. at (540, 540) in a 1080 px square view.
            if (!this.initialized) {
                this.position.set(getWidth() / 2, getHeight() / 2);
                this.initialized = true;
            }
            // The matrix is built from scratch each draw: move the bitmap centre to the origin,
            // rotate, scale, then move to position. A 200x100 bitmap at scale 2 and position (300,
            // 300) with no rotation maps its top-left corner (0, 0) to (-100, -50), then (-200,
            // -100), then (100, 200).
            this.matrix.reset();
            this.matrix.postTranslate(((float) (-this.bitmapWidth)) / 2.0f, ((float) (-this.bitmapHeight)) / 2.0f);
            this.matrix.postRotate(toDegrees(this.rotation));
            this.matrix.postScale(this.scale, this.scale);
            this.matrix.postTranslate(this.position.getX(), this.position.getY());
            canvas.drawBitmap(this.bitmap, this.matrix, this.paint);
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (!busy) {
                disableAllClipArts();
                if (view.getId() == getSandboxViewId(EditorActivity_1GridPip.this)) {
                    setTouchX(EditorActivity_1GridPip.this, (int) event.getX());
                    setTouchY(EditorActivity_1GridPip.this, (int) event.getY());
                    // The bounds are exclusive, so a touch exactly on the left or top edge at 0 is
                    // also refused; this keeps getPixel within the mask bitmap.
                    if (getTouchX(EditorActivity_1GridPip.this) <= 0 || getTouchY(EditorActivity_1GridPip.this) <= 0 || getTouchX(EditorActivity_1GridPip.this) >= view.getWidth() || getTouchY(EditorActivity_1GridPip.this) >= view.getHeight()) {
                        return false;
                    }
                    // Ignore touches on transparent parts of the mask.
                    if (getMaskLayout(EditorActivity_1GridPip.this).getMaskBitmap().getPixel(getTouchX(EditorActivity_1GridPip.this), getTouchY(EditorActivity_1GridPip.this)) == 0) {
                        return false;
                    }
                }
                try {
                    this.touchTracker.update(event);
                    if (this.touchTracker.getPressCount() == 1) {
                        this.touchTracker.getPoint(0);
                        this.touchTracker.getPreviousPoint(0);
                        this.position.add(this.touchTracker.moveDelta(0));
                    } else if (this.touchTracker.getPressCount() == 2) {
                        this.touchTracker.getPoint(0);
                        this.touchTracker.getPreviousPoint(0);
                        this.touchTracker.getPoint(1);
                        this.touchTracker.getPreviousPoint(1);
                        Vector2D v1 = this.touchTracker.getVector(0, 1);
                        Vector2D v2 = this.touchTracker.getPreviousVector(0, 1);
                        float magnitude1 = v1.getLength();
                        float magnitude2 = v2.getLength();
                        // A zero previous distance skips scaling to avoid dividing by zero.
                        // Fingers moving from 100 px apart to 120 px apart multiply scale by 1.2.
                        if (magnitude2 != 0.0f) {
                            this.scale *= magnitude1 / magnitude2;
                        }
                        // Subtracting the signed angle from current to previous vector turns the
                        // photo with the fingers.
                        this.rotation -= Vector2D.getSignedAngleBetween(v1, v2);
                    }
                    // Errors from the tracker are swallowed, and the touch still counts as
                    // handled.
                    invalidate();
                    return true;
                } catch (Throwable th) {
                }
            }
            return true;

        }
    }

    /**
     * Saves the current main frame and opens the share screen with the result, or shows a failure
     * toast when the Uri is null. On Android Q and later the capture is written to MediaStore as a
     * JPEG; below Q the layout is written as a PNG under the external storage folder and then
     * scanned.
     */
    public class SaveImageTask extends AsyncTask<String, Void, Uri> {
        public File outputFile;
        public ProgressDialog progressDialog = new ProgressDialog(EditorActivity_1GridPip.this);
        /**
         * Captured in onPreExecute on Android Q and later only; stays null below Q.
         */
        private Bitmap bitmap;

        public SaveImageTask() {
        }

        @Override
        public Uri doInBackground(String... params) {
            Uri imageUri = null;
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // A random UUID as the base name keeps saves from overwriting each other.
                String fileName = UUID.randomUUID().toString();
                imageUri = invokeSaveBitmapToMediaStore(EditorActivity_1GridPip.this, "PIP Poster Collage", bitmap, fileName);
            } else {
                String fileName = UUID.randomUUID().toString() + ".png";
                // The path built here must match outputFile below and the folder saveLayoutAsPng
                // creates.
                saveLayoutAsPng(getMainFrame(EditorActivity_1GridPip.this), Environment.getExternalStorageDirectory().toString() + "/PIP Poster Collage/" + fileName);
                this.outputFile = new File(Environment.getExternalStorageDirectory().toString() + "/PIP Poster Collage/" + fileName);
                // The scan result is not waited for; the Uri is built from the file path instead.
                MediaScannerConnection.scanFile(getActivityContext(EditorActivity_1GridPip.this), new String[]{this.outputFile.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
                // Below Q, success is judged only by whether the file exists. saveLayoutAsPng
                // swallows write errors and removes the partial file, so onPostExecute then shows
                // the failure toast.
                if (this.outputFile.exists()) {
                    imageUri = Uri.fromFile(this.outputFile);
                }
            }
            return imageUri;
        }

        @Override
        public void onPreExecute() {
            this.progressDialog.setCancelable(false);
            this.progressDialog.setMessage("Creating your image...");
            this.progressDialog.show();
            // On Android Q and later the frame is drawn here, on the UI thread, and
            // doInBackground writes the copy.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                getMainFrame(EditorActivity_1GridPip.this).setDrawingCacheEnabled(true);
                getMainFrame(EditorActivity_1GridPip.this).buildDrawingCache();
                // The cache is passed through Bitmap.createBitmap before it is destroyed, and the
                // result is what doInBackground writes.
                bitmap = Bitmap.createBitmap(getMainFrame(EditorActivity_1GridPip.this).getDrawingCache());
                getMainFrame(EditorActivity_1GridPip.this).destroyDrawingCache();
            }
        }

        @Override
        public void onPostExecute(Uri result) {
            // The dialog is closed before sharing or the failure toast, in both cases.
            this.progressDialog.dismiss();
            System.gc();
            if (result != null) {
                invokeShareImage(EditorActivity_1GridPip.this, result);
            } else {
                Toast.makeText(EditorActivity_1GridPip.this.getApplicationContext(), "Problem while saving image", Toast.LENGTH_SHORT).show();
            }
        }

    }
}
