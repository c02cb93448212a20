/*
 * Builds a square poster from two photos. Each photo sits in a view that can be dragged, pinched
 * and rotated, and is clipped by one of ten mask pairs under a poster overlay, with a blurred copy
 * of the first photo as the square background. onCreate reads the paths and layout index from the
 * intent and sizes mainFrame to the screen width. ImageLoadTask then has ImageCamPicker resolve
 * the paths, and its onPathListReady callback decodes both photos, builds the two SandboxViews,
 * applies the masks, fills the galleries and starts BlurTask. Toolbar clicks swap galleries, open
 * the sticker fragment or the text screen, or run ImageSaveTask, which renders mainFrame to
 * storage and opens the share screen, whose result re-arms saving and reloads the interstitial ad.
 * The busy flag and disableAllClipArts gate every click and touch, gallery picks recycle replaced
 * bitmaps after the new ones are on screen, and back press recycles whatever bitmaps remain.
 */
package com.evnonex.android;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.out.multitouch.ClipArt;
import com.evnonex.android.fragments.StickerFragment;
import com.evnonex.android.util.MyImagePickerActivity;
import com.bramerel.sharekit.Photoshare;
import com.pippostercollage.android.R;

import image.editor.tools.*;
import app.util.AdRevenueTracker;
import app.util.PermissionHelper;
import image.picker.ImageCamPicker;
import image.picker.ImagePickListener;
import image.picker.PathListCallback;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Objects;
import java.util.UUID;

import me.grantland.widget.AutofitTextView;

public class EditorActivity_2GridPoster extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener, StickerFragment.OnStickerSelectedListener, ImagePickListener {

    /**
     * mainFrame is the square canvas that gets saved; clip arts and text views are added to it as
     * children above the inflated layout. inflateLayout hosts the inflated two-mask layout, and
     * frameLayout3 takes the poster overlay as its background.
     */
    public FrameLayout mainFrame, inflateLayout, frameLayout3;
    public AutofitTextView textView;
    /**
     * Bitmaps are kept in fields so onBackPressed can recycle them. textBitmap is the last
     * rendered text. savedBitmap and previousSavedBitmap are the last two renders made by
     * saveLayoutAsPng. The cached* fields hold the masks and poster decoded by the previous layout
     * click. backgroundBitmap and previousBackgroundBitmap hold the current and replaced gradient
     * backgrounds.
     */
    public Bitmap textBitmap = null, spareBitmap = null, maskBitmap1 = null, galleryBitmap1 = null, galleryBitmap2 = null, galleryBitmap3 = null, galleryBitmap4 = null,
            maskBitmap2 = null, posterBitmap1 = null, savedBitmap = null, previousSavedBitmap = null, cachedMask1 = null, cachedMask2 = null, cachedPoster1 = null, backgroundBitmap = null, previousBackgroundBitmap = null;
    public SquareImageView squareImage;
    public LinearLayout pipFrameGallery, backgroundGallery;
    /**
     * previewImages, maskImages1, maskImages2 and posterImages1 are parallel: index i in each
     * belongs to the same layout, and gridPosition indexes all of them. All four must keep ten
     * entries in the same order, and the switch in populatePipFrameGallery repeats the same
     * mapping by hand for cases 0 to 9.
     */
    public int[] previewImages = {R.drawable.prev2_1, R.drawable.prev2_2, R.drawable.prev2_3, R.drawable.prev2_4, R.drawable.prev2_5, R.drawable.prev2_6,
            R.drawable.prev2_7, R.drawable.prev2_8, R.drawable.prev2_9, R.drawable.prev2_10};
    public int[] maskImages1 = {R.drawable.postermask2grid_1_1, R.drawable.postermask2grid_2_1, R.drawable.postermask2grid_3_1, R.drawable.postermask2grid_4_1, R.drawable.postermask2grid_5_1
            , R.drawable.postermask2grid_6_1, R.drawable.postermask2grid_7_1, R.drawable.postermask2grid_8_1, R.drawable.postermask2grid_9_1, R.drawable.postermask2grid_10_1};
    public int[] maskImages2 = {R.drawable.postermask2grid_1_2, R.drawable.postermask2grid_2_2, R.drawable.postermask2grid_3_2, R.drawable.postermask2grid_4_2, R.drawable.postermask2grid_5_2
            , R.drawable.postermask2grid_6_2, R.drawable.postermask2grid_7_2, R.drawable.postermask2grid_8_2, R.drawable.postermask2grid_9_2, R.drawable.postermask2grid_10_2};
    public int[] posterImages1 = {R.drawable.poster2grid_1_1, R.drawable.poster2grid_2_1, R.drawable.poster2grid_3_1, R.drawable.poster2grid_4_1, R.drawable.poster2grid_5_1
            , R.drawable.poster2grid_6_1, R.drawable.poster2grid_7_1, R.drawable.poster2grid_8_1, R.drawable.poster2grid_9_1, R.drawable.poster2grid_10_1};
    public ArrayList<String> imagePaths;
    public String firstImagePath;
    public MaskFrameLayout maskLayout1, maskLayout2;
    public ProgressDialog progressDialog;
    public Resources resources;
    public Display display;
    public Context context;
    /**
     * Entry 0 is the thumbnail that opens the image picker. Entries 1 to 15 are small gradient
     * thumbnails whose full-size versions are chosen by the switch in populateBackgroundGallery by
     * the same index.
     */
    public int[] backgroundImages = {R.drawable.backgroundgallery, R.drawable.gradiantsmall1, R.drawable.gradiantsmall2, R.drawable.gradiantsmall3, R.drawable.gradiantsmall4, R.drawable.gradiantsmall5, R.drawable.gradiantsmall6, R.drawable.gradiantsmall7,
            R.drawable.gradiantsmall8, R.drawable.gradiantsmall9, R.drawable.gradiantsmall10, R.drawable.gradiantsmall11, R.drawable.gradiantsmall12, R.drawable.gradiantsmall13, R.drawable.gradiantsmall14, R.drawable.gradiantsmall15};

    public ImageButton saveButton;
    public ImageView pipFrameButton, changeBackgroundButton, stickerButton, textImage;
    /**
     * When true, every click handler, gallery handler and sandbox touch handler returns at once
     * without acting.
     */
    public boolean busy = false;
    /**
     * touchX and touchY are the last touch position in a sandbox view's own coordinates, used for
     * the mask hit test. gridPosition is the current layout index, 0 to 9. nextViewId starts at
     * 1000 and is incremented for each clip art. sandboxId1 and sandboxId2 let SandboxView.onTouch
     * tell the two photo views apart.
     */
    public int touchX, touchY, gridPosition, nextViewId = 1000, sandboxId1, sandboxId2;
    public View sandboxView1, sandboxView2;
    /**
     * Request codes passed to startActivityForResult; onActivityResult branches on them, so each
     * must stay distinct from PICK_IMAGE_REQUEST_CODE.
     */
    public static int TEXT_REQUEST_CODE = 1;// start by select_text_btn
    public static int SHARE_REQUEST_CODE = 3;
    public int screenWidth;

    public static int PICK_IMAGE_REQUEST_CODE = 123;

    /**
     * Set only when an ad has loaded, and cleared after it is dismissed, fails to show or fails to
     * load, so launchShareScreen shows each loaded ad at most once.
     */
    public InterstitialAd interstitialAd;
    /**
     * Elapsed-realtime timestamp of the last accepted save. Save clicks within 10000 ms of it are
     * ignored, and it is reset to 0 when the share screen returns.
     */
    public long lastSaveTime = 0;

    public SharedPreferences prefs;
    /**
     * Receives paid-impression values from the interstitial's paid-event listener set up in
     * loadInterstitialAd.
     */
    public AdRevenueTracker adTracker;

