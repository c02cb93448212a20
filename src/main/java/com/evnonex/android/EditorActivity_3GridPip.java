/*
 * Builds a three-photo picture-in-picture collage: each photo is drawn by a draggable,
 * pinch-scalable SandboxView that sits inside one of three masked frame layouts, with a frame
 * overlay on top and a blurred image behind. onCreate checks that the intent carries three paths,
 * sizes the square main frame to the screen width and starts LoadImagesTask; its onPathListReady
 * callback builds the three views, applies the masks for the grid position, fills both galleries
 * and starts BlurTask. The galleries then swap masks, frame or background, while stickers and text
 * are added to mainFrame as ClipArt views. Saving renders mainFrame through SaveImageTask, opens
 * the share screen and may show an interstitial ad. The previous* fields keep each replaced bitmap
 * so the next change can recycle it.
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
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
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
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.out.multitouch.ClipArt;
import com.evnonex.android.fragments.StickerFragment;
import com.evnonex.android.util.MyImagePickerActivity;
import com.bramerel.sharekit.Photoshare;
import com.pippostercollage.android.R;

import image.editor.tools.BitmapBlurrer;
import image.editor.tools.TouchTracker;
import image.editor.tools.Vector2D;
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

/**
 * Serves as the click listener for the toolbar, the sticker fragment's listener and the
 * ImageCamPicker callback for a picked background. The touch listener in onTouch hands events from
 * an upper masked layer down to the layer beneath it.
 */
public class EditorActivity_3GridPip extends Activity implements View.OnClickListener, View.OnTouchListener, StickerFragment.OnStickerSelectedListener, ImagePickListener {
    public Context context;
    public Resources resources;
    public Display display;
    public int screenWidth;
    /**
     * Shared by all three SandboxView instances: the last touch point in the touched view's own
     * coordinates, used to sample that view's mask bitmap.
     */
    public int touchX; // x-coordinate of touch.
    public int touchY; // y-coordinate of touch.
    /**
     * Request codes that onActivityResult uses to tell apart the background picker, the share
     * screen and the text editor.
     */
    public static int REQUEST_IMAGE_PICK = 123;
    public static int REQUEST_PHOTO_EDIT = 3;
    public static int REQUEST_TEXT = 1;

    /**
     * Set only when the intent supplies exactly three paths; onCreate finishes the activity if any
     * of them is still null.
     */
    public String imagePath1, imagePath2, imagePath3;
    public ArrayList<String> imagePaths;
    public LinearLayout pipFrameGallery,backgroundGallery;
    public FrameLayout inflateLayout,mainFrame;
    public MaskFrameLayout maskLayout1,maskLayout2,maskLayout3;
    public FrameLayout  frame4Layout;
    public SquareImageView previewImage;
    public ImageButton saveButton;
    public ImageView pipFrameImage,changeBackgroundImage,stickerImage,mirrorImage,textImage;



    /**
     * Thirteen layout thumbnails. A thumbnail's gallery index i selects entry i of mask1Ids,
     * mask2Ids, mask3Ids and pipIds, so all four arrays must stay in the same order and have the
     * same length.
     */
    public int[] pipPreviewIds = { R.drawable.pipprev3_1,R.drawable.pipprev3_2,
            R.drawable.pipprev3_3,R.drawable.pipprev3_4,
            R.drawable.pipprev3_5,R.drawable.pipprev3_6,
            R.drawable.pipprev3_7,R.drawable.pipprev3_8,
            R.drawable.pipprev3_9,R.drawable.pipprev3_10,
            R.drawable.pipprev3_11,R.drawable.pipprev3_12,
            R.drawable.pipprev3_13};
    /**
     * Mask for maskLayout1 in each of the thirteen layouts; the initial load indexes it with
     * imagePosition, so that value must lie in 0..12.
     */
    public int mask1Ids[] = {R.drawable.pipmask3grid_1_1,R.drawable.pipmask3grid_2_1,
            R.drawable.pipmask3grid_3_1,R.drawable.pipmask3grid_4_1,
            R.drawable.pipmask3grid_5_1, R.drawable.pipmask3grid_6_1,
            R.drawable.pipmask3grid_7_1, R.drawable.pipmask3grid_8_1,
            R.drawable.pipmask3grid_9_1,R.drawable.pipmask3grid_10_1,
            R.drawable.pipmask3grid_11_1,R.drawable.pipmask3grid_12_1,
            R.drawable.pipmask3grid_13_1};
    public int mask2Ids[] = {R.drawable.pipmask3grid_1_2,R.drawable.pipmask3grid_2_2,
            R.drawable.pipmask3grid_3_2,R.drawable.pipmask3grid_4_2,
            R.drawable.pipmask3grid_5_2,  R.drawable.pipmask3grid_6_2,
            R.drawable.pipmask3grid_7_2,  R.drawable.pipmask3grid_8_2,
            R.drawable.pipmask3grid_9_2,R.drawable.pipmask3grid_10_2,
            R.drawable.pipmask3grid_11_2,R.drawable.pipmask3grid_12_2,
            R.drawable.pipmask3grid_13_2};
    public int mask3Ids[] = {R.drawable.pipmask3grid_1_3,R.drawable.pipmask3grid_2_3,
            R.drawable.pipmask3grid_3_3,   R.drawable.pipmask3grid_4_3,
            R.drawable.pipmask3grid_5_3,  R.drawable.pipmask3grid_6_3,
            R.drawable.pipmask3grid_7_3,  R.drawable.pipmask3grid_8_3,
            R.drawable.pipmask3grid_9_3,R.drawable.pipmask3grid_10_3,
            R.drawable.pipmask3grid_11_3,R.drawable.pipmask3grid_12_3,
            R.drawable.pipmask3grid_13_3};
    /**
     * Frame overlay for each layout, set as the background of frame4Layout on top of the three
     * masked photos.
     */
    public int pipIds[] = { R.drawable.pip3grid_1_1,R.drawable.pip3grid_2_1,
            R.drawable.pip3grid_3_1,R.drawable.pip3grid_4_1,
            R.drawable.pip3grid_5_1,R.drawable.pip3grid_6_1,
            R.drawable.pip3grid_7_1,R.drawable.pip3grid_8_1,
            R.drawable.pip3grid_9_1,R.drawable.pip3grid_10_1,
            R.drawable.pip3grid_11_1,R.drawable.pip3grid_12_1,
            R.drawable.pip3grid_13_1};
    public Bitmap pipBitmap1, pipBitmap2, pipBitmap3,pipBitmap4,pipBitmap5,pipBitmap6;
    /**
     * The masks and frame currently applied. The previous* copies hold the ones applied before
     * them so that a later layout change can recycle them after the new drawables are in place.
     */
    public Bitmap maskBitmap1,maskBitmap2,maskBitmap3,frameBitmap,previousMaskBitmap1,previousMaskBitmap2;

    /**
     * backgroundBitmap is the gradient shown in previewImage and previousBackground is the one it
     * replaces; drawingCacheBitmap is the capture taken by saveLayoutToPng.
     */
    public Bitmap backgroundBitmap,previousBackground,drawingCacheBitmap,previousDrawingCache;
    /**
     * Sixteen background thumbnails. Index 0 opens the image picker; indexes 1..15 load the
     * matching large gradient in populateBackgroundGallery.
     */
    public int backgroundIds[] = {R.drawable.backgroundgallery,R.drawable.gradiantsmall1,
                                    R.drawable.gradiantsmall2,R.drawable.gradiantsmall3,
                                    R.drawable.gradiantsmall4,R.drawable.gradiantsmall5,
                                    R.drawable.gradiantsmall6,R.drawable.gradiantsmall7,
                                    R.drawable.gradiantsmall8,R.drawable.gradiantsmall9,
                                    R.drawable.gradiantsmall10,R.drawable.gradiantsmall11,
                                    R.drawable.gradiantsmall12,R.drawable.gradiantsmall13,
                                    R.drawable.gradiantsmall14,R.drawable.gradiantsmall15};
    public Bitmap previousMaskBitmap3,previousFrameBitmap,textBitmap;

    public View sandboxView1, sandboxView2, sandboxView3 ;
    /**
     * SandboxView.onTouch compares the touched view's id with these to choose which mask layout's
     * bitmap to hit-test.
     */
    public int sandboxId1, sandboxId2, sandboxId3 ;

