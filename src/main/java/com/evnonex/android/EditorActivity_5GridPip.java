/*
 * Runs a five-photo picture-in-picture collage editor. Each photo sits in a SandboxView that can
 * be dragged, pinch-zoomed and rotated inside a mask frame, over a square blurred or gradient
 * background. onCreate checks for exactly five image paths, makes mainFrame a square of the screen
 * width and starts LoadImagesTask. That task's onPathListReady builds the sandboxes, applies the
 * frame set at positionOfImageInGrid and fills both thumbnail galleries. Toolbar clicks switch
 * panels, add stickers or text as ClipArt views, mirror the collage or save it through
 * SaveImageTask, which then opens a share screen. Bitmaps are kept in current/previous field pairs
 * so each replacement can recycle the bitmap it displaced.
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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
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

import image.picker.ImageCamPicker;
import image.picker.ImagePickListener;
import image.picker.PathListCallback;
import image.editor.tools.*;
import app.util.AdRevenueTracker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Objects;
import java.util.UUID;

/**
 * Activity that owns every view, bitmap and task of the editor. Its inner classes read and write
 * its fields directly, so SandboxView, LoadImagesTask, SaveImageTask and BlurBitmapTask all share
 * the same frameMask, sandbox and id fields. It is also the toolbar click listener, the sticker
 * listener passed to StickerFragment and the pick listener passed to ImageCamPicker.
 */
public class EditorActivity_5GridPip extends Activity implements OnClickListener, OnTouchListener, StickerFragment.OnStickerSelectedListener, ImagePickListener {

    //views and state
    public MaskFrameLayout maskFrame1, maskFrame2, maskFrame3, maskFrame4, maskFrame5;
    /**
     * backgroundFrame carries the frame overlay bitmap (frameBackground). mainFrame is the square
     * area that is captured on save and that holds ClipArt views. inflateLayout receives the
     * inflated five-slot layout and is the view the mirror button flips.
     */
    public FrameLayout backgroundFrame, mainFrame, inflateLayout;
    public LinearLayout pipFrameGallery, backgroundGallery;
    /**
     * Loaded interstitial ad, or null when none is ready. The full-screen callbacks set it back to
     * null after a dismissal or a failed show, so a shown ad is not shown a second time.
     */
    public InterstitialAd interstitialAd;
    public SharedPreferences prefs;
    public Display display;
    public ProgressDialog progressDialog;
    /**
     * Receives the paid-impression values that the interstitial's OnPaidEventListener forwards.
     */
    public AdRevenueTracker analyticsLogger;
    //EXTRAS
    public ArrayList<String> imagePathList;
    /**
     * Index from 0 to 7 into the five frameMaskResIds arrays and into frameImageResIds. It is read
     * from the intent extra of the same name, with 0 as the default. A value outside that range
     * makes onPathListReady throw when it indexes the arrays.
     */
    public int positionOfImageInGrid;
    /**
     * Request codes that onActivityResult uses to tell apart results from the image picker, the
     * text editor and the share screen. They must stay distinct from one another.
     */
    public static int pickImageRequestCode = 123;
    public static int textRequestCode = 1;
    public static int shareRequestCode = 3;

    //extra image paths
    public String imagePath1, imagePath2, imagePath3, imagePath4, imagePath5;
    //Bitmaps for blurred background
    public SquareImageView previewImage;
    /**
     * originalBitmap and cachedBitmapA to G are touched only by onBackPressed, which recycles each
     * one that is non-null and not yet recycled.
     */
    public Bitmap originalBitmap = null;
    // OTHERS
    public Context context;
    /**
     * When true, gallery thumbnail clicks, ClipArt clicks and toolbar clicks return at once
     * without acting.
     */
    public boolean locked = false;
    public Resources resources;
    /**
     * Display width in pixels. It is used for both sides of the square mainFrame, for both sides
     * of the text bitmap, and as the ClipArt width on API 17 and up.
     */
    public int screenWidth;
    //Bitmaps
    public Bitmap
            cachedBitmapA = null, cachedBitmapB = null, cachedBitmapC = null, cachedBitmapD = null, cachedBitmapE = null,
            cachedBitmapF = null, cachedBitmapG = null;
    /**
     * Bitmaps for the five masks now applied and for the frame overlay. onPathListReady and the
     * frame gallery decode them and wrap them in BitmapDrawables for applyFrameDrawables, and
     * onBackPressed recycles them.
     */
    public Bitmap frameMask1 = null, frameMask2 = null, frameMask3 = null, frameMask4 = null, frameMask5 = null,
            frameBackground = null;

    /**
     * After each frame-gallery click these hold the same bitmaps as frameMask1 to 5 and
     * frameBackground. The next click can then recycle them once their replacements are applied.
     */
    public Bitmap prevFrameMask1 = null, prevFrameMask2 = null, prevFrameMask3 = null, prevFrameMask4 = null, prevFrameMask5 = null,
            prevFrameBackground = null;

    /**
     * Large gradient chosen in the background gallery and shown in previewImage.
     * prevGalleryBackground keeps the displaced gradient just long enough to recycle it.
     */
    public Bitmap galleryBackground = null;
    public Bitmap prevGalleryBackground = null;

    /**
     * Last bitmap captured by saveLayoutToFile and the one captured before it. That method
     * recycles the older one when the two differ.
     */
    public Bitmap drawingCache = null;
    public Bitmap prevDrawingCache = null;

    /**
     * Drawing cache of the last rendered text view, kept so onBackPressed can recycle it.
     */
    public Bitmap textBitmap = null;

    /**
     * The five photo views. They are created as SandboxView instances in onPathListReady and
     * reattached to maskFrame1 to 5 by every applyFrameDrawables call.
     */
    public View sandbox1, sandbox2, sandbox3, sandbox4, sandbox5;
    public ImageButton saveButton;
    /**
     * Toolbar icons. onClick swaps each background between its normal and green variant to mark
     * the active tool.
     */
    public ImageView pipFrameButton, changeBackgroundButton, stickerButton, textButton, mirrorButton;
    /**
     * Eight frame thumbnails. Thumbnail i in the frame gallery selects mask set i+1
     * (pipmask5grid_{i+1}_1 to _5), the same order the mask and overlay arrays below use.
     */
    public int[] previewResIds = new int[]{
            R.drawable.pipprev5_1,
            R.drawable.pipprev5_2,
            R.drawable.pipprev5_3,
            R.drawable.pipprev5_4,
            R.drawable.pipprev5_5,
            R.drawable.pipprev5_6,
            R.drawable.pipprev5_7,
            R.drawable.pipprev5_8,
    };
    /**
     * frameMaskResIds1 to 5 hold, for each frame layout index, the mask for slot 1 to 5.
     * onPathListReady takes the entry at positionOfImageInGrid from each array.
     */
    public int[] frameMaskResIds1 = new int[]{
            R.drawable.pipmask5grid_1_1,
            R.drawable.pipmask5grid_2_1,
            R.drawable.pipmask5grid_3_1,
            R.drawable.pipmask5grid_4_1,
            R.drawable.pipmask5grid_5_1,
            R.drawable.pipmask5grid_6_1,
            R.drawable.pipmask5grid_7_1,
            R.drawable.pipmask5grid_8_1,
    };
    public int[] frameMaskResIds2 = new int[]{
            R.drawable.pipmask5grid_1_2,
            R.drawable.pipmask5grid_2_2,
            R.drawable.pipmask5grid_3_2,
            R.drawable.pipmask5grid_4_2,
            R.drawable.pipmask5grid_5_2,
            R.drawable.pipmask5grid_6_2,
            R.drawable.pipmask5grid_7_2,
            R.drawable.pipmask5grid_8_2,
    };
    public int[] frameMaskResIds3 = new int[]{
            R.drawable.pipmask5grid_1_3,
            R.drawable.pipmask5grid_2_3,
            R.drawable.pipmask5grid_3_3,
            R.drawable.pipmask5grid_4_3,
            R.drawable.pipmask5grid_5_3,
            R.drawable.pipmask5grid_6_3,
            R.drawable.pipmask5grid_7_3,
            R.drawable.pipmask5grid_8_3,
    };
    public int[] frameMaskResIds4 = new int[]{
            R.drawable.pipmask5grid_1_4,
            R.drawable.pipmask5grid_2_4,
            R.drawable.pipmask5grid_3_4,
            R.drawable.pipmask5grid_4_4,
            R.drawable.pipmask5grid_5_4,
            R.drawable.pipmask5grid_6_4,
            R.drawable.pipmask5grid_7_4,
            R.drawable.pipmask5grid_8_4,
    };
    public int[] frameMaskResIds5 = new int[]{
            R.drawable.pipmask5grid_1_5,
            R.drawable.pipmask5grid_2_5,
            R.drawable.pipmask5grid_3_5,
            R.drawable.pipmask5grid_4_5,
            R.drawable.pipmask5grid_5_5,
            R.drawable.pipmask5grid_6_5,
            R.drawable.pipmask5grid_7_5,
            R.drawable.pipmask5grid_8_5,
    };
    /**
     * Frame overlay per layout index. Entries 5 and 6 are transparent, matching cases 5 and 6 of
     * the frame gallery click handler.
     */
    public int[] frameImageResIds = new int[]{
            R.drawable.pip5grid_1_1,
            R.drawable.pip5grid_2_1,
            R.drawable.pip5grid_3_1,
            R.drawable.pip5grid_4_1,
            R.drawable.pip5grid_5_1,
            R.drawable.transparent,
            R.drawable.transparent,
            R.drawable.pip5grid_8_1,
    };
    /**
     * Sixteen background thumbnails. The click handler treats index 0 as a request to pick an
     * image, and maps index n from 1 to 15 to the large gradiantbig n resource.
     */
    public int[] backgroundResIds = new int[]{
            R.drawable.backgroundgallery,
            R.drawable.gradiantsmall1,
            R.drawable.gradiantsmall2,
            R.drawable.gradiantsmall3,
            R.drawable.gradiantsmall4,
            R.drawable.gradiantsmall5,
            R.drawable.gradiantsmall6,
            R.drawable.gradiantsmall7,
            R.drawable.gradiantsmall8,
            R.drawable.gradiantsmall9,
            R.drawable.gradiantsmall10,
            R.drawable.gradiantsmall11,
            R.drawable.gradiantsmall12,
            R.drawable.gradiantsmall13,
            R.drawable.gradiantsmall14,
            R.drawable.gradiantsmall15,

    };
    //Touch
    public int touchX, touchY;
    //Clip art view Id
    public int nextViewId = 1;
    //mirror state
    public int mirrorState = 0;