    /**
     * Reads the intent, finds views, sizes the canvas and starts the image load. The activity
     * finishes straight away when the intent does not carry exactly two paths.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);
        context = EditorActivity_2GridPoster.this;

        resources = getResources();

        imagePaths = new ArrayList<String>();
        // The list comes from the "imagePathList" extra and is null when that extra is missing,
        // which the size check below covers.
        imagePaths = getIntent().getStringArrayListExtra("imagePathList");
        // Defaults to 0. It indexes the ten-entry mask arrays in onPathListReady, so a caller must
        // pass a value from 0 to 9.
        gridPosition = getIntent().getIntExtra("positionOfImageInGrid", 0);

        adTracker = new AdRevenueTracker(this);

        // firstImagePath is set only for a list of exactly two paths. For one path, three paths or
        // no list it stays null, and the branch at the end of onCreate shows a toast and finishes.
        if (imagePaths != null && imagePaths.size() == 2) {

            firstImagePath = imagePaths.get(0);
            String secondImagePath = imagePaths.get(1);
        }

        display = getWindowManager().getDefaultDisplay();
        // screenWidth is used as both sides of mainFrame and as the size of rendered text bitmaps;
        // on a 1080-pixel-wide screen the poster is 1080 by 1080.
        screenWidth = display.getWidth();
        // Find all views
        findViews();

        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The "inter_second_grid_poster" preference switches ads for this screen; a missing value
        // counts as "1", so ads load unless the value is set to something else.
        if (prefs.getString("inter_second_grid_poster", "1").equalsIgnoreCase("1")) {
            loadInterstitialAd();
        }

        // The cast requires mainFrame's parent in activity_editor to be a RelativeLayout. Setting
        // height equal to width makes the canvas, and so every saved image, square.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mainFrame.getLayoutParams();
        layoutParams.height = layoutParams.width = screenWidth;
        mainFrame.setLayoutParams(layoutParams);

        // Load selected images
        if (firstImagePath != null) {
            // Loading is asynchronous; the masks, galleries and background appear only once
            // onPathListReady runs.
            loadSelectedImages();
        } else {
            Toast.makeText(getApplicationContext(), "Image format not supported", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Crops the given photo to a centered square and blurs it off the UI thread, then shows the
     * result in squareImage as the poster background. It runs for the first photo at load time and
     * for every image picked through the background gallery.
     */
    public class BlurTask extends AsyncTask<Bitmap, Void, Bitmap> {
        @Override
        public Bitmap doInBackground(Bitmap... params) {
            Bitmap processed = cropToSquare(params[0]);
            BitmapBlurrer blurrer = new BitmapBlurrer();
            // The blur radius is fixed at 35; the input to blur is the cropped square, so the
            // background keeps the square shape of the canvas.
            return blurrer.blur(processed, 35);

        }

        @Override
        public void onPostExecute(Bitmap res) {
            // A null result leaves the previous background in place and only shows a toast.
            if (res != null) {
                squareImage.setImageBitmap(res);

            } else {
                Toast.makeText(context, "Please try again", Toast.LENGTH_SHORT)
                        .show();
            }
            // The helper's toast runs after both branches, whether or not the blur succeeded.
            PermissionHelper pHelper = new PermissionHelper();
            pHelper.showToast(EditorActivity_2GridPoster.this);
        }
    }

    /**
     * Returns the largest centered square of the source. For a 1200 by 800 landscape image the
     * side is 800, x = (1200 - 800) / 2 = 200 and y = 0; for a 600 by 900 portrait image the side
     * is 600, x = 0 and y = 150.
     */
    public static Bitmap cropToSquare(Bitmap srcBmp) {
        int srcWidth = srcBmp.getWidth();
        int srcHeight = srcBmp.getHeight();

        int dstWidth = srcWidth;
        int dstHeight = srcHeight;

        // Equal sides fall into the else branch, giving a square of the height with x = 0. Integer
        // division drops an odd pixel: 801 by 800 gives x = 0.
        if (srcHeight > srcWidth) {
            dstWidth = srcWidth;
            dstHeight = srcWidth;
        } else {
            dstWidth = srcHeight;
            dstHeight = srcHeight;
        }

        int x;
        if (srcHeight > srcWidth) {
            x = 0;
        } else {
            x = (srcWidth - srcHeight) / 2;
        }

        int y;
        if (srcHeight > srcWidth) {
            y = (srcHeight - srcWidth) / 2;
        } else {
            y = 0;
        }

        return Bitmap.createBitmap(srcBmp, x, y, dstWidth, dstHeight);
    }

    // This function is used to handle all the clicks on the application
    @Override
    public void onClick(View buttonClicked) {
        // While the sticker fragment is shown, toolbar clicks are ignored, so a sticker must be
        // picked (or the fragment hidden) before another tool opens.
        if (getFragmentManager().findFragmentByTag("stickerFragment") != null && getFragmentManager().findFragmentByTag("stickerFragment").isVisible()) {
            return;
        }
        if (busy) {
            return;
        }

        // Each case resets all five toolbar backgrounds and highlights only the tool that was
        // clicked, so exactly one button looks selected after any handled click.
        switch (buttonClicked.getId()) {
            case R.id.Pipframe_btn:

                // Calling disableAllClipArts before each tool switch runs ClipArt.disableAll on
                // every sticker and text clip art.
                disableAllClipArts();

                pipFrameGallery.setVisibility(View.VISIBLE);

                backgroundGallery.setVisibility(View.GONE);

                pipFrameButton.setBackgroundResource(R.drawable.pipframegreen);

                changeBackgroundButton.setBackgroundResource(R.drawable.changebackground);

                stickerButton.setBackgroundResource(R.drawable.sticker);

                textImage.setBackgroundResource(R.drawable.text);

                saveButton.setBackgroundResource(R.drawable.save);

                break;

            case R.id.ChangeBackground_btn:
                disableAllClipArts();

                pipFrameGallery.setVisibility(View.GONE);

                backgroundGallery.setVisibility(View.VISIBLE);

                pipFrameButton.setBackgroundResource(R.drawable.pipframe);

                changeBackgroundButton.setBackgroundResource(R.drawable.changebackgroundgreen);

                stickerButton.setBackgroundResource(R.drawable.sticker);

                textImage.setBackgroundResource(R.drawable.text);

                saveButton.setBackgroundResource(R.drawable.save);
                break;

            case R.id.Sticker_btn:
                disableAllClipArts();

                // A new fragment replaces whatever is in the holder under the tag
                // "stickerFragment", which is the tag the visibility check at the top of onClick
                // looks up.
                final StickerFragment stickerFragment = new StickerFragment();
                stickerFragment.setListener(EditorActivity_2GridPoster.this);

                getFragmentManager().beginTransaction()
                        .replace(R.id.stickerFragmentHolder, stickerFragment, "stickerFragment")
                        .commit();

                pipFrameButton.setBackgroundResource(R.drawable.pipframe);

                changeBackgroundButton.setBackgroundResource(R.drawable.changebackground);

                stickerButton.setBackgroundResource(R.drawable.stickergreen);

                textImage.setBackgroundResource(R.drawable.text);

                saveButton.setBackgroundResource(R.drawable.save);

                break;

            case R.id.Text_btn:
                textImage.setBackgroundResource(R.drawable.textgreen);

                pipFrameButton.setBackgroundResource(R.drawable.pipframe);

                changeBackgroundButton.setBackgroundResource(R.drawable.changebackground);

                stickerButton.setBackgroundResource(R.drawable.sticker);

                saveButton.setBackgroundResource(R.drawable.save);

                disableAllClipArts();

                // The text screen's result comes back with TEXT_REQUEST_CODE; onActivityResult
                // then reads the text settings from TextActivity1's static fields.
                Intent intent = new Intent(EditorActivity_2GridPoster.this, TextActivity1.class);
                startActivityForResult(intent, TEXT_REQUEST_CODE);

                break;

            case R.id.save:
                pipFrameButton.setBackgroundResource(R.drawable.pipframe);

                changeBackgroundButton.setBackgroundResource(R.drawable.changebackground);

                stickerButton.setBackgroundResource(R.drawable.sticker);

                textImage.setBackgroundResource(R.drawable.text);

                saveButton.setBackgroundResource(R.drawable.savegreen);

                // The save button is highlighted before this check, so it turns green even when
                // the click is throttled. For example, a save at 5000 ms and another click at
                // 12000 ms gives 7000 < 10000 and is ignored; a click at 15001 ms is accepted.
                long currentTime = SystemClock.elapsedRealtime();
                if (currentTime - lastSaveTime < 10000) {
                    return;
                }
                // The throttle starts when the save starts, not when it ends; onActivityResult
                // clears it once the share screen returns.
                lastSaveTime = SystemClock.elapsedRealtime();

                disableAllClipArts();

                // A new task per save; AsyncTask instances can run only once.
                new ImageSaveTask().execute();
                break;

            default:
                break;
        }
    }

