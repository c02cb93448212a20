/*
 * Runs a poster collage editor for three photos. Each photo is drawn inside its own masked frame,
 * above a blurred photo or a gradient square background and below a poster layer, with stickers
 * and text placed on top. onCreate reads the image path list and the layout index from the intent.
 * LoadImagesTask then decodes the photos into three SandboxViews, installs the masks and poster
 * for the layout, and fills both galleries, while BlurImageTask sets the background. Frame gallery
 * clicks swap the mask and poster bitmaps, and the previous* fields let the set shown before be
 * recycled on the next switch. SaveImageTask renders the main frame and opens the share screen;
 * when that screen returns, the save throttle is reset and another interstitial may be loaded.
 */
package com.evnonex.android;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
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
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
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

/**
 * 3 Grid Poster Collage
 */

public class EditorActivity_3GridPoster extends Activity implements OnClickListener,
        OnTouchListener, StickerFragment.StickerListener, ImagePickListener {

    /**
     * Default display, read once in onCreate. Its width becomes screenWidth, and addClipArt reads
     * its height when sizing a sticker.
     */
    public Display display;
    public FrameLayout mainFrame;
    public ImageButton saveButton;
    public ImageView pipFrameIcon, changeBackgroundIcon, stickerIcon, textIcon;
    public LinearLayout pipFrameGallery, backgroundGallery;
    /**
     * Position of the latest touch in SandboxView coordinates. SandboxView.onTouch writes it just
     * before sampling the mask bitmap at that point, and nothing else reads it.
     */
    public int touchX, touchY;
    public MaskFrameLayout maskLayout1, maskLayout2, maskLayout3;
    public View sandboxView1, sandboxView2, sandboxView3;
    /**
     * Ids given to the three photo views in onPathListReady. SandboxView.onTouch compares its own
     * id with them to choose which mask to sample. screenWidth is the side length of the square
     * main frame and of rendered text bitmaps.
     */
    public int sandboxId1, sandboxId2, sandboxId3, screenWidth;
    /**
     * Request codes for startActivityForResult, matched in onActivityResult. The values 123, 3 and
     * 1 are all different, so each returning result reaches exactly one branch.
     */
    public static int requestPickImage = 123, requestShareImage = 3;
    public static int requestEditText = 1;
    /**
     * Id for the next sticker or text ClipArt. addClipArt uses the value and then increments it,
     * so the first item gets 1000 and the next gets 1001.
     */
    public int nextViewId = 1000;
    public FrameLayout inflateLayout;
    public FrameLayout maskFrame4;
    public ArrayList<String> imagePaths;
    public AutofitTextView autofitTextView;
    public ProgressDialog progressDialog;
    /**
     * Index of the current poster layout, from 0 to 9, into the ten-entry arrays previewIds,
     * gridMaskIds1-3 and gridPosterIds. It is set from the intent and by frame gallery clicks, and
     * addTextView reads it to place its caption.
     */
    public int gridPosition;
    public Context context;
    /**
     * Set only when the intent carries exactly three paths. If it stays null, onCreate shows a
     * toast and finishes instead of loading anything.
     */
    public String firstImagePath;
    public Resources resources;

    public SquareImageView squareImageView;

    /**
     * elapsedRealtime of the last accepted save. The starting value 0 lets the first save through,
     * and the value is reset to 0 when the share screen returns.
     */
    public long lastSaveTime = 0;

    /**
     * Extra bitmap slots that onBackPressed recycles if they are set.
     */
    public Bitmap extraBitmap1 = null, extraBitmap2 = null, extraBitmap3 = null, extraBitmap4 = null, extraBitmap5 = null, extraBitmap6 = null;

    public Bitmap maskBitmap1 = null, maskBitmap2 = null, maskBitmap3 = null;

    /**
     * The previous* fields hold the mask and poster bitmaps from the last frame gallery click, so
     * the click after that can recycle them once they are no longer shown.
     */
    public Bitmap posterBitmap1 = null, previousMaskBitmap1 = null, previousMaskBitmap2 = null;

    public Bitmap previousMaskBitmap3 = null, previousPosterBitmap = null, backgroundBitmap = null, previousBackgroundBitmap = null;

    /**
     * cachedBitmap and previousCachedBitmap track the drawing caches taken by saveLayoutToFile.
     * textBitmap keeps the last text render so onBackPressed can recycle it.
     */
    public Bitmap cachedBitmap = null, previousCachedBitmap = null, textBitmap = null;


    public SharedPreferences preferences;
    /**
     * Receives paid-impression events from the interstitial listener set up in loadInterstitialAd.
     */
    public AdRevenueTracker adEventHandler;
    /**
     * The loaded interstitial, or null when none is ready. It is cleared after each show or
     * failure, so openPhotoShareActivity shows one only if a fresh load has finished.
     */
    public InterstitialAd interstitialAd;


    //Variable to handle multiple clicks
    public boolean isBusy = false;

    /**
     * Lays out a temporary TextView as a screenWidth square, draws it, and returns its drawing
     * cache. The same bitmap is kept in textBitmap. Font size follows TextView.setTextSize units.
     */
    public Bitmap renderTextToBitmap(String textString, float fontSize, int textColor, Typeface typeface) {
        TextView textView = new TextView(this);
        textView.setTextColor(Color.WHITE);
        LinearLayout.LayoutParams tempLayoutParams = new LinearLayout.LayoutParams(screenWidth, screenWidth);
        textView.setLayoutParams(tempLayoutParams);
        textView.setText(textString);
        textView.setTypeface(typeface);
        textView.setTextSize(fontSize);

        // A textColor of 0 equals Color.TRANSPARENT and would draw nothing visible, so it falls
        // back to white. Any other color is used as given.
        textView.setTextColor(textColor == 0 ? Color.WHITE : textColor);

        Bitmap returnBitmap = Bitmap.createBitmap(screenWidth, screenWidth, Bitmap.Config.ARGB_8888);

        Canvas tempCanvas = new Canvas(returnBitmap);
        // A view that is not attached to a window has no size until it is laid out. This gives it
        // the full square before it is drawn.
        textView.layout(0, 0, screenWidth, screenWidth);
        textView.draw(tempCanvas);

        textView.setDrawingCacheEnabled(true);
        textBitmap = textView.getDrawingCache();
        return textBitmap;
    }

    /**
     * Walks the view tree depth-first. It detaches every background drawable's callback and
     * empties each ViewGroup after its descendants are cleared, so drawables and parents stop
     * holding references to the views.
     */
    public final void clearViewTree(View root) {
        if (root.getBackground() != null)
            root.getBackground().setCallback(null);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                clearViewTree(((ViewGroup) root).getChildAt(i));
            try {
                ((ViewGroup) root).removeAllViews();
            } catch (UnsupportedOperationException e) {
                //AdapterViews, ListViews and potentially other ViewGroups don't support the removeAllViews operation
            }
        }
    }

    /**
     * Wraps a bitmap in a ClipArt sized from the screen, adds it on top of everything in
     * mainFrame, and gives it the next id. A null bitmap is ignored. Tapping any ClipArt calls
     * disableAllClipArt.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void addClipArt(Context context, Bitmap bitmap) {
        if (bitmap != null) {
            int width = 0, height = 0;
            try {
                // From JELLY_BEAN_MR1 on, the width is screenWidth and the height is the display
                // height. Below that, the raw size is read through reflection. If a reflective
                // call fails, the error is only logged and width and height stay 0, which is
                // passed to ClipArt unchanged.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    width = screenWidth;
                    height = display.getHeight();
                } else {
                    try {
                        Method mGetHeight = Display.class.getMethod("getRawHeight");
                        Method mGetWidth = Display.class.getMethod("getRawWidth");
                        width = (Integer) mGetWidth.invoke(display);
                        height = (Integer) mGetHeight.invoke(display);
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
            ClipArt sticker = new ClipArt(context, bitmap, width, height);
            mainFrame.addView(sticker);
            // The id is assigned after addView. Because nextViewId only grows, no two stickers in
            // this activity share an id.
            sticker.setId(nextViewId++);
            sticker.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    disableAllClipArt();
                }
            });
        }
    }

    /**
     * Callback from Sticker Fragment
     */
    @Override
    public void onStickerSelected(int resourceId) {
        //now add the selected sticker to the canvas
        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), resourceId);
        // Decodes the chosen sticker drawable at full size and adds it as a ClipArt. Afterwards
        // the sticker icon returns to its unselected drawable.
        addClipArt(EditorActivity_3GridPoster.this, bitmap);
        stickerIcon.setBackgroundResource(R.drawable.sticker);
    }


    /**
     * Receives a picked background image, which arrives through ImageCamPicker after
     * onActivityResult. The Uri is opened read-only and decoded, and the bitmap goes to
     * BlurImageTask to become the blurred square background. An image that cannot be decoded shows
     * a toast, a null Uri does nothing, and an IOException is only logged.
     */
    @Override
    public void onImagePicked(Uri imageUri) {
        dismissProgress();
        Bitmap bitmap = null;
        try {
            if (imageUri != null) {
                ParcelFileDescriptor parcelFileDescriptor =
                        getContentResolver().openFileDescriptor(imageUri, "r");

                FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, new BitmapFactory.Options());
                // The descriptor is closed once decoding has returned the bitmap and before the
                // blur starts.
                parcelFileDescriptor.close();

                if (bitmap != null) {
                    new BlurImageTask().execute(bitmap);
                } else {
                    Toast.makeText(context, EditorActivity_3GridPoster.this.getResources().getString(R.string.image_not_supported), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses the activity-level dialog if one has been set. LoadImagesTask and SaveImageTask
     * each show their own dialog field instead.
     */
    public final void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Decodes the three chosen photos and builds the editor around them. onPreExecute shows a
     * progress dialog that cannot be cancelled. doInBackground passes the intent's path list to
     * ImageCamPicker, and the resolved paths arrive in onPathListReady, which dismisses the
     * dialog.
     */
    public class LoadImagesTask extends AsyncTask<String, Void, String> implements PathListCallback {
        public Bitmap bitmap1 = null;
        public Bitmap bitmap2 = null;
        public Bitmap bitmap3 = null;
        public ImageCamPicker imageLoader;
        public ProgressDialog progressDialog = new ProgressDialog(EditorActivity_3GridPoster.this);

        @Override
        public void onPreExecute() {
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }

        /**
         * The picker gets the application context and this activity as its listener. This task is
         * attached as the multi-path callback afterwards, in doInBackground.
         */
        public LoadImagesTask() {
            imageLoader = new ImageCamPicker(getApplicationContext(), EditorActivity_3GridPoster.this);
        }

        /**
         * Runs on a worker thread. The decoded paths come back through onPathListReady, because
         * this task is registered as the PathListCallback.
         */
        @Override
        public String doInBackground(String... params) {
            Intent intent = getIntent();
            imageLoader.handleImageRequestsMultiple(intent.getStringArrayListExtra("imagePathList"));
            imageLoader.setMultipleCallback(this);
            return null;
        }

        /**
         * Decodes entries 0, 1 and 2 of the list as content Uris. If one of them fails, that
         * bitmap stays null and the error is only logged. The list must hold at least three
         * entries, because get(2) is called unconditionally.
         */
        @SuppressLint("ResourceType")
        @Override
        public void onPathListReady(ArrayList<String> imagePaths) {
            progressDialog.dismiss();

            try (ParcelFileDescriptor parcelFileDescriptor = getContentResolver().openFileDescriptor(Uri.parse(imagePaths.get(0)), "r")) {

                FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                bitmap1 = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, new BitmapFactory.Options());
            } catch (IOException e) {
                e.printStackTrace();
            }
            try (ParcelFileDescriptor parcelFileDescriptor = getContentResolver().openFileDescriptor(Uri.parse(imagePaths.get(1)), "r")) {
                FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                bitmap2 = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, new BitmapFactory.Options());
            } catch (IOException e) {
                e.printStackTrace();
            }
            try (ParcelFileDescriptor parcelFileDescriptor = getContentResolver().openFileDescriptor(Uri.parse(imagePaths.get(2)), "r")) {
                FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                bitmap3 = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, new BitmapFactory.Options());
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The editor is built only when all three photos decode. Otherwise the activity shows
            // a toast and finishes, so it never opens with an empty frame.
            if (bitmap1 != null && bitmap2 != null && bitmap3 != null) {
                sandboxView1 = new SandboxView(context, bitmap1);
                sandboxView2 = new SandboxView(context, bitmap2);
                sandboxView3 = new SandboxView(context, bitmap3);

                //Try to setup correct id's
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    sandboxId1 = View.generateViewId();
                    sandboxView1.setId(sandboxId1);
                    sandboxId2 = View.generateViewId();
                    sandboxView2.setId(sandboxId2);
                    sandboxId3 = View.generateViewId();
                    sandboxView3.setId(sandboxId3);
                } else {
                    sandboxView1.setId(1);
                    sandboxId1 = 1;
                    sandboxView2.setId(2);
                    sandboxId2 = 2;
                    sandboxView3.setId(3);
                    sandboxId3 = 3;
                }

                // The three masks and the poster all come from the same index of four parallel
                // arrays. For that reason, the gridPosition passed in the intent must be between 0
                // and 9.
                maskBitmap1 = BitmapFactory.decodeResource(resources, gridMaskIds1[gridPosition]);
                maskBitmap2 = BitmapFactory.decodeResource(resources, gridMaskIds2[gridPosition]);
                maskBitmap3 = BitmapFactory.decodeResource(resources, gridMaskIds3[gridPosition]);
                posterBitmap1 = BitmapFactory.decodeResource(resources, gridPosterIds[gridPosition]);

                setMaskDrawables(new BitmapDrawable(resources, maskBitmap1), new BitmapDrawable(resources, maskBitmap2), new BitmapDrawable(resources, maskBitmap3), new BitmapDrawable(resources, posterBitmap1));
                // The galleries are filled only at this point, after the sandbox views exist.
                // Their click handlers call setMaskDrawables, which re-adds those views.
                setupFrameGallery();
                setupBackgroundGallery();
                //Now finally blur the background image.
                if (bitmap1 != null) {
                    // The first photo is cropped to a square and blurred to become the starting
                    // background.
                    new BlurImageTask().execute(bitmap1);
                }
            } else {
                Toast.makeText(context, EditorActivity_3GridPoster.this.getResources().getString(R.string.image_not_supported), Toast.LENGTH_SHORT).show();
                EditorActivity_3GridPoster.this.finish();
            }
        }
    }

    /**
     * Thumbnails of the ten layouts in the frame gallery. Position i matches case i in
     * setupFrameGallery and index i of the mask and poster arrays.
     */
    public int previewIds[] = {R.drawable.prev3_1, R.drawable.prev3_2, R.drawable.prev3_3, R.drawable.prev3_4, R.drawable.prev3_5,
            R.drawable.prev3_6, R.drawable.prev3_7, R.drawable.prev3_8, R.drawable.prev3_9, R.drawable.prev3_10};

    /**
     * gridMaskIds1, gridMaskIds2 and gridMaskIds3 hold the masks for the first, second and third
     * frame of each layout. Entry i goes with gridPosterIds[i].
     */
    public int gridMaskIds1[] = {R.drawable.postermask3grid_1_1, R.drawable.postermask3grid_2_1, R.drawable.postermask3grid_3_1, R.drawable.postermask3grid_4_1,
            R.drawable.postermask3grid_5_1, R.drawable.postermask3grid_6_1, R.drawable.postermask3grid_7_1,
            R.drawable.postermask3grid_8_1, R.drawable.postermask3grid_9_1, R.drawable.postermask3grid_10_1};


    public int gridMaskIds2[] = {R.drawable.postermask3grid_1_2, R.drawable.postermask3grid_2_2, R.drawable.postermask3grid_3_2, R.drawable.postermask3grid_4_2,
            R.drawable.postermask3grid_5_2, R.drawable.postermask3grid_6_2, R.drawable.postermask3grid_7_2,
            R.drawable.postermask3grid_8_2, R.drawable.postermask3grid_9_2, R.drawable.postermask3grid_10_2};


    public int gridMaskIds3[] = {R.drawable.postermask3grid_1_3, R.drawable.postermask3grid_2_3, R.drawable.postermask3grid_3_3, R.drawable.postermask3grid_4_3,
            R.drawable.postermask3grid_5_3, R.drawable.postermask3grid_6_3, R.drawable.postermask3grid_7_3,
            R.drawable.postermask3grid_8_3, R.drawable.postermask3grid_9_3, R.drawable.postermask3grid_10_3};

    public int gridPosterIds[] = {R.drawable.poster3grid_1_1, R.drawable.poster3grid_2_1, R.drawable.poster3grid_3_1, R.drawable.poster3grid_4_1,
            R.drawable.poster3grid_5_1, R.drawable.poster3grid_6_1, R.drawable.poster3grid_7_1,
            R.drawable.poster3grid_8_1, R.drawable.poster3grid_9_1, R.drawable.poster3grid_10_1};


    /**
     * Sixteen background thumbnails. Entry 0 opens the image picker, and entries 1 to 15 select
     * the gradiantbig drawable with the same number in setupBackgroundGallery.
     */
    public int backgroundIds[] =
            {R.drawable.backgroundgallery, R.drawable.gradiantsmall1, R.drawable.gradiantsmall2, R.drawable.gradiantsmall3,
                    R.drawable.gradiantsmall4, R.drawable.gradiantsmall5, R.drawable.gradiantsmall6,
                    R.drawable.gradiantsmall7, R.drawable.gradiantsmall8, R.drawable.gradiantsmall9,
                    R.drawable.gradiantsmall10, R.drawable.gradiantsmall11, R.drawable.gradiantsmall12,
                    R.drawable.gradiantsmall13, R.drawable.gradiantsmall14, R.drawable.gradiantsmall15};


    /**
     * Installs a layout. Each MaskFrameLayout receives its mask, the fourth frame receives the
     * poster as its background, and each photo view is put back into its frame. removeAllViews
     * comes first because a view can have only one parent, and the same three sandbox views are
     * reused on every layout switch.
     */
    public void setMaskDrawables(Drawable maskDrawable1, Drawable maskDrawable2, Drawable maskDrawable3, Drawable posterDrawable) {
        maskLayout1.setmDrawableMask(maskDrawable1);
        maskLayout2.setmDrawableMask(maskDrawable2);
        maskLayout3.setmDrawableMask(maskDrawable3);
        maskFrame4.setBackgroundDrawable(posterDrawable);

        maskLayout1.removeAllViews();
        maskLayout1.addView(sandboxView1);

        maskLayout2.removeAllViews();
        maskLayout2.addView(sandboxView2);

        maskLayout3.removeAllViews();
        maskLayout3.addView(sandboxView3);
    }

    /**
     * Calls disableAll on each ClipArt that is a direct child of mainFrame. This runs before any
     * tool opens and whenever a photo or a sticker is tapped.
     */
    public void disableAllClipArt() {
        for (int i = 0; i < mainFrame.getChildCount(); i++) {
            if (mainFrame.getChildAt(i) instanceof ClipArt) {
                ((ClipArt) mainFrame.getChildAt(i)).disableAll();
            }
        }
    }

    /**
     * Hides, without removing, every AutofitTextView in mainFrame. The caption of the previous
     * layout stays in the tree but is neither shown nor part of the saved drawing cache.
     */
    public void hideTextViews() {
        for (int i = 0; i < mainFrame.getChildCount(); i++) {
            if (mainFrame.getChildAt(i) instanceof AutofitTextView) {
                ((AutofitTextView) mainFrame.getChildAt(i)).setVisibility(View.GONE);
            }
        }
    }


    /**
     * Listener for touching on 3 SandBox Views over the frame mask.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // If maskLayout3 holds a SandboxView, the event goes to maskLayout2. Otherwise, if
        // maskLayout2 holds one, it goes to maskLayout1. If neither holds one, nothing is
        // forwarded. The method returns false in every case.
        MaskFrameLayout frameLayoutForSandbox = null;
        //Check which sandbox frame is on the top
        if (maskLayout3.getChildCount() > 0 && maskLayout3.getChildAt(0) instanceof SandboxView) {
            frameLayoutForSandbox = maskLayout2;
        } else if (maskLayout2.getChildCount() > 0 && maskLayout2.getChildAt(0) instanceof SandboxView) {
            frameLayoutForSandbox = maskLayout1;
        } else {
            return false;
        }
        dispatchTouchToSandbox(frameLayoutForSandbox, event);
        return false;
    }

    /**
     * Sends the event straight to the frame's first child when that child is a SandboxView, and to
     * the frame itself otherwise.
     */
    public final void dispatchTouchToSandbox(FrameLayout frameLayoutForSandbox, MotionEvent event) {
        if (frameLayoutForSandbox.getChildAt(0) instanceof SandboxView) {
            frameLayoutForSandbox.getChildAt(0).dispatchTouchEvent(event);
        } else {
            frameLayoutForSandbox.dispatchTouchEvent(event);
        }
    }

    /**
     * Activity Result
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles three results. A picked background passes through ImageCamPicker to
        // onImagePicked. Confirmed text from TextActivity1 becomes a sticker. Returning from the
        // share screen allows saving again and may load another ad.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == requestPickImage && resultCode == Activity.RESULT_OK) {
            // The picker resolves the NewImagePath extra and reports back to onImagePicked,
            // because this activity is registered as its callback.
            ImageCamPicker imageLoader = new ImageCamPicker(this, EditorActivity_3GridPoster.this);
            imageLoader.handleImageRequest(data.getStringExtra("NewImagePath"));
            imageLoader.setCallback(this);
        } else if (requestCode == requestEditText) {
            // The text icon is reset whether or not text was confirmed. Only RESULT_OK adds the
            // text, which is read from the static fields TextActivity1 leaves set.
            textIcon.setBackgroundResource(R.drawable.text);
            if (resultCode == RESULT_OK) {
                addTextToPoster();
            }
        }
        // This is a separate if, not an else-if, but the request codes differ, so only one branch
        // acts. Setting lastSaveTime to 0 lifts the ten-second save throttle at once. The
        // interstitial field was cleared when the ad closed, so a new one is loaded here.
        if (requestCode == requestShareImage) {
            lastSaveTime = 0;
            saveButton.setBackgroundResource(R.drawable.save);

            if (preferences.getString("inter_third_grid_poster", "1").equalsIgnoreCase("1")) {
                loadInterstitialAd();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The activity starts finishing first, and the bitmaps and views below are released within
        // the same call.
        super.onBackPressed();

        // Several fields can point at the same bitmap. For example, previousMaskBitmap1 takes
        // maskBitmap1 and previousBackgroundBitmap takes backgroundBitmap. Each field is
        // therefore tested with isRecycled before it is recycled.
        if (extraBitmap1 != null && !extraBitmap1.isRecycled()) {
            extraBitmap1.recycle();
            extraBitmap1 = null;
        }
        if (extraBitmap2 != null && !extraBitmap2.isRecycled()) {
            extraBitmap2.recycle();
            extraBitmap2 = null;
        }
        if (extraBitmap3 != null && !extraBitmap3.isRecycled()) {
            extraBitmap3.recycle();
            extraBitmap3 = null;
        }
        if (extraBitmap4 != null && !extraBitmap4.isRecycled()) {
            extraBitmap4.recycle();
            extraBitmap4 = null;
        }
        if (extraBitmap5 != null && !extraBitmap5.isRecycled()) {
            extraBitmap5.recycle();
            extraBitmap5 = null;
        }

        if (maskBitmap1 != null && !maskBitmap1.isRecycled()) {
            maskBitmap1.recycle();
            maskBitmap1 = null;
        }
        if (maskBitmap2 != null && !maskBitmap2.isRecycled()) {
            maskBitmap2.recycle();
            maskBitmap2 = null;
        }
        if (maskBitmap3 != null && !maskBitmap3.isRecycled()) {
            maskBitmap3.recycle();
            maskBitmap3 = null;
        }

        if (posterBitmap1 != null && !posterBitmap1.isRecycled()) {
            posterBitmap1.recycle();
            posterBitmap1 = null;
        }
        if (previousMaskBitmap1 != null && !previousMaskBitmap1.isRecycled()) {
            previousMaskBitmap1.recycle();
            previousMaskBitmap1 = null;
        }
        if (previousMaskBitmap2 != null && !previousMaskBitmap2.isRecycled()) {
            previousMaskBitmap2.recycle();
            previousMaskBitmap2 = null;
        }

        if (previousMaskBitmap3 != null && !previousMaskBitmap3.isRecycled()) {
            previousMaskBitmap3.recycle();
            previousMaskBitmap3 = null;
        }
        if (previousPosterBitmap != null && !previousPosterBitmap.isRecycled()) {
            previousPosterBitmap.recycle();
            previousPosterBitmap = null;
        }
        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }
        if (previousBackgroundBitmap != null && !previousBackgroundBitmap.isRecycled()) {
            previousBackgroundBitmap.recycle();
            previousBackgroundBitmap = null;
        }

        if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
            cachedBitmap.recycle();
            cachedBitmap = null;
        }
        if (previousCachedBitmap != null && !previousCachedBitmap.isRecycled()) {
            previousCachedBitmap.recycle();
            previousCachedBitmap = null;
        }
        // textBitmap is the drawing cache of the temporary TextView made in renderTextToBitmap.
        if (textBitmap != null && !textBitmap.isRecycled()) {
            textBitmap.recycle();
            textBitmap = null;
            System.gc();
        }

        if (extraBitmap6 != null && !extraBitmap6.isRecycled()) {
            extraBitmap6.recycle();
            extraBitmap6 = null;
        }
        // The sandbox views hold the three decoded photos. Dropping these references, and clearing
        // the tree below, leaves the views with no link back to the activity.
        sandboxView1 = null;
        sandboxView2 = null;
        sandboxView3 = null;
        // Clears the subtree of the view whose id is parent, using the share library's R class.
        clearViewTree(findViewById(com.bramerel.sharekit.R.id.parent));
        System.gc();
    }

    @Override
    public void onClick(View view) {

        // Toolbar clicks are ignored while the sticker fragment is visible or while isBusy is set,
        // so no other tool opens over the sticker picker.
        Fragment fragmentShowing = getFragmentManager().findFragmentByTag("stickerFragment");
        if (fragmentShowing != null) {                    //check whether sticker fragment already showing or not
            if (fragmentShowing.isVisible()) {            //Sticker Fragment showing , return
                return;
            }
        }

        if (isBusy) return;

        // Each case switches its own icon to the green drawable and resets the other four, so only
        // the active tool looks selected.
        switch (view.getId()) {
            case R.id.Text_btn:
                textIcon.setBackgroundResource(R.drawable.textgreen);
                pipFrameIcon.setBackgroundResource(R.drawable.pipframe);
                changeBackgroundIcon.setBackgroundResource(R.drawable.changebackground);
                stickerIcon.setBackgroundResource(R.drawable.sticker);
                saveButton.setBackgroundResource(R.drawable.save);
                disableAllClipArt();
                Intent intent = new Intent(EditorActivity_3GridPoster.this, TextActivity1.class);
                startActivityForResult(intent, requestEditText);
                break;

            case R.id.save:
                saveButton.setBackgroundResource(R.drawable.savegreen);
                pipFrameIcon.setBackgroundResource(R.drawable.pipframe);
                changeBackgroundIcon.setBackgroundResource(R.drawable.changebackground);
                stickerIcon.setBackgroundResource(R.drawable.sticker);
                textIcon.setBackgroundResource(R.drawable.text);
                // Saves are throttled: a tap within 10,000 ms of the last accepted save returns
                // early, after the icon has already turned green. For example, a save accepted at
                // 100,000 ms of uptime blocks further taps until 110,000 ms.
                long elapsedMillis = SystemClock.elapsedRealtime() - lastSaveTime;
                if (elapsedMillis < 10 * 1000) {
                    return;
                } else {
                    lastSaveTime = SystemClock.elapsedRealtime();
                    disableAllClipArt();
                    new SaveImageTask().execute();
                }
                break;

            // The frame gallery and the background gallery take turns. Showing one always hides
            // the other.
            case R.id.Pipframe_btn:
                disableAllClipArt();
                pipFrameGallery.setVisibility(LinearLayout.VISIBLE);
                backgroundGallery.setVisibility(LinearLayout.GONE);
                pipFrameIcon.setBackgroundResource(R.drawable.pipframegreen);
                changeBackgroundIcon.setBackgroundResource(R.drawable.changebackground);
                stickerIcon.setBackgroundResource(R.drawable.sticker);
                textIcon.setBackgroundResource(R.drawable.text);
                saveButton.setBackgroundResource(R.drawable.save);

                break;
            case R.id.Sticker_btn:
                disableAllClipArt();
                StickerFragment fragment = new StickerFragment();
                fragment.setListener(this);
                // The fragment is added with the tag stickerFragment, which onClick looks up to
                // block other tools while it is visible. The fragment reports its choice through
                // onStickerSelected.
                getFragmentManager().beginTransaction().replace(R.id.stickerFragmentHolder, fragment, "stickerFragment").commit();
                pipFrameIcon.setBackgroundResource(R.drawable.pipframe);
                changeBackgroundIcon.setBackgroundResource(R.drawable.changebackground);
                stickerIcon.setBackgroundResource(R.drawable.stickergreen);
                textIcon.setBackgroundResource(R.drawable.text);
                saveButton.setBackgroundResource(R.drawable.save);
                break;
            case R.id.ChangeBackground_btn:
                disableAllClipArt();
                pipFrameGallery.setVisibility(LinearLayout.GONE);
                backgroundGallery.setVisibility(LinearLayout.VISIBLE);
                pipFrameIcon.setBackgroundResource(R.drawable.pipframe);
                changeBackgroundIcon.setBackgroundResource(R.drawable.changebackgroundgreen);
                stickerIcon.setBackgroundResource(R.drawable.sticker);
                textIcon.setBackgroundResource(R.drawable.text);
                saveButton.setBackgroundResource(R.drawable.save);

                break;
            default:
                break;
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onCreate(Bundle savedInstanceState) {
        // Reads the extras imagePathList and positionOfImageInGrid, where the position defaults to
        // 0. It then sizes the main frame, may start loading an interstitial, and starts
        // LoadImagesTask only when firstImagePath was set.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);

        context = EditorActivity_3GridPoster.this;
        resources = getResources();
        imagePaths = new ArrayList<String>();
        Intent intent = getIntent();
        imagePaths = intent.getStringArrayListExtra("imagePathList");
        gridPosition = intent.getIntExtra("positionOfImageInGrid", 0);

        adEventHandler = new AdRevenueTracker(EditorActivity_3GridPoster.this);

        // Only a list of exactly three paths sets firstImagePath. Any other size, or a missing
        // list, leads to the finish branch at the end of onCreate.
        if (imagePaths != null && imagePaths.size() == 3) {
            firstImagePath = imagePaths.get(0);
            String secondImagePath = imagePaths.get(1);
            String thirdImagePath = imagePaths.get(2);
        }

        display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        findViews();

        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The preference inter_third_grid_poster defaults to "1", so ads are enabled unless
        // another value is stored. The same test decides loading here, showing after a save, and
        // reloading after sharing.
        if (preferences.getString("inter_third_grid_poster", "1").equalsIgnoreCase("1")) {
            loadInterstitialAd();
        }

        // The main frame is forced into a square of screenWidth per side, which matches the square
        // background crop and the square text renders.
        RelativeLayout.LayoutParams relParams = (RelativeLayout.LayoutParams) mainFrame.getLayoutParams();
        relParams.width = screenWidth;
        relParams.height = screenWidth;
        mainFrame.setLayoutParams(relParams);

        if (this.firstImagePath != null) {
            loadImagesFromPaths();
        } else {
            Toast.makeText(getApplicationContext(), "Image format not supported", Toast.LENGTH_SHORT).show();
            finish();
        }
    }


    /**
     * Builds a sticker from the static text, size, color and typeface that TextActivity1 exposes.
     * It is only called after that activity returns RESULT_OK.
     */
    public void addTextToPoster() {
        addClipArt(this, renderTextToBitmap(TextActivity1.text, TextActivity1.fontSize, TextActivity1.fontColor, TextActivity1.fontTypeface));
    }

    /**
     * Adds a preset caption to mainFrame at a spot chosen by gridPosition, then fades its
     * background from yellow to transparent over 2000 ms. Tapping the caption opens
     * showTextEditDialog.
     */
    public void addTextView(String tempString, float fontSize, int textColor, Typeface typeFace) {
        autofitTextView = new AutofitTextView(this);
        autofitTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener reads the autofitTextView field at tap time, so the dialog always
                // starts from, and writes back to, the most recently added caption.
                showTextEditDialog(autofitTextView.getEditableText().toString());
            }
        });
        autofitTextView.setText(tempString);
        autofitTextView.setTextSize(fontSize);
        autofitTextView.setTextColor(textColor);
        autofitTextView.setTypeface(typeFace);
        autofitTextView.setInputType(InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);
        FrameLayout.LayoutParams params = null;
        // Placement by layout: 2 is bottom-left, 3 is top-right, 4 is bottom-center, 8 is
        // bottom-right and 9 is bottom-left, each half the screen wide. These are exactly the
        // gallery cases that call this method; for any other position, params stays null.
        if (gridPosition == 2) {
            params = new FrameLayout.LayoutParams(screenWidth / 2, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT);
            params.setMargins(10, 0, 0, 5);
        } else if (gridPosition == 3) {
            params = new FrameLayout.LayoutParams(screenWidth / 2, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
            params.setMargins(0, 10, 0, 0);
        } else if (gridPosition == 4) {
            params = new FrameLayout.LayoutParams(screenWidth / 2, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER);
            params.setMargins(0, 0, 0, 10);
        } else if (gridPosition == 8) {
            params = new FrameLayout.LayoutParams(screenWidth / 2, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT);
            params.setMargins(0, 0, 0, 10);
        } else if (gridPosition == 9) {
            params = new FrameLayout.LayoutParams(screenWidth / 2, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT);
            params.setMargins(0, 0, 0, 10);
        }

        autofitTextView.setLayoutParams(params);
        // A maximum width of half the screen, a single line and setSizeToFit make the
        // AutofitTextView shrink long text to fit on one line instead of wrapping it.
        autofitTextView.setMaxWidth(screenWidth / 2);
        autofitTextView.setMaxLines(1);
        autofitTextView.setSizeToFit();
        autofitTextView.setBackgroundColor(Color.TRANSPARENT);
        mainFrame.addView(autofitTextView);

        // The yellow flash marks where the new caption landed, then fades to a transparent
        // background.
        EditorActivity_3GridPoster.animateBackgroundColor(autofitTextView, Color.YELLOW, Color.TRANSPARENT, 2000);
    }

    public void loadImagesFromPaths() {
        // Each call starts a new LoadImagesTask, which rebuilds the three photo views from the
        // intent.
        new LoadImagesTask().execute();
    }

    /**
     * Binds the toolbar and gallery views and inflates the three-frame layout into Inflatelayout.
     * From it, it binds the three mask frames and the poster frame. The screen starts in the
     * frame-gallery state with the frame icon selected.
     */
    public void findViews() {
        inflateLayout = (FrameLayout) findViewById(R.id.Inflatelayout);
        pipFrameGallery = (LinearLayout) findViewById(R.id.Pipframe_gallery);
        backgroundGallery = (LinearLayout) findViewById(R.id.BackgroundGallery);
        mainFrame = (FrameLayout) findViewById(R.id.mainframelayout);
        squareImageView = (SquareImageView) findViewById(R.id.squareImageview);
        saveButton = (ImageButton) findViewById(R.id.save);
        pipFrameIcon = (ImageView) findViewById(R.id.Pipframe_image);
        changeBackgroundIcon = (ImageView) findViewById(R.id.ChangeBackground_image);
        stickerIcon = (ImageView) findViewById(R.id.Sticker_image);
        textIcon = (ImageView) findViewById(R.id.Text_image);
        // mainFrame is passed only to generate layout params. attachToRoot is false, and the view
        // is added to inflateLayout on the next line.
        View view = getLayoutInflater().inflate(R.layout.frameinflate_for3grid, mainFrame, false);
        inflateLayout.addView(view);
        maskLayout1 = (MaskFrameLayout) view.findViewById(R.id.three_maskedframelayout1);
        maskLayout2 = (MaskFrameLayout) view.findViewById(R.id.three_maskedframelayout2);
        maskLayout3 = (MaskFrameLayout) view.findViewById(R.id.three_maskedframelayout3);
        maskFrame4 = (FrameLayout) view.findViewById(R.id.three_framelayout4);
        pipFrameGallery.setVisibility(LinearLayout.VISIBLE);
        backgroundGallery.setVisibility(LinearLayout.GONE);
        pipFrameIcon.setBackgroundResource(R.drawable.pipframegreen);
        changeBackgroundIcon.setBackgroundResource(R.drawable.changebackground);
        stickerIcon.setBackgroundResource(R.drawable.sticker);
        textIcon.setBackgroundResource(R.drawable.text);
        saveButton.setBackgroundResource(R.drawable.save);
    }


    /**
     * Starts the share screen for the saved image. If ads are enabled and one has loaded, the
     * interstitial is shown on top. The share screen's result returns to onActivityResult as
     * requestShareImage.
     */
    public final void openPhotoShareActivity(Uri tempUri) {
        Intent shareIntent = new Intent(EditorActivity_3GridPoster.this, Photoshare.class);
        shareIntent.setData(tempUri);
        startActivityForResult(shareIntent, requestShareImage);

        if (preferences.getString("inter_third_grid_poster", "1").equalsIgnoreCase("1")) {
            if (interstitialAd != null) {
                interstitialAd.show(EditorActivity_3GridPoster.this);
            }
        }

    }

    /**
     * Renders the layout through its drawing cache and writes it as a PNG to saveFileName,
     * creating the folder on external storage first. SaveImageTask uses this path only below Q.
     */
    public Bitmap saveLayoutToFile(FrameLayout frameLayout, String saveFileName) {
        //Create the bitmap from the layout
        frameLayout.setDrawingCacheEnabled(true);
        frameLayout.buildDrawingCache();

        // The old cache is kept so it can be recycled below once it is no longer the current one.
        previousCachedBitmap = cachedBitmap;
        cachedBitmap = frameLayout.getDrawingCache();

        try {
            String extr = String.valueOf(Environment.getExternalStorageDirectory());
            // The folder name matches the path that SaveImageTask builds, so saveFileName always
            // points inside this folder.
            File mFolder = new File(extr + File.separator + "PIP Poster Collage" + File.separator);
            if (!mFolder.exists()) {
                mFolder.mkdirs();
            }
            // Any failure while writing is swallowed and the partial file removed, and callers find
            // out by checking whether the file exists. The cache is destroyed in finally, after
            // compress has finished with the bitmap.
            try (FileOutputStream fileOutputStream = new FileOutputStream(saveFileName)) {
                cachedBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                fileOutputStream.flush();
            }
        } catch (Exception e) {
            //Some exception in saving file to SD card.
            new File(saveFileName).delete();
        } finally {
            frameLayout.destroyDrawingCache();      //Close down the drawing cache.
        }

        // The identity check keeps the current cache from being recycled when both fields refer to
        // the same bitmap.
        if (previousCachedBitmap != null && previousCachedBitmap != cachedBitmap && !previousCachedBitmap.isRecycled()) {
            previousCachedBitmap.recycle();
            previousCachedBitmap = null;
        }

        System.gc();
        return cachedBitmap;
    }

    /**
     * Writes a JPEG through MediaStore into Pictures/folderName, on Android Q and later only.
     * Below Q it does nothing and returns null. Null is also returned when the insert yields no
     * Uri, because requireNonNull throws into the catch, and when writing fails.
     */
    public final Uri saveBitmapToMediaStore(String folderName, Bitmap image, String name) {
        Uri imageUri = null;

        try {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                ContentResolver resolver = getContentResolver();
                ContentValues contentValues = new ContentValues();
                // For example, the folder name PIP Poster Collage and a UUID name u produce u.jpg
                // under Pictures/PIP Poster Collage.
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, name + ".jpg");
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/*");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + folderName);

                imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

                // The output stream is cast to FileOutputStream and closed by try-with-resources
                // after compress writes the JPEG at quality 100.
                try (FileOutputStream fos = (FileOutputStream) resolver.openOutputStream(Objects.requireNonNull(imageUri))) {
                    image.compress(Bitmap.CompressFormat.JPEG, 100, fos);

                    Objects.requireNonNull(fos);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            imageUri = null;
        }

        return imageUri;
    }

    /**
     * Shows a progress dialog that cannot be cancelled, saves the main frame off the UI thread,
     * and then opens the share screen with the result. If no Uri was produced, it shows an error
     * toast instead.
     */
    public class SaveImageTask extends AsyncTask<String, Void, String> {
        public ProgressDialog progressDialog = new ProgressDialog(EditorActivity_3GridPoster.this);

        public File photofile;
        private Bitmap finalImage;

        @Override
        public void onPreExecute() {
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Saving your image...");
            progressDialog.show();
            // From Q on, the frame is drawn here, on the UI thread, and doInBackground writes the
            // copy.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                mainFrame.setDrawingCacheEnabled(true);
                mainFrame.buildDrawingCache();
                finalImage = Bitmap.createBitmap(mainFrame.getDrawingCache());
                mainFrame.destroyDrawingCache();
            }
        }

        @Override
        public String doInBackground(final String... paths) {

            Uri imageUri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                // A random UUID names every save, so repeated saves do not replace one another.
                String filename_t = UUID.randomUUID().toString();
                imageUri = saveBitmapToMediaStore("PIP Poster Collage", finalImage, filename_t);
            } else {
                String imageUriString = UUID.randomUUID().toString();
                String imagePath = imageUriString + ".png";
                // Below Q, the PNG is written straight into the public folder. The same path is
                // rebuilt for photofile so its existence can be checked.
                saveLayoutToFile(mainFrame, Environment.getExternalStorageDirectory() + "/" + "PIP Poster Collage" + "/" + imagePath);

                photofile = new File(Environment.getExternalStorageDirectory() + "/" + "PIP Poster Collage" + "/" + imagePath);

                // The media scan makes the new PNG visible to other apps. Its completion callback
                // is empty and does not hold up the share.
                MediaScannerConnection.scanFile(EditorActivity_3GridPoster.this.context,
                        new String[]{photofile.toString()},
                        null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                            }
                        });

                // The existence of the file is the only success signal, because saveLayoutToFile
                // deletes the file on failure and reports no status.
                if (photofile.exists()) {
                    imageUri = Uri.fromFile(photofile);
                }
            }


            // The Uri travels as a String, since that is the task's result type. onPostExecute
            // parses it back.
            return imageUri != null ? imageUri.toString() : null;
        }

        @Override
        public void onPostExecute(String imageUri) {
            progressDialog.dismiss();
            // The progress dialog is dismissed before either the share screen or the error toast
            // appears.
            System.gc();
            if (imageUri != null) {
                Uri uri = Uri.parse(imageUri);
                openPhotoShareActivity(uri);
            } else {
                Toast.makeText(getApplicationContext(), "Problem while saving image", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * On a worker thread, crops the bitmap to a centered square and passes it to
     * BitmapBlurrer.blur with the argument 35. Back on the UI thread, the result becomes the
     * background image; a null result shows a retry toast. Both the starting photo and any picked
     * background pass through here.
     */
    public class BlurImageTask extends AsyncTask<Bitmap, Void, Bitmap> {
        @Override
        public Bitmap doInBackground(Bitmap... params) {
            Bitmap image = params[0];
            image = EditorActivity_3GridPoster.cropToSquare(image);
            return new BitmapBlurrer().blur(image, 35);
        }

        @Override
        public void onPostExecute(Bitmap result) {
            if (result != null) {
                squareImageView.setImageBitmap(result);
            } else {
                Toast.makeText(context, "Please try again", Toast.LENGTH_SHORT).show();
            }
            // PermissionHelper.showToast runs after every blur, whether or not it succeeded.
            new PermissionHelper().showToast(EditorActivity_3GridPoster.this);
        }
    }

    /**
     * Crops the largest centered square. For a 400x300 image, newWidth and newHeight are both 300,
     * cropW is 50 and cropH is clamped from -50 to 0. For a 300x400 image, the square is 300 with
     * cropW 0 and cropH 50. A square input is returned at full size from offset 0,0.
     */
    public static Bitmap cropToSquare(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int newWidth = (height > width) ? width : height;
        // In the portrait case, height - (height - width) works out to width, so the result is
        // always square.
        int newHeight = (height > width) ? height - (height - width) : height;
        int cropW = (width - height) / 2;
        cropW = (cropW < 0) ? 0 : cropW;
        int cropH = (height - width) / 2;
        cropH = (cropH < 0) ? 0 : cropH;
        Bitmap cropImg = Bitmap.createBitmap(bitmap, cropW, cropH, newWidth, newHeight);
        return cropImg;
    }


    /**
     * Adds one thumbnail per backgroundIds entry and gives each ImageView its index as its id, so
     * the click listener can switch on it.
     */
    public void setupBackgroundGallery() {
        for (int i = 0; i < backgroundIds.length; i++) {
            View layout = getLayoutInflater().inflate(R.layout.galleryinflate_layout, null);
            ImageView imageView = (ImageView) layout.findViewById(R.id.lookup_img);
            // The frame gallery reuses the same small ids. Each click handler reads only the id of
            // the view that was clicked.
            imageView.setId(i);
            imageView.setImageResource(backgroundIds[i]);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            imageView.setLayoutParams(layoutParams);
            backgroundGallery.addView(layout);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // previousBackgroundBitmap keeps the bitmap shown before this click. After the switch it
                    // is recycled only if a new bitmap replaced it. Case 0 leaves backgroundBitmap
                    // unchanged, so nothing is freed while the picker is open.
                    previousBackgroundBitmap = backgroundBitmap;

                    switch (view.getId()) {
                        case 0:
                            // The picker's result comes back through onActivityResult and
                            // onImagePicked, which blurs the chosen photo into the background.
                            openImagePicker();
                            break;
                        case 1:
                            // Each gradient is decoded at full size from the gradiantbig drawable
                            // that matches its thumbnail.
                            backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig1);
                            squareImageView.setImageBitmap(backgroundBitmap);
                            break;
                        case 2:
                            backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig2);
                            squareImageView.setImageBitmap(backgroundBitmap);
                            break;
                        case 3:
                            backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig3);
                            squareImageView.setImageBitmap(backgroundBitmap);
                            break;
                        case 4:
                            backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig4);
                            squareImageView.setImageBitmap(backgroundBitmap);
                            break;
                        case 5:
                            backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig5);
                            squareImageView.setImageBitmap(backgroundBitmap);
                            break;
                        case 6:
                            backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig6);
                            squareImageView.setImageBitmap(backgroundBitmap);
                            break;
                        case 7:
                            backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig7);
                            squareImageView.setImageBitmap(backgroundBitmap);
                            break;
                        case 8:
                            backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig8);
                            squareImageView.setImageBitmap(backgroundBitmap);
                            break;
                        case 9:
                            backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig9);
                            squareImageView.setImageBitmap(backgroundBitmap);
                            break;
                        case 10:
                            backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig10);
                            squareImageView.setImageBitmap(backgroundBitmap);
                            break;
                        case 11:
                            backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig11);
                            squareImageView.setImageBitmap(backgroundBitmap);
                            break;
                        case 12:
                            backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig12);
                            squareImageView.setImageBitmap(backgroundBitmap);
                            break;
                        case 13:
                            backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig13);
                            squareImageView.setImageBitmap(backgroundBitmap);
                            break;
                        case 14:
                            backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig14);
                            squareImageView.setImageBitmap(backgroundBitmap);
                            break;
                        case 15:
                            backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig15);
                            squareImageView.setImageBitmap(backgroundBitmap);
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
     * Adds one thumbnail per layout. Clicking case i sets gridPosition to i, decodes that layout's
     * three masks and poster, and installs them with setMaskDrawables. Layouts 2, 3, 4, 8 and 9
     * also get a preset caption, after any existing captions are hidden.
     */
    public void setupFrameGallery() {
        for (int i = 0; i < previewIds.length; i++) {
            View parentLayout = getLayoutInflater().inflate(R.layout.galleryinflate_layout, null);

            ImageView imageView = (ImageView) parentLayout.findViewById(R.id.lookup_img);
            imageView.setId(i);
            imageView.setImageResource(previewIds[i]);
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            imageView.setLayoutParams(linearParams);
            pipFrameGallery.addView(parentLayout);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Any exception while decoding or installing a layout is logged, and the
                        // recycle bookkeeping after the switch still runs.
                        switch (view.getId()) {
                            case 0:
                                //Image 1
                                hideTextViews();
                                gridPosition = 0;
                                maskBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.postermask3grid_1_1);
                                maskBitmap2 = BitmapFactory.decodeResource(resources, R.drawable.postermask3grid_1_2);
                                maskBitmap3 = BitmapFactory.decodeResource(resources, R.drawable.postermask3grid_1_3);
                                posterBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.poster3grid_1_1);
                                setMaskDrawables(new BitmapDrawable(resources, maskBitmap1), new BitmapDrawable(resources, maskBitmap2), new BitmapDrawable(resources, maskBitmap3), new BitmapDrawable(resources, posterBitmap1));
                                break;
                            case 1:
                                //Image 2
                                hideTextViews();
                                gridPosition = 1;
                                maskBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.postermask3grid_2_1);
                                maskBitmap2 = BitmapFactory.decodeResource(resources, R.drawable.postermask3grid_2_2);
                                maskBitmap3 = BitmapFactory.decodeResource(resources, R.drawable.postermask3grid_2_3);
                                posterBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.poster3grid_2_1);
                                setMaskDrawables(new BitmapDrawable(resources, maskBitmap1), new BitmapDrawable(resources, maskBitmap2), new BitmapDrawable(resources, maskBitmap3), new BitmapDrawable(resources, posterBitmap1));
                                break;
                            case 2:
                                //Image 3
                                hideTextViews();
                                gridPosition = 2;
                                maskBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.postermask3grid_3_1);
                                maskBitmap2 = BitmapFactory.decodeResource(resources, R.drawable.postermask3grid_3_2);
                                maskBitmap3 = BitmapFactory.decodeResource(resources, R.drawable.postermask3grid_3_3);
                                posterBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.poster3grid_3_1);
                                setMaskDrawables(new BitmapDrawable(resources, maskBitmap1), new BitmapDrawable(resources, maskBitmap2), new BitmapDrawable(resources, maskBitmap3), new BitmapDrawable(resources, posterBitmap1));
                                // addTextView runs after gridPosition has been updated, because it
                                // reads gridPosition to place the caption.
                                addTextView("Friends are the sunshine of life", 15f, Color.BLACK, Typeface.DEFAULT);
                                break;
                            case 3:
                                //Image 4
                                hideTextViews();
                                gridPosition = 3;
                                maskBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.postermask3grid_4_1);
                                maskBitmap2 = BitmapFactory.decodeResource(resources, R.drawable.postermask3grid_4_2);
                                maskBitmap3 = BitmapFactory.decodeResource(resources, R.drawable.postermask3grid_4_3);
                                posterBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.poster3grid_4_1);
                                setMaskDrawables(new BitmapDrawable(resources, maskBitmap1), new BitmapDrawable(resources, maskBitmap2), new BitmapDrawable(resources, maskBitmap3), new BitmapDrawable(resources, posterBitmap1));
                                addTextView("Love is being stupid together", 15f, Color.BLACK, Typeface.DEFAULT);
                                break;
                            case 4:
                                //Image 5
                                hideTextViews();
                                gridPosition = 4;
                                maskBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.postermask3grid_5_1);
                                maskBitmap2 = BitmapFactory.decodeResource(resources, R.drawable.postermask3grid_5_2);
                                maskBitmap3 = BitmapFactory.decodeResource(resources, R.drawable.postermask3grid_5_3);
                                posterBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.poster3grid_5_1);
                                setMaskDrawables(new BitmapDrawable(resources, maskBitmap1), new BitmapDrawable(resources, maskBitmap2), new BitmapDrawable(resources, maskBitmap3), new BitmapDrawable(resources, posterBitmap1));

                                addTextView("Friends make you smile", 15f, Color.BLACK, Typeface.DEFAULT);
                                break;
                            case 5:
                                //Image 6
                                hideTextViews();
                                gridPosition = 5;
                                maskBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.postermask3grid_6_1);
                                maskBitmap2 = BitmapFactory.decodeResource(resources, R.drawable.postermask3grid_6_2);
                                maskBitmap3 = BitmapFactory.decodeResource(resources, R.drawable.postermask3grid_6_3);
                                posterBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.poster3grid_6_1);
                                setMaskDrawables(new BitmapDrawable(resources, maskBitmap1), new BitmapDrawable(resources, maskBitmap2), new BitmapDrawable(resources, maskBitmap3), new BitmapDrawable(resources, posterBitmap1));
                                break;
                            case 6:
                                //Image 7
                                hideTextViews();
                                gridPosition = 6;
                                maskBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.postermask3grid_7_1);
                                maskBitmap2 = BitmapFactory.decodeResource(resources, R.drawable.postermask3grid_7_2);
                                maskBitmap3 = BitmapFactory.decodeResource(resources, R.drawable.postermask3grid_7_3);
                                posterBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.poster3grid_7_1);
                                setMaskDrawables(new BitmapDrawable(resources, maskBitmap1), new BitmapDrawable(resources, maskBitmap2), new BitmapDrawable(resources, maskBitmap3), new BitmapDrawable(resources, posterBitmap1));
                                break;
                            case 7:
                                //Image 8
                                hideTextViews();
                                gridPosition = 7;
                                maskBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.postermask3grid_8_1);
                                maskBitmap2 = BitmapFactory.decodeResource(resources, R.drawable.postermask3grid_8_2);
                                maskBitmap3 = BitmapFactory.decodeResource(resources, R.drawable.postermask3grid_8_3);
                                posterBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.poster3grid_8_1);
                                setMaskDrawables(new BitmapDrawable(resources, maskBitmap1), new BitmapDrawable(resources, maskBitmap2), new BitmapDrawable(resources, maskBitmap3), new BitmapDrawable(resources, posterBitmap1));
                                break;
                            case 8:
                                //Image 9
                                hideTextViews();
                                gridPosition = 8;
                                maskBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.postermask3grid_9_1);
                                maskBitmap2 = BitmapFactory.decodeResource(resources, R.drawable.postermask3grid_9_2);
                                maskBitmap3 = BitmapFactory.decodeResource(resources, R.drawable.postermask3grid_9_3);
                                posterBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.poster3grid_9_1);
                                setMaskDrawables(new BitmapDrawable(resources, maskBitmap1), new BitmapDrawable(resources, maskBitmap2), new BitmapDrawable(resources, maskBitmap3), new BitmapDrawable(resources, posterBitmap1));
                                addTextView("Friends make you smile", 15f, Color.BLACK, Typeface.DEFAULT);
                                break;
                            case 9:
                                //Image 10
                                hideTextViews();
                                gridPosition = 9;
                                maskBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.postermask3grid_10_1);
                                maskBitmap2 = BitmapFactory.decodeResource(resources, R.drawable.postermask3grid_10_2);
                                maskBitmap3 = BitmapFactory.decodeResource(resources, R.drawable.postermask3grid_10_3);
                                posterBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.poster3grid_10_1);
                                setMaskDrawables(new BitmapDrawable(resources, maskBitmap1), new BitmapDrawable(resources, maskBitmap2), new BitmapDrawable(resources, maskBitmap3), new BitmapDrawable(resources, posterBitmap1));
                                addTextView("Life's a party, invite yourself", 15f, Color.BLACK, Typeface.DEFAULT);
                                break;
                            default:
                                break;
                        }
                    } catch (Exception e) {
                        System.gc();
                        e.printStackTrace();
                    }

                    // After the switch, the set from the previous click is recycled and the
                    // current set becomes the previous one. For example, clicking layout 3 and
                    // then layout 5 recycles layout 3's masks and poster during the second click,
                    // once layout 5 has replaced them on screen.
                    if (previousMaskBitmap1 != null && !previousMaskBitmap1.isRecycled()) {
                        previousMaskBitmap1.recycle();
                        previousMaskBitmap1 = null;
                    }
                    previousMaskBitmap1 = maskBitmap1;

                    if (previousMaskBitmap2 != null && !previousMaskBitmap2.isRecycled()) {
                        previousMaskBitmap2.recycle();
                        previousMaskBitmap2 = null;
                    }
                    previousMaskBitmap2 = maskBitmap2;

                    if (previousMaskBitmap3 != null && !previousMaskBitmap3.isRecycled()) {
                        previousMaskBitmap3.recycle();
                        previousMaskBitmap3 = null;
                    }
                    previousMaskBitmap3 = maskBitmap3;

                    if (previousPosterBitmap != null && !previousPosterBitmap.isRecycled()) {
                        previousPosterBitmap.recycle();
                        previousPosterBitmap = null;
                    }
                    previousPosterBitmap = posterBitmap1;
                }
            });
        }
    }

    /**
     * The picker returns as requestPickImage, with the image path in the NewImagePath extra.
     */
    public final void openImagePicker() {
        Intent i = new Intent(EditorActivity_3GridPoster.this, MyImagePickerActivity.class);
        startActivityForResult(i, requestPickImage);
    }

    //Dialog for editing textview
    public void showTextEditDialog(String existingText) {
        // Opens a dialog without a title, prefilled with the caption text. Its button closes the
        // dialog and writes the edited text into the autofitTextView field, which holds the most
        // recently added caption.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialoglayout);
        final EditText editText = (EditText) dialog.findViewById(R.id.editText1);
        editText.setText(existingText);
        Button button = (Button) dialog.findViewById(R.id.button1);
        button.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                autofitTextView.setText(editText.getText().toString());
            }
        });
        dialog.show();
    }

