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
import android.os.SystemClock;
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
import android.widget.LinearLayout.LayoutParams;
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
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Objects;
import java.util.UUID;

/**
 * Serves as click listener for the toolbar buttons and as a touch listener that forwards events to
 * a lower mask frame. It also receives sticker choices from StickerFragment and picked image URIs
 * from ImageCamPicker through onImagePicked.
 */
public class EditorActivity_4GridPip extends Activity implements OnClickListener, OnTouchListener, StickerFragment.StickerListener,
        ImagePickListener {
    /**
     * Request code for Photoshare; when that screen returns, onActivityResult resets the save
     * throttle and may load a fresh interstitial.
     */
    public static int PHOTO_SHARE_REQUEST_CODE = 3;


    /**
     * Set to this activity in onCreate, and used by the inner tasks to build SandboxViews and show
     * toasts.
     */
    public Context context;
    public Resources resources;
    /**
     * Default display from onCreate; its width becomes screenSize and its height sizes new clip
     * art from API 17.
     */
    public Display display;

    public LinearLayout pipFrameGallery;
    public LinearLayout backgroundGallery;
    public ImageButton saveButton;

    public ImageView pipFrameImage;
    public ImageView changeBackgroundImage;
    public ImageView stickerImage;
    public ImageView mirrorImage;
    public ImageView textImage;

    /**
     * Inflated in initViews from frameinflate_for4grid. After setMaskDrawables each one holds
     * exactly one SandboxView, and its mask bitmap decides both what part of that view shows and
     * which touches the view accepts.
     */
    public MaskFrameLayout maskFrame1;
    public MaskFrameLayout maskFrame2;
    public MaskFrameLayout maskFrame3;
    public MaskFrameLayout maskFrame4;
    /**
     * Carries the chosen layout's overlay bitmap as its background drawable.
     */
    public FrameLayout fifthFrameLayout;

    /**
     * The square canvas, screenSize on each side. Clip art views are added to it, and
     * SaveImageTask renders it to produce the saved image.
     */
    public FrameLayout mainFrameLayout;
    /**
     * Holds the inflated four-slot layout; the Mirror button flips it horizontally through
     * setScaleX.
     */
    public FrameLayout inflateLayout;
    /**
     * One view per photo, created in onPathListReady, re-parented into the mask frames by
     * setMaskDrawables and cleared on back press.
     */
    public View sandboxView1;
    public View sandboxView2;
    public View sandboxView3;
    public View sandboxView4;
    /**
     * Shows the background: a blurred square crop of a photo from BlurTask, or a full-size
     * gradient chosen in the background gallery.
     */
    public SquareImageView squareImageView;
    public ProgressDialog loadingDialog;

    /**
     * Thumbnails for the nine layouts. Index i here matches index i in the four mask arrays and
     * pipFrameIds, and LoadImagesTask reads all five arrays at gridPosition, so gridPosition has
     * to be 0 to 8.
     */
    public int[] pipPreviewIds = {R.drawable.pipprev4_1,
            R.drawable.pipprev4_2,
            R.drawable.pipprev4_3,
            R.drawable.pipprev4_4,
            R.drawable.pipprev4_5,
            R.drawable.pipprev4_6,
            R.drawable.pipprev4_7,
            R.drawable.pipprev4_8,
            R.drawable.pipprev4_9
    };
    /**
     * Masks for the first photo slot, one per layout; pipMaskIds2 to pipMaskIds4 hold the second
     * to fourth slots in the same order.
     */
    public int[] pipMaskIds1 = {R.drawable.pipmask4grid_1_1,
            R.drawable.pipmask4grid_2_1,
            R.drawable.pipmask4grid_3_1,
            R.drawable.pipmask4grid_4_1,
            R.drawable.pipmask4grid_5_1,
            R.drawable.pipmask4grid_6_1,
            R.drawable.pipmask4grid_7_1,
            R.drawable.pipmask4grid_8_1,
            R.drawable.pipmask4grid_9_1
    };
    public int[] pipMaskIds2 = {R.drawable.pipmask4grid_1_2,
            R.drawable.pipmask4grid_2_2,
            R.drawable.pipmask4grid_3_2,
            R.drawable.pipmask4grid_4_2,
            R.drawable.pipmask4grid_5_2,
            R.drawable.pipmask4grid_6_2,
            R.drawable.pipmask4grid_7_2,
            R.drawable.pipmask4grid_8_2,
            R.drawable.pipmask4grid_9_2
    };
    public int[] pipMaskIds3 = {R.drawable.pipmask4grid_1_3,
            R.drawable.pipmask4grid_2_3,
            R.drawable.pipmask4grid_3_3,
            R.drawable.pipmask4grid_4_3,
            R.drawable.pipmask4grid_5_3,
            R.drawable.pipmask4grid_6_3,
            R.drawable.pipmask4grid_7_3,
            R.drawable.pipmask4grid_8_3,
            R.drawable.pipmask4grid_9_3
    };
    public int[] pipMaskIds4 = {R.drawable.pipmask4grid_1_4,
            R.drawable.pipmask4grid_2_4,
            R.drawable.pipmask4grid_3_4,
            R.drawable.pipmask4grid_4_4,
            R.drawable.pipmask4grid_5_4,
            R.drawable.pipmask4grid_6_4,
            R.drawable.pipmask4grid_7_4,
            R.drawable.pipmask4grid_8_4,
            R.drawable.pipmask4grid_9_4
    };
    /**
     * Overlay image for each layout, set as the background of fifthFrameLayout.
     */
    public int[] pipFrameIds = {R.drawable.pip4grid_1_1,
            R.drawable.pip4grid_2_1,
            R.drawable.pip4grid_3_1,
            R.drawable.pip4grid_4_1,
            R.drawable.pip4grid_5_1,
            R.drawable.pip4grid_6_1,
            R.drawable.pip4grid_7_1,
            R.drawable.pip4grid_8_1,
            R.drawable.pip4grid_9_1
    };
    /**
     * Sixteen background thumbnails. Entry 0 opens the image picker so a blurred photo becomes the
     * background, and entry n from 1 to 15 makes the click handler decode gradiantbig followed by
     * the same n.
     */
    public int[] backgroundIds = {R.drawable.backgroundgallery,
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
    /**
     * Display width in pixels read in onCreate; it is used as the side of the square canvas and of
     * every text bitmap.
     */
    public int screenSize;

    public static int TEXT_REQUEST_CODE = 1;



    /**
     * Ids given to the four SandboxViews. SandboxView.onTouch compares a view's id against them to
     * pick the mask frame for its hit test.
     */
    public int viewId1;
    public int viewId2;
    public int viewId3;
    public int viewId4;
    /**
     * Layout index from the intent extra positionOfImageInGrid, defaulting to 0, which
     * LoadImagesTask uses to pick the first masks and overlay.
     */
    public int gridPosition;

    /**
     * Paths from the intent extra imagePathList; only a list of exactly four fills imagePath1 to
     * imagePath4, and onCreate finishes the activity otherwise.
     */
    public ArrayList<String> imagePathList;
    public String imagePath1;
    public String imagePath2;
    public String imagePath3;
    public String imagePath4;

    /**
     * Id for the next clip art, incremented on each use, so clips get 1000, 1001 and so on, which
     * stays clear of the fixed ids 1 to 4 given to SandboxViews below API 17.
     */
    public int nextClipId = 1000;
    /**
     * 0 while the collage is shown normally and 1 while it is mirrored; each Mirror click toggles
     * it.
     */
    public int mirrorState = 0;
    /**
     * elapsedRealtime of the last accepted save, used for the ten-second throttle in onClick; it
     * is reset to 0 when Photoshare returns.
     */
    public long lastSaveTime = 0;
    /**
     * Last touch point read by SandboxView.onTouch for the mask hit test.
     */
    public int touchX, touchY;

    /**
     * These are only recycled in onBackPressed when they are set and not yet recycled.
     */
    public Bitmap sourceBitmap1 = null, sourceBitmap2 = null, sourceBitmap3 = null, sourceBitmap4 = null;
    public Bitmap resizedBitmap1 = null, resizedBitmap2 = null;
    public Bitmap stickerBitmap = null;

    public Bitmap maskBitmap1 = null, maskBitmap2 = null, maskBitmap3 = null, maskBitmap4 = null;
    public Bitmap pipBitmap = null;
    /**
     * The masks and overlay decoded by the previous layout-gallery click, kept so the next click
     * can recycle them once they have been replaced.
     */
    public Bitmap prevMaskBitmap1 = null, prevMaskBitmap2 = null, prevMaskBitmap3 = null, prevMaskBitmap4 = null;
    public Bitmap prevPipBitmap = null;
    /**
     * backgroundBitmap is the gradient now shown, and prevBackgroundBitmap briefly holds the one
     * it replaced. savedBitmap is the last capture made by saveLayoutAsPng.
     */
    public Bitmap backgroundBitmap = null, prevBackgroundBitmap=null, savedBitmap=null;

    public Bitmap previousSavedBitmap=null;
    public Bitmap textBitmap = null;

    /**
     * The touch and click handlers return early while this is true.
     */
    public boolean isBusy = false;
    public SharedPreferences prefs;

    /**
     * Request code for MyImagePickerActivity, whose result carries the chosen file in the extra
     * NewImagePath.
     */
    public static int PICK_IMAGE_REQUEST_CODE = 123;

    /**
     * Null until a load succeeds, and set back to null after the ad is dismissed or fails to show.
     */
    public InterstitialAd interstitialAd;
    public AdRevenueTracker adEventHandler;
    /**
     * Renders the layout through its drawing cache and writes it as a lossless PNG to filePath.
     * filePath is expected to lie in the PIP Poster Collage folder created here. Any failure is
     * swallowed and leaves no file, so callers have to check that the file exists.
     */
    public Bitmap saveLayoutAsPng(FrameLayout frameLayout, String filePath) {
        frameLayout.setDrawingCacheEnabled(true);
        frameLayout.buildDrawingCache();
        // The previous capture is kept aside until the new one has been taken, then recycled below
        // if it is a different bitmap.
        previousSavedBitmap = savedBitmap;
        savedBitmap = frameLayout.getDrawingCache();
        FileOutputStream outputStream;

        try {
            // The folder is created on every call. mkdirs returns false when the folder already
            // exists, and that result is not checked, so a folder that cannot be created only
            // shows up as a failure of the FileOutputStream.
            String rootDir = Environment.getExternalStorageDirectory() + File.separator + "PIP Poster Collage" + File.separator;
            File dir = new File(rootDir);
            dir.mkdirs();

            outputStream = new FileOutputStream(filePath);
            // The inner finally closes the stream even when compress or flush throws, before the
            // outer catch deletes the file.
            try {
                savedBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                outputStream.flush();
            } finally {
                outputStream.close();
            }
        } catch (Exception ex) {
            // Removes any partly written file, so a failed save leaves no file behind for
            // SaveImageTask's exists check to find.
            new File(filePath).delete();
        } finally {
            // The cache is destroyed on every path, success or failure, so the next call builds a
            // fresh one.
            frameLayout.destroyDrawingCache();
        }

        // Recycle the previous bitmap to free up memory
        if (previousSavedBitmap != null && previousSavedBitmap != savedBitmap && !previousSavedBitmap.isRecycled()) {
            previousSavedBitmap.recycle();
            previousSavedBitmap = null;
        }

        System.gc();

        return savedBitmap;
    }


    /**
     * Writes only from API 29 (Q); on older versions it returns null without writing anything. It
     * inserts a MediaStore row named fileName plus .jpg, then writes the bitmap as a JPEG at
     * quality 100 through the URI it got back. If insert returns null, requireNonNull throws; that
     * error and any write error are logged and make the result null, so callers treat null as
     * failure.
     */
    public final Uri insertIntoMediaStore(String folderName, Bitmap bitmap, String fileName) {
        Uri uri = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName + ".jpg");
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/*");

                // For example, a folderName of PIP Poster Collage puts the image under
                // Pictures/PIP Poster Collage.
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + folderName);
                uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                // openOutputStream is cast to FileOutputStream; a stream of another type throws
                // ClassCastException, which the outer catch turns into a null result.
                try (FileOutputStream outputStream = (FileOutputStream) resolver.openOutputStream(Objects.requireNonNull(uri))) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                    Objects.requireNonNull(outputStream);
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
            uri = null;
        }
        return uri;

    }

    /**
     * Starts an asynchronous load and returns at once. interstitialAd stays null until onAdLoaded
     * runs, so openPhotoShareActivity skips showing an ad until a load has finished.
     */
    public final void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(getApplicationContext(), "ca-app-pub-0000000000000000/0000000000", adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                String message = loadAdError.getMessage();
                Log.e("TAG", message);
                // A failed load leaves no ad, so nothing is shown until a later call succeeds.
                interstitialAd = null;
            }

            @Override
            public void onAdLoaded(InterstitialAd ad) {
                super.onAdLoaded(ad);
                interstitialAd = ad;

                // Each paid impression is passed to the revenue tracker twice: logged with the ad
                // unit id, and added to its value tracking.
                interstitialAd.setOnPaidEventListener(new OnPaidEventListener() {
                    @Override
                    public void onPaidEvent(AdValue adValue) {
                        adEventHandler.logPaidImpression(adValue, "ca-app-pub-0000000000000000/0000000000");
                        adEventHandler.trackAdValue(adValue);
                    }
                });

                // The reference is cleared after the ad is dismissed or fails to show, so a loaded
                // ad is shown at most once; onActivityResult loads another after Photoshare
                // returns.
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
        });


    }

    /**
     * Draws one photo under a transform the user controls: position, a uniform scale, and a
     * rotation in radians. Gestures in onTouch change these values, and onDraw rebuilds the matrix
     * from them each time, so the photo always turns and scales around its own centre.
     */
    public class SandboxView extends View implements OnTouchListener {
        public final Bitmap bitmap;
        public final int bitmapWidth;
        public final int bitmapHeight;

        /**
         * Reused on every draw and reset at its start, so transforms never pile up from frame to
         * frame.
         */
        public Matrix matrix = new Matrix();
        public Paint paint;
        public Vector2D position = new Vector2D();
        public float scale = 1f;
        public float rotation = 0f;
        /**
         * False until the first draw has centred the photo; before layout the view's width and
         * height are still 0.
         */
        public boolean initialized = false;
        public TouchTracker touchTracker = new TouchTracker(2);

        /**
         * Caches the bitmap size for the matrix, registers the view as its own touch listener, and
         * turns on filtering, antialiasing and dither so the photo stays smooth when scaled or
         * rotated.
         */
        public SandboxView(Context ctx, Bitmap bmp) {
            super(ctx);
            this.bitmap = bmp;
            this.bitmapWidth = bitmap.getWidth();
            this.bitmapHeight = bitmap.getHeight();
            this.setOnTouchListener(this);
            paint = new Paint();
            paint.setFilterBitmap(true);
            paint.setAntiAlias(true);
            paint.setDither(true);

        }

        /**
         * rotation is kept in radians while Matrix.postRotate takes degrees; for example, π/2
         * gives 90.
         */
        public final float toDegrees(float angle) {
            return (float) (180.0 * angle / Math.PI);
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            if (!initialized) {
                int viewWidth = this.getWidth();
                int viewHeight = this.getHeight();
                // Integer division, so a view 541 pixels wide puts the centre at x 270.
                position.set(viewWidth / 2, viewHeight / 2);
                initialized = true;
            }

            // The order matters: the bitmap centre is moved to the origin first, then rotated and
            // scaled about it, then moved to position. A 200x100 bitmap at scale 2 with position
            // (540, 540) ends up 400x200 and centred on (540, 540).
            matrix.reset();
            matrix.postTranslate(-bitmapWidth / 2.0f, -bitmapHeight / 2.0f);
            matrix.postRotate(toDegrees(rotation));
            matrix.postScale(scale, scale);
            matrix.postTranslate(position.getX(), position.getY());
            canvas.drawBitmap(bitmap, matrix, paint);

        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {

            // Returning true while busy consumes the event without moving the photo.
            if (isBusy) return true;
            // Touching a photo deselects every clip art before the gesture runs.
            disableAllClipArts();

            // Ignore touches outside the view or on transparent pixels of its mask
            if (view.getId() == viewId4) {
                // Returning false leaves the event unconsumed. Edges count as outside, so x equal
                // to 0 or to the width is rejected. The touch point indexes the mask bitmap
                // directly, which therefore has to be at least as large as the view for every
                // accepted point.
                touchX = (int) event.getX();
                touchY = (int) event.getY();
                if (touchX <= 0 || touchY <= 0 || touchX >= view.getWidth() || touchY >= view.getHeight()) {
                    return false;
                }
                if (maskFrame4.getMaskBitmap().getPixel(touchX, touchY) == Color.TRANSPARENT) {
                    return false;
                }

            }

            // The same test for the third slot, checked against maskFrame3.
            if (view.getId() == viewId3) {
                touchX = (int) event.getX();
                touchY = (int) event.getY();
                if (touchX <= 0 || touchY <= 0 || touchX >= view.getWidth() || touchY >= view.getHeight()) {
                    return false;
                }
                if (maskFrame3.getMaskBitmap().getPixel(touchX, touchY) == Color.TRANSPARENT) {
                    return false;
                }

            }

            // The same test for the second slot, using local coordinates instead of touchX and
            // touchY.
            if (view.getId() == viewId2) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                if (x <= 0 || y <= 0 || x >= view.getWidth() || y >= view.getHeight()) {
                    return false;
                }
                if (maskFrame2.getMaskBitmap().getPixel(x, y) == Color.TRANSPARENT) {
                    return false;
                }

            }

            // The same test for the first slot, checked against maskFrame1.
            if (view.getId() == viewId1) {
                touchX = (int) event.getX();
                touchY = (int) event.getY();
                if (touchX <= 0 || touchY <= 0 || touchX >= view.getWidth() || touchY >= view.getHeight()) {
                    return false;
                }
                if (maskFrame1.getMaskBitmap().getPixel(touchX, touchY) == Color.TRANSPARENT) {
                    return false;
                }

            }


            // Errors raised while the gesture is updated are swallowed, so a bad event leaves the
            // transform as it was.
            try {
                touchTracker.update(event);
                int touchCount = touchTracker.getPressCount();
                // One finger pans: the pointer's movement since the last event is added to
                // position.
                if (touchCount == 1) {
                    touchTracker.getPoint(0);
                    touchTracker.getPreviousPoint(0);
                    position.add(touchTracker.moveDelta(0));
                } else if (touchCount == 2) {
                    touchTracker.getPoint(0);
                    touchTracker.getPreviousPoint(0);
                    touchTracker.getPoint(1);
                    touchTracker.getPreviousPoint(1);
                    Vector2D v1 = touchTracker.getVector(0, 1);
                    Vector2D v2 = touchTracker.getPreviousVector(0, 1);
                    float nextLength = v1.getLength();
                    float prevLength = v2.getLength();
                    // If the previous distance is zero, the scale is left alone, which avoids
                    // dividing by zero and getting an infinite scale.
                    if (prevLength != 0) {
                        scale *= (nextLength / prevLength);
                    }
                    rotation -= Vector2D.getSignedAngleBetween(v1, v2);
                }
                // Schedules onDraw so the new transform appears.
                this.invalidate();
            } catch (Throwable t) {
                // Do nothing
            }
            // Consuming every accepted event keeps the rest of the gesture going to this view.
            return true;
        }
    }

    /**
     * Blocks input with a dialog that cannot be cancelled. onActivityResult opens it before
     * handing a picked background photo to the picker, and onImagePicked closes it.
     */
    public final void showLoadingDialog() {
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setCancelable(false);
        loadingDialog.setMessage("Loading...");
        loadingDialog.show();
    }


    /**
     * The null check covers a call made before any dialog was shown.
     */
    public final void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Loads the four collage photos. doInBackground passes the intent's paths to ImageCamPicker.
     * The picker reports resolved URIs through onPathListReady, which decodes them and builds the
     * editor, and the task's own dialog covers the wait and is closed there.
     */
    public class LoadImagesTask extends AsyncTask<String, Void, String> implements PathListCallback {
        public Bitmap bitmap1, bitmap2, bitmap3, bitmap4;
        public ImageCamPicker pickImage;
        public ProgressDialog loadingDialog;

        /**
         * The dialog and picker are built when the task is constructed; loadImagesAsync does this
         * on the main thread from onCreate, as AsyncTask requires.
         */
        public LoadImagesTask() {
            loadingDialog = new ProgressDialog(EditorActivity_4GridPip.this);
            pickImage = new ImageCamPicker(getApplicationContext(), EditorActivity_4GridPip.this);
        }

        @Override
        public void onPreExecute() {
            loadingDialog.setCancelable(false);
            loadingDialog.setMessage("Loading...");
            loadingDialog.show();
        }

        @Override
        public String doInBackground(String... params) {
            // Reads the paths from the intent again rather than from imagePathList.
            ArrayList<String> imagePathList = getIntent().getStringArrayListExtra("imagePathList");
            pickImage.handleImageRequestsMultiple(imagePathList);

            // The picker's results come back through onPathListReady on this task.
            pickImage.setMultipleCallback(this);

            return null;
        }

        @SuppressLint("ResourceType")
        @Override
        public void onPathListReady(final ArrayList<String> path) {

            // Dismissed first, so the dialog closes on both the success path and the failure path.
            loadingDialog.dismiss();

            // path needs at least four entries, or get throws. Each decode is tried on its own: an
            // IOException is logged and leaves that bitmap null, which sends the method to the
            // failure branch below.
            try (ParcelFileDescriptor photo = getContentResolver().openFileDescriptor(Uri.parse(path.get(0)), "r")) {
                bitmap1 = BitmapFactory.decodeFileDescriptor(photo.getFileDescriptor(), null,
                        new BitmapFactory.Options());
            } catch (IOException e) {
                e.printStackTrace();
            }

            try (ParcelFileDescriptor photo = getContentResolver().openFileDescriptor(Uri.parse(path.get(1)), "r")) {
                bitmap2 = BitmapFactory.decodeFileDescriptor(photo.getFileDescriptor(), null,
                        new BitmapFactory.Options());
            } catch (IOException e) {
                e.printStackTrace();
            }

            try (ParcelFileDescriptor photo = getContentResolver().openFileDescriptor(Uri.parse(path.get(2)), "r")) {
                bitmap3 = BitmapFactory.decodeFileDescriptor(photo.getFileDescriptor(), null,
                        new BitmapFactory.Options());
            } catch (IOException e) {
                e.printStackTrace();
            }

            try (ParcelFileDescriptor photo = getContentResolver().openFileDescriptor(Uri.parse(path.get(3)), "r")) {
                bitmap4 = BitmapFactory.decodeFileDescriptor(photo.getFileDescriptor(), null,
                        new BitmapFactory.Options());
            } catch (IOException e) {
                e.printStackTrace();
            }

            // All four photos must have decoded; if any failed, the user sees a toast and the
            // activity finishes.
            if (bitmap1 != null && bitmap2 != null && bitmap3 != null && bitmap4 != null) {

                sandboxView1 = new SandboxView(context, bitmap1);
                sandboxView2 = new SandboxView(context, bitmap2);
                sandboxView3 = new SandboxView(context, bitmap3);
                sandboxView4 = new SandboxView(context, bitmap4);

                // generateViewId exists from API 17. Older versions get fixed ids 1 to 4, and the
                // viewId fields record the ids for SandboxView.onTouch either way.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    viewId1 = View.generateViewId();
                    sandboxView1.setId(viewId1);
                    viewId2 = View.generateViewId();
                    sandboxView2.setId(viewId2);
                    viewId3 = View.generateViewId();
                    sandboxView3.setId(viewId3);
                    viewId4 = View.generateViewId();
                    sandboxView4.setId(viewId4);
                } else {
                    sandboxView1.setId(1);
                    viewId1 = 1;
                    sandboxView2.setId(2);
                    viewId2 = 2;
                    sandboxView3.setId(3);
                    viewId3 = 3;
                    sandboxView4.setId(4);
                    viewId4 = 4;
                }

                // The starting layout comes from gridPosition, and an index outside 0 to 8 throws
                // here.
                maskBitmap1 = BitmapFactory.decodeResource(resources, pipMaskIds1[gridPosition]);
                maskBitmap2 = BitmapFactory.decodeResource(resources, pipMaskIds2[gridPosition]);
                maskBitmap3 = BitmapFactory.decodeResource(resources, pipMaskIds3[gridPosition]);
                maskBitmap4 = BitmapFactory.decodeResource(resources, pipMaskIds4[gridPosition]);

                pipBitmap = BitmapFactory.decodeResource(resources, pipFrameIds[gridPosition]);
                Drawable maskDrawable1 = new BitmapDrawable(resources, maskBitmap1);
                Drawable maskDrawable2 = new BitmapDrawable(resources, maskBitmap2);
                Drawable maskDrawable3 = new BitmapDrawable(resources, maskBitmap3);
                Drawable maskDrawable4 = new BitmapDrawable(resources, maskBitmap4);
                Drawable frameDrawable = new BitmapDrawable(resources, pipBitmap);
                // Runs after the SandboxViews exist, because setMaskDrawables puts them into the
                // mask frames.
                setMaskDrawables(maskDrawable1, maskDrawable2, maskDrawable3, maskDrawable4, frameDrawable);
                // The galleries are built only after the photos load, so their handlers always
                // find SandboxViews in place.
                setupPipFrameGallery();
                setupBackgroundGallery();

                // The first photo, blurred, becomes the starting background.
                if (bitmap1 != null)
                    new BlurTask().execute(bitmap1);

            } else {

                Toast.makeText(context, getResources().getString(R.string.image_not_supported), Toast.LENGTH_SHORT).show();
                finish();
            }

        }
    }

    /**
     * Inflates one thumbnail per backgroundIds entry and gives each thumbnail its index as its id.
     * The click handler reads that id back to choose the action.
     */
    public void setupBackgroundGallery() {
        for (int i = 0; i < backgroundIds.length; i++) {
            View view = getLayoutInflater().inflate(R.layout.galleryinflate_layout, null);
            final ImageView thumbnails = (ImageView) view.findViewById(R.id.lookup_img);
            thumbnails.setId(i);
            thumbnails.setImageResource(backgroundIds[i]);
            thumbnails.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            backgroundGallery.addView(view);
            thumbnails.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View view) {

                    if (isBusy) return;

                    // The old gradient is remembered so that it can be recycled once the switch
                    // has replaced it.
                    prevBackgroundBitmap = backgroundBitmap;

                    switch (view.getId()) {
                        case 0:
                            // Picking a photo does not change backgroundBitmap here. The result
                            // comes back through onActivityResult, onImagePicked and BlurTask, and
                            // BlurTask sets squareImageView directly.
                            openImagePicker();
                            break;
                        case 1:
                            backgroundBitmap = BitmapFactory.decodeResource(getResources(),
                                    R.drawable.gradiantbig1);
                            squareImageView.setImageBitmap(backgroundBitmap);
                            break;
                        case 2:
                            backgroundBitmap = BitmapFactory.decodeResource(getResources(),
                                    R.drawable.gradiantbig2);
                            squareImageView.setImageBitmap(backgroundBitmap);
                            break;
                        case 3:
                            backgroundBitmap = BitmapFactory.decodeResource(getResources(),
                                    R.drawable.gradiantbig3);
                            squareImageView.setImageBitmap(backgroundBitmap);
                            break;
                        case 4:
                            backgroundBitmap = BitmapFactory.decodeResource(getResources(),
                                    R.drawable.gradiantbig4);
                            squareImageView.setImageBitmap(backgroundBitmap);
                            break;
                        case 5:
                            backgroundBitmap = BitmapFactory.decodeResource(getResources(),
                                    R.drawable.gradiantbig5);
                            squareImageView.setImageBitmap(backgroundBitmap);
                            break;
                        case 6:
                            backgroundBitmap = BitmapFactory.decodeResource(getResources(),
                                    R.drawable.gradiantbig6);
                            squareImageView.setImageBitmap(backgroundBitmap);
                            break;
                        case 7:
                            backgroundBitmap = BitmapFactory.decodeResource(getResources(),
                                    R.drawable.gradiantbig7);
                            squareImageView.setImageBitmap(backgroundBitmap);
                            break;
                        case 8:
                            backgroundBitmap = BitmapFactory.decodeResource(getResources(),
                                    R.drawable.gradiantbig8);
                            squareImageView.setImageBitmap(backgroundBitmap);
                            break;
                        case 9:
                            backgroundBitmap = BitmapFactory.decodeResource(getResources(),
                                    R.drawable.gradiantbig9);
                            squareImageView.setImageBitmap(backgroundBitmap);
                            break;
                        case 10:
                            backgroundBitmap = BitmapFactory.decodeResource(getResources(),
                                    R.drawable.gradiantbig10);
                            squareImageView.setImageBitmap(backgroundBitmap);
                            break;
                        case 11:
                            backgroundBitmap = BitmapFactory.decodeResource(getResources(),
                                    R.drawable.gradiantbig11);
                            squareImageView.setImageBitmap(backgroundBitmap);
                            break;
                        case 12:
                            backgroundBitmap = BitmapFactory.decodeResource(getResources(),
                                    R.drawable.gradiantbig12);
                            squareImageView.setImageBitmap(backgroundBitmap);
                            break;
                        case 13:
                            backgroundBitmap = BitmapFactory.decodeResource(getResources(),
                                    R.drawable.gradiantbig13);
                            squareImageView.setImageBitmap(backgroundBitmap);
                            break;
                        case 14:
                            backgroundBitmap = BitmapFactory.decodeResource(getResources(),
                                    R.drawable.gradiantbig14);
                            squareImageView.setImageBitmap(backgroundBitmap);
                            break;
                        case 15:
                            backgroundBitmap = BitmapFactory.decodeResource(getResources(),
                                    R.drawable.gradiantbig15);
                            squareImageView.setImageBitmap(backgroundBitmap);
                            break;
                    }

                    // Recycles only a gradient that has just been replaced. After case 0,
                    // backgroundBitmap is unchanged, so nothing is recycled, and on the first
                    // gradient click prev is null.
                    if (prevBackgroundBitmap != null && prevBackgroundBitmap != backgroundBitmap) {
                        if (!prevBackgroundBitmap.isRecycled()) {
                            prevBackgroundBitmap.recycle();
                            prevBackgroundBitmap = null;
                        }
                    }
                }
            });
        }
    }

    /**
     * Inflates one thumbnail per layout, with its index as its id. A click decodes that layout's
     * four masks and overlay, applies them through setMaskDrawables, and then recycles the set
     * from the click before.
     */
    public void setupPipFrameGallery() {
        for (int i = 0; i < pipPreviewIds.length; i++) {
            View view = getLayoutInflater().inflate(R.layout.galleryinflate_layout, null);
            final ImageView thumbnails = (ImageView) view.findViewById(R.id.lookup_img);
            thumbnails.setId(i);
            thumbnails.setImageResource(pipPreviewIds[i]);
            thumbnails.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            pipFrameGallery.addView(view);
            thumbnails.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (isBusy) return;

                    try {
                        Drawable drawable1, drawable2, drawable3, drawable4, drawable5;
                        // Thumbnail i uses resources numbered i plus 1, matching index i of the
                        // mask and frame arrays. For example, thumbnail 2 decodes pipmask4grid_3_1
                        // to pipmask4grid_3_4 and pip4grid_3_1.
                        switch (view.getId()) {
                            case 0:
                                maskBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.pipmask4grid_1_1);
                                maskBitmap2 = BitmapFactory.decodeResource(resources, R.drawable.pipmask4grid_1_2);
                                maskBitmap3 = BitmapFactory.decodeResource(resources, R.drawable.pipmask4grid_1_3);
                                maskBitmap4 = BitmapFactory.decodeResource(resources, R.drawable.pipmask4grid_1_4);
                                pipBitmap = BitmapFactory.decodeResource(resources, R.drawable.pip4grid_1_1);
                                drawable1 = new BitmapDrawable(resources, maskBitmap1);
                                drawable2 = new BitmapDrawable(resources, maskBitmap2);
                                drawable3 = new BitmapDrawable(resources, maskBitmap3);
                                drawable4 = new BitmapDrawable(resources, maskBitmap4);
                                drawable5 = new BitmapDrawable(resources, pipBitmap);
                                setMaskDrawables(drawable1, drawable2, drawable3, drawable4, drawable5);
                                break;
                            case 1:
                                maskBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.pipmask4grid_2_1);
                                maskBitmap2 = BitmapFactory.decodeResource(resources, R.drawable.pipmask4grid_2_2);
                                maskBitmap3 = BitmapFactory.decodeResource(resources, R.drawable.pipmask4grid_2_3);
                                maskBitmap4 = BitmapFactory.decodeResource(resources, R.drawable.pipmask4grid_2_4);
                                pipBitmap = BitmapFactory.decodeResource(resources, R.drawable.pip4grid_2_1);
                                drawable1 = new BitmapDrawable(resources, maskBitmap1);
                                drawable2 = new BitmapDrawable(resources, maskBitmap2);
                                drawable3 = new BitmapDrawable(resources, maskBitmap3);
                                drawable4 = new BitmapDrawable(resources, maskBitmap4);
                                drawable5 = new BitmapDrawable(resources, pipBitmap);
                                setMaskDrawables(drawable1, drawable2, drawable3, drawable4, drawable5);
                                break;
                            case 2:
                                maskBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.pipmask4grid_3_1);
                                maskBitmap2 = BitmapFactory.decodeResource(resources, R.drawable.pipmask4grid_3_2);
                                maskBitmap3 = BitmapFactory.decodeResource(resources, R.drawable.pipmask4grid_3_3);
                                maskBitmap4 = BitmapFactory.decodeResource(resources, R.drawable.pipmask4grid_3_4);
                                pipBitmap = BitmapFactory.decodeResource(resources, R.drawable.pip4grid_3_1);
                                drawable1 = new BitmapDrawable(resources, maskBitmap1);
                                drawable2 = new BitmapDrawable(resources, maskBitmap2);
                                drawable3 = new BitmapDrawable(resources, maskBitmap3);
                                drawable4 = new BitmapDrawable(resources, maskBitmap4);
                                drawable5 = new BitmapDrawable(resources, pipBitmap);
                                setMaskDrawables(drawable1, drawable2, drawable3, drawable4, drawable5);
                                break;
                            case 3:
                                maskBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.pipmask4grid_4_1);
                                maskBitmap2 = BitmapFactory.decodeResource(resources, R.drawable.pipmask4grid_4_2);
                                maskBitmap3 = BitmapFactory.decodeResource(resources, R.drawable.pipmask4grid_4_3);
                                maskBitmap4 = BitmapFactory.decodeResource(resources, R.drawable.pipmask4grid_4_4);
                                pipBitmap = BitmapFactory.decodeResource(resources, R.drawable.pip4grid_4_1);
                                drawable1 = new BitmapDrawable(resources, maskBitmap1);
                                drawable2 = new BitmapDrawable(resources, maskBitmap2);
                                drawable3 = new BitmapDrawable(resources, maskBitmap3);
                                drawable4 = new BitmapDrawable(resources, maskBitmap4);
                                drawable5 = new BitmapDrawable(resources, pipBitmap);
                                setMaskDrawables(drawable1, drawable2, drawable3, drawable4, drawable5);
                                break;
                            case 4:
                                maskBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.pipmask4grid_5_1);
                                maskBitmap2 = BitmapFactory.decodeResource(resources, R.drawable.pipmask4grid_5_2);
                                maskBitmap3 = BitmapFactory.decodeResource(resources, R.drawable.pipmask4grid_5_3);
                                maskBitmap4 = BitmapFactory.decodeResource(resources, R.drawable.pipmask4grid_5_4);
                                pipBitmap = BitmapFactory.decodeResource(resources, R.drawable.pip4grid_5_1);
                                drawable1 = new BitmapDrawable(resources, maskBitmap1);
                                drawable2 = new BitmapDrawable(resources, maskBitmap2);
                                drawable3 = new BitmapDrawable(resources, maskBitmap3);
                                drawable4 = new BitmapDrawable(resources, maskBitmap4);
                                drawable5 = new BitmapDrawable(resources, pipBitmap);
                                setMaskDrawables(drawable1, drawable2, drawable3, drawable4, drawable5);
                                break;

                            case 5:
                                maskBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.pipmask4grid_6_1);
                                maskBitmap2 = BitmapFactory.decodeResource(resources, R.drawable.pipmask4grid_6_2);
                                maskBitmap3 = BitmapFactory.decodeResource(resources, R.drawable.pipmask4grid_6_3);
                                maskBitmap4 = BitmapFactory.decodeResource(resources, R.drawable.pipmask4grid_6_4);
                                pipBitmap = BitmapFactory.decodeResource(resources, R.drawable.pip4grid_6_1);
                                drawable1 = new BitmapDrawable(resources, maskBitmap1);
                                drawable2 = new BitmapDrawable(resources, maskBitmap2);
                                drawable3 = new BitmapDrawable(resources, maskBitmap3);
                                drawable4 = new BitmapDrawable(resources, maskBitmap4);
                                drawable5 = new BitmapDrawable(resources, pipBitmap);
                                setMaskDrawables(drawable1, drawable2, drawable3, drawable4, drawable5);
                                break;

                            case 6:
                                maskBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.pipmask4grid_7_1);
                                maskBitmap2 = BitmapFactory.decodeResource(resources, R.drawable.pipmask4grid_7_2);
                                maskBitmap3 = BitmapFactory.decodeResource(resources, R.drawable.pipmask4grid_7_3);
                                maskBitmap4 = BitmapFactory.decodeResource(resources, R.drawable.pipmask4grid_7_4);
                                pipBitmap = BitmapFactory.decodeResource(resources, R.drawable.pip4grid_7_1);
                                drawable1 = new BitmapDrawable(resources, maskBitmap1);
                                drawable2 = new BitmapDrawable(resources, maskBitmap2);
                                drawable3 = new BitmapDrawable(resources, maskBitmap3);
                                drawable4 = new BitmapDrawable(resources, maskBitmap4);
                                drawable5 = new BitmapDrawable(resources, pipBitmap);
                                setMaskDrawables(drawable1, drawable2, drawable3, drawable4, drawable5);
                                break;

                            case 7:
                                maskBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.pipmask4grid_8_1);
                                maskBitmap2 = BitmapFactory.decodeResource(resources, R.drawable.pipmask4grid_8_2);
                                maskBitmap3 = BitmapFactory.decodeResource(resources, R.drawable.pipmask4grid_8_3);
                                maskBitmap4 = BitmapFactory.decodeResource(resources, R.drawable.pipmask4grid_8_4);
                                pipBitmap = BitmapFactory.decodeResource(resources, R.drawable.pip4grid_8_1);
                                drawable1 = new BitmapDrawable(resources, maskBitmap1);
                                drawable2 = new BitmapDrawable(resources, maskBitmap2);
                                drawable3 = new BitmapDrawable(resources, maskBitmap3);
                                drawable4 = new BitmapDrawable(resources, maskBitmap4);
                                drawable5 = new BitmapDrawable(resources, pipBitmap);
                                setMaskDrawables(drawable1, drawable2, drawable3, drawable4, drawable5);
                                break;

                            case 8:
                                maskBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.pipmask4grid_9_1);
                                maskBitmap2 = BitmapFactory.decodeResource(resources, R.drawable.pipmask4grid_9_2);
                                maskBitmap3 = BitmapFactory.decodeResource(resources, R.drawable.pipmask4grid_9_3);
                                maskBitmap4 = BitmapFactory.decodeResource(resources, R.drawable.pipmask4grid_9_4);
                                pipBitmap = BitmapFactory.decodeResource(resources, R.drawable.pip4grid_9_1);
                                drawable1 = new BitmapDrawable(resources, maskBitmap1);
                                drawable2 = new BitmapDrawable(resources, maskBitmap2);
                                drawable3 = new BitmapDrawable(resources, maskBitmap3);
                                drawable4 = new BitmapDrawable(resources, maskBitmap4);
                                drawable5 = new BitmapDrawable(resources, pipBitmap);
                                setMaskDrawables(drawable1, drawable2, drawable3, drawable4, drawable5);
                                break;


                        }
                    } catch (Exception ex) {
                        System.gc();
                        ex.printStackTrace();
                    }

                    // On the first click the prev fields are null, so they simply take the new
                    // set. On every later click the previous click's bitmaps, which
                    // setMaskDrawables has just replaced, are recycled and the new set takes their
                    // place. The masks decoded by LoadImagesTask are never stored in these fields.
                    if (prevMaskBitmap1 != null && !prevMaskBitmap1.isRecycled()) {
                        prevMaskBitmap1.recycle();
                        prevMaskBitmap1 = null;
                    }
                    prevMaskBitmap1 = maskBitmap1;

                    if (prevMaskBitmap2 != null && !prevMaskBitmap2.isRecycled()) {
                        prevMaskBitmap2.recycle();
                        prevMaskBitmap2 = null;
                    }
                    prevMaskBitmap2 = maskBitmap2;

                    if (prevMaskBitmap3 != null && !prevMaskBitmap3.isRecycled()) {
                        prevMaskBitmap3.recycle();
                        prevMaskBitmap3 = null;
                    }
                    prevMaskBitmap3 = maskBitmap3;

                    if (prevMaskBitmap4 != null && !prevMaskBitmap4.isRecycled()) {
                        prevMaskBitmap4.recycle();
                        prevMaskBitmap4 = null;
                    }
                    prevMaskBitmap4 = maskBitmap4;

                    if (prevPipBitmap != null && !prevPipBitmap.isRecycled()) {
                        prevPipBitmap.recycle();
                        prevPipBitmap = null;
                    }
                    prevPipBitmap = pipBitmap;
                }
            });
        }
    }

    /**
     * Walks the view tree depth first. It detaches each background drawable's callback, then
     * removes the children of every group.
     */
    public final void recycleViewTree(View view) {
        Drawable bg = view.getBackground();
        if (bg != null) {
            bg.setCallback(null);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                recycleViewTree(((ViewGroup) view).getChildAt(i));
            }
            // AdapterView subclasses throw UnsupportedOperationException from removeAllViews;
            // swallowing it lets the walk finish.
            try {
                ((ViewGroup) view).removeAllViews();
            } catch (UnsupportedOperationException e) {
            }
        }
    }

    /**
     * Lays out a TextView of screenSize by screenSize off screen with the given text, size,
     * typeface and colour, and returns that view's drawing cache, also stored in textBitmap.
     */
    public Bitmap createTextBitmap(String text, float size, int color, Typeface typeFace) {

        TextView textView = new TextView(this);

        textView.setTextColor(Color.WHITE);
        textView.setLayoutParams(new LinearLayout.LayoutParams(screenSize, screenSize));
        textView.setText(text);
        textView.setTypeface(typeFace);
        textView.setTextSize(size);
        // A colour of 0 falls back to white, so Color.TRANSPARENT, which is 0, also produces white
        // text.
        textView.setTextColor(color==0?Color.WHITE:color);
        Bitmap b = Bitmap.createBitmap(screenSize, screenSize, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        textView.layout(0, 0, screenSize, screenSize);
        textView.draw(c);
        textView.setDrawingCacheEnabled(true);
        textBitmap = textView.getDrawingCache();

        return textBitmap;

    }

    /**
     * Crops the centre square from the bitmap. For 400x300, newWidth and newHeight are both 300,
     * cropW is 50, and cropH is (300 minus 400) over 2, or -50, clamped to 0. For 300x400 the crop
     * starts at (0, 50).
     */
    public static Bitmap cropToSquare(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int newWidth = (height > width) ? width : height;
        int newHeight = (height > width) ? height - (height - width) : height;
        int cropW = (width - height) / 2;
        cropW = (cropW < 0) ? 0 : cropW;
        int cropH = (height - width) / 2;
        cropH = (cropH < 0) ? 0 : cropH;
        return Bitmap.createBitmap(bitmap, cropW, cropH, newWidth, newHeight);
    }

    /**
     * Saves the canvas without blocking the UI behind a non-cancellable dialog, then opens
     * Photoshare with the resulting URI, or shows an error toast when there is none.
     */
    public class SaveImageTask extends AsyncTask<String, Void, Uri> {
        public ProgressDialog savingDialog;
        public File outputFile;

        /**
         * Set only from API 29, in onPreExecute.
         */
        private Bitmap bitmap;

        public SaveImageTask() {
            savingDialog = new ProgressDialog(EditorActivity_4GridPip.this);
        }

        @Override
        public void onPreExecute() {
            savingDialog.setCancelable(false);
            savingDialog.setMessage("Saving your image...");
            savingDialog.show();
            // From API 29 the frame is drawn here, on the UI thread, and doInBackground writes
            // the copy.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                mainFrameLayout.setDrawingCacheEnabled(true);
                mainFrameLayout.buildDrawingCache();
                // createBitmap copies the cache, so the copy stays valid after destroyDrawingCache
                // on the next line.
                bitmap = Bitmap.createBitmap(mainFrameLayout.getDrawingCache());
                mainFrameLayout.destroyDrawingCache();
            }
        }

        @Override
        public Uri doInBackground(String... params) {
            Uri url = null;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // A random UUID name keeps each save from overwriting an earlier one.
                String name = UUID.randomUUID().toString();
                url = insertIntoMediaStore("PIP Poster Collage", bitmap, name);
            } else {
                String name = UUID.randomUUID().toString() + ".png";
                // The path has to lie in the folder saveLayoutAsPng creates, and it is rebuilt
                // identically on the next line for the existence check.
                saveLayoutAsPng(mainFrameLayout, Environment.getExternalStorageDirectory() + "/PIP Poster Collage/" + name);
                outputFile = new File(Environment.getExternalStorageDirectory() + "/PIP Poster Collage/" + name);
                // Scanning adds the new file to the media index; the completion callback does
                // nothing.
                MediaScannerConnection.scanFile(context, new String[]{outputFile.toString()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                            }
                        });
                // saveLayoutAsPng deletes the file on failure, so a missing file means the save
                // failed and the task returns a null URI.
                if (outputFile.exists()) {
                    url = Uri.fromFile(outputFile);
                }
            }
            return url;
        }

        @Override
        public void onPostExecute(Uri url) {
            // The dialog closes before the result is handled, whether the save succeeded or not.
            savingDialog.dismiss();
            System.gc();
            if (url != null) {
                openPhotoShareActivity(url);
            } else
                Toast.makeText(getApplicationContext(), "Problem while saving image", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Adds a bitmap as a movable ClipArt on top of the canvas; a null bitmap is ignored. The
     * display size is passed to ClipArt.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void addClipArt(Context context, Bitmap bmp) {
        if (bmp != null) {
            int displayWidth = 0, displayHeight = 0;
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    // From API 17 the width is screenSize, taken in onCreate, and the height comes
                    // from the display.
                    displayWidth = screenSize;
                    displayHeight = display.getHeight();
                } else {
                    // Below API 17 the raw display size is read through reflection
                    Method mGetRawH = Display.class.getMethod("getRawHeight");
                    Method mGetRawW = Display.class.getMethod("getRawWidth");

                    try {
                        // If reflection fails, the error is logged and both sizes stay 0.
                        displayWidth = (Integer) mGetRawW.invoke(display);
                        displayHeight = (Integer) mGetRawH.invoke(display);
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


            // Added last, so the clip lies above the canvas's existing children.
            FrameLayout view = new ClipArt(context, bmp, displayWidth, displayHeight);

            mainFrameLayout.addView(view);

            view.setId(nextClipId++);

            // Tapping a clip deselects every clip, unless the editor is busy.
            view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (isBusy) return;

                    disableAllClipArts();
                }
            });

        }
    }

    /**
     * Must run on the main thread, since it creates and executes an AsyncTask.
     */
    public void loadImagesAsync() {
        new LoadImagesTask().execute();
    }

    /**
     * The picked path comes back to onActivityResult under PICK_IMAGE_REQUEST_CODE.
     */
    public final void openImagePicker() {
        Intent intent = new Intent(this, MyImagePickerActivity.class);
        startActivityForResult(intent, PICK_IMAGE_REQUEST_CODE);
    }

    /**
     * Applies four masks and an overlay, then re-parents each SandboxView into its mask frame. The
     * views keep their own transforms, so a layout change leaves each photo's position, scale and
     * rotation as they were.
     */
    public void setMaskDrawables(Drawable maskDrawable1, Drawable maskDrawable2, Drawable maskDrawable3, Drawable maskDrawable4, Drawable frameDrawable) {
        maskFrame1.setmDrawableMask(maskDrawable1);
        maskFrame2.setmDrawableMask(maskDrawable2);
        maskFrame3.setmDrawableMask(maskDrawable3);
        maskFrame4.setmDrawableMask(maskDrawable4);
        fifthFrameLayout.setBackgroundDrawable(frameDrawable);
        // A view that already has a parent cannot be added again, so each frame is emptied first;
        // this also detaches the SandboxView the frame already held.
        maskFrame1.removeAllViews();
        maskFrame1.addView(sandboxView1);
        maskFrame2.removeAllViews();
        maskFrame2.addView(sandboxView2);
        maskFrame3.removeAllViews();
        maskFrame3.addView(sandboxView3);
        maskFrame4.removeAllViews();
        maskFrame4.addView(sandboxView4);

    }

    @Override
    public void onStickerSelected(int stickerId) {

        // A null decode is ignored by addClipArt, and the sticker icon is reset either way.
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), stickerId);
        addClipArt(this, bmp);
        stickerImage.setBackgroundResource(R.drawable.sticker);
    }

    /**
     * Only ClipArt children are affected; other children of the canvas are skipped.
     */
    public void disableAllClipArts() {
        for (int i = 0; i < mainFrameLayout.getChildCount(); i++) {
            if (mainFrameLayout.getChildAt(i) instanceof ClipArt) {
                ((ClipArt) mainFrameLayout.getChildAt(i)).disableAll();
            }
        }
    }

    /**
     * Reads the text settings held in TextActivity1's static fields, so it must run after that
     * screen has returned RESULT_OK.
     */
    public void addTextClip() {
        addClipArt(this, createTextBitmap(TextActivity1.text, TextActivity1.fontSize,
                TextActivity1.fontColor, TextActivity1.fontTypeface));
    }

    @Override
    public void onImagePicked(Uri uri) {
        // Closes the dialog opened in onActivityResult even when uri is null.
        dismissLoadingDialog();

        if (uri != null) {
            // A photo that decodes becomes the background through BlurTask; a photo that does not
            // decode gets a toast, and an IOException is only logged.
            try (ParcelFileDescriptor photo = getContentResolver().openFileDescriptor(uri, "r")) {
                Bitmap bitmap = BitmapFactory.decodeFileDescriptor(photo.getFileDescriptor(), null,
                        new BitmapFactory.Options());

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

    /**
     * Makes a blurred square background from a photo on a worker thread and shows it in
     * squareImageView.
     */
    public class BlurTask extends AsyncTask<Bitmap, Void, Bitmap> {

        @Override
        public Bitmap doInBackground(Bitmap... params) {
            Bitmap bitmap = cropToSquare(params[0]);
            BitmapBlurrer bitmapBlurrer = new BitmapBlurrer();
            // The square crop is blurred by BitmapBlurrer, with 35 passed as its second argument.
            return bitmapBlurrer.blur(bitmap, 35);
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {

            if (bitmap != null)
                squareImageView.setImageBitmap(bitmap);
            else
                Toast.makeText(context, "Please try again", Toast.LENGTH_SHORT).show();
            // The PermissionHelper toast is shown after both outcomes.
            PermissionHelper helper = new PermissionHelper();
            helper.showToast(EditorActivity_4GridPip.this);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The three request codes are checked independently. A picked photo goes to
        // ImageCamPicker, which answers through onImagePicked.
        if (requestCode == PICK_IMAGE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            showLoadingDialog();
            ImageCamPicker imagePicker = new ImageCamPicker(this, this);
            String pickedImagePath = intent.getStringExtra("NewImagePath");
            imagePicker.handleImageRequest(pickedImagePath);
            imagePicker.setCallback(this);
        }
        // The Text icon is reset even when the text screen is cancelled; only RESULT_OK adds a
        // text clip.
        if (requestCode == TEXT_REQUEST_CODE) {
            textImage.setBackgroundResource(R.drawable.text);
            if (resultCode == Activity.RESULT_OK) {

                addTextClip();

            }
        }
        if (requestCode == PHOTO_SHARE_REQUEST_CODE) {
            // Clearing lastSaveTime lets the user save again immediately after returning from
            // Photoshare.
            lastSaveTime = 0;
            saveButton.setBackgroundResource(R.drawable.save);
            if (prefs.getString("inter_forth_grid_pip", "1").equalsIgnoreCase("1")) {
                loadInterstitialAd();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super runs first, and it finishes the activity; the recycling below then releases every
        // bitmap field and detaches the views.
        super.onBackPressed();

        if (sourceBitmap1 != null && !sourceBitmap1.isRecycled()) {
            sourceBitmap1.recycle();
            sourceBitmap1 = null;
        }

        if (sourceBitmap2 != null && !sourceBitmap2.isRecycled()) {
            sourceBitmap2.recycle();
            sourceBitmap2 = null;
        }
        if (sourceBitmap3 != null && !sourceBitmap3.isRecycled()) {
            sourceBitmap3.recycle();
            sourceBitmap3 = null;
        }

        if (sourceBitmap4 != null && !sourceBitmap4.isRecycled()) {
            sourceBitmap4.recycle();
            sourceBitmap4 = null;
        }

        if (resizedBitmap1 != null && !resizedBitmap1.isRecycled()) {
            resizedBitmap1.recycle();
            resizedBitmap1 = null;
        }

        if (resizedBitmap2 != null && !resizedBitmap2.isRecycled()) {
            resizedBitmap2.recycle();
            resizedBitmap2 = null;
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

        if (maskBitmap4 != null && !maskBitmap4.isRecycled()) {
            maskBitmap4.recycle();
            maskBitmap4 = null;
        }

        if (pipBitmap != null && !pipBitmap.isRecycled()) {
            pipBitmap.recycle();
            pipBitmap = null;
        }

        if (prevMaskBitmap1 != null && !prevMaskBitmap1.isRecycled()) {
            prevMaskBitmap1.recycle();
            prevMaskBitmap1 = null;
        }

        if (prevMaskBitmap2 != null && !prevMaskBitmap2.isRecycled()) {
            prevMaskBitmap2.recycle();
            prevMaskBitmap2 = null;
        }

        if (prevMaskBitmap3 != null && !prevMaskBitmap3.isRecycled()) {
            prevMaskBitmap3.recycle();
            prevMaskBitmap3 = null;
        }

        if (prevMaskBitmap4 != null && !prevMaskBitmap4.isRecycled()) {
            prevMaskBitmap4.recycle();
            prevMaskBitmap4 = null;
        }
        if (prevPipBitmap != null && !prevPipBitmap.isRecycled()) {
            prevPipBitmap.recycle();
            prevPipBitmap = null;
        }
        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }

        if (prevBackgroundBitmap != null && !prevBackgroundBitmap.isRecycled()) {
            prevBackgroundBitmap.recycle();
            prevBackgroundBitmap = null;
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
        if (stickerBitmap != null && !stickerBitmap.isRecycled()) {
            stickerBitmap.recycle();
            stickerBitmap = null;
        }
        sandboxView1 = null;
        sandboxView2 = null;
        sandboxView3 = null;
        sandboxView4 = null;
        // Tears down the tree under the view whose id is parent, using recycleViewTree.
        View view = findViewById(com.bramerel.sharekit.R.id.parent);
        recycleViewTree(view);
        System.gc();
    }

    @Override
    public void onClick(View v) {

        // While the sticker fragment is visible, every toolbar click is ignored.
        if (getFragmentManager().findFragmentByTag("stickerFragment") != null) {

            if (getFragmentManager().findFragmentByTag("stickerFragment").isVisible()) {
                return;
            }
        }


        if (isBusy) return;

        Intent intent;
        int id = v.getId();

        StickerFragment stickerFragment;
        switch (id) {

            // Each tool case marks its own icon with the green variant and resets the others to
            // their plain versions.
            case R.id.Pipframe_btn:
                disableAllClipArts();
                pipFrameGallery.setVisibility(View.VISIBLE);
                backgroundGallery.setVisibility(View.GONE);
                pipFrameImage.setBackgroundResource(R.drawable.pipframegreen);
                changeBackgroundImage.setBackgroundResource(R.drawable.changebackground);
                stickerImage.setBackgroundResource(R.drawable.sticker);
                mirrorImage.setBackgroundResource(R.drawable.mirror);
                textImage.setBackgroundResource(R.drawable.text);
                saveButton.setBackgroundResource(R.drawable.save);
                break;
            case R.id.ChangeBackground_btn:
                disableAllClipArts();
                pipFrameGallery.setVisibility(View.GONE);
                backgroundGallery.setVisibility(View.VISIBLE);
                pipFrameImage.setBackgroundResource(R.drawable.pipframe);
                changeBackgroundImage.setBackgroundResource(R.drawable.changebackgroundgreen);
                stickerImage.setBackgroundResource(R.drawable.sticker);
                mirrorImage.setBackgroundResource(R.drawable.mirror);
                textImage.setBackgroundResource(R.drawable.text);
                saveButton.setBackgroundResource(R.drawable.save);
                break;
            case R.id.Sticker_btn:
                disableAllClipArts();
                stickerFragment = new StickerFragment();
                stickerFragment.setListener(this);
                // The fragment is added under the tag stickerFragment, which the visibility check
                // above looks up.
                getFragmentManager().beginTransaction().replace(R.id.stickerFragmentHolder, stickerFragment, "stickerFragment").commit();
                pipFrameImage.setBackgroundResource(R.drawable.pipframe);
                changeBackgroundImage.setBackgroundResource(R.drawable.changebackground);
                stickerImage.setBackgroundResource(R.drawable.stickergreen);
                mirrorImage.setBackgroundResource(R.drawable.mirror);
                textImage.setBackgroundResource(R.drawable.text);
                saveButton.setBackgroundResource(R.drawable.save);
                break;
            case R.id.Text_btn:
                pipFrameImage.setBackgroundResource(R.drawable.pipframe);
                changeBackgroundImage.setBackgroundResource(R.drawable.changebackground);
                stickerImage.setBackgroundResource(R.drawable.sticker);
                mirrorImage.setBackgroundResource(R.drawable.mirror);
                textImage.setBackgroundResource(R.drawable.textgreen);
                saveButton.setBackgroundResource(R.drawable.save);
                disableAllClipArts();
                intent = new Intent(this, TextActivity1.class);
                startActivityForResult(intent, TEXT_REQUEST_CODE);
                break;

            case R.id.Mirror_btn:
                if (mirrorState == 0) {
                    // Toggles between a mirrored and a normal layout: scaleX -1 goes with
                    // mirrorState 1, and scaleX 1 goes with mirrorState 0.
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
                saveButton.setBackgroundResource(R.drawable.save);
                break;
            case R.id.save:
                pipFrameImage.setBackgroundResource(R.drawable.pipframe);
                changeBackgroundImage.setBackgroundResource(R.drawable.changebackground);
                stickerImage.setBackgroundResource(R.drawable.sticker);
                mirrorImage.setBackgroundResource(R.drawable.mirror);
                textImage.setBackgroundResource(R.drawable.text);
                // The save icon turns green before the throttle check, so a press that is ignored
                // still highlights it.
                saveButton.setBackgroundResource(R.drawable.savegreen);
                // Presses within ten seconds of the last accepted save are ignored. With
                // lastSaveTime at 20000, a press at 25000 gives 5000 and returns, while a press at
                // 31000 gives 11000 and saves.
                if (SystemClock.elapsedRealtime() - lastSaveTime < 10000) return;
                lastSaveTime = SystemClock.elapsedRealtime();
                disableAllClipArts();

                new SaveImageTask().execute();
                break;

        }

    }


    /**
     * Starts Photoshare with the saved image's URI as data, and shows a loaded interstitial over
     * it when the inter_forth_grid_pip preference is 1.
     */
    public final void openPhotoShareActivity(Uri uri) {
        Intent intent = new Intent(this, Photoshare.class);
        intent.setData(uri);
        startActivityForResult(intent, PHOTO_SHARE_REQUEST_CODE);

        if (prefs.getString("inter_forth_grid_pip", "1").equalsIgnoreCase("1")) {
            if (interstitialAd != null) {
                interstitialAd.show(this);
            }
        }


    }

    /**
     * The order matters: the layout and views must exist before mainFrameLayout is sized, and the
     * intent extras must be read before the images can load.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editorpip);
        context = this;
        resources = getResources();
        imagePathList = new ArrayList<>();
        // The extra replaces the empty list and may be null, which the size check below allows
        // for.
        imagePathList = getIntent().getStringArrayListExtra("imagePathList");
        gridPosition = getIntent().getIntExtra("positionOfImageInGrid", 0);
        adEventHandler = new AdRevenueTracker(this);
        // Only a list of exactly four paths fills the path fields; any other size leaves them
        // null, so the activity finishes below.
        if (imagePathList != null && imagePathList.size() == 4) {
            imagePath1 = imagePathList.get(0);
            imagePath2 = imagePathList.get(1);
            imagePath3 = imagePathList.get(2);
            imagePath4 = imagePathList.get(3);
            Log.i("Editor4", "image path 1 :" + imagePath1);
            Log.i("Editor4", "image path 2 :" + imagePath2);
            Log.i("Editor4", "image path 3 :" + imagePath3);
            Log.i("Editor4", "image path 4 :" + imagePath4);
        }
        display = getWindowManager().getDefaultDisplay();
        screenSize = display.getWidth();
        initViews();

        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // The inter_forth_grid_pip preference defaults to 1, and any other value turns off both
        // loading and showing the interstitial; the comparison ignores case.
        if (prefs.getString("inter_forth_grid_pip", "1").equalsIgnoreCase("1")) {
            loadInterstitialAd();
        }


        // The cast needs mainFrameLayout's parent to be a RelativeLayout. The canvas becomes a
        // screenSize square, for example 1080 by 1080 on a screen 1080 pixels wide.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mainFrameLayout.getLayoutParams();
        params.width = screenSize;
        params.height = screenSize;
        mainFrameLayout.setLayoutParams(params);


        if (imagePath1 != null && imagePath2 != null && imagePath3 != null && imagePath4 != null) {
            loadImagesAsync();
        } else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.image_not_supported), Toast.LENGTH_SHORT).show();
            finish();
        }

    }

    /**
     * Finds the toolbar and canvas views, inflates the four-slot layout into inflateLayout, and
     * starts with the layout gallery showing and its icon highlighted.
     */
    public void initViews() {
        inflateLayout = (FrameLayout) findViewById(R.id.Inflatelayout);
        pipFrameGallery = (LinearLayout) findViewById(R.id.Pipframe_gallery);
        backgroundGallery = (LinearLayout) findViewById(R.id.BackgroundGallery);
        mainFrameLayout = (FrameLayout) findViewById(R.id.mainframelayout);
        squareImageView = (SquareImageView) findViewById(R.id.squareImageview);
        saveButton = (ImageButton) findViewById(R.id.save);

        pipFrameImage = (ImageView) findViewById(R.id.Pipframe_image);
        changeBackgroundImage = (ImageView) findViewById(R.id.ChangeBackground_image);
        stickerImage = (ImageView) findViewById(R.id.Sticker_image);
        mirrorImage = (ImageView) findViewById(R.id.Mirror_image);
        textImage = (ImageView) findViewById(R.id.Text_image);

        // mainFrameLayout supplies the layout parameters only; the view is not attached to it, but
        // is added to inflateLayout on the next line.
        View pipFrameLayout = getLayoutInflater().inflate(R.layout.frameinflate_for4grid, mainFrameLayout, false);
        inflateLayout.addView(pipFrameLayout);

        maskFrame1 = ((MaskFrameLayout) pipFrameLayout.findViewById(R.id.four_maskedframelayout1));
        maskFrame2 = ((MaskFrameLayout) pipFrameLayout.findViewById(R.id.four_maskedframelayout2));
        maskFrame3 = ((MaskFrameLayout) pipFrameLayout.findViewById(R.id.four_maskedframelayout3));
        maskFrame4 = ((MaskFrameLayout) pipFrameLayout.findViewById(R.id.four_maskedframelayout4));
        fifthFrameLayout = ((FrameLayout) pipFrameLayout.findViewById(R.id.four_framelayout5));
        pipFrameGallery.setVisibility(View.VISIBLE);
        backgroundGallery.setVisibility(View.GONE);
        pipFrameImage.setBackgroundResource(R.drawable.pipframegreen);
        changeBackgroundImage.setBackgroundResource(R.drawable.changebackground);
        stickerImage.setBackgroundResource(R.drawable.sticker);
        mirrorImage.setBackgroundResource(R.drawable.mirror);
        textImage.setBackgroundResource(R.drawable.text);
        saveButton.setBackgroundResource(R.drawable.save);

    }

    /**
     * Once setMaskDrawables has filled all four frames, the first test matches, so every event
     * goes to the third slot's view. It returns false in all cases, leaving the event unconsumed.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Forward the event to the mask frame below the first one holding a SandboxView
        FrameLayout frame;
        if (maskFrame4.getChildCount() > 0 && maskFrame4.getChildAt(0) instanceof SandboxView) {
            frame = maskFrame3;
        } else if (maskFrame3.getChildCount() > 0 && maskFrame3.getChildAt(0) instanceof SandboxView) {
            frame = maskFrame2;
        } else if (maskFrame2.getChildCount() > 0 && maskFrame2.getChildAt(0) instanceof SandboxView) {
            frame = maskFrame1;
        } else {
            return false;
        }
        dispatchTouchToLayout(frame, motionEvent);


        return false;
    }

    /**
     * Sends the event to the frame's SandboxView when the frame holds one first, and to the frame
     * itself otherwise.
     */
    public final void dispatchTouchToLayout(FrameLayout layout, MotionEvent event) {
        if (layout.getChildAt(0) instanceof SandboxView) {
            layout.getChildAt(0).dispatchTouchEvent(event);
        } else {
            layout.dispatchTouchEvent(event);
        }
    }
}