    //sandbox view ids
    public int sandbox1Id;
    /**
     * Together with sandbox1Id above, these are the ids given to sandbox1 to 5 in onPathListReady:
     * either generated ids or the values 1 to 5. They stay 0 until then. SandboxView.onTouch
     * compares a view's id against them to choose which mask to hit-test.
     */
    public int sandbox2Id;
    public int sandbox3Id;
    public int sandbox4Id;
    public int sandbox5Id;

    /**
     * Opens the app's image picker for a background image. The result arrives in onActivityResult
     * under pickImageRequestCode and ends in onImagePicked.
     */
    public final void launchImagePicker() {
        Intent intent = new Intent(EditorActivity_5GridPip.this, MyImagePickerActivity.class);
        startActivityForResult(intent, pickImageRequestCode);
    }

    /**
     * Set up the frames drawables of the respective mask layouts and background layout
     */
    public void applyFrameDrawables(Drawable drawable1, Drawable drawable2, Drawable drawable3, Drawable drawable4,
                                    Drawable drawable5, Drawable drawable6) {
        // Each drawable goes to the mask frame of the same number and drawable6 becomes the frame
        // overlay. Callers must therefore pass the five masks in slot order followed by the
        // overlay.
        maskFrame1.setmDrawableMask(drawable1);
        maskFrame2.setmDrawableMask(drawable2);
        maskFrame3.setmDrawableMask(drawable3);
        maskFrame4.setmDrawableMask(drawable4);
        maskFrame5.setmDrawableMask(drawable5);
        backgroundFrame.setBackgroundDrawable(drawable6);
        // Each mask frame is cleared before its sandbox is added, so later calls do not add the
        // same sandbox twice. addView rejects a view that already has a parent.
        maskFrame1.removeAllViews();
        maskFrame1.addView(sandbox1);
        maskFrame2.removeAllViews();
        maskFrame2.addView(sandbox2);
        maskFrame3.removeAllViews();
        maskFrame3.addView(sandbox3);
        maskFrame4.removeAllViews();
        maskFrame4.addView(sandbox4);
        maskFrame5.removeAllViews();
        maskFrame5.addView(sandbox5);
    }

    /**
     * Disable all the clip art views on the main frame
     */
    public void disableAllClipArts() {
        // Calls disableAll on every ClipArt child of mainFrame and skips other children. It runs
        // before most toolbar actions, before saving and on any sandbox touch.
        for (int i = 0; i < mainFrame.getChildCount(); i++) {
            if (mainFrame.getChildAt(i) instanceof ClipArt) {
                ((ClipArt) mainFrame.getChildAt(i)).disableAll();
            }
        }
    }

    /**
     * Show circular progress box
     */
    public final void showProgress() {
        // Creates a new non-cancelable dialog and stores it in progressDialog on each call.
        // dismissProgress closes only the latest one.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading...");
        progressDialog.show();
    }