/**
 * View that draws a bitmap inside a frame mask; the bitmap can be moved, scaled and rotated by touch.
 * Touches on transparent pixels of the mask are not handled.
 */

    public class SandboxView extends View implements OnTouchListener {
        /**
         * The photo is drawn through drawMatrix, which onDraw rebuilds on every frame from
         * pivotPoint, scale and rotation.
         */
        public final Bitmap sourceBitmap;
        public final int bitmapWidth, bitmapHeight;
        public Matrix drawMatrix = new Matrix();
        public Paint paint;
        public Vector2D pivotPoint = new Vector2D();
        public float scale = 1f;
        /**
         * Rotation is stored in radians and converted to degrees in onDraw.
         */
        public float rotation = 0;
        /**
         * TouchTracker is built with 2, and onTouch handles one-pointer and two-pointer gestures.
         */
        public TouchTracker mTouchTracker = new TouchTracker(2);
        /**
         * Becomes true on the first draw, once the view has a size. The pivot is centered only
         * that once, so later drags are not undone.
         */
        public boolean isCentered = false;

        public SandboxView(Context context, Bitmap bitmap) {
            super(context);
            sourceBitmap = bitmap;
            bitmapWidth = bitmap.getWidth();
            bitmapHeight = bitmap.getHeight();
            setOnTouchListener(this);
            paint = new Paint();
            paint.setFilterBitmap(true);
            paint.setAntiAlias(true);
            paint.setDither(true);
        }

        /**
         * Converts radians to degrees; for example, π radians gives 180 degrees.
         */
        public final float toDegrees(float radian) {
            return (float) (radian * 180.0 / Math.PI);
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (!isCentered) {
                int w = getWidth();
                int h = getHeight();
                pivotPoint.set(w / 2, h / 2);
                isCentered = true;
            }
            // The bitmap's center is moved to the origin, rotated, scaled and then moved to the
            // pivot, so it turns and grows about its own center. For example, a 400x300 photo in a
            // 600x600 view first draws with its center at 300,300.
            drawMatrix.reset();
            drawMatrix.postTranslate(-bitmapWidth / 2f, -bitmapHeight / 2f);
            drawMatrix.postRotate(toDegrees(rotation));
            drawMatrix.postScale(scale, scale);
            drawMatrix.postTranslate(pivotPoint.getX(), pivotPoint.getY());
            canvas.drawBitmap(sourceBitmap, drawMatrix, paint);
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Any touch on a photo first deselects every sticker.
            disableAllClipArt();

            // For the third photo, a touch counts only when it falls strictly inside the view and
            // lands on a mask pixel whose ARGB value is not 0. A coordinate of 0 on either axis is
            // treated as outside. Returning false leaves the event unconsumed.
            if (view.getId() == sandboxId3) {
                touchX = (int) event.getX();
                touchY = (int) event.getY();
                if (touchX > 0 && touchY > 0 && touchX < view.getWidth() && touchY < view.getHeight()) {
                    Bitmap bitmapMask = maskLayout3.getMaskBitmap();
                    // The view coordinates index the mask bitmap directly, so this test relies on
                    // the mask being at least as large as the view.
                    int pixel = bitmapMask.getPixel(touchX, touchY);
                    if (pixel == 0x00000000) {
                        return false;     // transparent mask pixel, not part of this frame
                    }
                } else
                    return false;   // touch outside the sandbox view
            }

            // The same test for the second photo, using maskLayout2's mask.
            if (view.getId() == sandboxId2) {
                touchX = (int) event.getX();
                touchY = (int) event.getY();
                if (touchX > 0 && touchY > 0 && touchX < view.getWidth() && touchY < view.getHeight()) {
                    Bitmap bitmapMask = maskLayout2.getMaskBitmap();
                    int pixel = bitmapMask.getPixel(touchX, touchY);
                    if (pixel == 0x00000000) {
                        return false;     // transparent mask pixel, not part of this frame
                    }
                } else
                    return false;   // touch outside the sandbox view
            }

            // The same test for the first photo, using maskLayout1's mask.
            if (view.getId() == sandboxId1) {
                touchX = (int) event.getX();
                touchY = (int) event.getY();
                if (touchX > 0 && touchY > 0 && touchX < view.getWidth() && touchY < view.getHeight()) {
                    Bitmap bitmapMask = maskLayout1.getMaskBitmap();
                    int pixel = bitmapMask.getPixel(touchX, touchY);
                    if (pixel == 0x00000000) {
                        return false;     // transparent mask pixel, not part of this frame
                    }
                } else
                    return false;   // touch outside the sandbox view
            }

            try {
                mTouchTracker.update(event);
                // One pointer drags the photo: pivotPoint moves by that pointer's movement since
                // the last event.
                if (mTouchTracker.getPressCount() == 1) {
                    mTouchTracker.getPoint(0);
                    mTouchTracker.getPreviousPoint(0);
                    pivotPoint.add(mTouchTracker.moveDelta(0));
                } else if (mTouchTracker.getPressCount() == 2) {
                    mTouchTracker.getPoint(0);
                    mTouchTracker.getPreviousPoint(0);
                    mTouchTracker.getPoint(1);
                    mTouchTracker.getPreviousPoint(1);
                    Vector2D v1 = mTouchTracker.getVector(0, 1);
                    Vector2D v2 = mTouchTracker.getPreviousVector(0, 1);
                    float d1 = v1.getLength();
                    float d2 = v2.getLength();
                    // A previous distance of zero would divide by zero, so in that case the scale
                    // is left unchanged.
                    if (d2 != 0)
                        scale *= d1 / d2;
                    rotation -= Vector2D.getSignedAngleBetween(v1, v2);
                }
                invalidate();
            } catch (Throwable e) {
            }
            // Tracker errors are swallowed. Returning true consumes the event, so the view keeps
            // receiving the rest of the gesture.
            return true;
        }
    }


    /**
     * Requests an interstitial for the given ad unit. On success it stores the ad, forwards each
     * paid event to adEventHandler, and clears the field once the ad is dismissed or fails to
     * show. On failure it logs the message and leaves the field null.
     */
    public final void loadInterstitialAd() {

        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(getApplicationContext(), "ca-app-pub-0000000000000000/0000000000", adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                super.onAdLoaded(ad);

                interstitialAd = ad;
                interstitialAd.setOnPaidEventListener(new OnPaidEventListener() {
                    @Override
                    public void onPaidEvent(AdValue adValue) {
                        adEventHandler.logPaidImpression(adValue, "ca-app-pub-0000000000000000/0000000000");
                        adEventHandler.trackAdValue(adValue);
                    }
                });

                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdShowedFullScreenContent() {
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Clearing the field means a shown ad is never shown again.
                        // onActivityResult loads the next ad after the share screen returns.
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        interstitialAd = null;
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                super.onAdFailedToLoad(adError);
                Log.e("TAG", adError.getMessage());

                interstitialAd = null;
            }
        });

    }

    /**
     * Animates a view's background between two colors using ArgbEvaluator, reusing one
     * ColorDrawable for every frame. A negative millis keeps the animator's default duration.
     * addTextView passes yellow to transparent over 2000 ms.
     */
    public static void animateBackgroundColor(final View view, final int fromColor, final int toColor, final int millis) {
        final ArgbEvaluator evaluator = new ArgbEvaluator();

        final ValueAnimator colorAnimation = ValueAnimator.ofObject(evaluator, fromColor, toColor);
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public ColorDrawable cd = new ColorDrawable(fromColor);

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                cd.setColor((Integer) animation.getAnimatedValue());
                view.setBackgroundDrawable(cd);
            }
        });
        if (millis >= 0)
            colorAnimation.setDuration(millis);
        colorAnimation.start();
    }

}