    /**
     * Each new ClipArt takes this id and increments it, so the first clip art gets 1000, the next
     * 1001, and so on.
     */
    public int nextViewId = 1000;


    /**
     * 0 while the collage is unflipped and 1 while inflateLayout is mirrored; each Mirror click
     * toggles between the two.
     */
    public int mirrorState = 0;
    /**
     * elapsedRealtime in milliseconds of the last accepted save. Returning from the share screen
     * resets it to 0 so that the next save is not held back.
     */
    public long lastSaveTime = 0;

    public SharedPreferences preferences;
    public ProgressDialog progressDialog;
    public AdRevenueTracker adTracker;

    public InterstitialAd interstitialAd;

    /**
     * Which of the thirteen layouts to apply first; defaults to 0, the first layout.
     */
    public int imagePosition;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editorpip);

        context = this;
        adTracker = new AdRevenueTracker(this);
        resources = getResources();
        imagePaths = new ArrayList<String>();

        //Get the image paths from the intent and store in list
        imagePaths = getIntent().getStringArrayListExtra("imagePathList");
        imagePosition = getIntent().getIntExtra("positionOfImageInGrid",0);

        // Any count other than three leaves the path fields null, which makes onCreate show a
        // toast and finish below.
        if(imagePaths!=null && imagePaths.size()==3){
            imagePath1 = imagePaths.get(0);
            imagePath2 = imagePaths.get(1);
            imagePath3 = imagePaths.get(2);
        }

        display = getWindowManager().getDefaultDisplay();
        // The main frame, the text bitmap and the clip-art bounds all use this width, so the
        // collage is a screen-wide square.
        screenWidth = display.getWidth();

        initViews();

        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // The ad is preloaded unless the stored preference holds something other than "1"; a
        // missing key counts as "1".
        if (preferences.getString("inter_third_grid_pip", "1").equalsIgnoreCase("1")) {
            loadInterstitialAd();
        }

        //Set size for mainframe layout
        RelativeLayout.LayoutParams mainFrameParams = (RelativeLayout.LayoutParams) mainFrame.getLayoutParams();
        // Width and height are both the screen width, so the saved image is a square of
        // screenWidth pixels on each side.
        mainFrameParams.width = screenWidth;
        mainFrameParams.height = screenWidth;
        mainFrame.setLayoutParams(mainFrameParams);


        // Loading runs through LoadImagesTask, which reads the list from the intent again instead
        // of using these fields.
        if(imagePath1!=null && imagePath2!=null && imagePath3!=null){
            startLoadingImages();//Function to load image in background thread
        }else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.image_not_supported), Toast.LENGTH_SHORT).show();
            finish();
        }


    }
    //Function to crop bitmap image to square
    public static Bitmap cropToSquare(Bitmap bitmap){
        int width  = bitmap.getWidth();
        int height = bitmap.getHeight();
        int newWidth = (height > width) ? width : height;
        // Works out to width when the image is portrait and to height otherwise, so both sides
        // equal the shorter dimension.
        int newHeight = (height > width)? height - ( height - width) : height;
        int cropW = (width - height) / 2;
        cropW = (cropW < 0)? 0: cropW;
        int cropH = (height - width) / 2;
        cropH = (cropH < 0)? 0: cropH;
        return Bitmap.createBitmap(bitmap, cropW, cropH, newWidth, newHeight);
    }
    //Function to add clip art
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void addClipArt(Context ctx, Bitmap bmClipArt) {
        if(bmClipArt != null) {
            int nWidth = 0;
            int nHeight = 0;

            try {
                // From API 17 the bounds are the screen width and display height. Older versions
                // call getRawWidth and getRawHeight by reflection, and any failure there leaves
                // both bounds at 0.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    nWidth = screenWidth;
                    nHeight = display.getHeight();
                }
                else {
                    Method mGetRawH = Display.class.getMethod("getRawHeight");
                    Method mGetRawW = Display.class.getMethod("getRawWidth");

                    try {
                        nWidth = (Integer) mGetRawW.invoke(display);
                        nHeight = (Integer) mGetRawH.invoke(display);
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
            final ClipArt clipArt = new ClipArt(ctx, bmClipArt, nWidth, nHeight);

            // Adds the new ClipArt to the view hierarchy.
           mainFrame.addView(clipArt);
            clipArt.setId(nextViewId++);
            // Clicking a clip art clears the controls of every clip art, unless busy is set.
            clipArt.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (busy)
                        return;
                    deselectAllClipArts();
                }
            });
        }
    }
    /** Iterates through all child views and disables the controls of each ClipArt. */
    public void deselectAllClipArts() {
        int count = mainFrame.getChildCount();
        for(int i=0;i<count; i++) {
            if (mainFrame.getChildAt(i) instanceof ClipArt)
                ((ClipArt)mainFrame.getChildAt(i)).disableAll();
        }
    }
    @Override
    public void onStickerSelected(int stickerID) {
        // Decodes the sticker at full resource size and resets the sticker icon, which onClick had
        // turned green.
        Bitmap bmClipArt = BitmapFactory.decodeResource(getResources(), stickerID);

        addClipArt(this, bmClipArt);
        stickerImage.setBackgroundResource(R.drawable.sticker);
    }
    @Override
    public void onImagePicked(Uri imagePath) {
        dismissLoadingDialog();
        if(imagePath!=null){
            // The descriptor is opened through the content resolver, so imagePath must be a
            // content or file URI; an open failure is logged and nothing changes.
            try (ParcelFileDescriptor parcelFileDescriptor = getContentResolver().openFileDescriptor(imagePath, "r")) {
                FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                BitmapFactory.Options options = new BitmapFactory.Options();
                Bitmap bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
                // Blurs the picked image in the background and shows it as background
                if(bitmap!=null){
                    new BlurTask().execute(bitmap);

                }else {
                    Toast.makeText(context, getResources().getString(R.string.image_not_supported), Toast.LENGTH_SHORT).show();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    //Function to apply mask and background to layout
    public void applyMaskDrawables(Drawable mask1,Drawable mask2,Drawable mask3,Drawable frame){
        maskLayout1.setmDrawableMask(mask1);
        maskLayout2.setmDrawableMask(mask2);
        maskLayout3.setmDrawableMask(mask3);

        frame4Layout.setBackgroundDrawable(frame);

        // A view that still has a parent cannot be added to another, so each layout is emptied
        // before its SandboxView is added back.
        maskLayout1.removeAllViews();
        maskLayout1.addView(sandboxView1);

        maskLayout2.removeAllViews();
        maskLayout2.addView(sandboxView2);

        maskLayout3.removeAllViews();
        maskLayout3.addView(sandboxView3);

    }
    //Function to open ImagePicker Activity
    public final void openImagePicker(){
        // The picker's result comes back to onActivityResult under REQUEST_IMAGE_PICK.
        Intent intent = new Intent(EditorActivity_3GridPip.this,MyImagePickerActivity.class);
        startActivityForResult(intent, REQUEST_IMAGE_PICK);

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picked path is handed to ImageCamPicker, and the decoded result arrives in
        // onImagePicked, which also dismisses the loading dialog. data must be non-null here
        // because RESULT_OK is expected to carry the NewImagePath extra.
        if(requestCode == REQUEST_IMAGE_PICK && resultCode==Activity.RESULT_OK){
            showLoadingDialog();
            ImageCamPicker pathLoader = new ImageCamPicker(EditorActivity_3GridPip.this,this);
            String imagePath = data.getStringExtra("NewImagePath");
            pathLoader.handleImageRequest(imagePath);
            pathLoader.setCallback(EditorActivity_3GridPip.this);
        }
        // The text icon is reset whether or not the user confirmed; only RESULT_OK adds the text,
        // which is read from TextActivity1's static fields.
        if(requestCode == REQUEST_TEXT){
            textImage.setBackgroundResource(R.drawable.text);
            if(resultCode == RESULT_OK){
                addTextOverlay();
            }
        }
        // Back from the share screen. The ad reference is cleared after it is shown or fails, so a
        // new one is requested for the next save.
        if(requestCode == REQUEST_PHOTO_EDIT){

            lastSaveTime = 0;
            saveButton.setBackgroundResource(R.drawable.save);

            if (preferences.getString("inter_third_grid_pip", "1").equalsIgnoreCase("1")) {
                loadInterstitialAd();
            }
        }

    }
    @Override
    public void onBackPressed() {
        // Finishes the activity, then recycles every bitmap field that is still live and nulls it
        // so that a second recycle is never attempted.
        super.onBackPressed();

        if(pipBitmap1!=null && !pipBitmap1.isRecycled()){
            pipBitmap1.recycle();
            pipBitmap1 = null;
        }
        if(pipBitmap2!=null && !pipBitmap2.isRecycled()){
            pipBitmap2.recycle();
            pipBitmap2 = null;
        }
        if(pipBitmap3!=null && !pipBitmap3.isRecycled()){
            pipBitmap3.recycle();
            pipBitmap3 = null;
        }
        if(pipBitmap4!=null && !pipBitmap4.isRecycled()){
            pipBitmap4.recycle();
            pipBitmap4 = null;
        }
        if(pipBitmap5!=null && !pipBitmap5.isRecycled()){
            pipBitmap5.recycle();
            pipBitmap5 = null;
        }

        if(maskBitmap1!=null && !maskBitmap1.isRecycled()){
            maskBitmap1.recycle();
            maskBitmap1 = null;
        }
        if(maskBitmap2!=null && !maskBitmap2.isRecycled()){
            maskBitmap2.recycle();
            maskBitmap2 = null;
        }
        if(maskBitmap3!=null && !maskBitmap3.isRecycled()){
            maskBitmap3.recycle();
            maskBitmap3 = null;
        }
        if(frameBitmap!=null && !frameBitmap.isRecycled()){
            frameBitmap.recycle();
            frameBitmap = null;
        }

        if(previousMaskBitmap1!=null && !previousMaskBitmap1.isRecycled()){
            previousMaskBitmap1.recycle();
            previousMaskBitmap1 = null;
        }
        if(previousMaskBitmap2!=null && !previousMaskBitmap2.isRecycled()){
            previousMaskBitmap2.recycle();
            previousMaskBitmap2 = null;
        }
        if(previousMaskBitmap3!=null && !previousMaskBitmap3.isRecycled()){
            previousMaskBitmap3.recycle();
            previousMaskBitmap3 = null;
        }
        if(previousFrameBitmap!=null && !previousFrameBitmap.isRecycled()){
            previousFrameBitmap.recycle();
            previousFrameBitmap = null;
        }
        if(backgroundBitmap!=null && !backgroundBitmap.isRecycled()){
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }
        if(previousBackground!=null && !previousBackground.isRecycled()){
            previousBackground.recycle();
            previousBackground = null;
        }
        if(drawingCacheBitmap!=null && !drawingCacheBitmap.isRecycled()){
            drawingCacheBitmap.recycle();
            drawingCacheBitmap = null;
        }
        if(previousDrawingCache!=null && !previousDrawingCache.isRecycled()){
            previousDrawingCache.recycle();
            previousDrawingCache = null;
        }
        if(textBitmap!=null && !textBitmap.isRecycled()){
            textBitmap.recycle();
            textBitmap = null;
            System.gc();

        }
        if(pipBitmap6!=null && !pipBitmap6.isRecycled()){
            pipBitmap6.recycle();
            pipBitmap6 = null;
        }
        sandboxView1=null;
        sandboxView2=null;
        sandboxView3=null;

        // Walks the tree under the view with id parent, clearing background callbacks and removing
        // children.
        recycleViewTree(findViewById(com.bramerel.sharekit.R.id.parent));
        System.gc();
    }
    @Override
    public void onClick(View view) {

        // While the sticker fragment is visible, toolbar clicks are ignored, so the chooser has to
        // be closed before any other tool responds.
        if(getFragmentManager().findFragmentByTag("stickerFragment")!=null && getFragmentManager().findFragmentByTag("stickerFragment").isVisible()){
            return;
        }
        if (busy)
            return;

        // Each case turns its own icon green and sets every other icon back to normal, so only one
        // tool looks selected at a time.
        switch (view.getId()){

            // Shows the layout thumbnails and hides the background thumbnails; this is the same
            // state that initViews sets at startup.
            case R.id.Pipframe_btn: {
                deselectAllClipArts();
                pipFrameGallery.setVisibility(View.VISIBLE);
                backgroundGallery.setVisibility(View.GONE);
                pipFrameImage.setBackgroundResource(R.drawable.pipframegreen);
                changeBackgroundImage.setBackgroundResource(R.drawable.changebackground);
                stickerImage.setBackgroundResource(R.drawable.sticker);
                mirrorImage.setBackgroundResource(R.drawable.mirror);
                textImage.setBackgroundResource(R.drawable.text);
                saveButton.setBackgroundResource(R.drawable.save);
            }
                break;

            case R.id.ChangeBackground_btn: {
                deselectAllClipArts();
                pipFrameGallery.setVisibility(View.GONE);
                backgroundGallery.setVisibility(View.VISIBLE);
                pipFrameImage.setBackgroundResource(R.drawable.pipframe);
                changeBackgroundImage.setBackgroundResource(R.drawable.changebackgroundgreen);
                stickerImage.setBackgroundResource(R.drawable.sticker);
                mirrorImage.setBackgroundResource(R.drawable.mirror);
                textImage.setBackgroundResource(R.drawable.text);
                saveButton .setBackgroundResource(R.drawable.save);
            }
                break;

            case R.id.Mirror_btn: {
                // A negative horizontal scale flips inflateLayout around its pivot; a second click
                // returns it to scale 1 and mirrorState to 0.
                if (mirrorState == 0) {
                    inflateLayout.setScaleX(-1);
                    mirrorState++;
                } else {
                    inflateLayout.setScaleX(1);
                    mirrorState--;
                }

                pipFrameImage.setBackgroundResource(R.drawable.pipframe);
                changeBackgroundImage.setBackgroundResource(R.drawable.changebackground);
                stickerImage.setBackgroundResource(R.drawable.sticker);
                mirrorImage.setBackgroundResource(R.drawable.mirrorgreen);
                textImage.setBackgroundResource(R.drawable.text);
                saveButton .setBackgroundResource(R.drawable.save);
            }

            break;
            case R.id.Sticker_btn:
            {
                deselectAllClipArts();
                StickerFragment stickerFragment=new StickerFragment();
                stickerFragment.setListener(this);
                // The fragment is tagged "stickerFragment" so that the check at the top of onClick
                // can find it.
                getFragmentManager().beginTransaction().replace(R.id.stickerFragmentHolder, stickerFragment, "stickerFragment").commit();
                pipFrameImage.setBackgroundResource(R.drawable.pipframe);
                changeBackgroundImage.setBackgroundResource(R.drawable.changebackground);
                stickerImage.setBackgroundResource(R.drawable.stickergreen);
                mirrorImage.setBackgroundResource(R.drawable.mirror);
                textImage.setBackgroundResource(R.drawable.text);
                saveButton .setBackgroundResource(R.drawable.save);
            }

            break;
            case R.id.Text_btn:
            {
                pipFrameImage.setBackgroundResource(R.drawable.pipframe);
                changeBackgroundImage.setBackgroundResource(R.drawable.changebackground);
                stickerImage.setBackgroundResource(R.drawable.sticker);
                mirrorImage.setBackgroundResource(R.drawable.mirror);
                textImage.setBackgroundResource(R.drawable.textgreen);
                saveButton .setBackgroundResource(R.drawable.save);
                deselectAllClipArts();
                // The typed text comes back through onActivityResult under REQUEST_TEXT.
                Intent textIntent = new Intent(EditorActivity_3GridPip.this,TextActivity1.class);
                startActivityForResult(textIntent, REQUEST_TEXT);
            }

            break;
            case R.id.save:
            {
                pipFrameImage.setBackgroundResource(R.drawable.pipframe);
                changeBackgroundImage.setBackgroundResource(R.drawable.changebackground);
                stickerImage.setBackgroundResource(R.drawable.sticker);
                mirrorImage.setBackgroundResource(R.drawable.mirror);
                textImage.setBackgroundResource(R.drawable.text);
                saveButton .setBackgroundResource(R.drawable.savegreen);

                // A save is ignored for 10,000 ms after the last accepted one. Pressed at elapsed
                // 50,000 ms after one at 45,000 ms, the gap is 5,000 ms and nothing happens. The
                // save icon still turns green because it is set before this check.
                if(SystemClock.elapsedRealtime() - lastSaveTime < 10000){
                    return;
                }else {
                    lastSaveTime = SystemClock.elapsedRealtime();
                }
                // Clip-art controls are turned off before the capture so that the saved image
                // contains only the composed collage.
                deselectAllClipArts();

                new SaveImageTask().execute();
            }

            break;

        default:
            break;
        }

    }

    /**
     * Captures mainFrame and stores it, returning the image's URI string, or null on failure. From
     * API 29 the result is a JPEG in MediaStore under Pictures; before that it is a PNG written to
     * external storage and announced to the media scanner.
     */
    public class SaveImageTask extends AsyncTask<String, Void, String> {

        /**
         * This task's own dialog, separate from the activity's progressDialog field.
         */
        public ProgressDialog progressDialog;
        public File outputFile;
        /**
         * Set only on API 29 and above, in onPreExecute.
         */
        private Bitmap bitmap;

        public SaveImageTask() {
            progressDialog  = new ProgressDialog(EditorActivity_3GridPip.this);
        }

        @Override
        public void onPreExecute() {
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Saving your image...");
            progressDialog.show();
            // On API 29 and above the frame is drawn here, on the UI thread, and doInBackground
            // writes the copy.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                mainFrame.setDrawingCacheEnabled(true);
                mainFrame.buildDrawingCache();
                // The drawing cache is destroyed right after this line, so an independent copy is
                // made for doInBackground to compress.
                bitmap = Bitmap.createBitmap(mainFrame.getDrawingCache());
                mainFrame.destroyDrawingCache();
            }
        }

        @Override
        public String doInBackground(String... params) {
            Uri imageUri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // A random UUID serves as the file name, so successive saves do not overwrite each
                // other.
                String uniqueId = UUID.randomUUID().toString();
                imageUri = saveImageToMediaStore("PIP Poster Collage", bitmap, uniqueId);
            } else {
                // File name
                String uniqueId = UUID.randomUUID().toString();
                String fileName = uniqueId + ".png";
                // The PNG is written to PIP Poster Collage under the external storage root, with
                // the same path rebuilt below to check that it exists.
                saveLayoutToPng(mainFrame, Environment.getExternalStorageDirectory() +
                        "/PIP Poster Collage/" + fileName);
                outputFile = new File(Environment.getExternalStorageDirectory() +
                        "/PIP Poster Collage/" + fileName);
                // Notify the Gallery
                MediaScannerConnection.scanFile(context,
                        new String[]{outputFile.toString()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                            }
                        });

                // The URI counts as a success only if the file actually exists, because
                // saveLayoutToPng swallows write failures and removes the partial file.
                if (outputFile.exists()) {
                    imageUri = Uri.fromFile(outputFile);
                }
            }
            // null signals failure to onPostExecute, which shows a toast instead of opening the
            // share screen.
            return imageUri != null ? imageUri.toString() : null;
        }

        @Override
        public void onPostExecute(String result) {
            progressDialog.dismiss();
            System.gc();
            if(result!=null){
                openShareScreen(Uri.parse(result));
            }else{
                Toast.makeText(getApplicationContext(), "Problem while saving image", Toast.LENGTH_SHORT).show();
            }
        }
    }



    /**
     * Opens the share screen for the saved image under REQUEST_PHOTO_EDIT, then shows the
     * preloaded interstitial if ads are enabled and one has loaded.
     */
    public final void openShareScreen(Uri uri){
        Intent  intent = new Intent(EditorActivity_3GridPip.this,Photoshare.class);
        intent.setData(uri);
        startActivityForResult(intent, REQUEST_PHOTO_EDIT);
        if (preferences.getString("inter_third_grid_pip", "1").equalsIgnoreCase("1")) {
            if (interstitialAd != null){
                interstitialAd.show(this);
            }
        }
    }
    /**
     * Renders the layout through its drawing cache and writes it as a PNG to filePath. A write
     * failure deletes any partial file and is otherwise silent, which is why the caller checks
     * that the file exists. The compression quality argument has no effect for PNG.
     */
    public Bitmap saveLayoutToPng(FrameLayout layoutToSave, String filePath) {

        layoutToSave.setDrawingCacheEnabled(true);
        layoutToSave.buildDrawingCache();

        // The old capture is held here so that it can be recycled below once the new cache has
        // replaced it.
        previousDrawingCache = drawingCacheBitmap;
        drawingCacheBitmap = layoutToSave.getDrawingCache();
        try {

            File folder = new File(String.valueOf(Environment
                    .getExternalStorageDirectory())
                    + File.separator
                    + "PIP Poster Collage" + File.separator);
            // mkdirs' result is not checked. If the folder is missing, opening the stream throws,
            // and the catch deletes the file.
            folder.mkdirs();
            try (FileOutputStream fos = new FileOutputStream(filePath)) {
                drawingCacheBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
            }
        } catch (Exception e) {
            new File(filePath).delete();
        } finally {
            // Clears the drawingCache
            layoutToSave.destroyDrawingCache();
        }
        // The old capture is recycled only if it is a different bitmap from the new one, since
        // recycling the current capture would break its use.
        if(previousDrawingCache!=null && previousDrawingCache != drawingCacheBitmap && !previousDrawingCache.isRecycled()){
            previousDrawingCache.recycle();
            previousDrawingCache = null;
        }

        System.gc();
        return drawingCacheBitmap;
    }

    /**
     * Inserts a MediaStore row named fileName.jpg under Pictures/albumName and writes the bitmap
     * into it as a JPEG at quality 100. Below API 29 it does nothing and returns null, so
     * SaveImageTask calls it only on 29 and above.
     */
    public final Uri saveImageToMediaStore(String albumName, Bitmap bitmap, String fileName) {
        Uri imageUri = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = getContentResolver();
                ContentValues contentValues = new ContentValues();

                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName + ".jpg");
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/*");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES +
                        File.separator + albumName);

                // If insert returns null, requireNonNull throws. The catch then sets imageUri
                // null, as it does when the write fails, so the caller reports a failure.
                imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                try (FileOutputStream fs = (FileOutputStream) resolver.openOutputStream(Objects.requireNonNull(imageUri))) {

                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fs);
                    Objects.requireNonNull(fs);
                }

            }

        } catch (Exception e) {
            // Any failure in the insert, the stream or the compress makes the method return null.
            e.printStackTrace();
            imageUri = null;
        }
        return imageUri;
    }
    /**
     * Requests an interstitial asynchronously. Until onAdLoaded runs, interstitialAd stays null
     * and openShareScreen shows nothing.
     */
    public final void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(getApplicationContext(),"YOUR_INTERSTITIAL_AD_UNIT_ID",
                adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitial) {
                        super.onAdLoaded(interstitial);
                        // The interstitialAd reference will be null until
                        // an ad is loaded.
                        interstitialAd = interstitial;

                        // Each paid impression is logged and its value recorded through adTracker.
                        interstitialAd.setOnPaidEventListener(
                                adValue -> {
                                    adTracker.logPaidImpression(adValue, "YOUR_INTERSTITIAL_AD_UNIT_ID");
                                    adTracker.trackAdValue(adValue);
                                });

                        // The reference is cleared after dismissal or a failed show, so each
                        // loaded ad is shown at most once; onActivityResult requests a
                        // replacement.
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown.
                            }
                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when fullscreen content failed to show.
                                interstitialAd = null;
                            }
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                // Make sure to set your reference to null so you don't
                                // show it a second time.
                                interstitialAd = null;
                            }
                        });
                    }
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Handle the error
                        super.onAdFailedToLoad(loadAdError);
                        Log.e("TAG", loadAdError.getMessage());
                        // A failed load leaves no ad, so openShareScreen shows nothing.
                        interstitialAd = null;
                    }
                });
    }
    //Function to populate gallery with different background
    public void populateBackgroundGallery() {
        for (int i = 0; i < backgroundIds.length; i++) {
            final View galleryView = getLayoutInflater().inflate(R.layout.galleryinflate_layout, null);
            ImageView lookupImg = (ImageView) galleryView.findViewById(R.id.lookup_img);
            lookupImg.setId(i);
            lookupImg.setImageResource(backgroundIds[i]);
            lookupImg.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            backgroundGallery.addView(galleryView);

            lookupImg.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (busy)
                        return;
                    // Keeps a reference to the current background so that it can be recycled once
                    // the preview shows the new one.
                    previousBackground = backgroundBitmap;
                    switch (v.getId()) {

                        // The picker path leaves backgroundBitmap unchanged, so previousBackground
                        // equals it and the check below recycles nothing.
                        case 0:
                            openImagePicker();

                            break;
                        case 1:

                            backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig1);
                            previewImage.setImageBitmap(backgroundBitmap);

                            break;
                        case 2:

                            backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig2);
                            previewImage.setImageBitmap(backgroundBitmap);

                            break;
                        case 3:

                            backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig3);
                            previewImage.setImageBitmap(backgroundBitmap);

                            break;

                        case 4:

                            backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig4);
                            previewImage.setImageBitmap(backgroundBitmap);

                            break;

                        case 5:

                            backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig5);
                            previewImage.setImageBitmap(backgroundBitmap);

                            break;

                        case 6:

                            backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig6);
                            previewImage.setImageBitmap(backgroundBitmap);

                            break;

                        case 7:

                            backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig7);
                            previewImage.setImageBitmap(backgroundBitmap);

                            break;

                        case 8:

                            backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig8);
                            previewImage.setImageBitmap(backgroundBitmap);

                            break;

                        case 9:

                            backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig9);
                            previewImage.setImageBitmap(backgroundBitmap);

                            break;

                        case 10:

                            backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig10);
                            previewImage.setImageBitmap(backgroundBitmap);

                            break;

                        case 11:

                            backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig11);
                            previewImage.setImageBitmap(backgroundBitmap);

                            break;

                        case 12:

                            backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig12);
                            previewImage.setImageBitmap(backgroundBitmap);

                            break;

                        case 13:

                            backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig13);
                            previewImage.setImageBitmap(backgroundBitmap);

                            break;

                        case 14:

                           backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig14);
                            previewImage.setImageBitmap(backgroundBitmap);

                            break;

                        case 15:

                            backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig15);
                            previewImage.setImageBitmap(backgroundBitmap);

                            break;

                    }
                    // Recycling happens only after previewImage has switched to the new bitmap, so
                    // the view never draws a recycled one. For example, choosing gradient 3 and
                    // then gradient 5 recycles the gradient-3 bitmap once gradient 5 is showing.
                    if(previousBackground!=null && previousBackground != backgroundBitmap && !previousBackground.isRecycled()){
                        previousBackground.recycle();
                        previousBackground = null;
                    }

                }
            });
        }


    }
    //Function to populate gallery with different layout
    public void populateFrameGallery() {
        for (int i = 0; i < pipPreviewIds.length; i++) {
            final View galleryView = getLayoutInflater().inflate(R.layout.galleryinflate_layout, null);
            ImageView lookupImg = (ImageView) galleryView.findViewById(R.id.lookup_img);
            lookupImg.setId(i);
            lookupImg.setImageResource(pipPreviewIds[i]);
            lookupImg.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            pipFrameGallery.addView(galleryView);

            lookupImg.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (busy)
                        return;
                    try {
                        // Each case decodes fresh bitmaps for the three masks and the frame, wraps
                        // them in drawables and applies them, so choosing the same layout twice
                        // still creates new bitmaps.
                        switch (v.getId()) {

                            case 0:

                                maskBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.pipmask3grid_1_1);
                                maskBitmap2 = BitmapFactory.decodeResource(resources, R.drawable.pipmask3grid_1_2);
                                maskBitmap3 = BitmapFactory.decodeResource(resources, R.drawable.pipmask3grid_1_3);
                                frameBitmap = BitmapFactory.decodeResource(resources, R.drawable.pip3grid_1_1);

                                BitmapDrawable mask1Drawable1 = new BitmapDrawable(resources, maskBitmap1);
                                BitmapDrawable mask1Drawable2 = new BitmapDrawable(resources, maskBitmap2);
                                BitmapDrawable mask1Drawable3 = new BitmapDrawable(resources, maskBitmap3);
                                BitmapDrawable frameDrawable = new BitmapDrawable(resources, frameBitmap);

                                applyMaskDrawables(mask1Drawable1,mask1Drawable2,mask1Drawable3,frameDrawable);

                                break;
                            case 1:

                                maskBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.pipmask3grid_2_1);
                                maskBitmap2 = BitmapFactory.decodeResource(resources, R.drawable.pipmask3grid_2_2);
                                maskBitmap3 = BitmapFactory.decodeResource(resources, R.drawable.pipmask3grid_2_3);
                                frameBitmap = BitmapFactory.decodeResource(resources, R.drawable.pip3grid_2_1);

                                mask1Drawable1 = new BitmapDrawable(resources, maskBitmap1);
                                mask1Drawable2 = new BitmapDrawable(resources, maskBitmap2);
                                mask1Drawable3 = new BitmapDrawable(resources, maskBitmap3);
                                frameDrawable = new BitmapDrawable(resources, frameBitmap);

                                applyMaskDrawables(mask1Drawable1,mask1Drawable2,mask1Drawable3,frameDrawable);

                                break;
                            case 2:

                                maskBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.pipmask3grid_3_1);
                                maskBitmap2 = BitmapFactory.decodeResource(resources, R.drawable.pipmask3grid_3_2);
                                maskBitmap3 = BitmapFactory.decodeResource(resources, R.drawable.pipmask3grid_3_3);
                                frameBitmap = BitmapFactory.decodeResource(resources, R.drawable.pip3grid_3_1);

                                mask1Drawable1 = new BitmapDrawable(resources, maskBitmap1);
                                mask1Drawable2 = new BitmapDrawable(resources, maskBitmap2);
                                mask1Drawable3 = new BitmapDrawable(resources, maskBitmap3);
                                frameDrawable = new BitmapDrawable(resources, frameBitmap);

                                applyMaskDrawables(mask1Drawable1,mask1Drawable2,mask1Drawable3,frameDrawable);

                                break;

                            case 3:

                                maskBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.pipmask3grid_4_1);
                                maskBitmap2 = BitmapFactory.decodeResource(resources, R.drawable.pipmask3grid_4_2);
                                maskBitmap3 = BitmapFactory.decodeResource(resources, R.drawable.pipmask3grid_4_3);
                                frameBitmap = BitmapFactory.decodeResource(resources, R.drawable.pip3grid_4_1);

                                mask1Drawable1 = new BitmapDrawable(resources, maskBitmap1);
                                mask1Drawable2 = new BitmapDrawable(resources, maskBitmap2);
                                mask1Drawable3 = new BitmapDrawable(resources, maskBitmap3);
                                frameDrawable = new BitmapDrawable(resources, frameBitmap);

                                applyMaskDrawables(mask1Drawable1,mask1Drawable2,mask1Drawable3,frameDrawable);

                                break;

                            case 4:

                                maskBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.pipmask3grid_5_1);
                                maskBitmap2 = BitmapFactory.decodeResource(resources, R.drawable.pipmask3grid_5_2);
                                maskBitmap3 = BitmapFactory.decodeResource(resources, R.drawable.pipmask3grid_5_3);
                                frameBitmap = BitmapFactory.decodeResource(resources, R.drawable.pip3grid_5_1);

                                mask1Drawable1 = new BitmapDrawable(resources, maskBitmap1);
                                mask1Drawable2 = new BitmapDrawable(resources, maskBitmap2);
                                mask1Drawable3 = new BitmapDrawable(resources, maskBitmap3);
                                frameDrawable = new BitmapDrawable(resources, frameBitmap);

                                applyMaskDrawables(mask1Drawable1,mask1Drawable2,mask1Drawable3,frameDrawable);

                                break;

                            case 5:

                                maskBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.pipmask3grid_6_1);
                                maskBitmap2 = BitmapFactory.decodeResource(resources, R.drawable.pipmask3grid_6_2);
                                maskBitmap3 = BitmapFactory.decodeResource(resources, R.drawable.pipmask3grid_6_3);
                                frameBitmap = BitmapFactory.decodeResource(resources, R.drawable.pip3grid_6_1);

                                mask1Drawable1 = new BitmapDrawable(resources, maskBitmap1);
                                mask1Drawable2 = new BitmapDrawable(resources, maskBitmap2);
                                mask1Drawable3 = new BitmapDrawable(resources, maskBitmap3);
                                frameDrawable = new BitmapDrawable(resources, frameBitmap);

                                applyMaskDrawables(mask1Drawable1,mask1Drawable2,mask1Drawable3,frameDrawable);

                                break;

                            case 6:

                                maskBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.pipmask3grid_7_1);
                                maskBitmap2 = BitmapFactory.decodeResource(resources, R.drawable.pipmask3grid_7_2);
                                maskBitmap3 = BitmapFactory.decodeResource(resources, R.drawable.pipmask3grid_7_3);
                                frameBitmap = BitmapFactory.decodeResource(resources, R.drawable.pip3grid_7_1);

                                mask1Drawable1 = new BitmapDrawable(resources, maskBitmap1);
                                mask1Drawable2 = new BitmapDrawable(resources, maskBitmap2);
                                mask1Drawable3 = new BitmapDrawable(resources, maskBitmap3);
                                frameDrawable = new BitmapDrawable(resources, frameBitmap);

                                applyMaskDrawables(mask1Drawable1,mask1Drawable2,mask1Drawable3,frameDrawable);

                                break;

                            case 7:

                                maskBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.pipmask3grid_8_1);
                                maskBitmap2 = BitmapFactory.decodeResource(resources, R.drawable.pipmask3grid_8_2);
                                maskBitmap3 = BitmapFactory.decodeResource(resources, R.drawable.pipmask3grid_8_3);
                                frameBitmap = BitmapFactory.decodeResource(resources, R.drawable.pip3grid_8_1);

                                mask1Drawable1 = new BitmapDrawable(resources, maskBitmap1);
                                mask1Drawable2 = new BitmapDrawable(resources, maskBitmap2);
                                mask1Drawable3 = new BitmapDrawable(resources, maskBitmap3);
                                frameDrawable = new BitmapDrawable(resources, frameBitmap);

                                applyMaskDrawables(mask1Drawable1,mask1Drawable2,mask1Drawable3,frameDrawable);

                                break;

                            case 8:

                                maskBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.pipmask3grid_9_1);
                                maskBitmap2 = BitmapFactory.decodeResource(resources, R.drawable.pipmask3grid_9_2);
                                maskBitmap3 = BitmapFactory.decodeResource(resources, R.drawable.pipmask3grid_9_3);
                                frameBitmap = BitmapFactory.decodeResource(resources, R.drawable.pip3grid_9_1);

                                mask1Drawable1 = new BitmapDrawable(resources, maskBitmap1);
                                mask1Drawable2 = new BitmapDrawable(resources, maskBitmap2);
                                mask1Drawable3 = new BitmapDrawable(resources, maskBitmap3);
                                frameDrawable = new BitmapDrawable(resources, frameBitmap);

                                applyMaskDrawables(mask1Drawable1,mask1Drawable2,mask1Drawable3,frameDrawable);

                                break;

                            case 9:

                                maskBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.pipmask3grid_10_1);
                                maskBitmap2 = BitmapFactory.decodeResource(resources, R.drawable.pipmask3grid_10_2);
                                maskBitmap3 = BitmapFactory.decodeResource(resources, R.drawable.pipmask3grid_10_3);
                                frameBitmap = BitmapFactory.decodeResource(resources, R.drawable.pip3grid_10_1);

                                mask1Drawable1 = new BitmapDrawable(resources, maskBitmap1);
                                mask1Drawable2 = new BitmapDrawable(resources, maskBitmap2);
                                mask1Drawable3 = new BitmapDrawable(resources, maskBitmap3);
                                frameDrawable = new BitmapDrawable(resources, frameBitmap);

                                applyMaskDrawables(mask1Drawable1,mask1Drawable2,mask1Drawable3,frameDrawable);

                                break;


                            case 10:

                                maskBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.pipmask3grid_11_1);
                                maskBitmap2 = BitmapFactory.decodeResource(resources, R.drawable.pipmask3grid_11_2);
                                maskBitmap3 = BitmapFactory.decodeResource(resources, R.drawable.pipmask3grid_11_3);
                                frameBitmap = BitmapFactory.decodeResource(resources, R.drawable.pip3grid_11_1);

                                mask1Drawable1 = new BitmapDrawable(resources, maskBitmap1);
                                mask1Drawable2 = new BitmapDrawable(resources, maskBitmap2);
                                mask1Drawable3 = new BitmapDrawable(resources, maskBitmap3);
                                frameDrawable = new BitmapDrawable(resources, frameBitmap);

                                applyMaskDrawables(mask1Drawable1,mask1Drawable2,mask1Drawable3,frameDrawable);

                                break;


                            case 11:

                                maskBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.pipmask3grid_12_1);
                                maskBitmap2 = BitmapFactory.decodeResource(resources, R.drawable.pipmask3grid_12_2);
                                maskBitmap3 = BitmapFactory.decodeResource(resources, R.drawable.pipmask3grid_12_3);
                                frameBitmap = BitmapFactory.decodeResource(resources, R.drawable.pip3grid_12_1);

                                mask1Drawable1 = new BitmapDrawable(resources, maskBitmap1);
                                mask1Drawable2 = new BitmapDrawable(resources, maskBitmap2);
                                mask1Drawable3 = new BitmapDrawable(resources, maskBitmap3);
                                frameDrawable = new BitmapDrawable(resources, frameBitmap);

                                applyMaskDrawables(mask1Drawable1,mask1Drawable2,mask1Drawable3,frameDrawable);

                                break;

                            case 12:

                                maskBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.pipmask3grid_13_1);
                                maskBitmap2 = BitmapFactory.decodeResource(resources, R.drawable.pipmask3grid_13_2);
                                maskBitmap3 = BitmapFactory.decodeResource(resources, R.drawable.pipmask3grid_13_3);
                                frameBitmap = BitmapFactory.decodeResource(resources, R.drawable.pip3grid_13_1);

                                mask1Drawable1 = new BitmapDrawable(resources, maskBitmap1);
                                mask1Drawable2 = new BitmapDrawable(resources, maskBitmap2);
                                mask1Drawable3 = new BitmapDrawable(resources, maskBitmap3);
                                frameDrawable = new BitmapDrawable(resources, frameBitmap);

                                applyMaskDrawables(mask1Drawable1,mask1Drawable2,mask1Drawable3,frameDrawable);

                                break;

                        }

                    } catch (Exception ex) {
                        System.gc();
                        ex.printStackTrace();
                    }
                    // The bitmaps from the earlier selection are recycled only now, after the new
                    // ones are applied, and the current ones then become the previous* set. The
                    // masks from the initial load were never stored in previous*, so the first tap
                    // recycles nothing.
                    if (previousMaskBitmap1 != null && !previousMaskBitmap1.isRecycled()){
                        previousMaskBitmap1.recycle();
                        previousMaskBitmap1 = null;
                    }
                    previousMaskBitmap1 = maskBitmap1;
                    if (previousMaskBitmap2 != null && !previousMaskBitmap2.isRecycled()){
                        previousMaskBitmap2.recycle();
                        previousMaskBitmap2 = null;
                    }
                    previousMaskBitmap2 = maskBitmap2;
                    if (previousMaskBitmap3 != null && !previousMaskBitmap3.isRecycled()){
                        previousMaskBitmap3.recycle();
                        previousMaskBitmap3 = null;
                    }
                    previousMaskBitmap3 = maskBitmap3;
                    if (previousFrameBitmap != null && !previousFrameBitmap.isRecycled()){
                        previousFrameBitmap.recycle();
                        previousFrameBitmap = null;
                    }
                    previousFrameBitmap = frameBitmap;
                }
            });
        }


    }
    //Variable to prevent multiple clicks on images
    public boolean busy = false;
    //Async Task to load images on background thread
    public class LoadImagesTask extends AsyncTask<String, Void, String> implements PathListCallback{

        public Bitmap bitmap1,bitmap2,bitmap3;
        public ProgressDialog progressDialog;
        public ImageCamPicker pathLoader;

        public LoadImagesTask() {
            progressDialog = new ProgressDialog(EditorActivity_3GridPip.this);
            // Created on the calling thread, which is the UI thread because onCreate starts the
            // task.
            pathLoader = new ImageCamPicker(getApplicationContext(), EditorActivity_3GridPip.this);
        }

        @Override
        public void onPreExecute() {
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }

        @Override
        public String doInBackground(String... params) {

            // The paths come straight from the launching intent. The results arrive asynchronously
            // in onPathListReady, not as this task's return value.
            ArrayList<String> imagePathList = getIntent().getStringArrayListExtra("imagePathList");
            // The picker is started first and the callback is attached afterward.
            pathLoader.handleImageRequestsMultiple(imagePathList);
            pathLoader.setMultipleCallback(this);

            return null;
        }

        @Override
        @SuppressLint("ResourceType")
        public void onPathListReady(ArrayList<String> list) {

            // The list must hold at least three entries, because indexes 0, 1 and 2 are read. A
            // decode that fails leaves its bitmap null, which leads to the toast and finish below.
            progressDialog.dismiss();

            try (ParcelFileDescriptor parcelFileDescriptor = getContentResolver().openFileDescriptor(Uri.parse(list.get(0)), "r")) {
                FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                BitmapFactory.Options options = new BitmapFactory.Options();
                bitmap1 = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);

            }catch (IOException ex){
                ex.printStackTrace();

            }

            try (ParcelFileDescriptor parcelFileDescriptor = getContentResolver().openFileDescriptor(Uri.parse(list.get(1)), "r")) {
                FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                BitmapFactory.Options options = new BitmapFactory.Options();
                bitmap2 = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);

            }catch (IOException ex){
                ex.printStackTrace();

            }

            try (ParcelFileDescriptor parcelFileDescriptor = getContentResolver().openFileDescriptor(Uri.parse(list.get(2)), "r")) {
                FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                BitmapFactory.Options options = new BitmapFactory.Options();
                bitmap3 = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);

            }catch (IOException ex){
                ex.printStackTrace();

            }

            //If all three images are loaded
            if(bitmap1!=null && bitmap2!=null && bitmap3!=null){
                // Photo 1 goes into maskLayout1, photo 2 into maskLayout2 and photo 3 into
                // maskLayout3 through applyMaskDrawables.
                sandboxView1 = new SandboxView(context,bitmap1);
                sandboxView2 = new SandboxView(context,bitmap2);
                sandboxView3 = new SandboxView(context,bitmap3);

                // The ids let SandboxView.onTouch find the right mask. Before API 17 the fixed ids
                // 1, 2 and 3 are used.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
                    sandboxId1 = View.generateViewId();
                    sandboxView1.setId(sandboxId1);
                    sandboxId2 = View.generateViewId();
                    sandboxView2.setId(sandboxId2);
                    sandboxId3 = View.generateViewId();
                    sandboxView3.setId(sandboxId3);

                }else {
                    sandboxView1.setId(1);
                    sandboxId1 = 1;
                    sandboxView2.setId(2);
                    sandboxId2 = 2;
                    sandboxView3.setId(3);
                    sandboxId3 = 3;
                }

                // imagePosition picks the starting layout from the parallel id arrays; a value
                // outside 0..12 throws here.
                maskBitmap1 = BitmapFactory.decodeResource(resources, mask1Ids[imagePosition]);
                maskBitmap2 = BitmapFactory.decodeResource(resources, mask2Ids[imagePosition]);
                maskBitmap3 = BitmapFactory.decodeResource(resources, mask3Ids[imagePosition]);
                frameBitmap = BitmapFactory.decodeResource(resources, pipIds[imagePosition]);

                applyMaskDrawables(new BitmapDrawable(resources, maskBitmap1),
                        new BitmapDrawable(resources, maskBitmap2),
                        new BitmapDrawable(resources, maskBitmap3),
                        new BitmapDrawable(resources, frameBitmap));
                // The galleries are filled only after the sandbox views exist, so their click
                // handlers can always call applyMaskDrawables.
                populateFrameGallery();
                populateBackgroundGallery();
                if (bitmap1 != null) {
                    // The first photo, blurred, becomes the starting background.
                    new BlurTask().execute(bitmap1);

                }

            }else{
                Toast.makeText(context, getResources().getString(R.string.image_not_supported), Toast.LENGTH_SHORT).show();
                finish();
            }
        }

    }
    //Function to initialize views
    public void initViews() {

        inflateLayout = (FrameLayout) findViewById(R.id.Inflatelayout);
        pipFrameGallery = (LinearLayout) findViewById(R.id.Pipframe_gallery);
        backgroundGallery = (LinearLayout) findViewById(R.id.BackgroundGallery);
        mainFrame = (FrameLayout) findViewById(R.id.mainframelayout);
        previewImage = (SquareImageView) findViewById(R.id.squareImageview);
        saveButton = (ImageButton) findViewById(R.id.save);
        pipFrameImage = (ImageView) findViewById(R.id.Pipframe_image);
        changeBackgroundImage = (ImageView) findViewById(R.id.ChangeBackground_image);
        stickerImage = (ImageView) findViewById(R.id.Sticker_image);
        mirrorImage = (ImageView) findViewById(R.id.Mirror_image);
        textImage = (ImageView) findViewById(R.id.Text_image);


        // mainFrame is passed only to build the layout params, with attachToRoot false; the result
        // is attached to inflateLayout on the next line.
        View layout = getLayoutInflater().inflate(R.layout.frameinflate_for3grid, mainFrame, false);
        inflateLayout.addView(layout);

        maskLayout1 = (MaskFrameLayout) layout.findViewById(R.id.three_maskedframelayout1);
        maskLayout2 = (MaskFrameLayout) layout.findViewById(R.id.three_maskedframelayout2);
        maskLayout3 = (MaskFrameLayout) layout.findViewById(R.id.three_maskedframelayout3);
        frame4Layout = (FrameLayout) layout.findViewById(R.id.three_framelayout4);

        // The starting tool state matches a click on Pipframe_btn, with the layout gallery open
        // and its icon green.
        pipFrameGallery.setVisibility(View.VISIBLE);
        backgroundGallery.setVisibility(View.GONE);
        pipFrameImage.setBackgroundResource(R.drawable.pipframegreen);
        changeBackgroundImage.setBackgroundResource(R.drawable.changebackground);
        stickerImage.setBackgroundResource(R.drawable.sticker);
        mirrorImage.setBackgroundResource(R.drawable.mirror);
        textImage.setBackgroundResource(R.drawable.text);
        saveButton.setBackgroundResource(R.drawable.save);

    }
    //Function to start loading images
    public void startLoadingImages(){
        LoadImagesTask loadImagesTask = new LoadImagesTask();
        loadImagesTask.execute();
    }
    // AsyncTask for applying the blur filter
    public class BlurTask extends AsyncTask<Bitmap, Void, Bitmap> {
        @Override
        public Bitmap doInBackground(Bitmap... params) {

            Bitmap bitmap = params[0];
            bitmap = cropToSquare(bitmap);

            BitmapBlurrer filter = new BitmapBlurrer();

            return filter.blur(bitmap,35);
        }

        @Override
        public void onPostExecute(Bitmap bitmapImage) {

            // A null result leaves the previous background in place and asks the user to try
            // again.
            if(bitmapImage!=null){
                previewImage.setImageBitmap(bitmapImage);
            }else{
                Toast.makeText(context, "Please try again", Toast.LENGTH_SHORT).show();
            }
            new PermissionHelper().showToast(EditorActivity_3GridPip.this);
        }
    }

    /**
     * Lays out a TextView as a screenWidth square and returns its drawing cache. That bitmap is
     * also kept in textBitmap and recycled in onBackPressed. The size is in sp, the unit of
     * setTextSize(float).
     */
    public  Bitmap renderTextBitmap(String text,float size,int color,Typeface typeface){
        TextView textView = new TextView(EditorActivity_3GridPip.this);
        textView.setTextColor(Color.WHITE);
        textView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth,screenWidth));
        textView.setText(text);
        textView.setTypeface(typeface);
        textView.setTextSize(size);
        // A color of 0 is fully transparent, so it is treated as unset and replaced with white.
        if(color == 0){
            color = Color.WHITE;
        }
        textView.setTextColor(color);
        Bitmap bitmap = Bitmap.createBitmap(screenWidth,screenWidth, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        textView.layout(0, 0, screenWidth, screenWidth);
        textView.draw(canvas);
        textView.setDrawingCacheEnabled(true);
        textBitmap = textView.getDrawingCache();
        return textBitmap;
    }
    //Function to add text
    public void addTextOverlay(){
        // The text, size, color and typeface are static fields that TextActivity1 sets before
        // returning RESULT_OK.
        Bitmap bitmapImage = renderTextBitmap(TextActivity1.text,TextActivity1.fontSize,TextActivity1.fontColor,TextActivity1.fontTypeface);
        addClipArt(EditorActivity_3GridPip.this, bitmapImage);
    }

    // Custom view class for dragging, rotating, and scaling image.
    public class SandboxView extends View implements View.OnTouchListener{

        public final Bitmap bitmap;
        public final int bitmapWidth;
        public final int bitmapHeight;
        public Matrix matrix = new Matrix();
        public Paint paint;

        /**
         * The point where the bitmap's center is drawn, in view coordinates. Until the first draw
         * it is unset, because the view's size is not known earlier.
         */
        public Vector2D position = new Vector2D();
        public float scale = 1.f;
        /**
         * Kept in radians and converted with toDegrees when the matrix is built.
         */
        public float rotation = 0.f;

        /**
         * Tracks up to two pointers, the most that onTouch handles.
         */
        public TouchTracker touchTracker = new TouchTracker(2);
        public boolean initialized = false;

        public SandboxView(Context context, Bitmap bitmap) {
            super(context);
            this.bitmap = bitmap;

            bitmapWidth = bitmap.getWidth();
            bitmapHeight = bitmap.getHeight();

            setOnTouchListener(this);

            //setup paint
            paint = new Paint();
            paint.setFilterBitmap(true);
            paint.setAntiAlias(true);
            paint.setDither(true);
        }

        /**
         * For example, π radians gives 180 degrees.
         */
        public final float toDegrees(float rad) {
            return (float)(rad * 180.0 / Math.PI);
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            // On the first draw the photo is centered in the view.
            if(!initialized) {
                int width = getWidth();
                int height = getHeight();

                position.set(width/2, height/2);
                initialized = true;
            }

            //configure matrix for drawing
            matrix.reset();
            // The bitmap's center is moved to the origin, rotated and scaled there, then moved to
            // position. A 400x300 bitmap in a 600x600 view at scale 1 with no rotation ends with
            // its top-left corner at (100, 150).
            matrix.postTranslate(-1*bitmapWidth/2.f, -1*bitmapHeight/2.f);
            matrix.postRotate(toDegrees(rotation));
            matrix.postScale(scale,scale);
            matrix.postTranslate(position.getX(), position.getY());

            //draw bitmap
            canvas.drawBitmap(bitmap, matrix, paint);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Any touch on a photo first clears the controls of every clip art.
            deselectAllClipArts();
            // Points on the edge or outside the view are rejected, since the bounds are exclusive.
            // Inside, a mask pixel of 0 (fully transparent) returns false so the event is not
            // consumed here. getPixel needs the point to lie inside the mask bitmap, so the mask
            // must be at least as large as the view.
            if(v.getId() == sandboxId3){
                touchX = (int) event.getX();
                touchY = (int) event.getY();

                // If the touch goes outside the view's area
                // the touch is ignored.
                if (touchX <= 0 || touchY <= 0 || touchX >= v.getWidth()
                        || touchY >= v.getHeight() ){
                    return false;
                }
                // Get the hit pixel color and check if it is transparent.
                else if ( maskLayout3.getMaskBitmap().getPixel(touchX, touchY) == 0 ){
                    return false;
                }
            }
            if(v.getId() == sandboxId2){
                touchX = (int) event.getX();
                touchY = (int) event.getY();

                // If the touch goes outside the view's area
                // the touch is ignored.
                if (touchX <= 0 || touchY <= 0 || touchX >= v.getWidth()
                        || touchY >= v.getHeight() ){
                    return false;
                }
                // Get the hit pixel color and check if it is transparent.
                else if ( maskLayout2.getMaskBitmap().getPixel(touchX, touchY) == 0 ){
                    return false;
                }
            }
            if(v.getId() == sandboxId1){
                touchX = (int) event.getX();
                touchY = (int) event.getY();

                // If the touch goes outside the view's area
                // the touch is ignored.
                if (touchX <= 0 || touchY <= 0 || touchX >= v.getWidth()
                        || touchY >= v.getHeight() ){
                    return false;
                }
                // Get the hit pixel color and check if it is transparent.
                else if ( maskLayout1.getMaskBitmap().getPixel(touchX, touchY) == 0 ){
                    return false;
                }
            }

            try {
                touchTracker.update(event);

                // One finger moves the photo by that pointer's movement since the previous event.
                if(touchTracker.getPressCount()==1) {
                    touchTracker.getPoint(0);
                    touchTracker.getPreviousPoint(0);

                    position.add(touchTracker.moveDelta(0));
                }
                else if(touchTracker.getPressCount()==2) {
                    touchTracker.getPoint(0);
                    touchTracker.getPreviousPoint(0);
                    touchTracker.getPoint(1);
                    touchTracker.getPreviousPoint(1);

                    // Two fingers scale by the ratio of their distances: fingers that go from 100
                    // px to 150 px apart multiply scale by 1.5. The change in the angle between
                    // them is subtracted from rotation. A previous distance of zero skips scaling
                    // so that scale does not become infinite or NaN.
                    Vector2D nowVec = touchTracker.getVector(0,1);
                    Vector2D prevVec = touchTracker.getPreviousVector(0, 1);

                    float dNow = nowVec.getLength();
                    float dPrev = prevVec.getLength();

                    if(dPrev!=0)
                        scale *= dNow/dPrev;

                    rotation -= Vector2D.getSignedAngleBetween(nowVec, prevVec);
                }

                // redraw view
                invalidate();}catch (Throwable ex){

            }
            return true;
        }
    }
    //Function to show progress dialog
    public final void showLoadingDialog(){
        progressDialog = new ProgressDialog(EditorActivity_3GridPip.this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading...");
        progressDialog.show();
    }
    //Function to dismiss progress dialog
    public final void dismissLoadingDialog(){
        if (progressDialog!=null){
            progressDialog.dismiss();
        }
    }
    //Function to recycle the views. Used recursion
    public final void recycleViewTree(View view){
        if(view.getBackground()!=null)
        {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup)
        {
            for (int j = 0; j < ((ViewGroup) view).getChildCount(); j++)
            {
                recycleViewTree(((ViewGroup) view).getChildAt(j));
            }
            // Some ViewGroups throw when asked to remove their children; those children are left
            // attached.
            try {
                ((ViewGroup) view).removeAllViews();
            }
            catch(UnsupportedOperationException e) {
                //AdapterViews, ListViews and potentially other ViewGroups don't support the removeAllViews operation
            }

        }
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        MaskFrameLayout nextLayerFrame;
        if(maskLayout3.getChildCount()>0 && maskLayout3.getChildAt(0) instanceof SandboxView){
            nextLayerFrame = maskLayout2;
            dispatchTouchToLayer(nextLayerFrame,event);
        }else if(maskLayout2.getChildCount()>0 && maskLayout2.getChildAt(0) instanceof SandboxView){
            nextLayerFrame = maskLayout1;
            dispatchTouchToLayer(nextLayerFrame,event);
        }
        return false;
    }
    //Function to dispatch touch event to another layer
    public final void dispatchTouchToLayer(FrameLayout nextLayerFrame,MotionEvent event){

        if(nextLayerFrame.getChildAt(0) instanceof SandboxView){
            nextLayerFrame.getChildAt(0).dispatchTouchEvent(event);
        }else {
            nextLayerFrame.dispatchTouchEvent(event);
        }

    }


}
