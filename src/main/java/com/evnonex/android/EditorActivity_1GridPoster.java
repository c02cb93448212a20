/*
 * Builds a one-photo poster on a square canvas. The picked photo sits inside a masked frame, and a
 * blurred square copy of the same photo fills the background behind it. onCreate checks that
 * exactly one image path arrived and starts LoadImageTask, whose ImageCamPicker callback
 * onPathListReady does the rest: it wraps the photo in a gesture-driven SandboxView, applies the
 * frame chosen by gridPosition, fills the frame and background galleries, and starts
 * BlurImageTask. The user can then switch frames, backgrounds or the background photo, add
 * stickers and rendered text as ClipArt layers, and save mainLayout before the share screen opens.
 * The busy flag, lastSaveTime and the "inter_first_grid_poster" preference gate gallery clicks,
 * repeat saves and interstitial ads.
 */
package com.evnonex.android;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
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

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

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

public class EditorActivity_1GridPoster extends FragmentActivity implements
        OnClickListener, StickerFragment.StickerListener, ImagePickListener {

    /**
     * Only one of these two galleries is visible at a time. onClick swaps their visibility when
     * the frame or background tab is chosen, and initViews starts with the frame gallery shown.
     */
    public LinearLayout pipFrameGallery, backgroundGallery;
    public ImageButton saveButton;
    public ImageView pipFrameButton, changeBackgroundButton, stickerButton, textButton;
    public FrameLayout inflateLayout, mainLayout;
    /**
     * Sits behind the masked frame and shows either the blurred photo from BlurImageTask or a
     * full-size gradient picked in the background gallery.
     */
    public SquareImageView posterImageView;
    /**
     * Holds the caption created most recently by addTextView. Both the caption click listener and
     * showTextEditDialog read this field, so an edit always lands on whichever caption was created
     * last.
     */
    public AutofitTextView textView;
    /**
     * Holds the SandboxView as its only child and masks it with the frame's mask drawable.
     * SandboxView.onTouch also reads its mask bitmap to decide whether a touch landed inside the
     * visible photo area.
     */
    public MaskFrameLayout maskLayout;
    public FrameLayout innerFrameLayout;
    public Display display;
    /**
     * Width in pixels from the default display. It sets both sides of the square mainLayout, the
     * square text bitmap and the caption width.
     */
    public int screenWidth;
    /**
     * Set only by the load callback and cleared on dismissal, failed show or failed load.
     * openShareScreen shows it only while it is non-null.
     */
    public InterstitialAd interstitialAd;
    public ProgressDialog loadingDialog;

    public AdRevenueTracker adTracker;

    /**
     * previewIds, posterMaskIds and posterIds are parallel arrays of ten entries. Index i in each
     * describes the same frame: the thumbnail, the mask that clips the photo and the overlay drawn
     * on top.
     */
    public int[] previewIds = new int[]{
            R.drawable.prev1,
            R.drawable.prev2,
            R.drawable.prev3,
            R.drawable.prev4,
            R.drawable.prev5,
            R.drawable.prev6,
            R.drawable.prev7,
            R.drawable.prev8,
            R.drawable.prev9,
            R.drawable.prev10
    };

    /**
     * Indexed by gridPosition in onPathListReady. A gridPosition outside 0..9 from the intent
     * throws ArrayIndexOutOfBoundsException there.
     */
    public int[] posterMaskIds = new int[]{
            R.drawable.postermask1grid_1,
            R.drawable.postermask1grid_2,
            R.drawable.postermask1grid_3,
            R.drawable.postermask1grid_4,
            R.drawable.postermask1grid_5,
            R.drawable.postermask1grid_6,
            R.drawable.postermask1grid_7,
            R.drawable.postermask1grid_8,
            R.drawable.postermask1grid_9,
            R.drawable.postermask1grid_10
    };

    public int[] posterIds = new int[]{
            R.drawable.poster1grid_1,
            R.drawable.poster1grid_2,
            R.drawable.poster1grid_3,
            R.drawable.poster1grid_4,
            R.drawable.poster1grid_5,
            R.drawable.poster1grid_6,
            R.drawable.poster1grid_7,
            R.drawable.poster1grid_8,
            R.drawable.poster1grid_9,
            R.drawable.poster1grid_10
    };

    /**
     * Sixteen thumbnails. Entry 0 opens the photo picker for a new background, and entries 1 to 15
     * map to the matching gradiantbig resources in setupBackgroundGallery.
     */
    public int[] backgroundIds = new int[]{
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
            R.drawable.gradiantsmall15
    };

    /**
     * Filled from the "imagePathList" intent extra. onCreate proceeds only when it holds exactly
     * one path.
     */
    public ArrayList<String> imagePaths;
    public String singleImagePath;

    /**
     * The SandboxView wrapping the photo. applyFrameDrawables re-attaches this same instance on
     * every frame change, so the user's pan, zoom and rotation survive a frame switch.
     */
    public View stickerView;
    /**
     * Id given to stickerView. onTouch compares against it to apply the mask hit test only to the
     * photo view.
     */
    public int selectedViewId;
    public int touchX;
    public int touchY;
    /**
     * Request codes for startActivityForResult. onActivityResult tells apart the picker, text
     * editor and share screen results by these values.
     */
    public static int textRequest = 1, pickImageRequest = 123, shareRequest = 3;
    /**
     * Index of the current frame, from 0 to 9. It starts from the "positionOfImageInGrid" extra
     * (default 0), is updated by frame gallery clicks and chooses the caption placement in
     * addTextView.
     */
    public int gridPosition;

    /**
     * Ids for ClipArt layers start at 1000 and grow by one per layer. This keeps them apart from
     * the 0..15 ids given to gallery thumbnails.
     */
    public int nextViewId = 1000;
    /**
     * elapsedRealtime of the last accepted save. A save tapped within 10 seconds of it is ignored,
     * and returning from the share screen resets it to 0.
     */
    public long lastSaveTime = 0;
    /**
     * When true, gallery clicks and onClick return without acting.
     */
    public boolean busy = false;

    /**
     * Bitmaps kept in fields so onBackPressed can recycle them. The previous* fields hold what was
     * on screen before the latest gallery click, so the handlers can recycle it once it has been
     * replaced.
     */
    public Bitmap sourceBitmap = null;
    public Bitmap croppedBitmap = null;
    public Bitmap previewBitmap = null;
    public Bitmap resultBitmap = null;
    public Bitmap maskBitmap = null;
    public Bitmap posterBitmap = null;
    public Bitmap previousMaskBitmap = null;
    public Bitmap previousPosterBitmap = null;
    public Bitmap gradientBitmap = null;
    public Bitmap previousGradientBitmap = null;
    public Bitmap savedDrawingCache = null;
    public Bitmap previousDrawingCache = null;
    public Bitmap textBitmap = null;

    /**
     * The picker's result comes back in onActivityResult under pickImageRequest, with the chosen
     * path in the "NewImagePath" extra.
     */
    public final void startImagePicker() {
        final Intent pickerIntent = new Intent(EditorActivity_1GridPoster.this, MyImagePickerActivity.class);
        startActivityForResult(pickerIntent, pickImageRequest);
    }

    public Context context;
    public Resources resources;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);
        context = EditorActivity_1GridPoster.this;
        resources = getResources();

        // The fresh list is immediately replaced by the intent extra, which can be null. The null
        // check below covers that case.
        imagePaths = new ArrayList<String>();

        imagePaths = getIntent().getStringArrayListExtra("imagePathList");
        gridPosition = getIntent().getIntExtra("positionOfImageInGrid", 0);

        adTracker = new AdRevenueTracker(this);

        // A null list, an empty list or a list of several paths leaves singleImagePath null, so
        // the activity shows the "not supported" toast and finishes.
        if (imagePaths != null && imagePaths.size() == 1)
            singleImagePath = imagePaths.get(0);

        display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();

        initViews();

        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key defaults to "1", so ads are on unless the preference holds some other
        // value. The same test guards showing the ad and reloading it after sharing.
        if (preferences.getString("inter_first_grid_poster", "1").equalsIgnoreCase("1")) {
            loadInterstitialAd();
        }

        // Makes mainLayout a screenWidth square. For example, 1080 px gives 1080 x 1080. The cast
        // requires mainLayout's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mainLayout.getLayoutParams();
        layoutParams.width = layoutParams.height = screenWidth;
        mainLayout.setLayoutParams(layoutParams);

        if (singleImagePath != null) {
            loadSelectedImage();
        } else {
            Toast.makeText(getApplicationContext(), "Image format not supported", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    public void initViews() {
        inflateLayout = (FrameLayout) findViewById(R.id.Inflatelayout);
        pipFrameGallery = (LinearLayout) findViewById(R.id.Pipframe_gallery);
        backgroundGallery = (LinearLayout) findViewById(R.id.BackgroundGallery);
        mainLayout = (FrameLayout) findViewById(R.id.mainframelayout);
        posterImageView = (SquareImageView) findViewById(R.id.squareImageview);
        saveButton = (ImageButton) findViewById(R.id.save);
        pipFrameButton = (ImageView) findViewById(R.id.Pipframe_image);
        changeBackgroundButton = (ImageView) findViewById(R.id.ChangeBackground_image);
        stickerButton = (ImageView) findViewById(R.id.Sticker_image);
        textButton = (ImageView) findViewById(R.id.Text_image);

        // mainLayout is passed only so the inflater can build layout params. With attach false,
        // the frame view is added to inflateLayout instead.
        View frameView = getLayoutInflater().inflate(R.layout.frameinflate_for1grid, mainLayout, false);
        inflateLayout.addView(frameView);
        maskLayout = (MaskFrameLayout) frameView.findViewById(R.id.one_maskedframelayout1);
        innerFrameLayout = (FrameLayout) frameView.findViewById(R.id.one_framelayout2);

        // Initial tab state: the frame gallery is visible and its button carries the green
        // drawable, matching what the Pipframe_btn branch of onClick sets.
        pipFrameGallery.setVisibility(View.VISIBLE);
        backgroundGallery.setVisibility(View.GONE);

        pipFrameButton.setBackgroundResource(R.drawable.pipframegreen);
        changeBackgroundButton.setBackgroundResource(R.drawable.changebackground);
        stickerButton.setBackgroundResource(R.drawable.sticker);
        textButton.setBackgroundResource(R.drawable.text);
        saveButton.setBackgroundResource(R.drawable.save);
    }

    public void loadSelectedImage() {
        new LoadImageTask().execute();
    }

    /**
     * doInBackground only hands the paths to ImageCamPicker. The work continues in onPathListReady,
     * which also dismisses the dialog.
     */
    public class LoadImageTask extends AsyncTask<String, Void, String> implements PathListCallback {
        public ProgressDialog progressDialog;
        public ImageCamPicker imageLoader;

        /**
         * Built on the UI thread by loadSelectedImage. The picker receives the activity as its
         * ImagePickListener.
         */
        public LoadImageTask() {
            progressDialog = new ProgressDialog(EditorActivity_1GridPoster.this);
            imageLoader = new ImageCamPicker(getApplicationContext(), EditorActivity_1GridPoster.this);
        }

        @Override
        public void onPreExecute() {
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }

        @Override
        public String doInBackground(String... params) {
            // Reads the path list again from the intent rather than from imagePaths. The callback
            // is registered after the request is handed over, and null is returned because the
            // result arrives through onPathListReady.
            imageLoader.handleImageRequestsMultiple(getIntent().getStringArrayListExtra("imagePathList"));
            imageLoader.setMultipleCallback(this);
            return null;
        }

        @Override
        @SuppressLint("ResourceType")
        public void onPathListReady(ArrayList<String> absolutePaths) {
            // Dismissed first so the dialog closes on both the success branch and the finish
            // branch.
            progressDialog.dismiss();
            Bitmap bitmapToAdd = null;
            try (ParcelFileDescriptor photo = getContentResolver().openFileDescriptor(Uri.parse(absolutePaths.get(0)), "r")) {
                bitmapToAdd = BitmapFactory.decodeFileDescriptor(photo.getFileDescriptor(), null, new BitmapFactory.Options());
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (bitmapToAdd != null) {
                stickerView = new SandboxView(context, bitmapToAdd);
                // View.generateViewId exists from API 17 on. Older devices use the fixed id 1, and
                // selectedViewId follows whichever id was set.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    selectedViewId = View.generateViewId();
                    stickerView.setId(selectedViewId);
                } else {
                    stickerView.setId(1);
                    selectedViewId = 1;
                }

                // Decodes the mask and overlay for the starting frame. These two bitmaps are not
                // copied into the previous* fields.
                maskBitmap = BitmapFactory.decodeResource(resources, posterMaskIds[gridPosition]);
                posterBitmap = BitmapFactory.decodeResource(resources, posterIds[gridPosition]);

                applyFrameDrawables(new BitmapDrawable(resources, maskBitmap),
                        new BitmapDrawable(resources, posterBitmap));

                // Both galleries are filled only after a photo decodes, so a failed load never
                // shows thumbnails. Each call appends a new set of views.
                setupPosterGallery();
                setupBackgroundGallery();
                if (bitmapToAdd != null) {
                    // The same decoded bitmap serves as the sharp foreground in stickerView and as
                    // the source for the blurred background. BlurImageTask crops a new square
                    // bitmap from it rather than changing it.
                    new BlurImageTask().execute(bitmapToAdd);
                }
            } else {
                Toast.makeText(context, getResources().getString(R.string.image_not_supported), Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    /**
     * Sets the mask on maskLayout and the overlay as the background of innerFrameLayout. It then
     * empties maskLayout before re-adding stickerView, because addView throws when the child
     * already has a parent. stickerView must be non-null when this runs.
     */
    public void applyFrameDrawables(Drawable maskDrawable, Drawable posterDrawable) {
        maskLayout.setmDrawableMask(maskDrawable);
        innerFrameLayout.setBackgroundDrawable(posterDrawable);
        maskLayout.removeAllViews();
        maskLayout.addView(stickerView);
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 through MediaStore, using relative path
     * Pictures/<directoryName> and display name fileName.jpg. For example, ("PIP Poster Collage",
     * bmp, "abc") gives Pictures/PIP Poster Collage/abc.jpg. Below API 29 nothing is written and
     * null is returned. Any exception in insert, open or compress, including a null Uri from
     * insert, also returns null.
     */
    public final Uri saveBitmapToMediaStore(String directoryName, Bitmap bitmap, String fileName) {
        FileOutputStream out;
        Uri fileUri = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName + ".jpg");
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/*");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + directoryName);
                fileUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                out = (FileOutputStream) resolver.openOutputStream(Objects.requireNonNull(fileUri));
                try {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                } finally {
                    Objects.requireNonNull(out);
                    out.close();
                }
            }
        } catch (Exception e) {
            fileUri = null;
        }
        return fileUri;
    }

    /**
     * Looks up the MediaStore row whose DATA column equals the path and deletes the first match by
     * its content Uri. With no matching row, it deletes the file directly and broadcasts a scan so
     * the media index forgets it.
     */
    public void deleteImageFile(String imagePath) {
        String[] projection = {MediaStore.Images.Media._ID};

        String selection = MediaStore.Images.Media.DATA + " = ?";
        String[] selectionArgs = {imagePath};

        Uri queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        ContentResolver contentResolver = getContentResolver();
        Cursor cursor = contentResolver.query(
                queryUri,
                projection,
                selection,
                selectionArgs,
                null);

        // deleteRecursively calls this after the file itself is gone. At that point, removing the
        // row is the useful part, and in the else branch the scan lets the index drop a stale
        // entry.
        if (cursor.moveToFirst()) {
            long id = cursor.getLong(cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media._ID));

            Uri deleteUri = ContentUris.withAppendedId(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);

            contentResolver.delete(deleteUri, null, null);
        } else {
            File file = new File(imagePath);
            file.delete();
            scanMediaFile(imagePath);
        }
        cursor.close();
    }

    /**
     * Renders the layout into its drawing cache and writes it as a PNG at quality 100 to the path
     * in where. On any failure, the partly written file is deleted. The cache is destroyed in
     * finally, and the cache bitmap from the previous call is recycled unless it is the same
     * object as the new one.
     */
    public Bitmap saveLayoutAsPng(FrameLayout myLayout, String where) {
        myLayout.setDrawingCacheEnabled(true);
        myLayout.buildDrawingCache();
        previousDrawingCache = savedDrawingCache;
        savedDrawingCache = myLayout.getDrawingCache();
        try {
            String path = String.valueOf(Environment.getExternalStorageDirectory());
            String saveDir = path + File.separator + "PIP Poster Collage" + File.separator;

            File dir = new File(saveDir);
            // Creates the "PIP Poster Collage" folder under the storage root, because
            // FileOutputStream fails when the parent folder is missing. Callers must pass a path
            // inside that folder.
            dir.mkdirs();
            try (FileOutputStream fos = new FileOutputStream(where)) {
                savedDrawingCache.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
            }
        } catch (Exception e) {
            new File(where).delete();
        } finally {
            myLayout.destroyDrawingCache();
        }
        if (previousDrawingCache != null && previousDrawingCache != savedDrawingCache && !previousDrawingCache.isRecycled()) {
            previousDrawingCache.recycle();
            previousDrawingCache = null;
        }
        System.gc();
        return savedDrawingCache;
    }

    /**
     * Broadcasts ACTION_MEDIA_SCANNER_SCAN_FILE with a file Uri so the media index re-reads that
     * path, whether the file now exists or was just deleted.
     */
    public void scanMediaFile(String filePath) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = new File(filePath);
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        sendBroadcast(mediaScanIntent);
    }

    /**
     * Saves mainLayout and hands the resulting Uri to openShareScreen. API 29 and later save
     * through MediaStore as JPEG. Older versions write a PNG file under the storage root and
     * return its file Uri.
     */
    public class SaveImageTask extends AsyncTask<String, Void, Uri> {
        public ProgressDialog progressDialog;
        public File destinationFile;
        /**
         * Set only in onPreExecute on API 29 and later. createBitmap copies the cache there,
         * because destroyDrawingCache releases the original before doInBackground runs.
         */
        private Bitmap bitmap;

        public SaveImageTask() {
            progressDialog = new ProgressDialog(EditorActivity_1GridPoster.this);
        }

        @Override
        public void onPreExecute() {
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Saving your image...");
            progressDialog.show();
            // On Android Q and later the layout is drawn here, on the UI thread, and
            // doInBackground writes the copy.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                mainLayout.setDrawingCacheEnabled(true);
                mainLayout.buildDrawingCache();
                bitmap = Bitmap.createBitmap(mainLayout.getDrawingCache());
                mainLayout.destroyDrawingCache();
            }
        }

        @Override
        public Uri doInBackground(String... params) {
            Uri uri = null;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // A random UUID name keeps separate saves from colliding. saveBitmapToMediaStore
                // appends ".jpg".
                String newImage = UUID.randomUUID().toString();
                uri = saveBitmapToMediaStore("PIP Poster Collage", bitmap, newImage);
            } else {
                String newImage = UUID.randomUUID().toString() + ".png";
                saveLayoutAsPng(mainLayout, Environment.getExternalStorageDirectory() + "/PIP Poster Collage/" + newImage);
                destinationFile = new File(Environment.getExternalStorageDirectory() + "/PIP Poster Collage/" + newImage);

                // The scan runs asynchronously with an empty completion listener. The returned Uri
                // does not wait for it, and is built only if the file exists. A failed write,
                // whose file saveLayoutAsPng deleted, therefore returns null.
                MediaScannerConnection.scanFile(context,
                        new String[]{destinationFile.toString()},
                        null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                            }
                        });
                if (destinationFile.exists())
                    uri = Uri.fromFile(destinationFile);
            }

            return uri;
        }

        @Override
        public void onPostExecute(Uri uri) {
            progressDialog.dismiss();
            System.gc();
            if (uri != null) {
                openShareScreen(uri);
            } else {
                Toast.makeText(getApplicationContext(), "Problem while saving image", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Reads the static text, size, color and typeface fields that TextActivity1 leaves behind,
     * renders them to a bitmap and adds it as a ClipArt layer, so typed text moves and scales like
     * a sticker.
     */
    public void onTextEditorResult() {
        Bitmap textBitmap = renderTextToBitmap(TextActivity1.text, TextActivity1.fontSize, TextActivity1.fontColor, TextActivity1.fontTypeface);
        addClipArt(EditorActivity_1GridPoster.this, textBitmap);
    }

    /**
     * Adds one of the frames' preset captions. Frame clicks call it only for positions 1, 2, 3, 4,
     * 6 and 7, each of which builds layout params below. A click on the caption opens
     * showTextEditDialog with its current text.
     */
    public void addTextView(String editedText, float editedSize, int editedColor, Typeface editedTypeface) {
        textView = new AutofitTextView(EditorActivity_1GridPoster.this);
        textView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                EditorActivity_1GridPoster.this.showTextEditDialog(textView.getEditableText().toString());
            }
        });
        textView.setText(editedText);
        textView.setTextSize(editedSize);
        textView.setTextColor(editedColor);
        textView.setTypeface(editedTypeface);
        textView.setInputType(InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);


        FrameLayout.LayoutParams textLayoutParams = null;
        // Every placed caption is half the screen wide. For example, 1080 px gives 540 px. It
        // anchors to the bottom, either left with a 10 px left margin, centered, or right, with
        // bottom margins of 5, 10 or 40 px depending on the frame.
        switch (gridPosition) {
            case 0:
                break;
            case 1:
                textLayoutParams = new FrameLayout.LayoutParams(screenWidth / 2, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.BOTTOM);
                textLayoutParams.setMargins(10, 0, 0, 5);
                break;
            case 2:
                textLayoutParams = new FrameLayout.LayoutParams(screenWidth / 2, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
                textLayoutParams.setMargins(0, 0, 0, 5);
                break;
            case 3:
                textLayoutParams = new FrameLayout.LayoutParams(screenWidth / 2, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.BOTTOM);
                textLayoutParams.setMargins(10, 0, 0, 5);
                break;
            case 4:
                textLayoutParams = new FrameLayout.LayoutParams(screenWidth / 2, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.BOTTOM);
                textLayoutParams.setMargins(10, 0, 0, 5);
                break;
            case 5:
                break;
            case 6:
                textLayoutParams = new FrameLayout.LayoutParams(screenWidth / 2, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
                textLayoutParams.setMargins(0, 0, 0, 10);
                break;
            case 7:
                textLayoutParams = new FrameLayout.LayoutParams(screenWidth / 2, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.BOTTOM);
                textLayoutParams.setMargins(0, 0, 0, 40);
                break;
            case 8:
                break;
            case 9:
                break;

            default:
                break;
        }

        textView.setLayoutParams(textLayoutParams);

        // Capping the width at half the screen, with one line and setSizeToFit, lets the text
        // shrink its font until it fits on that single line.
        textView.setMaxWidth(screenWidth / 2);
        textView.setMaxLines(1);
        textView.setSizeToFit();
        textView.setBackgroundColor(0);
        mainLayout.addView(textView);
        // Flashes the new caption from yellow to transparent over 2000 ms, which shows where it
        // was placed.
        animateBackgroundColor(textView, Color.YELLOW, Color.TRANSPARENT, 2000);
    }


    /**
     * Lays out an unattached TextView over a screenWidth square and draws it. A textColor of 0 is
     * treated as no choice and falls back to white. The returned bitmap comes from getDrawingCache
     * and is also kept in textBitmap so onBackPressed can recycle it.
     */
    public Bitmap renderTextToBitmap(String text, float textSize, int textColor, Typeface typeface) {
        TextView textView = new TextView(EditorActivity_1GridPoster.this);
        textView.setTextColor(Color.WHITE);
        textView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, screenWidth));
        textView.setText(text);
        textView.setTypeface(typeface);
        textView.setTextSize(textSize);
        if (textColor == 0) {
            textView.setTextColor(Color.WHITE);
        } else {
            textView.setTextColor(textColor);
        }
        Bitmap renderedBitmap = Bitmap.createBitmap(screenWidth, screenWidth, Bitmap.Config.ARGB_8888);
        Canvas bitmapHolder = new Canvas(renderedBitmap);
        textView.layout(0, 0, screenWidth, screenWidth);
        textView.draw(bitmapHolder);
        textView.setDrawingCacheEnabled(true);
        textBitmap = textView.getDrawingCache();
        return textBitmap;
    }

    /**
     * ArgbEvaluator blends each ARGB channel between the two colors. A single ColorDrawable is
     * reused and set as the background on every frame. A negative duration leaves the animator's
     * default duration in place.
     */
    public static void animateBackgroundColor(final View view, int startColor, int endColor, int milliseconds) {
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(),
                startColor, endColor);
        colorAnimation.addUpdateListener(new AnimatorUpdateListener() {
            private ColorDrawable colorDrawable = new ColorDrawable(startColor);

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                colorDrawable.setColor((Integer) animator.getAnimatedValue());
                view.setBackgroundDrawable(colorDrawable);
            }

        });
        if (milliseconds >= 0) {
            colorAnimation.setDuration(milliseconds);
        }
        colorAnimation.start();
    }

    /**
     * Starts Photoshare with the saved Uri under shareRequest, then shows a loaded interstitial if
     * the preference allows. The ad is shown after the share activity has been started.
     */
    public final void openShareScreen(Uri path) {
        Intent intent = new Intent(EditorActivity_1GridPoster.this, Photoshare.class);
        intent.setData(path);
        startActivityForResult(intent, shareRequest);
        Log.e("TAG", "EditorActivity_1GridPoster " + preferences.getString("inter_first_grid_poster", "1"));
        if (preferences.getString("inter_first_grid_poster", "1").equalsIgnoreCase("1")) {
            if (interstitialAd != null) {
                interstitialAd.show(EditorActivity_1GridPoster.this);
            }
        }
    }

    /**
     * Assigned in onCreate. Read by openShareScreen and onActivityResult for the
     * "inter_first_grid_poster" switch.
     */
    public SharedPreferences preferences;

    // Cuts the centered square out of the bitmap.
    public static Bitmap cropToSquare(Bitmap srcBmp) {
        int width = srcBmp.getWidth();
        int height = srcBmp.getHeight();
        int dim = height > width ? width : height;
        // cropHeight always equals dim. For 400 x 300 the result is left 50, top 0, size 300 x
        // 300. For 300 x 400 it is left 0, top 50, size 300 x 300. A square source is returned
        // whole from 0,0.
        int cropHeight = height > width ? height - (height - width) : height;
        int left = (width - height) / 2;
        if (left < 0) {
            left = 0;
        }
        int top = (height - width) / 2;
        if (top < 0) {
            top = 0;
        }
        return Bitmap.createBitmap(srcBmp, left, top, dim, cropHeight);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void addClipArt(Context context, Bitmap bitmapToAdd) {
        if (bitmapToAdd != null) {


            int rawWidth = 0, rawHeight = 0;
            try {
                // From API 17, screenWidth and display.getHeight() are used. Older devices call
                // getRawWidth and getRawHeight by reflection, and any reflection failure is only
                // logged and leaves both values at 0 for ClipArt.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    rawWidth = screenWidth;
                    rawHeight = display.getHeight();
                } else {
                    Method mGetRawH = Display.class.getMethod("getRawHeight");
                    Method mGetRawW = Display.class.getMethod("getRawWidth");
                    try {
                        rawWidth = (Integer) mGetRawW.invoke(display);
                        rawHeight = (Integer) mGetRawH.invoke(display);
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

            FrameLayout clipArtLayout = new ClipArt(context, bitmapToAdd, rawWidth, rawHeight);
            mainLayout.addView(clipArtLayout);
            clipArtLayout.setId(nextViewId++);
            // Clicking any ClipArt calls disableAll on every ClipArt in mainLayout.
            clipArtLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    disableAllClipArts();
                }
            });
        }
    }

    /**
     * Draws the photo bitmap with a translation, scale and rotation that one-finger drags and
     * two-finger pinches change. maskLayout clips it to the frame's shape.
     */
    public class SandboxView extends View implements View.OnTouchListener {

        public final Bitmap bitmap;
        public final int bitmapWidth, bitmapHeight;
        public Matrix transform;
        public Vector2D translation;
        public float scale;
        public float rotation;
        public Paint paint;

        public SandboxView(Context context, Bitmap bitmap) {
            super(context);

            transform = new Matrix();
            translation = new Vector2D();
            scale = 1f;
            rotation = 0f;

            this.bitmap = bitmap;
            this.bitmapWidth = bitmap.getWidth();
            this.bitmapHeight = bitmap.getHeight();

            // onTouch handles only press counts of 1 and 2 from this tracker.
            this.touchTracker = new TouchTracker(2);

            setOnTouchListener(this);
            paint = new Paint();
            paint.setFilterBitmap(true);
            paint.setAntiAlias(true);
            paint.setDither(true);
        }

        /**
         * rotation is kept in radians while Matrix.postRotate expects degrees. For example, π
         * becomes 180.
         */
        public final float toDegrees(float radians) {
            return (float) (radians * 180.0 / Math.PI);
        }


        /**
         * The view's size is unknown in the constructor, so the first onDraw moves the translation
         * to the view center, for example (540, 540) in a 1080 square, and never again.
         */
        public boolean centered = false;

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (!centered) {
                int width = this.getWidth();
                int height = this.getHeight();
                translation.set(width / 2, height / 2);
                centered = true;
            }

            transform.reset();
            // The steps run in this order: move the bitmap center to the origin, rotate, scale,
            // then translate to the stored point. Rotation and scale therefore pivot on the bitmap
            // center. For example, an 800 x 600 bitmap at scale 0.5 and translation (540, 540)
            // draws 400 x 300 centered at (540, 540).
            transform.postTranslate(-bitmapWidth / 2F, -bitmapHeight / 2F);
            transform.postRotate(toDegrees(rotation));
            transform.postScale(scale, scale);
            transform.postTranslate(translation.getX(), translation.getY());

            canvas.drawBitmap(bitmap, transform, paint);
        }

        public final TouchTracker touchTracker;

        @Override
        public boolean onTouch(View v, MotionEvent e) {
            // Every touch on the photo first calls disableAll on all ClipArt layers.
            disableAllClipArts();
            if (v.getId() == selectedViewId) {
                touchX = (int) e.getX();
                touchY = (int) e.getY();
                // For the photo view, a touch outside the open interval of the view bounds, such
                // as x = 0, or on a mask pixel whose ARGB value is 0 returns false. The event is
                // then not consumed, and the photo moves only where the frame shows it.
                if (touchX > 0 && touchY > 0 && touchX < v.getWidth() && touchY < v.getHeight()) {
                    int pixel = maskLayout.getMaskBitmap().getPixel(touchX, touchY);
                    if (pixel != 0) {

                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            }
            try {
                touchTracker.update(e);
                // One finger adds the tracker's move delta to translation. Two fingers multiply
                // scale by the ratio of the current to the previous finger distance. For example,
                // 100 to 150 px gives ×1.5, and a previous distance of 0 skips scaling to avoid
                // dividing by zero. The signed angle between the two finger vectors is subtracted
                // from rotation.
                if (touchTracker.getPressCount() == 1) {
                    touchTracker.getPoint(0);
                    touchTracker.getPreviousPoint(0);
                    Vector2D p = touchTracker.moveDelta(0);
                    translation.add(p);
                } else if (touchTracker.getPressCount() == 2) {
                    touchTracker.getPoint(0);
                    touchTracker.getPreviousPoint(0);
                    touchTracker.getPoint(1);
                    touchTracker.getPreviousPoint(1);
                    Vector2D vector = touchTracker.getVector(0, 1);
                    Vector2D previous = touchTracker.getPreviousVector(0, 1);
                    float newMag = vector.getLength();
                    float oldMag = previous.getLength();
                    if (oldMag != 0) {
                        float scaleFactor = newMag / oldMag;
                        scale *= scaleFactor;
                    }
                    float delRotation = Vector2D.getSignedAngleBetween(vector, previous);
                    rotation -= delRotation;
                }
                // invalidate makes onDraw rebuild the matrix from the new values. Returning true
                // consumes the event so the view keeps receiving the move events of the gesture.
                invalidate();
            } catch (Throwable t) {
                // errors in the gesture math are ignored
            }
            return true;
        }
    }

    /**
     * Calls disableAll on every direct ClipArt child of mainLayout. Tab switches, photo touches,
     * ClipArt clicks and save all call it before acting.
     */
    public void disableAllClipArts() {
        for (int i = 0; i < mainLayout.getChildCount(); i++) {
            if (mainLayout.getChildAt(i) instanceof ClipArt) {
                ((ClipArt) mainLayout.getChildAt(i)).disableAll();
            }
        }
    }

    /**
     * Captions are set to GONE rather than removed, so earlier captions stay as hidden children of
     * mainLayout.
     */
    public void hideAllTextViews() {
        for (int i = 0; i < mainLayout.getChildCount(); i++) {
            if (mainLayout.getChildAt(i) instanceof AutofitTextView) {
                ((AutofitTextView) mainLayout.getChildAt(i)).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onImagePicked(Uri imageUri) {
        hideLoadingDialog();
        if (imageUri != null) {
            try (ParcelFileDescriptor parcelFileDescriptor = context.getContentResolver().openFileDescriptor(imageUri, "r")) {
                FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                Bitmap bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, new BitmapFactory.Options());
                if (bitmap != null) {
                    new BlurImageTask().execute(bitmap);
                } else {
                    Toast.makeText(context, getResources().getString(R.string.image_not_supported), Toast.LENGTH_SHORT).show();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Crops the photo to its centered square and blurs it off the UI thread with strength argument
     * 35. The result becomes the posterImageView image, and a null result shows a retry toast.
     */
    public class BlurImageTask extends AsyncTask<Bitmap, Void, Bitmap> {
        public ProgressDialog progressDialog;

        public BlurImageTask() {
            progressDialog = new ProgressDialog(EditorActivity_1GridPoster.this);
        }

        @Override
        public void onPreExecute() {
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }

        @Override
        public Bitmap doInBackground(Bitmap... params) {
            Bitmap newBitmap = cropToSquare(params[0]);
            return new BitmapBlurrer().blur(newBitmap, 35);
        }

        @Override
        public void onPostExecute(Bitmap resultBitmap) {
            progressDialog.dismiss();
            if (resultBitmap != null) {
                posterImageView.setImageBitmap(resultBitmap);
            } else {
                Toast.makeText(context, "Please try again", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * One thumbnail is added per frame. Each ImageView gets its index 0..9 as its id, and the
     * click switch uses that id to choose the mask and overlay pair.
     */
    public void setupPosterGallery() {
        for (int i = 0; i < previewIds.length; i++) {
            View view = getLayoutInflater().inflate(R.layout.galleryinflate_layout, null);
            ImageView image = (ImageView) view.findViewById(R.id.lookup_img);
            image.setId(i);
            image.setImageResource(previewIds[i]);
            image.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            pipFrameGallery.addView(view);
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (busy) {
                        return;
                    }

                    String text;
                    Typeface textFont;

                    try {
                        // Each case sets gridPosition, hides existing captions, decodes that
                        // frame's mask and overlay and applies them. Cases 1, 2, 3, 4, 6 and 7
                        // also add their preset caption in black at size 15. An Exception thrown
                        // here is logged after a gc request.
                        switch (view.getId()) {
                            case 0:
                                gridPosition = 0;
                                hideAllTextViews();
                                maskBitmap = BitmapFactory.decodeResource(resources,
                                        R.drawable.postermask1grid_1);
                                posterBitmap = BitmapFactory.decodeResource(resources,
                                        R.drawable.poster1grid_1);
                                applyFrameDrawables(new BitmapDrawable(resources,
                                                maskBitmap),
                                        new BitmapDrawable(resources,
                                                posterBitmap));
                                break;
                            case 1:
                                gridPosition = 1;
                                hideAllTextViews();
                                maskBitmap = BitmapFactory.decodeResource(resources,
                                        R.drawable.postermask1grid_2);
                                posterBitmap = BitmapFactory.decodeResource(resources,
                                        R.drawable.poster1grid_2);
                                applyFrameDrawables(new BitmapDrawable(resources,
                                                maskBitmap),
                                        new BitmapDrawable(resources,
                                                posterBitmap));
                                text = "It's just life Just live it";
                                textFont = Typeface.DEFAULT;
                                EditorActivity_1GridPoster.this.addTextView(text, 15f, Color.BLACK, textFont);
                                break;
                            case 2:
                                gridPosition = 2;
                                hideAllTextViews();
                                maskBitmap = BitmapFactory.decodeResource(resources,
                                        R.drawable.postermask1grid_3);
                                posterBitmap = BitmapFactory.decodeResource(resources,
                                        R.drawable.poster1grid_3);
                                applyFrameDrawables(new BitmapDrawable(resources,
                                                maskBitmap),
                                        new BitmapDrawable(resources,
                                                posterBitmap));
                                text = "Live a colorful life";
                                textFont = Typeface.DEFAULT;
                                EditorActivity_1GridPoster.this.addTextView(text, 15f, Color.BLACK, textFont);
                                break;
                            case 3:
                                gridPosition = 3;
                                hideAllTextViews();
                                maskBitmap = BitmapFactory.decodeResource(resources,
                                        R.drawable.postermask1grid_4);
                                posterBitmap = BitmapFactory.decodeResource(resources,
                                        R.drawable.poster1grid_4);
                                applyFrameDrawables(new BitmapDrawable(resources,
                                                maskBitmap),
                                        new BitmapDrawable(resources,
                                                posterBitmap));
                                text = "Love me and the world is mine";
                                textFont = Typeface.DEFAULT;
                                EditorActivity_1GridPoster.this.addTextView(text, 15f, Color.BLACK, textFont);
                                break;
                            case 4:
                                gridPosition = 4;
                                hideAllTextViews();
                                maskBitmap = BitmapFactory.decodeResource(resources,
                                        R.drawable.postermask1grid_5);
                                posterBitmap = BitmapFactory.decodeResource(resources,
                                        R.drawable.poster1grid_5);
                                applyFrameDrawables(new BitmapDrawable(resources,
                                                maskBitmap),
                                        new BitmapDrawable(resources,
                                                posterBitmap));
                                text = "Life is a big messy graph";
                                textFont = Typeface.DEFAULT;
                                EditorActivity_1GridPoster.this.addTextView(text, 15f, Color.BLACK, textFont);
                                break;
                            case 5:
                                gridPosition = 5;
                                hideAllTextViews();
                                maskBitmap = BitmapFactory.decodeResource(resources,
                                        R.drawable.postermask1grid_6);
                                posterBitmap = BitmapFactory.decodeResource(resources,
                                        R.drawable.poster1grid_6);
                                applyFrameDrawables(new BitmapDrawable(resources,
                                                maskBitmap),
                                        new BitmapDrawable(resources,
                                                posterBitmap));
                                break;
                            case 6:
                                gridPosition = 6;
                                hideAllTextViews();
                                maskBitmap = BitmapFactory.decodeResource(resources,
                                        R.drawable.postermask1grid_7);
                                posterBitmap = BitmapFactory.decodeResource(resources,
                                        R.drawable.poster1grid_7);
                                applyFrameDrawables(new BitmapDrawable(resources,
                                                maskBitmap),
                                        new BitmapDrawable(resources,
                                                posterBitmap));
                                text = "Just the color red makes me smile";
                                textFont = Typeface.DEFAULT;
                                EditorActivity_1GridPoster.this.addTextView(text, 15f, Color.BLACK, textFont);
                                break;
                            case 7:
                                gridPosition = 7;
                                hideAllTextViews();
                                maskBitmap = BitmapFactory.decodeResource(resources,
                                        R.drawable.postermask1grid_8);
                                posterBitmap = BitmapFactory.decodeResource(resources,
                                        R.drawable.poster1grid_8);
                                applyFrameDrawables(new BitmapDrawable(resources,
                                                maskBitmap),
                                        new BitmapDrawable(resources,
                                                posterBitmap));
                                text = "Life is a mixed blessing";
                                textFont = Typeface.DEFAULT;
                                EditorActivity_1GridPoster.this.addTextView(text, 15f, Color.BLACK, textFont);
                                break;
                            case 8:
                                gridPosition = 8;
                                hideAllTextViews();
                                maskBitmap = BitmapFactory.decodeResource(resources,
                                        R.drawable.postermask1grid_9);
                                posterBitmap = BitmapFactory.decodeResource(resources,
                                        R.drawable.poster1grid_9);
                                applyFrameDrawables(new BitmapDrawable(resources,
                                                maskBitmap),
                                        new BitmapDrawable(resources,
                                                posterBitmap));
                                break;
                            case 9:
                                gridPosition = 9;
                                hideAllTextViews();
                                maskBitmap = BitmapFactory.decodeResource(resources,
                                        R.drawable.postermask1grid_10);
                                posterBitmap = BitmapFactory.decodeResource(resources,
                                        R.drawable.poster1grid_10);
                                applyFrameDrawables(new BitmapDrawable(resources,
                                                maskBitmap),
                                        new BitmapDrawable(resources,
                                                posterBitmap));
                                break;
                            default:
                                break;
                        }
                    } catch (Exception e) {
                        System.gc();
                        e.printStackTrace();
                    }

                    // The bitmaps shown before this click are recycled only after
                    // applyFrameDrawables has replaced their drawables. The frame decoded in
                    // onPathListReady is not held in these fields, so it is never recycled here.
                    if (previousMaskBitmap != null && !previousMaskBitmap.isRecycled()) {
                        previousMaskBitmap.recycle();
                        previousMaskBitmap = null;
                    }
                    // After recycling, the previous* fields point at the bitmaps now on screen.
                    // The next frame click can then recycle them once they have been replaced.
                    previousMaskBitmap = maskBitmap;

                    if (previousPosterBitmap != null && !previousPosterBitmap.isRecycled()) {
                        previousPosterBitmap.recycle();
                        previousPosterBitmap = null;
                    }
                    previousPosterBitmap = posterBitmap;
                }
            });
        }
    }

    /**
     * Thumbnail ids 0..15 match backgroundIds. Id 0 opens the picker. Ids 1 to 15 decode a
     * full-size gradient and show it in place of the blurred photo.
     */
    public void setupBackgroundGallery() {
        for (int i = 0; i < backgroundIds.length; i++) {
            View view = getLayoutInflater().inflate(R.layout.galleryinflate_layout, null);
            ImageView image = (ImageView) view.findViewById(R.id.lookup_img);
            image.setId(i);
            image.setImageResource(backgroundIds[i]);
            image.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            backgroundGallery.addView(view);
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (busy) {
                        return;
                    }

                    // Remembers the old gradient before the switch so it can be recycled once
                    // replaced. Id 0 leaves gradientBitmap unchanged, so the identity check below
                    // keeps it alive.
                    previousGradientBitmap = gradientBitmap;

                    switch (view.getId()) {
                        case 0:
                            startImagePicker();
                            break;
                        case 1:
                            gradientBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig1);
                            posterImageView.setImageBitmap(gradientBitmap);
                            break;
                        case 2:
                            gradientBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig2);
                            posterImageView.setImageBitmap(gradientBitmap);
                            break;
                        case 3:
                            gradientBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig3);
                            posterImageView.setImageBitmap(gradientBitmap);
                            break;
                        case 4:
                            gradientBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig4);
                            posterImageView.setImageBitmap(gradientBitmap);
                            break;
                        case 5:
                            gradientBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig5);
                            posterImageView.setImageBitmap(gradientBitmap);
                            break;
                        case 6:
                            gradientBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig6);
                            posterImageView.setImageBitmap(gradientBitmap);
                            break;
                        case 7:
                            gradientBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig7);
                            posterImageView.setImageBitmap(gradientBitmap);
                            break;
                        case 8:
                            gradientBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig8);
                            posterImageView.setImageBitmap(gradientBitmap);
                            break;
                        case 9:
                            gradientBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig9);
                            posterImageView.setImageBitmap(gradientBitmap);
                            break;
                        case 10:
                            gradientBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig10);
                            posterImageView.setImageBitmap(gradientBitmap);
                            break;
                        case 11:
                            gradientBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig11);
                            posterImageView.setImageBitmap(gradientBitmap);
                            break;
                        case 12:
                            gradientBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig12);
                            posterImageView.setImageBitmap(gradientBitmap);
                            break;
                        case 13:
                            gradientBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig13);
                            posterImageView.setImageBitmap(gradientBitmap);
                            break;
                        case 14:
                            gradientBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig14);
                            posterImageView.setImageBitmap(gradientBitmap);
                            break;
                        case 15:
                            gradientBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig15);
                            posterImageView.setImageBitmap(gradientBitmap);
                            break;
                    }

                    // For example, tapping gradient 3 and then gradient 5 recycles 3's bitmap.
                    // Tapping 5 again decodes a new object and recycles the old 5.
                    if (previousGradientBitmap != null
                            && previousGradientBitmap != gradientBitmap
                            && !previousGradientBitmap.isRecycled()) {
                        previousGradientBitmap.recycle();
                        previousGradientBitmap = null;
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {

        // Uses the same platform fragment manager and tag as the Sticker_btn branch below, so this
        // lookup finds that fragment.
        if (getFragmentManager().findFragmentByTag("stickerFragment") != null &&
                getFragmentManager().findFragmentByTag("stickerFragment").isVisible()) {
            return;
        }

        if (busy) {
            return;
        }

        switch (v.getId()) {
            case R.id.Pipframe_btn:
                disableAllClipArts();

                pipFrameGallery.setVisibility(View.VISIBLE);
                backgroundGallery.setVisibility(View.GONE);

                pipFrameButton.setBackgroundResource(R.drawable.pipframegreen);
                changeBackgroundButton.setBackgroundResource(R.drawable.changebackground);
                stickerButton.setBackgroundResource(R.drawable.sticker);
                textButton.setBackgroundResource(R.drawable.text);
                saveButton.setBackgroundResource(R.drawable.save);

                break;
            case R.id.ChangeBackground_btn:
                disableAllClipArts();

                pipFrameGallery.setVisibility(View.GONE);
                backgroundGallery.setVisibility(View.VISIBLE);

                pipFrameButton.setBackgroundResource(R.drawable.pipframe);
                changeBackgroundButton.setBackgroundResource(R.drawable.changebackgroundgreen);
                stickerButton.setBackgroundResource(R.drawable.sticker);
                textButton.setBackgroundResource(R.drawable.text);
                saveButton.setBackgroundResource(R.drawable.save);

                break;
            case R.id.Sticker_btn:
                disableAllClipArts();

                StickerFragment stickerFragment = new StickerFragment();
                stickerFragment.setListener(this);
                // Replaces whatever is in stickerFragmentHolder. The fragment reports picks back
                // through onStickerSelected, because the listener is set before commit.
                getFragmentManager().beginTransaction().replace(R.id.stickerFragmentHolder, stickerFragment,
                        "stickerFragment").commit();

                pipFrameButton.setBackgroundResource(R.drawable.pipframe);
                changeBackgroundButton.setBackgroundResource(R.drawable.changebackground);
                stickerButton.setBackgroundResource(R.drawable.stickergreen);
                textButton.setBackgroundResource(R.drawable.text);
                saveButton.setBackgroundResource(R.drawable.save);

                break;
            case R.id.Text_btn:
                pipFrameButton.setBackgroundResource(R.drawable.pipframe);
                changeBackgroundButton.setBackgroundResource(R.drawable.changebackground);
                stickerButton.setBackgroundResource(R.drawable.sticker);
                textButton.setBackgroundResource(R.drawable.textgreen);
                saveButton.setBackgroundResource(R.drawable.save);

                disableAllClipArts();

                Intent intent = new Intent(EditorActivity_1GridPoster.this, TextActivity1.class);
                // The result arrives in onActivityResult under textRequest, where the text button
                // is reset and, on RESULT_OK, the text is rendered.
                startActivityForResult(intent, textRequest);
                break;
            case R.id.save:
                pipFrameButton.setBackgroundResource(R.drawable.pipframe);
                changeBackgroundButton.setBackgroundResource(R.drawable.changebackground);
                stickerButton.setBackgroundResource(R.drawable.sticker);
                textButton.setBackgroundResource(R.drawable.text);
                saveButton.setBackgroundResource(R.drawable.savegreen);

                // The save button has already turned green before this check. For example, a last
                // save at 120,000 ms and a tap at 125,000 ms differ by 5,000 ms, so the tap is
                // ignored. With lastSaveTime at 0, the first save passes unless the device booted
                // less than 10 seconds earlier.
                if (SystemClock.elapsedRealtime() - lastSaveTime < 10000) {
                    return;
                }
                lastSaveTime = SystemClock.elapsedRealtime();

                // disableAll is called on the ClipArt layers before the task starts, because
                // SaveImageTask captures the layout right away in onPreExecute on newer versions.
                disableAllClipArts();
                new SaveImageTask().execute();
                break;

            default:
                break;
        }
    }

    /**
     * Creates a new dialog on every call and overwrites the field, so hideLoadingDialog dismisses
     * only the latest one.
     */
    public final void showLoadingDialog() {
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setCancelable(false);
        loadingDialog.setMessage("Loading...");
        loadingDialog.show();
    }

    public final void hideLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onStickerSelected(int stickerId) {
        Bitmap sticker = BitmapFactory.decodeResource(getResources(), stickerId);
        addClipArt(EditorActivity_1GridPoster.this, sticker);
        stickerButton.setBackgroundResource(R.drawable.sticker);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The loading dialog shown here is dismissed in onImagePicked.
        if (requestCode == EditorActivity_1GridPoster.pickImageRequest && resultCode == RESULT_OK) {
            showLoadingDialog();
            ImageCamPicker imageCamPicker = new ImageCamPicker(EditorActivity_1GridPoster.this, this);
            imageCamPicker.handleImageRequest(data.getStringExtra("NewImagePath"));
            imageCamPicker.setCallback(this);
        } else if (requestCode == EditorActivity_1GridPoster.textRequest) {
            textButton.setBackgroundResource(R.drawable.text);

            if (resultCode == RESULT_OK) {
                onTextEditorResult();
            }
        }
        if (requestCode == shareRequest) {
            // Clearing lastSaveTime lets the user save again right away. An ad is reloaded because
            // the dismissal callback cleared interstitialAd.
            lastSaveTime = 0;
            saveButton.setBackgroundResource(R.drawable.save);

            if (preferences.getString("inter_first_grid_poster", "1").equalsIgnoreCase("1")) {
                loadInterstitialAd();
            }
        }
    }

    @Override
    public void onBackPressed() {
        String folderPath = Environment.getExternalStorageDirectory() + "/PIP Poster Collage/";
        try {
            File folder = new File(folderPath);
            if (folder.exists()) {
                deleteRecursively(folder);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onBackPressed();

        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }
        if (croppedBitmap != null && !croppedBitmap.isRecycled()) {
            croppedBitmap.recycle();
            croppedBitmap = null;
        }
        if (previewBitmap != null && !previewBitmap.isRecycled()) {
            previewBitmap.recycle();
            previewBitmap = null;
        }
        if (maskBitmap != null && !maskBitmap.isRecycled()) {
            maskBitmap.recycle();
            maskBitmap = null;
        }
        if (posterBitmap != null && !posterBitmap.isRecycled()) {
            posterBitmap.recycle();
            posterBitmap = null;
        }
        if (previousMaskBitmap != null && !previousMaskBitmap.isRecycled()) {
            previousMaskBitmap.recycle();
            previousMaskBitmap = null;
        }
        if (previousPosterBitmap != null && !previousPosterBitmap.isRecycled()) {
            previousPosterBitmap.recycle();
            previousPosterBitmap = null;
        }
        if (gradientBitmap != null && !gradientBitmap.isRecycled()) {
            gradientBitmap.recycle();
            gradientBitmap = null;
        }
        if (previousGradientBitmap != null && !previousGradientBitmap.isRecycled()) {
            previousGradientBitmap.recycle();
            previousGradientBitmap = null;
        }
        if (savedDrawingCache != null && !savedDrawingCache.isRecycled()) {
            savedDrawingCache.recycle();
            savedDrawingCache = null;
        }
        if (previousDrawingCache != null && !previousDrawingCache.isRecycled()) {
            previousDrawingCache.recycle();
            previousDrawingCache = null;
        }
        if (textBitmap != null && !textBitmap.isRecycled()) {
            textBitmap.recycle();
            textBitmap = null;
            System.gc();
        }
        if (resultBitmap != null && !resultBitmap.isRecycled()) {
            resultBitmap.recycle();
            resultBitmap = null;
        }
        stickerView = null;
        // Starts recycleViewTree at the view with the sharekit id parent.
        recycleViewTree(findViewById(com.bramerel.sharekit.R.id.parent));
        System.gc();
    }

    /**
     * Walks the tree depth first. It clears each background drawable's callback and empties every
     * ViewGroup. AdapterView subclasses throw UnsupportedOperationException from removeAllViews,
     * which is swallowed.
     */
    public final void recycleViewTree(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                recycleViewTree(((ViewGroup) view).getChildAt(i));
            }
            try {
                ((ViewGroup) view).removeAllViews();
            } catch (UnsupportedOperationException e) {
            }
        }
    }

    /**
     * Deletes children before their parent, because File.delete fails on a non-empty directory.
     * Each child's MediaStore row is removed after the file itself.
     */
    public final void deleteRecursively(File input) {
        if (input.isDirectory()) {
            for (File child : input.listFiles()) {
                deleteRecursively(child);
                deleteImageFile(child.getPath());
            }
        }
        input.delete();
    }

    /**
     * Opens a title-less dialog prefilled with the caption text. Its button writes the edited text
     * into the textView field, the caption created last.
     */
    public void showTextEditDialog(String text) {
        final Dialog dialog = new Dialog(EditorActivity_1GridPoster.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialoglayout);
        final EditText editText = (EditText) dialog.findViewById(R.id.editText1);
        editText.setText(text);
        Button dialogButton = (Button) dialog.findViewById(R.id.button1);
        dialogButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                textView.setText(editText.getText().toString());
            }
        });
        dialog.show();
    }

    /**
     * Loads an interstitial asynchronously. On success it stores the ad, forwards paid-event
     * values to adTracker with the same unit id, and clears the field on dismissal or failed show
     * so openShareScreen never reuses a shown ad. A failed load is logged and leaves the field
     * null.
     */
    public final void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(getApplicationContext(), "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd ad) {
                        super.onAdLoaded(ad);
                        interstitialAd = ad;
                        interstitialAd.setOnPaidEventListener(new OnPaidEventListener() {
                            @Override
                            public void onPaidEvent(@NonNull AdValue adValue) {
                                adTracker.logPaidImpression(adValue, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
                                adTracker.trackAdValue(adValue);
                            }
                        });
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                interstitialAd = null;
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                interstitialAd = null;
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        Log.e("TAG", loadAdError.getMessage());
                        interstitialAd = null;
                    }
                });
    }
}