    /**
     * Dismiss circular progress box
     */
    public final void dismissProgress() {
        // Does nothing when showProgress has never run, since the field starts as null.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Crop to a centered square
     *
     * @param inputBitmap The bitmap to be cropped
     * @return The cropped bitmap
     */
    public static Bitmap cropToSquare(Bitmap inputBitmap) {
        // A square input gets both offsets 0 and keeps its full size.
        int width = inputBitmap.getWidth();
        int height = inputBitmap.getHeight();
        // Both output sides equal the shorter input side. For 300x400, newWidth is 300 and
        // newHeight is 400 - (400 - 300) = 300. For 400x300, both are 300.
        int newWidth = (height > width) ? width : height;
        int newHeight = (height > width) ? height - (height - width) : height;
        // The offset applies only along the longer side. For 400x300, cropW is 50 and cropH is
        // -50, which is clamped to 0, so the crop covers x 50..350 and y 0..300.
        int cropW = (width - height) / 2;
        cropW = (cropW < 0) ? 0 : cropW;
        int cropH = (height - width) / 2;
        cropH = (cropH < 0) ? 0 : cropH;
        return Bitmap.createBitmap(inputBitmap, cropW, cropH, newWidth, newHeight);
    }

    /**
     * Sends the event to the layout's first child when that child is a SandboxView, and otherwise
     * to the layout itself. An empty layout takes the else branch, because getChildAt(0) returns
     * null and fails the instanceof test.
     */
    public final void dispatchTouchToLayout(FrameLayout layout, MotionEvent mEvent) {
        if (layout.getChildAt(0) instanceof SandboxView) {
            layout.getChildAt(0).dispatchTouchEvent(mEvent);
        } else {
            layout.dispatchTouchEvent(mEvent);
        }
    }

    /**
     * Forward the touch event to a mask frame chosen by which frames hold a SandboxView
     */
    @Override
    public boolean onTouch(View v, MotionEvent mEvent) {
        // Returns false on every path, so the view this listener is attached to does not consume
        // the event. The checks run from maskFrame5 downward and stop at the first frame whose
        // first child is a SandboxView.
        FrameLayout frame = null;
        if (maskFrame5.getChildCount() > 0 && maskFrame5.getChildAt(0) instanceof SandboxView) {
            frame = maskFrame4;
        } else if (maskFrame4.getChildCount() > 0 && maskFrame4.getChildAt(0) instanceof SandboxView) {
            frame = maskFrame3;
        } else if (maskFrame3.getChildCount() > 0 && maskFrame3.getChildAt(0) instanceof SandboxView) {
            frame = maskFrame2;
        } else if (maskFrame2.getChildCount() > 0 && maskFrame2.getChildAt(0) instanceof SandboxView) {
            frame = maskFrame1;
        } else {
            return false;
        }
        dispatchTouchToLayout(frame, mEvent);
        return false;
    }

    /**
     * Background image picker
     */
    public void setupBackgroundGallery() {

        // Builds one inflated thumbnail per backgroundResIds entry. setId(i) makes each
        // thumbnail's id equal to its array index, and the click handler's switch depends on that.
        for (int i = 0; i < backgroundResIds.length; i++) {
            View v = getLayoutInflater().inflate(R.layout.galleryinflate_layout, null);
            ImageView imageView = v.findViewById(R.id.lookup_img);
            imageView.setId(i);
            imageView.setImageResource(backgroundResIds[i]);
            LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            imageView.setLayoutParams(parms);
            backgroundGallery.addView(v);
            imageView.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    if (locked) {
                        return;
                    }
                    // Remembers the current gradient before any case replaces it, so it can be
                    // recycled after the new one is shown.
                    prevGalleryBackground = galleryBackground;

                    switch (v.getId()) {
                        case 0:
                            // Index 0 decodes nothing here. The chosen image comes back through
                            // onActivityResult and onImagePicked and goes to previewImage as a
                            // blur, leaving galleryBackground unchanged.
                            launchImagePicker();
                            break;
                        case 1:
                            galleryBackground = BitmapFactory.decodeResource(getResources(),
                                    R.drawable.gradiantbig1);
                            previewImage.setImageBitmap(galleryBackground);
                            break;
                        case 2:
                            galleryBackground = BitmapFactory.decodeResource(getResources(),
                                    R.drawable.gradiantbig2);
                            previewImage.setImageBitmap(galleryBackground);
                            break;
                        case 3:
                            galleryBackground = BitmapFactory.decodeResource(getResources(),
                                    R.drawable.gradiantbig3);
                            previewImage.setImageBitmap(galleryBackground);
                            break;
                        case 4:
                            galleryBackground = BitmapFactory.decodeResource(getResources(),
                                    R.drawable.gradiantbig4);
                            previewImage.setImageBitmap(galleryBackground);
                            break;
                        case 5:
                            galleryBackground = BitmapFactory.decodeResource(getResources(),
                                    R.drawable.gradiantbig5);
                            previewImage.setImageBitmap(galleryBackground);
                            break;
                        case 6:
                            galleryBackground = BitmapFactory.decodeResource(getResources(),
                                    R.drawable.gradiantbig6);
                            previewImage.setImageBitmap(galleryBackground);
                            break;
                        case 7:
                            galleryBackground = BitmapFactory.decodeResource(getResources(),
                                    R.drawable.gradiantbig7);
                            previewImage.setImageBitmap(galleryBackground);
                            break;
                        case 8:
                            galleryBackground = BitmapFactory.decodeResource(getResources(),
                                    R.drawable.gradiantbig8);
                            previewImage.setImageBitmap(galleryBackground);
                            break;
                        case 9:
                            galleryBackground = BitmapFactory.decodeResource(getResources(),
                                    R.drawable.gradiantbig9);
                            previewImage.setImageBitmap(galleryBackground);
                            break;
                        case 10:
                            galleryBackground = BitmapFactory.decodeResource(getResources(),
                                    R.drawable.gradiantbig10);
                            previewImage.setImageBitmap(galleryBackground);
                            break;
                        case 11:
                            galleryBackground = BitmapFactory.decodeResource(getResources(),
                                    R.drawable.gradiantbig11);
                            previewImage.setImageBitmap(galleryBackground);
                            break;
                        case 12:
                            galleryBackground = BitmapFactory.decodeResource(getResources(),
                                    R.drawable.gradiantbig12);
                            previewImage.setImageBitmap(galleryBackground);
                            break;
                        case 13:
                            galleryBackground = BitmapFactory.decodeResource(getResources(),
                                    R.drawable.gradiantbig13);
                            previewImage.setImageBitmap(galleryBackground);
                            break;
                        case 14:
                            galleryBackground = BitmapFactory.decodeResource(getResources(),
                                    R.drawable.gradiantbig14);
                            previewImage.setImageBitmap(galleryBackground);
                            break;
                        case 15:
                            galleryBackground = BitmapFactory.decodeResource(getResources(),
                                    R.drawable.gradiantbig15);
                            previewImage.setImageBitmap(galleryBackground);
                            break;
                    }
                    // releasing memory
                    if ((prevGalleryBackground != null) && (prevGalleryBackground != galleryBackground) && (!prevGalleryBackground.isRecycled())) {
                        // Recycling only when the old bitmap differs from the new one matters for
                        // index 0. There galleryBackground is unchanged, so prevGalleryBackground
                        // is the bitmap still on screen.
                        prevGalleryBackground.recycle();
                        prevGalleryBackground = null;
                    }

                }
            });
        }
    }

    /**
     * Preview images picker
     */
    public void setupPipFrameGallery() {

        // Builds one thumbnail per previewResIds entry, using its index as the id. A click decodes
        // the five masks and the overlay for that layout, applies them, and then recycles the
        // previous set.
        for (int i = 0; i < previewResIds.length; i++) {
            View v = getLayoutInflater().inflate(R.layout.galleryinflate_layout, null);
            ImageView imageView = v.findViewById(R.id.lookup_img);
            imageView.setId(i);
            imageView.setImageResource(previewResIds[i]);
            LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            imageView.setLayoutParams(parms);
            pipFrameGallery.addView(v);
            imageView.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    if (locked) {
                        return;
                    }
                    // Each case decodes mask set index+1 for slots 1 to 5 and wraps the bitmaps in
                    // BitmapDrawables. It passes them, with the overlay last, to
                    // applyFrameDrawables in slot order.
                    try {
                        switch (v.getId()) {
                            case 0: {
                                frameMask1 = BitmapFactory.decodeResource(getResources(),
                                        R.drawable.pipmask5grid_1_1);
                                frameMask2 = BitmapFactory.decodeResource(getResources(),
                                        R.drawable.pipmask5grid_1_2);
                                frameMask3 = BitmapFactory.decodeResource(getResources(),
                                        R.drawable.pipmask5grid_1_3);
                                frameMask4 = BitmapFactory.decodeResource(getResources(),
                                        R.drawable.pipmask5grid_1_4);
                                frameMask5 = BitmapFactory.decodeResource(getResources(),
                                        R.drawable.pipmask5grid_1_5);

                                frameBackground = BitmapFactory.decodeResource(getResources(),
                                        R.drawable.pip5grid_1_1);

                                Drawable drawable3 = new BitmapDrawable(getResources(), frameMask1);
                                Drawable drawable4 = new BitmapDrawable(getResources(), frameMask2);
                                Drawable drawable5 = new BitmapDrawable(getResources(), frameMask3);
                                Drawable drawable6 = new BitmapDrawable(getResources(), frameMask4);
                                Drawable drawable7 = new BitmapDrawable(getResources(), frameMask5);
                                Drawable drawable8 = new BitmapDrawable(getResources(), frameBackground);
                                applyFrameDrawables(
                                        drawable3, drawable4, drawable5, drawable6, drawable7, drawable8);
                                break;
                            }
                            case 1: {
                                frameMask1 = BitmapFactory.decodeResource(getResources(),
                                        R.drawable.pipmask5grid_2_1);
                                frameMask2 = BitmapFactory.decodeResource(getResources(),
                                        R.drawable.pipmask5grid_2_2);
                                frameMask3 = BitmapFactory.decodeResource(getResources(),
                                        R.drawable.pipmask5grid_2_3);
                                frameMask4 = BitmapFactory.decodeResource(getResources(),
                                        R.drawable.pipmask5grid_2_4);
                                frameMask5 = BitmapFactory.decodeResource(getResources(),
                                        R.drawable.pipmask5grid_2_5);

                                frameBackground = BitmapFactory.decodeResource(getResources(),
                                        R.drawable.pip5grid_2_1);
                                Drawable drawable9 = new BitmapDrawable(getResources(), frameMask1);
                                Drawable drawable10 = new BitmapDrawable(getResources(), frameMask2);
                                Drawable drawable11 = new BitmapDrawable(getResources(), frameMask3);
                                Drawable drawable12 = new BitmapDrawable(getResources(), frameMask4);
                                Drawable drawable13 = new BitmapDrawable(getResources(), frameMask5);
                                Drawable drawable14 = new BitmapDrawable(getResources(), frameBackground);
                                applyFrameDrawables(
                                        drawable9, drawable10, drawable11, drawable12, drawable13, drawable14);
                                break;
                            }
                            case 2: {
                                frameMask1 = BitmapFactory.decodeResource(getResources(),
                                        R.drawable.pipmask5grid_3_1);
                                frameMask2 = BitmapFactory.decodeResource(getResources(),
                                        R.drawable.pipmask5grid_3_2);
                                frameMask3 = BitmapFactory.decodeResource(getResources(),
                                        R.drawable.pipmask5grid_3_3);
                                frameMask4 = BitmapFactory.decodeResource(getResources(),
                                        R.drawable.pipmask5grid_3_4);
                                frameMask5 = BitmapFactory.decodeResource(getResources(),
                                        R.drawable.pipmask5grid_3_5);

                                frameBackground = BitmapFactory.decodeResource(getResources(),
                                        R.drawable.pip5grid_3_1);
                                Drawable drawable15 = new BitmapDrawable(getResources(), frameMask1);
                                Drawable drawable16 = new BitmapDrawable(getResources(), frameMask2);
                                Drawable drawable17 = new BitmapDrawable(getResources(), frameMask3);
                                Drawable drawable18 = new BitmapDrawable(getResources(), frameMask4);
                                Drawable drawable19 = new BitmapDrawable(getResources(), frameMask5);
                                Drawable drawable20 = new BitmapDrawable(getResources(), frameBackground);
                                applyFrameDrawables(
                                        drawable15, drawable16, drawable17, drawable18, drawable19, drawable20);
                                break;
                            }
                            case 3: {
                                frameMask1 = BitmapFactory.decodeResource(getResources(),
                                        R.drawable.pipmask5grid_4_1);
                                frameMask2 = BitmapFactory.decodeResource(getResources(),
                                        R.drawable.pipmask5grid_4_2);
                                frameMask3 = BitmapFactory.decodeResource(getResources(),
                                        R.drawable.pipmask5grid_4_3);
                                frameMask4 = BitmapFactory.decodeResource(getResources(),
                                        R.drawable.pipmask5grid_4_4);
                                frameMask5 = BitmapFactory.decodeResource(getResources(),
                                        R.drawable.pipmask5grid_4_5);

                                frameBackground = BitmapFactory.decodeResource(getResources(),
                                        R.drawable.pip5grid_4_1);
                                Drawable drawable21 = new BitmapDrawable(getResources(), frameMask1);
                                Drawable drawable22 = new BitmapDrawable(getResources(), frameMask2);
                                Drawable drawable23 = new BitmapDrawable(getResources(), frameMask3);
                                Drawable drawable24 = new BitmapDrawable(getResources(), frameMask4);
                                Drawable drawable25 = new BitmapDrawable(getResources(), frameMask5);
                                Drawable drawable26 = new BitmapDrawable(getResources(), frameBackground);
                                applyFrameDrawables(
                                        drawable21, drawable22, drawable23, drawable24, drawable25, drawable26);
                                break;
                            }
                            case 4: {
                                frameMask1 = BitmapFactory.decodeResource(getResources(),
                                        R.drawable.pipmask5grid_5_1);
                                frameMask2 = BitmapFactory.decodeResource(getResources(),
                                        R.drawable.pipmask5grid_5_2);
                                frameMask3 = BitmapFactory.decodeResource(getResources(),
                                        R.drawable.pipmask5grid_5_3);
                                frameMask4 = BitmapFactory.decodeResource(getResources(),
                                        R.drawable.pipmask5grid_5_4);
                                frameMask5 = BitmapFactory.decodeResource(getResources(),
                                        R.drawable.pipmask5grid_5_5);

                                frameBackground = BitmapFactory.decodeResource(getResources(),
                                        R.drawable.pip5grid_5_1);
                                Drawable drawable27 = new BitmapDrawable(getResources(), frameMask1);
                                Drawable drawable28 = new BitmapDrawable(getResources(), frameMask2);
                                Drawable drawable29 = new BitmapDrawable(getResources(), frameMask3);
                                Drawable drawable30 = new BitmapDrawable(getResources(), frameMask4);
                                Drawable drawable31 = new BitmapDrawable(getResources(), frameMask5);
                                Drawable drawable32 = new BitmapDrawable(getResources(), frameBackground);
                                applyFrameDrawables(
                                        drawable27, drawable28, drawable29, drawable30, drawable31, drawable32);
                                break;
                            }
                            case 5: {
                                frameMask1 = BitmapFactory.decodeResource(getResources(),
                                        R.drawable.pipmask5grid_6_1);
                                frameMask2 = BitmapFactory.decodeResource(getResources(),
                                        R.drawable.pipmask5grid_6_2);
                                frameMask3 = BitmapFactory.decodeResource(getResources(),
                                        R.drawable.pipmask5grid_6_3);
                                frameMask4 = BitmapFactory.decodeResource(getResources(),
                                        R.drawable.pipmask5grid_6_4);
                                frameMask5 = BitmapFactory.decodeResource(getResources(),
                                        R.drawable.pipmask5grid_6_5);

                                // Layouts at index 5 and 6 have no overlay image, so the
                                // transparent drawable is decoded, as in frameImageResIds.
                                frameBackground = BitmapFactory.decodeResource(getResources(),
                                        R.drawable.transparent);
                                Drawable drawable33 = new BitmapDrawable(getResources(), frameMask1);
                                Drawable drawable34 = new BitmapDrawable(getResources(), frameMask2);
                                Drawable drawable35 = new BitmapDrawable(getResources(), frameMask3);
                                Drawable drawable36 = new BitmapDrawable(getResources(), frameMask4);
                                Drawable drawable37 = new BitmapDrawable(getResources(), frameMask5);
                                Drawable drawable38 = new BitmapDrawable(getResources(), frameBackground);
                                applyFrameDrawables(
                                        drawable33, drawable34, drawable35, drawable36, drawable37, drawable38);
                                break;
                            }
                            case 6: {
                                frameMask1 = BitmapFactory.decodeResource(getResources(),
                                        R.drawable.pipmask5grid_7_1);
                                frameMask2 = BitmapFactory.decodeResource(getResources(),
                                        R.drawable.pipmask5grid_7_2);
                                frameMask3 = BitmapFactory.decodeResource(getResources(),
                                        R.drawable.pipmask5grid_7_3);
                                frameMask4 = BitmapFactory.decodeResource(getResources(),
                                        R.drawable.pipmask5grid_7_4);
                                frameMask5 = BitmapFactory.decodeResource(getResources(),
                                        R.drawable.pipmask5grid_7_5);

                                frameBackground = BitmapFactory.decodeResource(getResources(),
                                        R.drawable.transparent);
                                Drawable drawable39 = new BitmapDrawable(getResources(), frameMask1);
                                Drawable drawable40 = new BitmapDrawable(getResources(), frameMask2);
                                Drawable drawable41 = new BitmapDrawable(getResources(), frameMask3);
                                Drawable drawable42 = new BitmapDrawable(getResources(), frameMask4);
                                Drawable drawable43 = new BitmapDrawable(getResources(), frameMask5);
                                Drawable drawable44 = new BitmapDrawable(getResources(), frameBackground);
                                applyFrameDrawables(
                                        drawable39, drawable40, drawable41, drawable42, drawable43, drawable44);
                                break;
                            }
                            case 7: {
                                frameMask1 = BitmapFactory.decodeResource(getResources(),
                                        R.drawable.pipmask5grid_8_1);
                                frameMask2 = BitmapFactory.decodeResource(getResources(),
                                        R.drawable.pipmask5grid_8_2);
                                frameMask3 = BitmapFactory.decodeResource(getResources(),
                                        R.drawable.pipmask5grid_8_3);
                                frameMask4 = BitmapFactory.decodeResource(getResources(),
                                        R.drawable.pipmask5grid_8_4);
                                frameMask5 = BitmapFactory.decodeResource(getResources(),
                                        R.drawable.pipmask5grid_8_5);

                                frameBackground = BitmapFactory.decodeResource(getResources(),
                                        R.drawable.pip5grid_8_1);
                                Drawable drawable45 = new BitmapDrawable(getResources(), frameMask1);
                                Drawable drawable46 = new BitmapDrawable(getResources(), frameMask2);
                                Drawable drawable47 = new BitmapDrawable(getResources(), frameMask3);
                                Drawable drawable48 = new BitmapDrawable(getResources(), frameMask4);
                                Drawable drawable49 = new BitmapDrawable(getResources(), frameMask5);
                                Drawable drawable50 = new BitmapDrawable(getResources(), frameBackground);
                                applyFrameDrawables(
                                        drawable45, drawable46, drawable47, drawable48, drawable49, drawable50);
                                break;
                            }
                        }

                    } catch (Exception error) {
                        // Any exception from decoding or applying is logged after a garbage
                        // collection is requested. The recycling below still runs.
                        System.gc();
                        error.printStackTrace();
                    }
                    // releasing memory
                    if ((prevFrameMask1 != null) && (!prevFrameMask1.isRecycled())) {
                        // On a normal click this field holds the bitmap from the previous click,
                        // which applyFrameDrawables has just replaced on screen, so it can be
                        // recycled now.
                        prevFrameMask1.recycle();
                        prevFrameMask1 = null;
                    }
                    // Keeps the newly shown mask for the next click. Click A stores A; click B
                    // recycles A and stores B. Slots 2 to 5 and the overlay follow the same
                    // pattern.
                    prevFrameMask1 = frameMask1;

                    if ((prevFrameMask2 != null) && (!prevFrameMask2.isRecycled())) {
                        prevFrameMask2.recycle();
                        prevFrameMask2 = null;
                    }
                    prevFrameMask2 = frameMask2;

                    if ((prevFrameMask3 != null) && (!prevFrameMask3.isRecycled())) {
                        prevFrameMask3.recycle();
                        prevFrameMask3 = null;
                    }
                    prevFrameMask3 = frameMask3;

                    if ((prevFrameMask4 != null) && (!prevFrameMask4.isRecycled())) {
                        prevFrameMask4.recycle();
                        prevFrameMask4 = null;
                    }
                    prevFrameMask4 = frameMask4;

                    if ((prevFrameMask5 != null) && (!prevFrameMask5.isRecycled())) {
                        prevFrameMask5.recycle();
                        prevFrameMask5 = null;
                    }
                    prevFrameMask5 = frameMask5;

                    if ((prevFrameBackground != null) && (!prevFrameBackground.isRecycled())) {
                        prevFrameBackground.recycle();
                        prevFrameBackground = null;
                    }
                    prevFrameBackground = frameBackground;
                }
            });
        }
    }

    /**
     * Save the layout to file
     *
     * @param layout the layout to capture
     * @param path    the target file path
     * @return Bitmap of the image
     */
    public Bitmap saveLayoutToFile(FrameLayout layout, String path) {
        // Renders the layout through its drawing cache, writes it as a PNG to path and returns the
        // cached bitmap. The PNG encoder ignores the quality value of 100 because the format is
        // lossless.
        layout.setDrawingCacheEnabled(true);
        layout.buildDrawingCache();
        // Keeps the previous capture so it can be recycled after the new one is taken.
        prevDrawingCache = drawingCache;
        drawingCache = layout.getDrawingCache();
        try {
            // Creates the PIP Poster Collage folder under external storage. path must point inside
            // that folder for the write to land there, as SaveImageTask's pre-API-29 path does.
            File dir = new File(String.valueOf(Environment.getExternalStorageDirectory()) + File.separator + "PIP Poster Collage" + File.separator);
            dir.mkdirs();
            // try-with-resources closes the stream even when compress or flush throws.
            try (FileOutputStream fileOutputStream = new FileOutputStream(path)) {
                drawingCache.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                fileOutputStream.flush();
            }
        } catch (Exception e) {
            // A failed write deletes the partial file, so no incomplete image is left at path.
            new File(path).delete();
        } finally {
            // Runs even when writing fails. A failed write leaves no file, which SaveImageTask
            // checks.
            layout.destroyDrawingCache();
        }
        //releasing memory
        if ((prevDrawingCache != null) && (prevDrawingCache != drawingCache) && (!prevDrawingCache.isRecycled())) {
            // Recycling is skipped when the new capture is the same object as the old one.
            prevDrawingCache.recycle();
            prevDrawingCache = null;
        }
        System.gc();
        return drawingCache;
    }

    /**
     * Saves the collage away from the UI thread and hands the resulting Uri to openPhotoshare, or
     * shows a toast when there is none. On API 29 and up it goes through MediaStore with a bitmap
     * captured in onPreExecute. Older versions write a PNG file under external storage in
     * doInBackground.
     */
    public class SaveImageTask extends AsyncTask<String, Void, Uri> {
        public ProgressDialog progressDialog;
        public File savedFile;
        /**
         * Capture of mainFrame taken in onPreExecute and used only on API 29 and up. It shadows
         * the activity's field of the same name.
         */
        private Bitmap drawingCache;

        public SaveImageTask() {
            this.progressDialog = new ProgressDialog(EditorActivity_5GridPip.this);
        }

        @Override
        public void onPreExecute() {
            this.progressDialog.setCancelable(false);
            this.progressDialog.setMessage("Saving your image...");
            this.progressDialog.show();
            // From API 29 mainFrame is drawn here, on the UI thread, and doInBackground writes the copy.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                mainFrame.setDrawingCacheEnabled(true);
                mainFrame.buildDrawingCache();
                // The capture is built with createBitmap from the cache before destroyDrawingCache
                // releases that cache.
                drawingCache = Bitmap.createBitmap(mainFrame.getDrawingCache());
                mainFrame.destroyDrawingCache();
            }
        }

        @Override
        public Uri doInBackground(String... param) {
            Uri returnUri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // The name has no extension here, because saveBitmapToGallery appends .jpg to the
                // display name.
                String imageName = UUID.randomUUID().toString();
                returnUri = saveBitmapToGallery("PIP Poster Collage", drawingCache, imageName);
            } else {
                // The pre-API-29 path writes a PNG, so the name carries its own extension.
                String imageName = UUID.randomUUID().toString() + ".png";
                // The target is inside the folder saveLayoutToFile creates. The same path string
                // is rebuilt on the next line for savedFile.
                EditorActivity_5GridPip.this.saveLayoutToFile(EditorActivity_5GridPip.this.mainFrame, Environment.getExternalStorageDirectory() + "/PIP Poster Collage/" + imageName);
                this.savedFile = new File(Environment.getExternalStorageDirectory() + "/PIP Poster Collage/" + imageName);
                Context scanContext = EditorActivity_5GridPip.this.context;
                String[] paths = new String[1];
                paths[0] = this.savedFile.toString();
                // Asks the media scanner to index the new file so it appears in gallery apps. The
                // completion callback does nothing, and the method does not wait for it.
                MediaScannerConnection.scanFile(scanContext, paths, null, new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
                // saveLayoutToFile deletes the file when the write fails, so this existence check
                // turns a failure into a null result and the failure toast.
                if (this.savedFile.exists()) {
                    returnUri = Uri.fromFile(this.savedFile);
                }
            }
            return returnUri;
        }

        @Override
        public void onPostExecute(Uri imageUri) {
            progressDialog.dismiss();
            System.gc();
            // A null Uri means the save failed: either the MediaStore insert or write threw, or
            // the pre-API-29 file does not exist.
            if (imageUri != null) {
                EditorActivity_5GridPip.this.openPhotoshare(imageUri);
            } else {
                Toast.makeText(getApplicationContext(), "Problem while saving image", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Inserts a JPEG into the shared Pictures/<directoryName> collection through MediaStore and
     * returns its content Uri. The body runs only on API 29 and up; on older versions the method
     * returns null without writing. Any exception from the insert, the stream or the encoder is
     * logged and also yields null.
     */
    public final Uri saveBitmapToGallery(String directoryName, Bitmap bitmap, String fileName) {
        Uri uri = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = getContentResolver();
                ContentValues values = new ContentValues();
                // The display name gets .jpg appended to match the JPEG encoding below, so callers
                // pass a bare name.
                values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName + ".jpg");
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/*");
                // RELATIVE_PATH places the file in a subfolder of the shared Pictures directory,
                // for example Pictures/PIP Poster Collage when called from SaveImageTask.
                values.put(MediaStore.MediaColumns.RELATIVE_PATH,
                        Environment.DIRECTORY_PICTURES + File.separator + directoryName);
                uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                // A failed insert or write throws here. The catch below turns it into a null return.
                Objects.requireNonNull(uri);
                try (FileOutputStream outStream = (FileOutputStream) resolver.openOutputStream(uri)) {
                    // Quality 100 is the highest JPEG setting. try-with-resources closes the
                    // stream after this call.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                    Objects.requireNonNull(outStream);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            uri = null;
        }
        return uri;
    }

    /**
     * Loads the five chosen photos through ImageCamPicker. When the path list arrives, it builds
     * the whole editor: the sandboxes, the initial frame set, both galleries and the blurred
     * preview. doInBackground only starts the request. The real work happens in onPathListReady,
     * which closes the dialog shown in onPreExecute.
     */
    public class LoadImagesTask extends AsyncTask<String, Void, String> implements PathListCallback {
        public ProgressDialog progressDialog;

        public LoadImagesTask() {
            this.progressDialog = new ProgressDialog(EditorActivity_5GridPip.this);
        }

        /**
         * Created when the task object is constructed, with the activity passed as the picker's
         * second argument.
         */
        public ImageCamPicker imageCamPicker = new ImageCamPicker(EditorActivity_5GridPip.this.getApplicationContext(), EditorActivity_5GridPip.this);
        public Bitmap bitmap1;
        public Bitmap bitmap2;
        public Bitmap bitmap3;
        public Bitmap bitmap4;
        public Bitmap bitmap5;

        @Override
        public void onPreExecute() {
            this.progressDialog.setCancelable(false);
            this.progressDialog.setMessage("Loading...");
            this.progressDialog.show();
        }

        @Override
        public String doInBackground(String... strings) {
            // Passes the intent's path list straight to the picker; onCreate has already checked
            // that this list has five entries. setMultipleCallback then registers this task to
            // receive onPathListReady.
            this.imageCamPicker.handleImageRequestsMultiple(EditorActivity_5GridPip.this.getIntent().getStringArrayListExtra("imagePathList"));
            this.imageCamPicker.setMultipleCallback(this);

            // Returns null because the result arrives through onPathListReady rather than through
            // the AsyncTask result.
            return null;
        }

        @Override
        @SuppressLint("ResourceType")
        public void onPathListReady(ArrayList<String> newList) {
            this.progressDialog.dismiss();
            // Reads entries 0 to 4 of newList as content Uris, so the list must hold at least
            // five. Each decode is independent, and an IOException leaves that bitmap null for the
            // check below.
            try (ParcelFileDescriptor photo = EditorActivity_5GridPip.this.getContentResolver().openFileDescriptor(Uri.parse(newList.get(0)), "r")) {
                bitmap1 = BitmapFactory.decodeFileDescriptor(photo.getFileDescriptor(), null, new BitmapFactory.Options());
            } catch (IOException e) {
                e.printStackTrace();
            }
            try (ParcelFileDescriptor photo = EditorActivity_5GridPip.this.getContentResolver().openFileDescriptor(Uri.parse(newList.get(1)), "r")) {
                bitmap2 = BitmapFactory.decodeFileDescriptor(photo.getFileDescriptor(), null, new BitmapFactory.Options());
            } catch (IOException e) {
                e.printStackTrace();
            }
            try (ParcelFileDescriptor photo = EditorActivity_5GridPip.this.getContentResolver().openFileDescriptor(Uri.parse(newList.get(2)), "r")) {
                bitmap3 = BitmapFactory.decodeFileDescriptor(photo.getFileDescriptor(), null, new BitmapFactory.Options());
            } catch (IOException e) {
                e.printStackTrace();
            }
            try (ParcelFileDescriptor photo = EditorActivity_5GridPip.this.getContentResolver().openFileDescriptor(Uri.parse(newList.get(3)), "r")) {
                bitmap4 = BitmapFactory.decodeFileDescriptor(photo.getFileDescriptor(), null, new BitmapFactory.Options());
            } catch (IOException e) {
                e.printStackTrace();
            }
            try (ParcelFileDescriptor photo = EditorActivity_5GridPip.this.getContentResolver().openFileDescriptor(Uri.parse(newList.get(4)), "r")) {
                bitmap5 = BitmapFactory.decodeFileDescriptor(photo.getFileDescriptor(), null, new BitmapFactory.Options());
            } catch (IOException e) {
                e.printStackTrace();
            }
            // If any photo failed to open or decode, the editor shows a toast and finishes before
            // any view or mask is created.
            if (bitmap1 == null || bitmap2 == null || bitmap3 == null || bitmap4 == null || bitmap5 == null) {
                Toast.makeText(EditorActivity_5GridPip.this.context, EditorActivity_5GridPip.this.getResources().getString(R.string.image_not_supported), Toast.LENGTH_SHORT).show();
                EditorActivity_5GridPip.this.finish();
                return;
            }
            // Each SandboxView draws one decoded photo and handles touches on it.
            sandbox1 = new SandboxView(EditorActivity_5GridPip.this.context, bitmap1);
            sandbox2 = new SandboxView(EditorActivity_5GridPip.this.context, bitmap2);
            sandbox3 = new SandboxView(EditorActivity_5GridPip.this.context, bitmap3);
            sandbox4 = new SandboxView(EditorActivity_5GridPip.this.context, bitmap4);
            sandbox5 = new SandboxView(EditorActivity_5GridPip.this.context, bitmap5);

            // The ids let SandboxView.onTouch tell the sandboxes apart. generateViewId exists from
            // API 17; older versions fall back to the fixed ids 1 to 5.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                sandbox1Id = View.generateViewId();
                EditorActivity_5GridPip.this.sandbox1.setId(sandbox1Id);
                sandbox2Id = View.generateViewId();
                EditorActivity_5GridPip.this.sandbox2.setId(sandbox2Id);
                sandbox3Id = View.generateViewId();
                EditorActivity_5GridPip.this.sandbox3.setId(sandbox3Id);
                sandbox4Id = View.generateViewId();
                EditorActivity_5GridPip.this.sandbox4.setId(sandbox4Id);
                sandbox5Id = View.generateViewId();
                EditorActivity_5GridPip.this.sandbox5.setId(sandbox5Id);
            } else {
                EditorActivity_5GridPip.this.sandbox1.setId(1);
                sandbox1Id = 1;
                EditorActivity_5GridPip.this.sandbox2.setId(2);
                sandbox2Id = 2;
                EditorActivity_5GridPip.this.sandbox3.setId(3);
                sandbox3Id = 3;
                EditorActivity_5GridPip.this.sandbox4.setId(4);
                sandbox4Id = 4;
                EditorActivity_5GridPip.this.sandbox5.setId(5);
                sandbox5Id = 5;
            }
            // The starting frame layout comes from positionOfImageInGrid: one entry from each of
            // the five mask arrays plus one from the overlay array.
            frameMask1 = BitmapFactory.decodeResource(EditorActivity_5GridPip.this.resources, EditorActivity_5GridPip.this.frameMaskResIds1[EditorActivity_5GridPip.this.positionOfImageInGrid]);
            frameMask2 = BitmapFactory.decodeResource(EditorActivity_5GridPip.this.resources, EditorActivity_5GridPip.this.frameMaskResIds2[EditorActivity_5GridPip.this.positionOfImageInGrid]);
            frameMask3 = BitmapFactory.decodeResource(EditorActivity_5GridPip.this.resources, EditorActivity_5GridPip.this.frameMaskResIds3[EditorActivity_5GridPip.this.positionOfImageInGrid]);
            frameMask4 = BitmapFactory.decodeResource(EditorActivity_5GridPip.this.resources, EditorActivity_5GridPip.this.frameMaskResIds4[EditorActivity_5GridPip.this.positionOfImageInGrid]);
            frameMask5 = BitmapFactory.decodeResource(EditorActivity_5GridPip.this.resources, EditorActivity_5GridPip.this.frameMaskResIds5[EditorActivity_5GridPip.this.positionOfImageInGrid]);
            frameBackground = BitmapFactory.decodeResource(EditorActivity_5GridPip.this.resources, EditorActivity_5GridPip.this.frameImageResIds[EditorActivity_5GridPip.this.positionOfImageInGrid]);
            Drawable drawable1 = new BitmapDrawable(EditorActivity_5GridPip.this.resources, frameMask1);
            Drawable drawable2 = new BitmapDrawable(EditorActivity_5GridPip.this.resources, frameMask2);
            Drawable drawable3 = new BitmapDrawable(EditorActivity_5GridPip.this.resources, frameMask3);
            Drawable drawable4 = new BitmapDrawable(EditorActivity_5GridPip.this.resources, frameMask4);
            Drawable drawable5 = new BitmapDrawable(EditorActivity_5GridPip.this.resources, frameMask5);
            Drawable drawable6 = new BitmapDrawable(EditorActivity_5GridPip.this.resources, frameBackground);
            EditorActivity_5GridPip.this.applyFrameDrawables(drawable1, drawable2, drawable3, drawable4, drawable5, drawable6);
            // The galleries are built only after the sandboxes and masks exist, so no thumbnail
            // click can reach applyFrameDrawables while the sandboxes are still null.
            EditorActivity_5GridPip.this.setupPipFrameGallery();
            EditorActivity_5GridPip.this.setupBackgroundGallery();
            // The first photo, cropped to a square and blurred, becomes the initial background
            // preview.
            if (this.bitmap1 != null) {
                new BlurBitmapTask().execute(new Bitmap[]{this.bitmap1});
            }
        }
    }

    /**
     * Looks up the toolbar and gallery views, inflates the five-slot frame layout into
     * inflateLayout and finds its mask frames. It then sets the starting state: frame gallery
     * shown, background gallery hidden, frame button green.
     */
    public void initViews() {
        inflateLayout = findViewById(R.id.Inflatelayout);

        pipFrameGallery = findViewById(R.id.Pipframe_gallery);
        backgroundGallery = findViewById(R.id.BackgroundGallery);

        mainFrame = findViewById(R.id.mainframelayout);
        previewImage = findViewById(R.id.squareImageview);
        saveButton = findViewById(R.id.save);
        pipFrameButton = findViewById(R.id.Pipframe_image);
        changeBackgroundButton = findViewById(R.id.ChangeBackground_image);
        stickerButton = findViewById(R.id.Sticker_image);
        mirrorButton = findViewById(R.id.Mirror_image);
        textButton = findViewById(R.id.Text_image);

        // mainFrame is passed only as the parent for layout parameters (attach is false). The view
        // is then added to inflateLayout instead.
        View inflateLayout1 = getLayoutInflater().inflate(R.layout.frameinflate_for5grid, mainFrame, false);
        inflateLayout.addView(inflateLayout1);

        maskFrame1 = inflateLayout1.findViewById(R.id.five_maskedframelayout1);
        maskFrame2 = inflateLayout1.findViewById(R.id.five_maskedframelayout2);
        maskFrame3 = inflateLayout1.findViewById(R.id.five_maskedframelayout3);
        maskFrame4 = inflateLayout1.findViewById(R.id.five_maskedframelayout4);
        maskFrame5 = inflateLayout1.findViewById(R.id.five_maskedframelayout5);
        backgroundFrame = inflateLayout1.findViewById(R.id.five_framelayout6);
        pipFrameGallery.setVisibility(View.VISIBLE);
        backgroundGallery.setVisibility(View.GONE);
        pipFrameButton.setBackgroundResource(R.drawable.pipframegreen);
        changeBackgroundButton.setBackgroundResource(R.drawable.changebackground);
        stickerButton.setBackgroundResource(R.drawable.sticker);
        mirrorButton.setBackgroundResource(R.drawable.mirror);
        textButton.setBackgroundResource(R.drawable.text);
        saveButton.setBackgroundResource(R.drawable.save);
    }

    /**
     * Starts the share screen for the saved image with shareRequestCode. It then shows the
     * interstitial if the inter_fifth_grid_pip preference is 1, which is the default, and an ad is
     * loaded. onActivityResult loads the next ad when the share screen returns.
     */
    public final void openPhotoshare(Uri imageUri) {
        Intent intent = new Intent(EditorActivity_5GridPip.this, Photoshare.class);
        intent.setData(imageUri);
        startActivityForResult(intent, shareRequestCode);
        if (prefs.getString("inter_fifth_grid_pip", "1").equalsIgnoreCase("1")) {
            if (interstitialAd != null) {
                interstitialAd.show(this);
            }
        }
    }

    /**
     * Load the interstitial ad
     */
    public final void loadInterstitialAd() {
        // Requests an interstitial and returns at once; the callbacks arrive later. On success the
        // ad is stored in interstitialAd with paid-event and full-screen callbacks attached. On
        // failure the field is cleared.
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(getApplicationContext(), "ca-app-pub-0000000000000000/0000000000", adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd iAd) {
                        super.onAdLoaded(iAd);
                        interstitialAd = iAd;
                        // Each paid impression is passed to analyticsLogger twice: once logged
                        // with the ad unit id and once tracked by value.
                        interstitialAd.setOnPaidEventListener(new OnPaidEventListener() {
                            @Override
                            public void onPaidEvent(AdValue adValue) {
                                analyticsLogger.logPaidImpression(adValue, "ca-app-pub-0000000000000000/0000000000");
                                analyticsLogger.trackAdValue(adValue);
                            }
                        });
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Because the field is cleared after dismissal, openPhotoshare
                                // skips the show until loadInterstitialAd stores a new ad.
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
                        // A failed load leaves the field null, so openPhotoshare shows nothing
                        // until a later load succeeds.
                        interstitialAd = null;
                    }
                });
    }

    /**
     * Draws one photo in its view and lets the user drag it with one finger and scale or rotate it
     * with two. Its state is position (the bitmap center in view pixels), scale and rotation in
     * radians. onDraw rebuilds the matrix from that state on every draw, and onTouch updates the
     * state and invalidates the view.
     */
    public class SandboxView extends View implements OnTouchListener {

        public final Bitmap bitmap;
        public final int bitmapWidth;
        public final int bitmapHeight;
        public Matrix matrix;
        public Paint paint;
        public TouchTracker touchTracker;
        /**
         * Where the bitmap's center is drawn, in view pixels. One-finger moves add to it.
         */
        public Vector2D position;
        /**
         * Scale factor. It starts at 1 and is multiplied by each two-finger spacing ratio.
         */
        public float scale;
        /**
         * Rotation in radians. Each two-finger move subtracts the signed angle change from it.
         */
        public float rotation;
        /**
         * False until the first onDraw, which then puts the bitmap center at the view center. The
         * placement waits for a draw because getWidth and getHeight are 0 before layout.
         */
        public boolean centered;

        public SandboxView(Context context, Bitmap bm) {
            super(context);
            this.matrix = new Matrix();
            this.touchTracker = new TouchTracker(2);
            this.position = new Vector2D();
            this.scale = 1.0f;
            this.rotation = 0.0f;
            this.centered = false;
            bitmap = bm;
            bitmapWidth = bitmap.getWidth();
            bitmapHeight = bitmap.getHeight();
            // The view listens to its own touches, and onTouch hit-tests them against the matching
            // mask.
            this.setOnTouchListener(this);
            paint = new Paint();
            // Filtering, anti-aliasing and dithering smooth the bitmap when it is scaled or
            // rotated.
            paint.setFilterBitmap(true);
            paint.setAntiAlias(true);
            paint.setDither(true);
        }

        /**
         * Converts radians to degrees for Matrix.postRotate; for example, pi/2 becomes 90.
         */
        public final float toDegrees(float theta) {
            return (float) (theta * 180.0 / Math.PI);
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (!this.centered) {
                int viewwidth = this.getWidth();
                int viewheight = this.getHeight();
                this.position.set(viewwidth / 2, viewheight / 2);
                this.centered = true;
            }
            // The order matters: move the bitmap center to the origin, rotate and scale around it,
            // then move it to position. Example: a 200x100 bitmap at scale 2 with position (300,
            // 300) and no rotation spans x 100..500 and y 200..400.
            this.matrix.reset();
            this.matrix.postTranslate(-(float) this.bitmapWidth / 2.0f,
                    -(float) this.bitmapHeight / 2.0f);
            matrix.postRotate(this.toDegrees(this.rotation));
            matrix.postScale(this.scale, this.scale);
            matrix.postTranslate(this.position.getX(), this.position.getY());
            canvas.drawBitmap(this.bitmap, this.matrix, this.paint);
        }

        /**
         * Returns false without moving anything when the touch falls outside the view or on a
         * transparent pixel of this sandbox's mask, so only the visible part of a slot reacts.
         * Otherwise it consumes the event.
         */
        @Override
        public boolean onTouch(View view, MotionEvent mEvent) {
            // Any touch on a sandbox, even one rejected below, first deselects all ClipArts.
            disableAllClipArts();
            // only touches on a visible part of the frame mask move the image
            if (view.getId() == sandbox5Id) {
                // The touch position goes into the activity's shared touchX and touchY fields and
                // is used directly as coordinates in the mask bitmap.
                touchX = (int) mEvent.getX();
                touchY = (int) mEvent.getY();
                // The strict bounds keep the point inside the view's size. A touch at exactly x 0
                // or y 0 also counts as outside.
                if (touchX > 0 && touchY > 0 && touchX < view.getWidth() && touchY < view.getHeight()) {
                    final int pixel = maskFrame5.getMaskBitmap().getPixel(touchX, touchY);
                    // Color.TRANSPARENT is 0, so only a mask pixel whose whole ARGB value is 0
                    // rejects the touch.
                    if (pixel == Color.TRANSPARENT) {
                        return false;
                    }
                } else {
                    return false;
                }
            }
            if (view.getId() == sandbox4Id) {
                touchX = (int) mEvent.getX();
                touchY = (int) mEvent.getY();
                if (touchX > 0 && touchY > 0 && touchX < view.getWidth() && touchY < view.getHeight()) {
                    final int pixel = maskFrame4.getMaskBitmap().getPixel(touchX, touchY);
                    if (pixel == Color.TRANSPARENT) {
                        return false;
                    }
                } else {
                    return false;
                }
            }
            if (view.getId() == sandbox3Id) {
                touchX = (int) mEvent.getX();
                touchY = (int) mEvent.getY();
                if (touchX > 0 && touchY > 0 && touchX < view.getWidth() && touchY < view.getHeight()) {
                    final int pixel = maskFrame3.getMaskBitmap().getPixel(touchX, touchY);
                    if (pixel == Color.TRANSPARENT) {
                        return false;
                    }
                } else {
                    return false;
                }
            }
            if (view.getId() == sandbox2Id) {
                touchX = (int) mEvent.getX();
                touchY = (int) mEvent.getY();
                if (touchX > 0 && touchY > 0 && touchX < view.getWidth() && touchY < view.getHeight()) {
                    final int pixel = maskFrame2.getMaskBitmap().getPixel(touchX, touchY);
                    if (pixel == Color.TRANSPARENT) {
                        return false;
                    }
                } else {
                    return false;
                }
            }
            if (view.getId() == sandbox1Id) {
                touchX = (int) mEvent.getX();
                touchY = (int) mEvent.getY();
                if (touchX > 0 && touchY > 0 && touchX < view.getWidth() && touchY < view.getHeight()) {
                    final int pixel = maskFrame1.getMaskBitmap().getPixel(touchX, touchY);
                    if (pixel == Color.TRANSPARENT) {
                        return false;
                    }
                } else {
                    return false;
                }
            }
            // After the hit test, the tracker turns the event into per-finger moves. Any error
            // from it is swallowed, and the event is still consumed.
            try {
                this.touchTracker.update(mEvent);
                if (this.touchTracker.getPressCount() == 1) {
                    this.touchTracker.getPoint(0);
                    this.touchTracker.getPreviousPoint(0);
                    // One finger: shifts the bitmap center by that finger's movement since the
                    // previous event.
                    this.position.add(this.touchTracker.moveDelta(0));
                } else if (this.touchTracker.getPressCount() == 2) {
                    this.touchTracker.getPoint(0);
                    this.touchTracker.getPreviousPoint(0);
                    this.touchTracker.getPoint(1);
                    this.touchTracker.getPreviousPoint(1);
                    // Two fingers: the vector between them gives the new scale from its length
                    // ratio and the new rotation from its change of angle.
                    Vector2D currentMove = this.touchTracker.getVector(0, 1);
                    Vector2D previousMove = this.touchTracker.getPreviousVector(0, 1);
                    float currentDist = currentMove.getLength();
                    float previousDist = previousMove.getLength();

                    // Scaling is skipped when the fingers were at the same point last time, which
                    // would divide by zero. Example: spacing that goes from 100 to 150 px
                    // multiplies scale by 1.5.
                    if (previousDist != 0.00F) {
                        this.scale *= (currentDist / previousDist);
                    }
                    // The signed angle is subtracted and stays in radians; onDraw converts it with
                    // toDegrees.
                    this.rotation -= Vector2D.getSignedAngleBetween(currentMove, previousMove);
                }
                // Redraws with the updated position, scale or rotation.
                this.invalidate();
            } catch (Throwable ignored) {
            }
            return true;
        }
    }

    /**
     * Crops a bitmap to its centered square, blurs it in the background and shows the result in
     * previewImage, with a blocking progress dialog meanwhile. A null result shows a retry toast.
     * The blurred bitmap is not stored in galleryBackground, so the gallery's recycling never
     * touches it.
     */
    public class BlurBitmapTask extends AsyncTask<Bitmap, Void, Bitmap> {
        public ProgressDialog progressDialog;

        public BlurBitmapTask() {
            this.progressDialog = new ProgressDialog(EditorActivity_5GridPip.this);
        }

        @Override
        public void onPreExecute() {
            this.progressDialog.setCancelable(false);
            this.progressDialog.setMessage("Loading...");
            this.progressDialog.show();
        }

        @Override
        public Bitmap doInBackground(Bitmap... bitmaps) {
            final Bitmap croppedBitmap = cropToSquare(bitmaps[0]);
            // The crop keeps the blur input square, like the preview. The value 35 is passed
            // through unchanged to BitmapBlurrer.blur.
            return new BitmapBlurrer().blur(croppedBitmap, 35);
        }

        @Override
        public void onPostExecute(Bitmap blurredBitmap) {
            this.progressDialog.dismiss();
            // Only a non-null result replaces the preview; otherwise the previous background stays
            // on screen.
            if (blurredBitmap != null) {
                previewImage.setImageBitmap(blurredBitmap);
            } else {
                Toast.makeText(context, "Please try again", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Walks the view tree depth-first. It detaches each background drawable's callback, then
     * removes every group's children after their subtrees have been visited.
     */
    public final void recycleViewTree(View v) {
        if (v.getBackground() != null) {
            v.getBackground().setCallback(null);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                recycleViewTree(((ViewGroup) v).getChildAt(i));
            }
            // AdapterView subclasses throw UnsupportedOperationException from removeAllViews. That
            // exception is ignored for the group concerned; its children were already visited
            // above.
            try {
                ((ViewGroup) v).removeAllViews();
            } catch (UnsupportedOperationException e) {

            }
        }
    }

    /**
     * Adds a sticker or text bitmap as a new ClipArt child of mainFrame, sized from the display. A
     * null bitmap adds nothing.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void addClipArtView(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        int clipWidth = 0;
        int clipHeight = 0;
        try {
            // From API 17 the width is screenWidth and the height is display.getHeight(). Older
            // versions read the raw sizes by reflection, and any reflection failure leaves the
            // size at 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                clipWidth = screenWidth;
                clipHeight = display.getHeight();
            } else {
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                Method mGetRawW = Display.class.getMethod("getRawWidth");
                try {
                    clipWidth = (Integer) mGetRawW.invoke(display);
                    clipHeight = (Integer) mGetRawH.invoke(display);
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
        ClipArt clipArt = new ClipArt(context, bitmap, clipWidth, clipHeight);
        mainFrame.addView(clipArt);
        // Ids come from nextViewId, which starts at 1 and grows by one for each ClipArt added.
        clipArt.setId(nextViewId++);
        // Tapping a ClipArt deselects all ClipArts, unless editing is locked.
        clipArt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (locked) {
                    return;
                }
                disableAllClipArts();
            }
        });
    }

    public void addTextSticker() {
        // Reads the text, size, color and typeface that TextActivity1 keeps in static fields, and
        // adds the rendered text as a ClipArt.
        final Bitmap textBmp = renderTextBitmap(TextActivity1.text, TextActivity1.fontSize, TextActivity1.fontColor, TextActivity1.fontTypeface);
        addClipArtView(EditorActivity_5GridPip.this, textBmp);
    }

    /**
     * Lays out a TextView on a screenWidth by screenWidth square and returns its drawing cache.
     * The bitmap is also kept in textBitmap so onBackPressed can recycle it.
     */
    public Bitmap renderTextBitmap(String text, float fontSize, int fontColor, Typeface fontType) {
        TextView textView = new TextView(this);
        textView.setTextColor(Color.WHITE);
        textView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, screenWidth));
        textView.setText(text);
        textView.setTypeface(fontType);
        textView.setTextSize(fontSize);
        // A color of 0 falls back to white.
        textView.setTextColor((fontColor == 0) ? Color.WHITE : fontColor);
        final Bitmap bitmap = Bitmap.createBitmap(screenWidth, screenWidth, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        textView.layout(0, 0, screenWidth, screenWidth);
        textView.draw(canvas);
        textView.setDrawingCacheEnabled(true);
        // The drawing cache is built at the size given to layout, screenWidth by screenWidth.
        textBitmap = textView.getDrawingCache();
        return textBitmap;
    }

    public void loadSelectedImages() {
        // Runs LoadImagesTask, which builds the editor once the picker returns the photo paths.
        new LoadImagesTask().execute();
    }

    @Override
    public void onStickerSelected(int stickerResId) {
        // Decodes the chosen sticker resource into a new ClipArt and restores the sticker button's
        // normal icon.
        addClipArtView(EditorActivity_5GridPip.this, BitmapFactory.decodeResource(getResources(), stickerResId));
        this.stickerButton.setBackgroundResource(R.drawable.sticker);
    }

    /**
     * Receives the single image picked for the background. It closes the dialog opened in
     * onActivityResult, decodes the content Uri and blurs the image into previewImage, or shows a
     * toast if it cannot be decoded. A null Uri only closes the dialog.
     */
    @Override
    public void onImagePicked(Uri newImage) {
        dismissProgress();
        if (newImage != null) {
            try (ParcelFileDescriptor photo = getContentResolver().openFileDescriptor(newImage, "r")) {
                final Bitmap bitmap = BitmapFactory.decodeFileDescriptor(photo.getFileDescriptor(), null, new BitmapFactory.Options());
                if (bitmap != null) {
                    // The picked photo goes straight to BlurBitmapTask, which crops it to a square
                    // before blurring.
                    new BlurBitmapTask().execute(bitmap);
                } else {
                    Toast.makeText(context, getResources().getString(R.string.image_not_supported), Toast.LENGTH_SHORT).show();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Background image pick: shows a dialog and lets ImageCamPicker resolve the returned path.
        // The result comes back through this activity's ImagePickListener callback, onImagePicked.
        if (requestCode == EditorActivity_5GridPip.pickImageRequestCode && resultCode == Activity.RESULT_OK) {
            showProgress();
            final ImageCamPicker imageCamPicker = new ImageCamPicker(this, this);
            imageCamPicker.handleImageRequest(intent.getStringExtra("NewImagePath"));
            imageCamPicker.setCallback(this);
        }
        // The text icon is reset whatever the result. Only RESULT_OK adds the text, and
        // TextActivity1's static fields are read at that point.
        if (requestCode == textRequestCode) {
            textButton.setBackgroundResource(R.drawable.text);
            if (resultCode == Activity.RESULT_OK) {
                addTextSticker();
            }
        }

        // Back from the share screen: resets the save icon and loads a new interstitial, because
        // the shown ad was cleared by its callbacks.
        if (requestCode == shareRequestCode) {
            saveButton.setBackgroundResource(R.drawable.save);

            if (prefs.getString("inter_fifth_grid_pip", "1").equalsIgnoreCase("1")) {
                loadInterstitialAd();
            }
        }
    }

    /**
     * Toolbar handler. Nothing happens while the sticker fragment is visible or editing is locked.
     * Otherwise each tool turns its own icon green, resets the other five and performs its action.
     */
    @Override
    public void onClick(View v) {
        if (this.getFragmentManager().findFragmentByTag("stickerFragment") != null) {
            if (this.getFragmentManager().findFragmentByTag("stickerFragment").isVisible()) {
                return;
            }
        }
        if (locked) {
            return;
        }
        switch (v.getId()) {

            case R.id.Pipframe_btn: {
                disableAllClipArts();
                pipFrameGallery.setVisibility(View.VISIBLE);
                backgroundGallery.setVisibility(View.GONE);
                pipFrameButton.setBackgroundResource(R.drawable.pipframegreen);
                changeBackgroundButton.setBackgroundResource(R.drawable.changebackground);
                stickerButton.setBackgroundResource(R.drawable.sticker);
                mirrorButton.setBackgroundResource(R.drawable.mirror);
                textButton.setBackgroundResource(R.drawable.text);
                saveButton.setBackgroundResource(R.drawable.save);
                break;
            }
            case R.id.ChangeBackground_btn: {
                disableAllClipArts();
                pipFrameGallery.setVisibility(View.GONE);
                backgroundGallery.setVisibility(View.VISIBLE);
                pipFrameButton.setBackgroundResource(R.drawable.pipframe);
                changeBackgroundButton.setBackgroundResource(R.drawable.changebackgroundgreen);
                stickerButton.setBackgroundResource(R.drawable.sticker);
                mirrorButton.setBackgroundResource(R.drawable.mirror);
                textButton.setBackgroundResource(R.drawable.text);
                saveButton.setBackgroundResource(R.drawable.save);
                break;
            }
            case R.id.Sticker_btn: {
                disableAllClipArts();
                StickerFragment stickerFragment = new StickerFragment();
                stickerFragment.setListener(this);
                getFragmentManager().beginTransaction().replace(R.id.stickerFragmentHolder,
                        stickerFragment, "stickerFragment").commit();
                pipFrameButton.setBackgroundResource(R.drawable.pipframe);
                changeBackgroundButton.setBackgroundResource(R.drawable.changebackground);
                stickerButton.setBackgroundResource(R.drawable.stickergreen);
                mirrorButton.setBackgroundResource(R.drawable.mirror);
                textButton.setBackgroundResource(R.drawable.text);
                saveButton.setBackgroundResource(R.drawable.save);
                break;
            }
            // mirrorState toggles between 0 and 1. A scaleX of -1 flips inflateLayout, which holds
            // the frame layout and photos, horizontally about its pivot, and 1 restores it.
            case R.id.Mirror_btn: {
                if (mirrorState == 0) {
                    inflateLayout.setScaleX(-1.0f);
                    mirrorState++;
                } else {
                    inflateLayout.setScaleX(1.0f);
                    mirrorState--;
                }
                pipFrameButton.setBackgroundResource(R.drawable.pipframe);
                changeBackgroundButton.setBackgroundResource(R.drawable.changebackground);
                stickerButton.setBackgroundResource(R.drawable.sticker);
                mirrorButton.setBackgroundResource(R.drawable.mirrorgreen);
                textButton.setBackgroundResource(R.drawable.text);
                saveButton.setBackgroundResource(R.drawable.save);
                break;
            }
            // disableAllClipArts runs before SaveImageTask starts, so the capture in onPreExecute
            // or doInBackground sees every ClipArt disabled.
            case R.id.save: {
                pipFrameButton.setBackgroundResource(R.drawable.pipframe);
                changeBackgroundButton.setBackgroundResource(R.drawable.changebackground);
                stickerButton.setBackgroundResource(R.drawable.sticker);
                mirrorButton.setBackgroundResource(R.drawable.mirror);
                textButton.setBackgroundResource(R.drawable.text);
                saveButton.setBackgroundResource(R.drawable.savegreen);
                disableAllClipArts();
                new SaveImageTask().execute();
                break;
            }
            case R.id.Text_btn: {
                pipFrameButton.setBackgroundResource(R.drawable.pipframe);
                changeBackgroundButton.setBackgroundResource(R.drawable.changebackground);
                stickerButton.setBackgroundResource(R.drawable.sticker);
                mirrorButton.setBackgroundResource(R.drawable.mirror);
                textButton.setBackgroundResource(R.drawable.textgreen);
                saveButton.setBackgroundResource(R.drawable.save);
                disableAllClipArts();
                // Opens the text editor. Its result is handled under textRequestCode in
                // onActivityResult.
                final Intent intent = new Intent(EditorActivity_5GridPip.this, TextActivity1.class);
                EditorActivity_5GridPip.this.startActivityForResult(intent, textRequestCode);
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Lets the base class handle back first, then recycles every bitmap field that is non-null and
     * not already recycled. It also drops the sandbox references and strips the view tree under
     * the parent id.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (originalBitmap != null && !originalBitmap.isRecycled()) {
            originalBitmap.recycle();
            originalBitmap = null;
        }
        if (cachedBitmapA != null && !cachedBitmapA.isRecycled()) {
            cachedBitmapA.recycle();
            cachedBitmapA = null;
        }
        if (cachedBitmapB != null && !cachedBitmapB.isRecycled()) {
            cachedBitmapB.recycle();
            cachedBitmapB = null;
        }
        if (cachedBitmapC != null && !cachedBitmapC.isRecycled()) {
            cachedBitmapC.recycle();
            cachedBitmapC = null;
        }
        if (cachedBitmapD != null && !cachedBitmapD.isRecycled()) {
            cachedBitmapD.recycle();
            cachedBitmapD = null;
        }
        if (cachedBitmapE != null && !cachedBitmapE.isRecycled()) {
            cachedBitmapE.recycle();
            cachedBitmapE = null;
        }
        if (cachedBitmapF != null && !cachedBitmapF.isRecycled()) {
            cachedBitmapF.recycle();
            cachedBitmapF = null;
        }
        if (frameMask1 != null && !frameMask1.isRecycled()) {
            frameMask1.recycle();
            frameMask1 = null;
        }
        if (frameMask2 != null && !frameMask2.isRecycled()) {
            frameMask2.recycle();
            frameMask2 = null;
        }
        if (frameMask3 != null && !frameMask3.isRecycled()) {
            frameMask3.recycle();
            frameMask3 = null;
        }
        if (frameMask4 != null && !frameMask4.isRecycled()) {
            frameMask4.recycle();
            frameMask4 = null;
        }
        if (frameMask5 != null && !frameMask5.isRecycled()) {
            frameMask5.recycle();
            frameMask5 = null;
        }
        if (frameBackground != null && !frameBackground.isRecycled()) {
            frameBackground.recycle();
            frameBackground = null;
        }
        if (prevFrameMask1 != null && !prevFrameMask1.isRecycled()) {
            prevFrameMask1.recycle();
            prevFrameMask1 = null;
        }
        if (prevFrameMask2 != null && !prevFrameMask2.isRecycled()) {
            prevFrameMask2.recycle();
            prevFrameMask2 = null;
        }
        if (prevFrameMask3 != null && !prevFrameMask3.isRecycled()) {
            prevFrameMask3.recycle();
            prevFrameMask3 = null;
        }
        if (prevFrameMask4 != null && !prevFrameMask4.isRecycled()) {
            prevFrameMask4.recycle();
            prevFrameMask4 = null;
        }
        if (prevFrameMask5 != null && !prevFrameMask5.isRecycled()) {
            prevFrameMask5.recycle();
            prevFrameMask5 = null;
        }

        if (prevFrameBackground != null && !prevFrameBackground.isRecycled()) {
            prevFrameBackground.recycle();
            prevFrameBackground = null;
        }
        if (galleryBackground != null && !galleryBackground.isRecycled()) {
            galleryBackground.recycle();
            galleryBackground = null;
        }
        if (prevGalleryBackground != null && !prevGalleryBackground.isRecycled()) {
            prevGalleryBackground.recycle();
            prevGalleryBackground = null;
        }
        if (drawingCache != null && !drawingCache.isRecycled()) {
            drawingCache.recycle();
            drawingCache = null;
        }
        if (prevDrawingCache != null && !prevDrawingCache.isRecycled()) {
            prevDrawingCache.recycle();
            prevDrawingCache = null;
        }
        if (textBitmap != null && !textBitmap.isRecycled()) {
            textBitmap.recycle();
            textBitmap = null;
            System.gc();
        }
        if (cachedBitmapG != null && !cachedBitmapG.isRecycled()) {
            cachedBitmapG.recycle();
            cachedBitmapG = null;
        }
        sandbox1 = null;
        sandbox2 = null;
        sandbox3 = null;
        sandbox4 = null;
        sandbox5 = null;
        recycleViewTree(findViewById(com.bramerel.sharekit.R.id.parent));
        System.gc();
    }

    /**
     * Reads the five image paths and the layout index from the intent, measures the screen, binds
     * views and loads an ad if enabled. It then makes mainFrame a screenWidth square and starts
     * loading images. A list of any size other than five leaves the paths null, which shows a
     * toast and finishes the activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editorpip);
        // OTHERS
        context = EditorActivity_5GridPip.this;
        resources = getResources();
        imagePathList = new ArrayList<>();
        imagePathList = getIntent().getStringArrayListExtra("imagePathList");
        // Defaults to layout 0 when the extra is absent.
        positionOfImageInGrid = getIntent().getIntExtra("positionOfImageInGrid", 0);
        analyticsLogger = new AdRevenueTracker(EditorActivity_5GridPip.this);
        if (imagePathList != null) {
            // Only a list of exactly five paths fills the imagePath fields.
            if (imagePathList.size() == 5) {
                imagePath1 = imagePathList.get(0);
                imagePath2 = imagePathList.get(1);
                imagePath3 = imagePathList.get(2);
                imagePath4 = imagePathList.get(3);
                imagePath5 = imagePathList.get(4);
            }
        }

        display = getWindowManager().getDefaultDisplay();
        // Display.getWidth gives the screen width in pixels, which is the side of the square
        // collage.
        screenWidth = display.getWidth();
        initViews();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.getString("inter_fifth_grid_pip", "1").equalsIgnoreCase("1")) {
            loadInterstitialAd();
        }
        // The cast requires mainFrame to sit inside a RelativeLayout. Both sides become
        // screenWidth so the collage is square.
        RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) mainFrame.getLayoutParams();
        relativeParams.width = screenWidth;
        relativeParams.height = screenWidth;
        mainFrame.setLayoutParams(relativeParams);
        // All five paths must be present to continue. LoadImagesTask reads the list from the
        // intent again rather than using these fields.
        if (imagePath1 != null && imagePath2 != null && imagePath3 != null
                && imagePath4 != null && imagePath5 != null) {
            loadSelectedImages();
        } else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.image_not_supported), Toast.LENGTH_SHORT).show();
            finish();
        }
    }
}