    // This function takes care of applying the selected layout mask to the image views.
    public void setMaskDrawables(Drawable maskDrawable1, Drawable maskDrawable2, Drawable posterDrawable1) {
        // Both masks are replaced before the sandbox views are re-added, so each photo is clipped
        // by the new shape at once.
        maskLayout1.setmDrawableMask(maskDrawable1);
        maskLayout2.setmDrawableMask(maskDrawable2);
        // The poster art is drawn as the background of the third layer of the inflated layout.
        frameLayout3.setBackgroundDrawable(posterDrawable1);
        // The same SandboxView objects are removed and added back, so the position, scale and
        // rotation a user gave each photo survive a layout change. This needs both sandbox views
        // to exist, which holds because the layout gallery is filled only in onPathListReady after
        // they are built.
        maskLayout1.removeAllViews();
        maskLayout1.addView(sandboxView1);
        maskLayout2.removeAllViews();
        maskLayout2.addView(sandboxView2);
    }

    // This function is used to inflate the clips arts, images etc to the screen
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void addClipArt(Context context, Bitmap clipArtBitmap) {

        if (clipArtBitmap != null) {
            // Get screen size
            int screenWidth = 0, screenHeight = 0;

            try {
                // On API 17 and above the stored screen width and the display height are used.
                // Below that the raw size is read by reflection; if a lookup or call fails the
                // exception is only printed and the size stays 0.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    screenWidth = this.screenWidth;
                    screenHeight = display.getHeight();
                } else {

                    Method mGetRawH = Display.class.getMethod("getRawHeight");
                    Method mGetRawW = Display.class.getMethod("getRawWidth");

                    try {
                        screenWidth = (Integer) mGetRawW.invoke(display);
                        screenHeight = (Integer) mGetRawH.invoke(display);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }

                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }

            // Add clipart
            FrameLayout clipArt = new com.out.multitouch.ClipArt(context,
                    clipArtBitmap, screenWidth, screenHeight);
            // Added last, so the clip art is drawn above the masked photos and any earlier clip
            // arts.
            mainFrame.addView(clipArt);
            // Ids come from the counter starting at 1000: the first clip art gets 1000, the next
            // 1001, and so on for the activity's life.
            clipArt.setId(nextViewId++);
            // A click on any clip art runs disableAllClipArts, unless busy is set.
            clipArt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (busy) {
                        return;
                    }

                    disableAllClipArts();

                }
            });
        }

    }

    /**
     * Saves the current poster. onPreExecute runs on the UI thread; on API 29 and above it also
     * captures the frame, and doInBackground writes that copy through MediaStore. Below API 29
     * doInBackground renders and writes a PNG under external storage itself. onPostExecute opens
     * the share screen with the resulting Uri, or shows a toast when it is null.
     */
    public class ImageSaveTask extends AsyncTask<String, Void, Uri> {
        public File imageFile;
        /**
         * Each save has its own dialog, separate from the activity-level progressDialog used while
         * a background image is being picked.
         */
        public ProgressDialog progressDialog = new ProgressDialog(EditorActivity_2GridPoster.this);
        /**
         * Filled only on API 29 and above, in onPreExecute, before doInBackground reads it.
         */
        private Bitmap mDrawingCache;

        @Override
        public Uri doInBackground(String... params) {
            Uri imageUri = null;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // The file name is a random UUID, so saves never overwrite each
                // other.
                String fileName = UUID.randomUUID().toString();
                imageUri = saveImageToGallery("PIP Poster Collage", mDrawingCache, fileName);

            } else {
                // A random UUID with a .png suffix gives each save its own file name, so earlier
                // saves are never overwritten.
                String photoName = UUID.randomUUID().toString();
                photoName = photoName + ".png";
                // saveLayoutAsPng creates the "PIP Poster Collage" folder before writing and
                // deletes the file if writing fails.
                saveLayoutAsPng(mainFrame, Environment.getExternalStorageDirectory() + "/PIP Poster Collage/" + photoName);
                // The same path is rebuilt here, so it must match the string passed to
                // saveLayoutAsPng exactly.
                imageFile = new File(Environment.getExternalStorageDirectory() + "/PIP Poster Collage/" + photoName);


                // The scan registers the new file with the media store so gallery apps can list
                // it; the completion callback does nothing.
                MediaScannerConnection.scanFile(context,
                        new String[]{imageFile.toString()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                            }
                        });

                // Existence of the file is the success test, since a failed write leaves no file
                // behind.
                if (imageFile.exists()) {
                    imageUri = Uri.fromFile(imageFile);
                }
            }

            return imageUri;
        }

        @Override
        public void onPostExecute(Uri imageUri) {
            // The dialog is dismissed on both outcomes.
            progressDialog.dismiss();
            System.gc();
            if (imageUri != null) {
                launchShareScreen(imageUri);

            } else {
                Toast.makeText(getApplicationContext(), "Problem while saving image", Toast.LENGTH_SHORT).show();

            }

        }

        @Override
        public void onPreExecute() {
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Saving your image...");
            progressDialog.show();
            // From Android Q the frame is drawn here, on the UI thread, and doInBackground writes
            // the copy.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Enabling, building, copying and then destroying the drawing cache gives an
                // independent bitmap; createBitmap copies it, so the later destroyDrawingCache
                // does not affect mDrawingCache.
                mainFrame.setDrawingCacheEnabled(true);
                mainFrame.buildDrawingCache();
                mDrawingCache = Bitmap.createBitmap(mainFrame.getDrawingCache());
                mainFrame.destroyDrawingCache();
            }
        }
    }

    /**
     * Shows a dialog preloaded with the given text; its button writes the edited text into the
     * textView field, which is the AutofitTextView most recently created by addTextView.
     */
    public void showTextEditDialog(String text) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialoglayout);
        final EditText editText = (EditText) dialog.findViewById(R.id.editText1);
        editText.setText(text);
        Button button = (Button) dialog.findViewById(R.id.button1);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                textView.setText(editText.getText().toString());
            }
        });
        dialog.show();
    }

    /**
     * Replaces the activity-level dialog with a new non-cancelable one; onActivityResult shows it
     * for a picked background and onImagePicked dismisses it.
     */
    public final void showLoadingDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading...");
        progressDialog.show();
    }

    /**
     * Renders text into a square bitmap of screenWidth by screenWidth with an offscreen TextView,
     * so the text can be added as a clip art like a sticker.
     */
    public Bitmap renderTextBitmap(String text, float textsize, int textcolor, Typeface requestedTypeFace) {

        // The view is never attached to a window; layout and draw are called by hand below, giving
        // it its size.
        TextView tv = new TextView(this);
        tv.setTextColor(Color.WHITE);
        tv.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, screenWidth));
        tv.setText(text);

        tv.setTypeface(requestedTypeFace);
        tv.setTextSize(textsize);
        // A color of 0 is fully transparent black and would make the text invisible, so it is
        // replaced by white.
        textcolor = (textcolor == 0 ? Color.WHITE : textcolor);
        tv.setTextColor(textcolor);

        // The ARGB_8888 bitmap keeps the area around the text transparent.
        Bitmap bitmap = Bitmap.createBitmap(screenWidth, screenWidth, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        // Manual layout to the full square is needed because an unattached view has no size;
        // without it nothing would be drawn.
        tv.layout(0, 0, screenWidth, screenWidth);
        tv.draw(c);
        tv.setDrawingCacheEnabled(true);
        // The returned bitmap is the view's drawing cache, also kept in textBitmap so
        // onBackPressed can recycle it.
        textBitmap = tv.getDrawingCache();

        return textBitmap;
    }

    /**
     * Loads the two photos. doInBackground hands the intent's path list to ImageCamPicker and
     * registers this task as its callback; the real setup happens in onPathListReady, which
     * dismisses the loading dialog shown in onPreExecute.
     */
    public class ImageLoadTask extends AsyncTask<String, Void, String> implements PathListCallback {
        public ProgressDialog progressDialog = new ProgressDialog(EditorActivity_2GridPoster.this);
        /**
         * Built with the application context and the activity, which implements ImagePickListener.
         */
        public ImageCamPicker imageLoader = new ImageCamPicker(getApplicationContext(), EditorActivity_2GridPoster.this);
        public Bitmap bitmap1 = null, bitmap2 = null;

        @Override
        public String doInBackground(String... params) {
            // The paths are read again from the intent extra rather than from the imagePaths
            // field.
            ArrayList<String> pathsList = getIntent().getStringArrayListExtra("imagePathList");
            imageLoader.handleImageRequestsMultiple(pathsList);
            // onPathListReady receives the resolved paths; doInBackground itself returns null and
            // has no onPostExecute work.
            imageLoader.setMultipleCallback(this);
            return null;
        }

        /**
         * The paths are treated as content Uri strings and opened through the ContentResolver;
         * entries 0 and 1 must both exist. Each descriptor is closed by try-with-resources, and an
         * IOException is only printed, leaving that bitmap null.
         */
        @SuppressLint("ResourceType")
        @Override
        public void onPathListReady(ArrayList<String> paths) {
            progressDialog.dismiss();
            FileDescriptor fileDescriptor = null;
            try (ParcelFileDescriptor photo = getContentResolver().openFileDescriptor(Uri.parse(paths.get(0)), "r")) {
                fileDescriptor = photo.getFileDescriptor();
                bitmap1 = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, new BitmapFactory.Options());
            } catch (IOException e) {
                e.printStackTrace();
            }
            try (ParcelFileDescriptor photo = getContentResolver().openFileDescriptor(Uri.parse(paths.get(1)), "r")) {
                fileDescriptor = photo.getFileDescriptor();

                bitmap2 = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, new BitmapFactory.Options());
            } catch (IOException e1) {
                e1.printStackTrace();
            }

            // Both photos must decode; if either fails the user sees a toast and the activity
            // finishes, so no half-built poster is shown.
            if (bitmap1 != null && bitmap2 != null) {

                sandboxView1 = new SandboxView(context, bitmap1);
                sandboxView2 = new SandboxView(context, bitmap2);

                // View.generateViewId exists from API 17; older devices get the fixed ids 1 and 2.
                // The ids only need to differ from each other, because each SandboxView listens to
                // its own touches and compares against them.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    sandboxId1 = View.generateViewId();
                    sandboxView1.setId(sandboxId1);
                    sandboxId2 = View.generateViewId();
                    sandboxView2.setId(sandboxId2);
                } else {
                    sandboxView1.setId(1);
                    sandboxId1 = 1;
                    sandboxView2.setId(2);
                    sandboxId2 = 2;
                }

                // Masks and poster for the layout passed in the intent; gridPosition must be 0 to
                // 9 or the array lookup throws.
                maskBitmap1 = BitmapFactory.decodeResource(resources, maskImages1[gridPosition]);
                maskBitmap2 = BitmapFactory.decodeResource(resources, maskImages2[gridPosition]);
                posterBitmap1 = BitmapFactory.decodeResource(resources, posterImages1[gridPosition]);

                setMaskDrawables(new BitmapDrawable(resources, maskBitmap1),
                        new BitmapDrawable(resources, maskBitmap2),
                        new BitmapDrawable(resources, posterBitmap1));

                // The galleries are filled only here, after both sandbox views exist, so a layout
                // click can never reach setMaskDrawables without them.
                populatePipFrameGallery();
                populateBackgroundGallery();

                if (bitmap1 != null) {
                    // The first photo, not the second, becomes the blurred background.
                    new BlurTask().execute(bitmap1);
                }
            } else {
                Toast.makeText(context, getResources().getString(R.string.image_not_supported), Toast.LENGTH_SHORT).show();
                EditorActivity_2GridPoster.this.finish();
            }
        }

        @Override
        public void onPreExecute() {
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }

    }

    // Image view that can be moved, scaled and rotated by touch inside its mask
    public class SandboxView extends View implements View.OnTouchListener {

        /**
         * The photo and its size are fixed for the view's life; size is cached for the centering
         * step in onDraw.
         */
        public final Bitmap bitmap;
        public final int bitmapWidth, bitmapHeight;
        /**
         * Rebuilt from scratch on every draw from translation, scale and rotation, so these three
         * fields are the only state of the transform.
         */
        public Matrix matrix = new Matrix();
        /**
         * Screen position, in view coordinates, of the photo's center.
         */
        public Vector2D translation = new Vector2D();
        /**
         * scale is a multiplier starting at 1; rotation is in radians and converted to degrees
         * only when building the matrix.
         */
        public float scale = 1f, rotation = 0f;

        /**
         * Tracks up to two pointers, enough for one-finger drag and two-finger pinch and rotate.
         */
        public TouchTracker touchTracker = new TouchTracker(2);

        /**
         * False until the first draw, when the view size is known and the photo is centered.
         */
        public boolean initialized = false;
        public Paint paint;

        public SandboxView(Context context, Bitmap bitmap) {
            super(context);
            this.bitmap = bitmap;
            bitmapWidth = bitmap.getWidth();
            bitmapHeight = bitmap.getHeight();
            // The view listens to its own touches, so onTouch's view argument is always this
            // SandboxView.
            setOnTouchListener(this);
            paint = new Paint();
            paint.setFilterBitmap(true);
            paint.setAntiAlias(true);
            paint.setDither(true);

        }

        /**
         * Converts radians to degrees for Matrix.postRotate; for example PI / 2 gives 90.
         */
        public final float toDegrees(float radians) {
            return (float) (radians * 180.0 / Math.PI);
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            // The size is not known in the constructor, so the first draw centers the photo: a
            // 1080 by 1080 view gives translation (540, 540). Later draws skip this and keep the
            // user's moves.
            if (!initialized) {
                int canvasWidth = getWidth();
                int canvasHeight = getHeight();

                translation.set(canvasWidth / 2, canvasHeight / 2);

                initialized = true;
            }

            // The order matters: moving the bitmap's center to the origin first makes rotation and
            // scaling turn and grow the photo about its own center, and the final translate places
            // that center at translation. For an 800 by 600 bitmap the first step shifts by (-400,
            // -300).
            matrix.reset();

            matrix.postTranslate(-bitmapWidth / 2f, -bitmapHeight / 2f);
            matrix.postRotate(toDegrees(rotation));
            matrix.postScale(scale, scale);
            matrix.postTranslate(translation.getX(), translation.getY());

            canvas.drawBitmap(bitmap, matrix, paint);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Returning true while busy consumes the gesture, so no photo moves and no event
            // passes to views beneath.
            if (busy) {
                return true;
            }

            disableAllClipArts();

            // Each photo takes a touch only where its mask is drawn. The point must lie strictly
            // inside the view (a zero coordinate fails) and the mask pixel there must be non-zero,
            // meaning not fully transparent black. Touch coordinates are used directly as mask
            // pixel coordinates.
            if (v.getId() == sandboxId2) {

                touchX = (int) event.getX();
                touchY = (int) event.getY();

                if (touchX > 0 && touchY > 0 && touchX < v.getWidth() && touchY < v.getHeight()) {

                    if (maskLayout2.getMaskBitmap().getPixel(touchX, touchY) != 0) {

                    } else {
                        // Returning false leaves the event unconsumed, so it can go on to views
                        // beneath, such as the other photo. A rejected first touch also means the
                        // rest of that gesture is not delivered here.
                        return false;
                    }
                } else {
                    return false;
                }

            }

            if (v.getId() == sandboxId1) {

                touchX = (int) event.getX();
                touchY = (int) event.getY();

                if (touchX > 0 && touchY > 0 && touchX < v.getWidth() && touchY < v.getHeight()) {

                    if (maskLayout1.getMaskBitmap().getPixel(touchX, touchY) != 0) {

                    } else {
                        return false;
                    }
                } else {
                    return false;
                }

            }

            // Only accepted events update the tracker, so its previous points come from the last
            // accepted event.
            try {
                touchTracker.update(event);

                // One finger drags: the pointer's movement since the previous event is added to
                // translation.
                if (touchTracker.getPressCount() == 1) {

                    touchTracker.getPoint(0);
                    touchTracker.getPreviousPoint(0);
                    translation.add(touchTracker.moveDelta(0));
                }
                // SCALE/ROTATION
                else if (touchTracker.getPressCount() == 2) {

                    touchTracker.getPoint(0);
                    touchTracker.getPreviousPoint(0);
                    touchTracker.getPoint(1);
                    touchTracker.getPreviousPoint(1);
                    // Two fingers scale and rotate, using the vector between the two pointers now
                    // and at the previous event.
                    Vector2D currentVector = touchTracker.getVector(0, 1);
                    Vector2D previousVector = touchTracker.getPreviousVector(0, 1);

                    float currentDistance = currentVector.getLength();
                    float previousDistance = previousVector.getLength();
                    // Scale is multiplied by the ratio of finger distances: going from 200 to 300
                    // pixels apart multiplies scale by 1.5. A previous distance of 0 is skipped so
                    // there is no division by zero.
                    if (previousDistance != 0)
                        scale *= currentDistance / previousDistance;

                    // Subtracting the signed angle from the current vector to the previous one
                    // turns the photo the way the fingers turned.
                    rotation -= Vector2D.getSignedAngleBetween(currentVector, previousVector);
                }

                invalidate();
            } catch (Throwable t) {
                // Any error from the tracker or vector math is swallowed and the event is still
                // consumed, without a redraw.
                return true;
            }

            return true;
        }
    }

    /**
     * When maskLayout2 holds a SandboxView, the event is forwarded to maskLayout1. It always
     * returns false, so the event is never marked consumed here.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (maskLayout2.getChildCount() > 0) {
            if (maskLayout2.getChildAt(0) instanceof SandboxView) {
                dispatchTouchToLayout(maskLayout1, event);
                return false;
            }
        }

        return false;
    }

    /**
     * Sends the event straight to the layout's first child when that child is a SandboxView,
     * bypassing the layout's own dispatch; otherwise the layout dispatches it.
     */
    public final void dispatchTouchToLayout(FrameLayout layout, MotionEvent event) {
        if (layout.getChildAt(0) instanceof SandboxView) {
            layout.getChildAt(0).dispatchTouchEvent(event);
        } else {
            layout.dispatchTouchEvent(event);
        }
    }

    // This function populates the list of masks to choose from
    public void populatePipFrameGallery() {
        // Adds one thumbnail per previewImages entry. Each thumbnail's id is its index, which the
        // click switch reads to choose the layout, so ids 0 to 9 must match the array order.
        LinearLayout.LayoutParams params = null;
        int i;
        for (i = 0; i < previewImages.length; i++) {
            View tempView = getLayoutInflater().inflate(R.layout.galleryinflate_layout, null);
            final ImageView helpImageView = (ImageView) tempView.findViewById(R.id.lookup_img);
            helpImageView.setId(i);
            helpImageView.setImageResource(previewImages[i]);
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            helpImageView.setLayoutParams(params);
            // The inflated wrapper, not the ImageView, goes into the gallery; listeners sit on the
            // inner ImageView.
            pipFrameGallery.addView(tempView);

            helpImageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Every case hides earlier text views, stores gridPosition, decodes the
                    // layout's two masks and poster, and applies them. Layouts 1 and 2 also add a
                    // preset caption.
                    if (busy) {
                        return;
                    }


                    try {
                        switch (v.getId()) {
                            case 0:
                                hideTextClipArts();
                                gridPosition = 0;
                                maskBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.postermask2grid_1_1);
                                maskBitmap2 = BitmapFactory.decodeResource(resources, R.drawable.postermask2grid_1_2);
                                posterBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.poster2grid_1_1);
                                setMaskDrawables(new BitmapDrawable(resources, maskBitmap1),
                                        new BitmapDrawable(resources, maskBitmap2),
                                        new BitmapDrawable(resources, posterBitmap1));
                                break;

                            case 1:
                                hideTextClipArts();
                                gridPosition = 1;
                                maskBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.postermask2grid_2_1);
                                maskBitmap2 = BitmapFactory.decodeResource(resources, R.drawable.postermask2grid_2_2);
                                posterBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.poster2grid_2_1);
                                setMaskDrawables(new BitmapDrawable(resources, maskBitmap1),
                                        new BitmapDrawable(resources, maskBitmap2),
                                        new BitmapDrawable(resources, posterBitmap1));
                                // Added after setMaskDrawables with gridPosition already 1, which
                                // addTextView reads to place the caption at the bottom left.
                                addTextView("God made match", 15, Color.BLACK, Typeface.DEFAULT);
                                break;

                            case 2:
                                hideTextClipArts();
                                gridPosition = 2;
                                maskBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.postermask2grid_3_1);
                                maskBitmap2 = BitmapFactory.decodeResource(resources, R.drawable.postermask2grid_3_2);
                                posterBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.poster2grid_3_1);

                                setMaskDrawables(new BitmapDrawable(resources, maskBitmap1),
                                        new BitmapDrawable(resources, maskBitmap2),
                                        new BitmapDrawable(resources, posterBitmap1));
                                // gridPosition is 2 here, so addTextView anchors this caption at
                                // the top right with a 100 pixel top margin.
                                addTextView("Live.Laugh.Love", 15, Color.BLACK, Typeface.DEFAULT);
                                break;

                            case 3:
                                hideTextClipArts();
                                gridPosition = 3;
                                maskBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.postermask2grid_4_1);
                                maskBitmap2 = BitmapFactory.decodeResource(resources, R.drawable.postermask2grid_4_2);
                                posterBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.poster2grid_4_1);
                                setMaskDrawables(new BitmapDrawable(resources, maskBitmap1),
                                        new BitmapDrawable(resources, maskBitmap2),
                                        new BitmapDrawable(resources, posterBitmap1));
                                break;

                            case 4:
                                hideTextClipArts();
                                gridPosition = 4;
                                maskBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.postermask2grid_5_1);
                                maskBitmap2 = BitmapFactory.decodeResource(resources, R.drawable.postermask2grid_5_2);
                                posterBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.poster2grid_5_1);
                                setMaskDrawables(new BitmapDrawable(resources, maskBitmap1),
                                        new BitmapDrawable(resources, maskBitmap2),
                                        new BitmapDrawable(resources, posterBitmap1));
                                break;

                            case 5:
                                hideTextClipArts();
                                gridPosition = 5;
                                maskBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.postermask2grid_6_1);
                                maskBitmap2 = BitmapFactory.decodeResource(resources, R.drawable.postermask2grid_6_2);
                                posterBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.poster2grid_6_1);
                                setMaskDrawables(new BitmapDrawable(resources, maskBitmap1),
                                        new BitmapDrawable(resources, maskBitmap2),
                                        new BitmapDrawable(resources, posterBitmap1));
                                break;

                            case 6:
                                hideTextClipArts();
                                gridPosition = 6;
                                maskBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.postermask2grid_7_1);
                                maskBitmap2 = BitmapFactory.decodeResource(resources, R.drawable.postermask2grid_7_2);
                                posterBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.poster2grid_7_1);
                                setMaskDrawables(new BitmapDrawable(resources, maskBitmap1),
                                        new BitmapDrawable(resources, maskBitmap2),
                                        new BitmapDrawable(resources, posterBitmap1));
                                break;

                            case 7:
                                hideTextClipArts();
                                gridPosition = 7;
                                maskBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.postermask2grid_8_1);
                                maskBitmap2 = BitmapFactory.decodeResource(resources, R.drawable.postermask2grid_8_2);
                                posterBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.poster2grid_8_1);
                                setMaskDrawables(new BitmapDrawable(resources, maskBitmap1),
                                        new BitmapDrawable(resources, maskBitmap2),
                                        new BitmapDrawable(resources, posterBitmap1));
                                break;

                            case 8:
                                hideTextClipArts();
                                gridPosition = 8;
                                maskBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.postermask2grid_9_1);
                                maskBitmap2 = BitmapFactory.decodeResource(resources, R.drawable.postermask2grid_9_2);
                                posterBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.poster2grid_9_1);
                                setMaskDrawables(new BitmapDrawable(resources, maskBitmap1),
                                        new BitmapDrawable(resources, maskBitmap2),
                                        new BitmapDrawable(resources, posterBitmap1));
                                break;

                            case 9:
                                hideTextClipArts();
                                gridPosition = 9;
                                maskBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.postermask2grid_10_1);
                                maskBitmap2 = BitmapFactory.decodeResource(resources, R.drawable.postermask2grid_10_2);
                                posterBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.poster2grid_10_1);
                                setMaskDrawables(new BitmapDrawable(resources, maskBitmap1),
                                        new BitmapDrawable(resources, maskBitmap2),
                                        new BitmapDrawable(resources, posterBitmap1));
                                break;

                            default:
                                break;
                        }
                    } catch (Exception e) {
                        // A decode or layout failure is only logged; the caching below still runs
                        // with whatever the mask fields now hold.
                        System.gc();
                        e.printStackTrace();
                    }

                    // The bitmaps cached by the previous click are recycled only after the new
                    // masks are in place, and then the new ones are cached. The masks decoded in
                    // onPathListReady are never put in this cache, so the first click does not
                    // recycle them.
                    if (cachedMask1 != null && !cachedMask1.isRecycled()) {

                        cachedMask1.recycle();
                        cachedMask1 = null;

                    }

                    cachedMask1 = maskBitmap1;

                    if (cachedMask2 != null && !cachedMask2.isRecycled()) {

                        cachedMask2.recycle();
                        cachedMask2 = null;

                    }

                    cachedMask2 = maskBitmap2;

                    if (cachedPoster1 != null && !cachedPoster1.isRecycled()) {

                        cachedPoster1.recycle();
                        cachedPoster1 = null;

                    }
                    cachedPoster1 = posterBitmap1;
                }
            });

        }
    }

    /**
     * Hides every AutofitTextView in mainFrame rather than removing it, so hidden captions stay
     * children of mainFrame and each text layout pick adds one more.
     */
    public void hideTextClipArts() {
        for (int i = 0; i < mainFrame.getChildCount(); i++) {
            if (mainFrame.getChildAt(i) instanceof AutofitTextView) {
                ((AutofitTextView) mainFrame.getChildAt(i)).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Dismisses only the activity-level dialog; the null check covers onImagePicked running before
     * showLoadingDialog has ever created one.
     */
    public final void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    // This function populates the list of backgrounds to choose from
    public void populateBackgroundGallery() {

        // Adds one thumbnail per backgroundImages entry; each thumbnail's id is its index, which
        // the click switch reads.
        LinearLayout.LayoutParams params = null;
        int i;
        for (i = 0; i < backgroundImages.length; i++) {
            View tempView = getLayoutInflater().inflate(R.layout.galleryinflate_layout, null);
            final ImageView helpImageView = (ImageView) tempView.findViewById(R.id.lookup_img);
            helpImageView.setId(i);
            helpImageView.setImageResource(backgroundImages[i]);
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            helpImageView.setLayoutParams(params);
            backgroundGallery.addView(tempView);

            helpImageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (busy) {
                        return;
                    }

                    // previousBackgroundBitmap holds the previous background so that it is recycled only
                    // after squareImage shows the new one. Entry 0 leaves backgroundBitmap unchanged,
                    // so the identity check keeps it from being recycled while it is still on
                    // screen.
                    previousBackgroundBitmap = backgroundBitmap;
                    // Case n for n from 1 to 15 decodes the full-size gradient n and shows it at
                    // once; the blurred photo background is replaced, not recycled.
                    switch (v.getId()) {
                        case 0:
                            // The picked image arrives later through onActivityResult and
                            // onImagePicked and goes through BlurTask, so backgroundBitmap is not
                            // changed here.
                            openImagePicker();
                            break;

                        case 1:
                            backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig1);
                            squareImage.setImageBitmap(backgroundBitmap);
                            break;


                        case 2:

                            backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig2);
                            squareImage.setImageBitmap(backgroundBitmap);
                            break;


                        case 3:
                            backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig3);
                            squareImage.setImageBitmap(backgroundBitmap);
                            break;


                        case 4:
                            backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig4);
                            squareImage.setImageBitmap(backgroundBitmap);
                            break;


                        case 5:
                            backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig5);
                            squareImage.setImageBitmap(backgroundBitmap);
                            break;

                        case 6:
                            backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig6);
                            squareImage.setImageBitmap(backgroundBitmap);
                            break;


                        case 7:
                            backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig7);
                            squareImage.setImageBitmap(backgroundBitmap);
                            break;


                        case 8:
                            backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig8);
                            squareImage.setImageBitmap(backgroundBitmap);
                            break;


                        case 9:
                            backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig9);
                            squareImage.setImageBitmap(backgroundBitmap);
                            break;


                        case 10:
                            backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig10);
                            squareImage.setImageBitmap(backgroundBitmap);
                            break;


                        case 11:
                            backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig11);
                            squareImage.setImageBitmap(backgroundBitmap);
                            break;


                        case 12:
                            backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig12);
                            squareImage.setImageBitmap(backgroundBitmap);
                            break;


                        case 13:
                            backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig13);
                            squareImage.setImageBitmap(backgroundBitmap);
                            break;


                        case 14:
                            backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig14);
                            squareImage.setImageBitmap(backgroundBitmap);
                            break;


                        case 15:
                            backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig15);
                            squareImage.setImageBitmap(backgroundBitmap);
                            break;


                        default:
                            break;
                    }

                    if (previousBackgroundBitmap != null && previousBackgroundBitmap != backgroundBitmap && !previousBackgroundBitmap.isRecycled()) {

                        previousBackgroundBitmap.recycle();
                        previousBackgroundBitmap = null;

                    }

                }

            });

        }
    }

    /**
     * Runs ClipArt.disableAll on every clip art in mainFrame; text views added by addTextView are
     * not ClipArt and are skipped.
     */
    public void disableAllClipArts() {
        for (int i = 0; i < mainFrame.getChildCount(); i++) {
            if (mainFrame.getChildAt(i) instanceof ClipArt) {
                (((ClipArt) mainFrame.getChildAt(i))).disableAll();

            }
        }
    }

    // This method is called when other activities' result is returned as a result of startActivityForResult()
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles the three request codes; the share branch is a separate if, so it runs whatever
        // the picker and text branches did.
        super.onActivityResult(requestCode, resultCode, data);

        // A picked background image goes through ImageCamPicker, which calls back onImagePicked.
        // The loading dialog shown here is dismissed there.
        if (requestCode == PICK_IMAGE_REQUEST_CODE && resultCode == RESULT_OK) {
            // The dialog stays until onImagePicked dismisses it, once ImageCamPicker reports back.
            showLoadingDialog();
            ImageCamPicker imageCamPicker = new ImageCamPicker(this, this);
            // The picker screen returns the chosen path in the "NewImagePath" extra; the callback
            // is registered on the picker after the request is passed.
            imageCamPicker.handleImageRequest(data.getStringExtra("NewImagePath"));
            imageCamPicker.setCallback(this);

        } else if (requestCode == TEXT_REQUEST_CODE) {

            // The text button is un-highlighted on any result, including cancel, but text is added
            // only on RESULT_OK.
            textImage.setBackgroundResource(R.drawable.text);

            if (resultCode == RESULT_OK) {

                addTextFromEditor();
            }
        }

        if (requestCode == SHARE_REQUEST_CODE) {
            // Clearing lastSaveTime lets the user save again at once after sharing, without
            // waiting out the 10-second throttle.
            lastSaveTime = 0;
            saveButton.setBackgroundResource(R.drawable.save);
            if (prefs.getString("inter_second_grid_poster", "1").equalsIgnoreCase("1")) {
                loadInterstitialAd();
            }
        }

    }

    // Handle back button when pressed
    @Override
    public void onBackPressed() {
        // The activity finishes first; the clean-up below runs after that call returns.
        super.onBackPressed();

        // Each field is recycled only if non-null and not yet recycled. The isRecycled guard
        // matters because fields can share a bitmap: after a layout click cachedMask1 and
        // maskBitmap1 are the same object, so the second check skips it.
        if (galleryBitmap1 != null && !galleryBitmap1.isRecycled()) {

            galleryBitmap1.recycle();
            galleryBitmap1 = null;

        }

        if (galleryBitmap2 != null && !galleryBitmap2.isRecycled()) {

            galleryBitmap2.recycle();
            galleryBitmap2 = null;

        }

        if (galleryBitmap3 != null && !galleryBitmap3.isRecycled()) {

            galleryBitmap3.recycle();
            galleryBitmap3 = null;

        }

        if (galleryBitmap4 != null && !galleryBitmap4.isRecycled()) {

            galleryBitmap4.recycle();
            galleryBitmap4 = null;

        }

        if (maskBitmap1 != null && !maskBitmap1.isRecycled()) {

            maskBitmap1.recycle();
            maskBitmap1 = null;

        }

        if (maskBitmap2 != null && !maskBitmap2.isRecycled()) {

            maskBitmap2.recycle();
            maskBitmap2 = null;

        }

        if (posterBitmap1 != null && !posterBitmap1.isRecycled()) {

            posterBitmap1.recycle();
            posterBitmap1 = null;

        }

        if (cachedMask1 != null && !cachedMask1.isRecycled()) {

            cachedMask1.recycle();
            cachedMask1 = null;

        }

        if (cachedMask2 != null && !cachedMask2.isRecycled()) {

            cachedMask2.recycle();
            cachedMask2 = null;

        }

        if (cachedPoster1 != null && !cachedPoster1.isRecycled()) {

            cachedPoster1.recycle();
            cachedPoster1 = null;

        }

        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {

            backgroundBitmap.recycle();
            backgroundBitmap = null;

        }

        if (previousBackgroundBitmap != null && !previousBackgroundBitmap.isRecycled()) {

            previousBackgroundBitmap.recycle();
            previousBackgroundBitmap = null;

        }

        if (savedBitmap != null && !savedBitmap.isRecycled()) {

            savedBitmap.recycle();
            savedBitmap = null;

        }

        if (previousSavedBitmap != null && !previousSavedBitmap.isRecycled()) {

            previousSavedBitmap.recycle();
            previousSavedBitmap = null;

        }

        if (textBitmap != null && !textBitmap.isRecycled()) {
            textBitmap.recycle();
            textBitmap = null;
            System.gc();

        }

        if (spareBitmap != null && !spareBitmap.isRecycled()) {

            spareBitmap.recycle();
            spareBitmap = null;
        }

        // Dropping the sandbox views releases their photo bitmaps from this activity's fields.
        sandboxView1 = null;

        sandboxView2 = null;

        // Clears drawable callbacks and empties every view group under the view with id parent.
        recycleViewTree(findViewById(com.bramerel.sharekit.R.id.parent));

        System.gc();

    }

    // this function add the created text bitmap to the screen
    public void addTextFromEditor() {

        // TextActivity1 leaves the text, size, color and typeface in static fields; they are
        // rendered to a bitmap and added as a clip art, so text moves like a sticker.
        this.addClipArt(this, renderTextBitmap(TextActivity1.text, TextActivity1.fontSize,
                TextActivity1.fontColor, TextActivity1.fontTypeface));
    }

    /**
     * Adds an editable caption for layouts 1 and 2; a click opens showTextEditDialog with the text
     * of the textView field, which is reassigned to each new caption.
     */
    public void addTextView(String text, float textsize, int textcolor, Typeface typeFace) {
        textView = new AutofitTextView(this);
        textView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showTextEditDialog(textView.getEditableText().toString());
            }
        });

        textView.setText(text);
        textView.setTextSize(textsize);
        textView.setTextColor(textcolor);
        textView.setTypeface(typeFace);
        textView.setInputType(InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);
        FrameLayout.LayoutParams params = null;
        // Layout 1 puts a half-width caption at the bottom left with 10 pixel left and 5 pixel
        // bottom margins; layout 2 puts it at the top right with a 100 pixel top margin. On a
        // 1080-pixel screen the caption is 540 pixels wide.
        if (gridPosition == 1) {
            params = new FrameLayout.LayoutParams(screenWidth / 2, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT);
            params.setMargins(10, 0, 0, 5);
        } else if (gridPosition == 2) {
            params = new FrameLayout.LayoutParams(screenWidth / 2, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP);
            params.setMargins(0, 100, 0, 0);
        }
        textView.setLayoutParams(params);
        // One line at most half the screen wide; setSizeToFit lets the view shrink the font until
        // the text fits.
        textView.setMaxWidth(screenWidth / 2);
        textView.setMaxLines(1);
        textView.setSizeToFit();
        textView.setBackgroundColor(Color.TRANSPARENT);
        mainFrame.addView(textView);
        // The background fades from yellow to transparent over 2000 ms, drawing attention to the
        // new caption.
        animateBackgroundColor(textView, Color.YELLOW, Color.TRANSPARENT, 2000);

    }

    // This function loads the image and assigns all the components
    public void loadSelectedImages() {
        // A new task per call, since an AsyncTask runs only once.
        new ImageLoadTask().execute();

    }

    /**
     * Animates a view's background between two colors; ArgbEvaluator blends each channel
     * separately, so yellow to transparent passes through fading yellows.
     */
    public static void animateBackgroundColor(final View view, int startColor, int endColor, int duration) {
        ValueAnimator anim = ValueAnimator.ofObject(new ArgbEvaluator(), startColor, endColor);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            // One ColorDrawable is reused for every frame and only its color changes.
            private ColorDrawable colorDrawable = new ColorDrawable(startColor);

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                colorDrawable.setColor((Integer) valueAnimator.getAnimatedValue());
                view.setBackgroundDrawable(colorDrawable);
            }
        });
        // A negative duration keeps ValueAnimator's default duration instead of setting one.
        if (duration >= 0) {
            anim.setDuration(duration);
        }
        anim.start();
    }

    public void findViews() {
        inflateLayout = (FrameLayout) findViewById(R.id.Inflatelayout);
        pipFrameGallery = (LinearLayout) findViewById(R.id.Pipframe_gallery);
        backgroundGallery = (LinearLayout) findViewById(R.id.BackgroundGallery);
        mainFrame = (FrameLayout) findViewById(R.id.mainframelayout);
        squareImage = (SquareImageView) findViewById(R.id.squareImageview);

        saveButton = (ImageButton) findViewById(R.id.save);
        pipFrameButton = (ImageView) findViewById(R.id.Pipframe_image);
        changeBackgroundButton = (ImageView) findViewById(R.id.ChangeBackground_image);
        stickerButton = (ImageView) findViewById(R.id.Sticker_image);
        textImage = (ImageView) findViewById(R.id.Text_image);
        // Inflated with mainFrame as parent only to get matching layout params, then attached to
        // inflateLayout; both mask layouts and the poster layer are looked up inside this view.
        View view = getLayoutInflater().inflate(R.layout.frameinflate_for2grid, mainFrame, false);

        inflateLayout.addView(view);

        maskLayout1 = (MaskFrameLayout) view.findViewById(R.id.two_maskedframelayout1);
        maskLayout2 = (MaskFrameLayout) view.findViewById(R.id.two_maskedframelayout2);
        frameLayout3 = (FrameLayout) view.findViewById(R.id.two_framelayout3);
        // Initial toolbar state: the layout gallery is open and its button is highlighted,
        // matching the Pipframe_btn branch of onClick.
        pipFrameGallery.setVisibility(View.VISIBLE);
        backgroundGallery.setVisibility(View.GONE);

        pipFrameButton.setBackgroundResource(R.drawable.pipframegreen);
        changeBackgroundButton.setBackgroundResource(R.drawable.changebackground);
        stickerButton.setBackgroundResource(R.drawable.sticker);
        textImage.setBackgroundResource(R.drawable.text);
        saveButton.setBackgroundResource(R.drawable.save);

    }

    // This function saves the layout's drawing cache as a png at the path provided.
    public Bitmap saveLayoutAsPng(FrameLayout frame, String locationToSave) {
        frame.setDrawingCacheEnabled(true);

        frame.buildDrawingCache();

        // previousSavedBitmap holds the last render so it can be recycled once the new one is
        // taken.
        previousSavedBitmap = savedBitmap;
        savedBitmap = frame
                .getDrawingCache();

        try {
            String root = String.valueOf(Environment.getExternalStorageDirectory());
            // Creates the "PIP Poster Collage" folder under external storage; the path passed in
            // must point inside it for the write to find its folder.
            File myDir = new File(root + File.separator + "PIP Poster Collage" + File.separator);
            myDir.mkdirs();

            try (FileOutputStream fileOutputStream = new FileOutputStream(locationToSave)) {
                // PNG is lossless, so the quality value 100 has no effect on the output.
                savedBitmap.compress(Bitmap.CompressFormat.PNG, 100,
                        fileOutputStream);
                fileOutputStream.flush();
            }
        } catch (Exception e) {
            // Any failure deletes the partial file, which is how ImageSaveTask's existence check
            // detects it.
            new File(locationToSave).delete();
        } finally {
            // The cache is destroyed on both paths, so the frame does not keep it enabled after
            // the save.
            frame.destroyDrawingCache();
        }
        if (previousSavedBitmap != null
                && previousSavedBitmap != savedBitmap
                && !previousSavedBitmap
                .isRecycled()) {

            previousSavedBitmap.recycle();
            previousSavedBitmap = null;

        }

        System.gc();

        return savedBitmap;
    }

    /**
     * Opens the share screen for the saved image; its return comes back with SHARE_REQUEST_CODE,
     * which re-arms saving and reloads the ad.
     */
    public final void launchShareScreen(Uri imageUri) {
        Intent intent = new Intent(this, Photoshare.class);
        intent.setData(imageUri);
        startActivityForResult(intent, SHARE_REQUEST_CODE);
        // The interstitial is shown right after the share screen starts, only when the preference
        // allows it and an ad has loaded.
        if (prefs.getString("inter_second_grid_poster", "1").equalsIgnoreCase("1")) {
            if (interstitialAd != null) {
                interstitialAd.show(this);
            }
        }
    }

    /**
     * Walks the tree depth first, clearing each background drawable's callback and emptying every
     * view group after its children are handled.
     */
    public final void recycleViewTree(View v) {
        if (v.getBackground() != null) {
            v.getBackground().setCallback(null);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                recycleViewTree(((ViewGroup) v).getChildAt(i));
            }
            // Some view groups, such as AdapterView, throw UnsupportedOperationException from
            // removeAllViews; it is ignored so the walk goes on.
            try {
                ((ViewGroup) v).removeAllViews();
            } catch (UnsupportedOperationException ignored) {

            }
        }
    }

    /**
     * Writes through MediaStore only on API 29 and above; below that it returns null. The file
     * lands in Pictures/folderName as a JPEG at quality 100, named after the given string.
     * Exceptions are swallowed and null is returned.
     */
    public final Uri saveImageToGallery(String folderName, Bitmap bitmap, String fileName) {
        Uri imageUri = null;
        try {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver contentResolver = getContentResolver();
                ContentValues contentValues = new ContentValues();

                // The display name gets a .jpg suffix, matching the JPEG written below.
                contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, fileName + ".jpg");
                contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/*");
                contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + folderName);

                imageUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                // A null insert result is turned into an exception here, so the catch returns
                // null.
                Objects.requireNonNull(imageUri);
                try (FileOutputStream fos = (FileOutputStream) contentResolver.openOutputStream(imageUri)) {

                    // The stream is closed by try-with-resources after the JPEG is written.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    Objects.requireNonNull(fos);
                }
            }
        } catch (Exception e) {
            imageUri = null;
        }
        return imageUri;
    }

    @Override
    public void onStickerSelected(int resourceId) {
        // The fragment gives a drawable resource id, which is decoded at full size and added as a
        // clip art on top of the poster.
        addClipArt(this, BitmapFactory.decodeResource(getResources(), resourceId));
        // Removes the sticker button's highlight once a sticker is chosen.
        stickerButton.setBackgroundResource(R.drawable.sticker);
    }

    /*
     * This function loads the bitmap provided and checks for the errors
     * occurred, if any.
     */
    @Override
    public void onImagePicked(Uri imgPath) {

        // The loading dialog is dismissed before the null check, so it closes even when no image
        // comes back.
        dismissProgressDialog();

        if (imgPath != null) {

            FileDescriptor fileDescriptor;
            // The Uri is opened as a content descriptor and decoded; a successful decode becomes
            // the blurred square background through BlurTask, and an IOException is only printed.
            try (ParcelFileDescriptor photo = getContentResolver().openFileDescriptor(imgPath, "r")) {
                fileDescriptor = photo.getFileDescriptor();
                Bitmap bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, new BitmapFactory.Options());

                if (bitmap != null) {

                    new BlurTask().execute(bitmap);

                } else {

                    Toast.makeText(context, getResources().getString(R.string.image_not_supported), Toast.LENGTH_SHORT).show();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    // Opens the image picker for a custom background
    public final void openImagePicker() {

        // The result returns with PICK_IMAGE_REQUEST_CODE and is handled in onActivityResult.
        Intent intent = new Intent(this, MyImagePickerActivity.class);
        startActivityForResult(intent, PICK_IMAGE_REQUEST_CODE);
    }

    /**
     * Loads one interstitial into the interstitialAd field; it is shown by launchShareScreen and
     * loaded again when the share screen returns.
     */
    public final void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(getApplicationContext(), "ca-app-pub-0000000000000000/0000000000", adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        super.onAdLoaded(ad);
                        interstitialAd = ad;
                        // Each paid impression is both logged and tracked by adTracker, with the
                        // same ad unit id used for loading.
                        interstitialAd.setOnPaidEventListener(new OnPaidEventListener() {
                            @Override
                            public void onPaidEvent(AdValue adValue) {
                                adTracker.logPaidImpression(adValue, "ca-app-pub-0000000000000000/0000000000");
                                adTracker.trackAdValue(adValue);
                            }
                        });

                        // Clearing the field after the ad is dismissed or fails to show means a
                        // stale ad is never shown twice; a new one is loaded only on the next
                        // share return or activity start.
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                interstitialAd = null;
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                interstitialAd = null;
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {

                            }

                        });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        Log.e("TAG", loadAdError.getMessage());
                        // A failed load leaves the field null, so launchShareScreen skips showing
                        // an ad.
                        interstitialAd = null;
                    }
                });
    }


}
