/*
 * Builds a two-photo picture-in-picture collage. Each photo sits in its own view that can be
 * dragged, pinch-scaled and rotated, inside one of two mask layouts, over a frame drawable.
 * onCreate reads two image paths and a grid position from the intent and starts LoadImagesTask.
 * That task hands the paths to ImageCamPicker, and onPathListReady decodes both images, builds the
 * two SandboxViews, applies the mask and frame set chosen by gridPosition, fills the frame and
 * background galleries, and starts BlurTask so a blurred square crop of the first photo becomes
 * the background. Afterwards the user can switch among the fifteen mask and frame sets, pick a
 * gradient or their own background, add stickers and text as ClipArt views on mainFrame, mirror
 * the frame, and save. Saving captures mainFrame into MediaStore or a file and opens Photoshare.
 * The shared locked flag is set while the native ad popup is open, and clicks, gallery taps and
 * photo touches are ignored until its close button clears it.
 */
package com.evnonex.android;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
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
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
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

/**
 * The activity is its own listener for the tool buttons, touch forwarding, sticker choices and
 * picked images, so onClick, onTouch, onStickerSelected and onImagePicked all run on the UI thread
 * against the fields below.
 */
public class EditorActivity_2GridPip extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener,
		StickerFragment.OnStickerSelectedListener, ImagePickListener {
	/**
	 * Turns one bitmap into the editor background: cropToSquare and the blur run off the UI
	 * thread, and onPostExecute shows the result in squareImage. It runs once with the first photo
	 * after loading, and again each time the user picks their own background image.
	 */
	public class BlurTask extends AsyncTask<Bitmap, Void, Bitmap> {

		@Override
		protected Bitmap doInBackground(Bitmap... bitmaps) {
			Bitmap source = bitmaps[0];
			// The blur works on the centred square crop, e.g. a 400x300 photo becomes its 300x300
			// middle before 35 is passed to BitmapBlurrer.blur.
			Bitmap squareBitmap = cropToSquare(source);
			return new BitmapBlurrer().blur(squareBitmap, 35);
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// A null blur result leaves the previous background in place and only shows a toast.
			// PermissionHelper.showToast runs in both cases.
			if (bitmap != null) {
				squareImage.setImageBitmap(bitmap);
			} else {
				Toast.makeText(context, "Please try again", Toast.LENGTH_SHORT).show();
			}

			new PermissionHelper().showToast(EditorActivity_2GridPip.this);
		}
	}

	/**
	 * Loads the two chosen photos and builds the editable collage from them. The dialog shown in
	 * onPreExecute is dismissed only in onPathListReady, because onPostExecute is not overridden
	 * and doInBackground returns null.
	 */
	public class LoadImagesTask extends AsyncTask<String, Void, String> implements PathListCallback {
		Bitmap bitmap1;
		Bitmap bitmap2;

		ProgressDialog progressDialog;
		ImageCamPicker imageLoader;

		/**
		 * Runs on the thread that creates the task, which is the UI thread in loadSelectedImages,
		 * so the ProgressDialog and ImageCamPicker are built with the activity as their context.
		 */
		public LoadImagesTask() {

			progressDialog = new ProgressDialog(EditorActivity_2GridPip.this);
			imageLoader = new ImageCamPicker(getApplicationContext(), EditorActivity_2GridPip.this);
		}

		@SuppressLint("ResourceType")
		@Override
		public void onPathListReady(ArrayList<String> imagePaths) {
			// imagePaths must hold at least two entries, since entries 0 and 1 are read below.
			// Each entry is parsed as a Uri and opened read-only through the content resolver.
			progressDialog.dismiss();

			// If opening fails, the IOException is printed and bitmap1 stays null. If the data
			// cannot be decoded, decodeFileDescriptor returns null. Either case leads to the else
			// branch below, which closes the activity.
			try (ParcelFileDescriptor parcelFileDescriptor1 = getContentResolver().openFileDescriptor(Uri.parse(imagePaths.get(0)), "r")) {
				FileDescriptor fileDescriptor1 = parcelFileDescriptor1.getFileDescriptor();
				bitmap1 = BitmapFactory.decodeFileDescriptor(fileDescriptor1, null, new BitmapFactory.Options());
			} catch (IOException e) {
				e.printStackTrace();
			}

			try (ParcelFileDescriptor parcelFileDescriptor2 = getContentResolver().openFileDescriptor(Uri.parse(imagePaths.get(1)), "r")) {
				FileDescriptor fileDescriptor2 = parcelFileDescriptor2.getFileDescriptor();
				bitmap2 = BitmapFactory.decodeFileDescriptor(fileDescriptor2, null, new BitmapFactory.Options());
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Both photos must decode. A single failure ends the editor, because the layout needs
			// one photo per mask.
			if (bitmap1 != null && bitmap2 != null) {
				sandboxView1 = new SandboxView(context, bitmap1);
				sandboxView2 = new SandboxView(context, bitmap2);

				// View.generateViewId exists from API 17. Older devices get the fixed ids 1 and 2.
				// Either way the ids are stored so SandboxView.onTouch can tell which mask to test
				// a touch against.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					sandboxViewId1 = View.generateViewId();
					sandboxView1.setId(sandboxViewId1);

					sandboxViewId2 = View.generateViewId();
					sandboxView2.setId(sandboxViewId2);
				} else {
					sandboxView1.setId(1);
					sandboxViewId1 = 1;

					sandboxView2.setId(2);
					sandboxViewId2 = 2;
				}

				// gridPosition indexes all three parallel arrays, which have fifteen entries each,
				// so only 0 to 14 are valid. These bitmaps become the current mask and frame until
				// a gallery tap replaces them.
				maskBitmap1 = BitmapFactory.decodeResource(resources, maskResIds1[gridPosition]);
				maskBitmap2 = BitmapFactory.decodeResource(resources, maskResIds2[gridPosition]);
				frameBitmap = BitmapFactory.decodeResource(resources, frameResIds[gridPosition]);

				BitmapDrawable drawable1 = new BitmapDrawable(resources, maskBitmap1);
				BitmapDrawable drawable2 = new BitmapDrawable(resources, maskBitmap2);
				BitmapDrawable drawable3 = new BitmapDrawable(resources, frameBitmap);

				// This must run after both SandboxViews exist, because setPipDrawables adds them
				// to the mask layouts.
				setPipDrawables(drawable1, drawable2, drawable3);

				// The galleries are filled only here, after the SandboxViews exist, so no gallery
				// tap can reach setPipDrawables with null views.
				populatePipFrameGallery();
				populateBackgroundGallery();

				if (bitmap1 != null) {
					// The initial background is a blurred square crop of the first photo, not a
					// gradient.
					new BlurTask().execute(bitmap1);
				}
			} else {
				// Reached when either photo could not be opened or decoded. The toast is shown and
				// the editor closes.
				Toast.makeText(context,
						getResources().getString(R.string.image_not_supported), Toast.LENGTH_SHORT).show();

				finish();
			}

		}

		@Override
		protected String doInBackground(String... params) {
			// This only hands the paths to ImageCamPicker. The decoding and view setup happen in
			// onPathListReady.
			Intent pipIntent = getIntent();
			// doInBackground only starts the request and registers this task as the callback. All
			// decoding happens once onPathListReady is called.
			ArrayList<String> imagePathList = pipIntent.getStringArrayListExtra("imagePathList");
			imageLoader.handleImageRequestsMultiple(imagePathList);
			imageLoader.setMultipleCallback(this);

			return null;
		}

		@Override
		protected void onPreExecute() {
			// The dialog cannot be cancelled, so the user cannot interact with the editor before
			// the views from onPathListReady exist.
			progressDialog.setCancelable(false);
			progressDialog.setMessage("Loading...");
			progressDialog.show();
		}
	}

	/**
	 * Draws one photo through a Matrix built from center, scale and rotation. The view is its own
	 * touch listener: one finger moves center, and two fingers change scale and rotation. The same
	 * instance is reattached whenever the frame changes, so its transform survives frame switches.
	 */
	public class SandboxView extends View implements View.OnTouchListener {
		private final Bitmap bitmap;
		private final int bitmapWidth;
		private final int bitmapHeight;
		private Matrix matrix;
		private Paint paint;
		private Vector2D center;
		private float scale;
		private float rotation;
		private TouchTracker gestureTracker;
		/**
		 * false until the first onDraw, which sets center to the middle of the view once the view
		 * has a size. Later draws keep the position the user dragged to.
		 */
		private boolean centered;

		public SandboxView(Context context, Bitmap bitmap) {
			super(context);
			matrix = new Matrix();
			center = new Vector2D();

			scale = 1.0F;
			rotation = 0.0F;
			gestureTracker = new TouchTracker(2);
			centered = false;
			this.bitmap = bitmap;
			bitmapWidth = bitmap.getWidth();
			bitmapHeight = bitmap.getHeight();
			setOnTouchListener(this);
			paint = new Paint();
			paint.setFilterBitmap(true);
			paint.setAntiAlias(true);
			paint.setDither(true);
		}

		/**
		 * rotation is kept in radians, but Matrix.postRotate takes degrees. For example, pi/2
		 * gives 90.
		 */
		private float toDegrees(float angleRads) {
			return (float) (180D * angleRads / Math.PI);
		}

		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);

			if (!centered) {
				int width = getWidth();
				int height = getHeight();
				// Integer division, so a 1081 px wide view centres at 540.
				center.set(width / 2, height / 2);
				centered = true;
			}

			// The order of steps matters: the bitmap's middle is moved to the origin, then it is
			// rotated and scaled about that point, then moved to center. For a 200x100 bitmap with
			// scale 2 and center (300,300), the corner (0,0) goes to (-100,-50), then to
			// (-200,-100), then to (100,200). Swapping the steps would rotate and scale the bitmap
			// about its top-left corner instead of its middle.
			matrix.reset();
			matrix.postTranslate(-bitmapWidth / 2.0F, -bitmapHeight / 2.0F);
			matrix.postRotate(toDegrees(rotation));
			matrix.postScale(scale, scale);
			matrix.postTranslate(center.getX(), center.getY());
			canvas.drawBitmap(bitmap, matrix, paint);
		}

		/**
		 * Returning false while locked leaves the event unconsumed, so the photos cannot move
		 * while the ad popup is open. Each accepted touch first calls disableAllClipArts for every
		 * sticker and text.
		 */
		public boolean onTouch(View view, MotionEvent motionEvent) {

			if (locked) {
				return false;
			}

			disableAllClipArts();

			// Ignore touches outside the visible (non-transparent) part of the mask
			if (view.getId() == sandboxViewId2) {
				// touchX and touchY are activity fields, so they hold the position of the latest
				// touch on either photo.
				touchX = (int) motionEvent.getX();

				touchY = (int) motionEvent.getY();

				// The bounds test keeps getPixel inside the view's width and height. A pixel value
				// of 0 means fully transparent black in the mask, and a touch there is passed on
				// with false so it can reach whatever lies under that area.
				if (touchX > 0 && touchY > 0 && touchX < view.getWidth() && touchY < view.getHeight()) {
					if (maskFrame2.getMaskBitmap().getPixel(touchX, touchY) == 0) {
						return false;
					}
				} else {
					return false;
				}
			}

			// Same test for the first photo against maskFrame1's mask. Only the two stored ids are
			// tested; a view with any other id skips both checks.
			if (view.getId() == sandboxViewId1) {
				touchX = (int) motionEvent.getX();

				touchY = (int) motionEvent.getY();

				if (touchX > 0 && touchY > 0 && touchX < view.getWidth() && touchY < view.getHeight()) {
					if (maskFrame1.getMaskBitmap().getPixel(touchX, touchY) == 0) {
						return false;
					}
				} else {
					return false;
				}
			}

			try {
				gestureTracker.update(motionEvent);
				// With one finger, center moves by that finger's movement since the previous
				// event, so the photo follows the drag.
				if (gestureTracker.getPressCount() == 1) {
					gestureTracker.getPoint(0);
					gestureTracker.getPreviousPoint(0);
					center.add(gestureTracker.moveDelta(0));
				} else if (gestureTracker.getPressCount() == 2) {
					gestureTracker.getPoint(0);
					gestureTracker.getPreviousPoint(0);
					gestureTracker.getPoint(1);
					gestureTracker.getPreviousPoint(1);
					Vector2D vector1 = gestureTracker.getVector(0, 1);
					Vector2D vector2 = gestureTracker.getPreviousVector(0, 1);
					float currentDistance = vector1.getLength();
					float previousDistance = vector2.getLength();
					if (previousDistance != 0.0F) {
						scale = scale * (currentDistance / previousDistance);
					}
					// The signed angle between the previous and current finger vectors is
					// subtracted each event, so rotation builds up over the gesture in the same
					// radians that toDegrees converts.
					rotation = rotation - Vector2D.getSignedAngleBetween(vector1, vector2);
				}

				// invalidate schedules onDraw, which rebuilds the matrix from the updated center,
				// scale and rotation.
				invalidate();
			} catch (Throwable throwable) {
			}

			// Returning true, even after an error that was swallowed, keeps this view receiving
			// the rest of the gesture.
			return true;
		}
	}

	/**
	 * Saves the composed mainFrame and returns its Uri, or null on failure. From Android Q the
	 * bitmap is captured in onPreExecute and written to MediaStore as JPEG. On older versions
	 * saveLayoutAsPng captures and writes a PNG under the external storage root.
	 */
	private class SaveImageTask extends AsyncTask<String, Void, Uri> {

		ProgressDialog progressDialog;

		private File imageFile;
		private Bitmap bitmap;

		private SaveImageTask() {
			progressDialog = new ProgressDialog(EditorActivity_2GridPip.this);
		}

		@Override
		protected Uri doInBackground(String... paths) {

			Uri savedUri = null;

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				// saveToMediaStore appends ".jpg", so the stored display name is a random UUID
				// plus that extension.
				String filename = UUID.randomUUID().toString();
				savedUri = saveToMediaStore(appName, bitmap, filename);
			} else {
				String fileName = UUID.randomUUID().toString() + ".png";
				saveLayoutAsPng(mainFrame, Environment.getExternalStorageDirectory() + "/" + appName + "/" + fileName);
				imageFile = new File(Environment.getExternalStorageDirectory() + "/" + appName + "/" + fileName);
				// The scan registers the new file with the media store. Its callback is empty, and
				// the Uri returned here is the file Uri built below, not the scanner's.
				MediaScannerConnection.scanFile(context, new String[]{imageFile.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
					public void onScanCompleted(String path, Uri uri) {
					}
				});

				// saveLayoutAsPng deletes the file when writing fails, so a missing file yields a
				// null Uri and the error toast.
				if (imageFile.exists()) {
					savedUri = Uri.fromFile(imageFile);
				}
			}

			return savedUri;
		}

		@Override
		protected void onPostExecute(Uri resultUri) {
			progressDialog.dismiss();

			System.gc();

			// A successful save opens the share screen, and openPhotoshare may also show an
			// interstitial on top of it.
			if (resultUri != null) {
				openPhotoshare(resultUri);
			} else {
				Toast.makeText(getApplicationContext(), "Problem while saving image", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onPreExecute() {
			progressDialog.setCancelable(false);
			progressDialog.setMessage("Loading your image...");
			progressDialog.show();
			// Only the Q path needs the bitmap here. The older path captures mainFrame itself
			// inside saveLayoutAsPng.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				mainFrame.setDrawingCacheEnabled(true);
				mainFrame.buildDrawingCache();
				// The drawing cache of mainFrame holds the composed frame together with the clip
				// arts on top of it. It is drawn here, on the UI thread, and doInBackground writes
				// the copy.
				bitmap = Bitmap.createBitmap(mainFrame.getDrawingCache());
				mainFrame.destroyDrawingCache();
			}
		}
	}

	/**
	 * Request codes for startActivityForResult. onActivityResult uses them to tell the image
	 * picker, the text editor and Photoshare apart.
	 */
	public static int imagePickRequest = 123;

	public static int photoshareRequest = 3;
	public static int textRequest = 1;
	/**
	 * The bitmaps behind the current mask and frame drawables. Both onPathListReady and the frame
	 * gallery assign them.
	 */
	private Bitmap maskBitmap1;
	private Bitmap maskBitmap2;
	private Bitmap frameBitmap;
	private Bitmap cachedBitmap1;
	private Bitmap cachedBitmap2;
	private Bitmap cachedBitmap3;
	private Bitmap cachedBitmap4;
	private Bitmap cachedBitmap5;
	private FrameLayout mainFrame;
	/**
	 * After a frame gallery tap these point at the bitmaps now on screen, so the next tap can
	 * recycle them once setPipDrawables has replaced them.
	 */
	private Bitmap maskCopy1;
	private Bitmap maskCopy2;
	private Bitmap frameCopy;

	private FrameLayout backgroundFrame;
	/**
	 * The gradient currently shown in squareImage. previousBackgroundBitmap holds the one it
	 * replaced only until that one is recycled.
	 */
	private Bitmap backgroundBitmap;
	private Bitmap previousBackgroundBitmap;
	private Bitmap cachedBitmap7;
	private Bitmap cachedBitmap8;
	private Bitmap cachedBitmap6;
	private MaskFrameLayout maskFrame1;

	private MaskFrameLayout maskFrame2;
	/**
	 * View ids given to the two SandboxViews. SandboxView.onTouch compares against them to choose
	 * which mask to hit-test.
	 */
	private int sandboxViewId1;
	private int sandboxViewId2;
	private int[] backgroundResIds;
	private int[] maskResIds1;
	private int[] maskResIds2;
	private int[] frameResIds;
	private int[] pipPreviewIds;

	private SquareImageView squareImage;
	private ImageView pipFrameIcon;
	private ImageView changeBackgroundIcon;
	private ImageView stickerIcon;
	private ImageView textIcon;
	private ImageView mirrorIcon;
	private ImageButton saveButton;
	private LinearLayout pipFrameGallery;
	private LinearLayout backgroundGallery;
	private Context context;
	private Resources resources;
	private ProgressDialog progressDialog;
	private FrameLayout inflateLayout;
	private View sandboxView1;

	private View sandboxView2;

	/**
	 * Id for the next ClipArt, starting at 1000 and increased by one per added clip.
	 */
	int nextClipId;
	private Display display;
	int screenWidth;
	/**
	 * Index 0 to 14 into the mask and frame arrays, taken from the intent extra
	 * positionOfImageInGrid.
	 */
	private int gridPosition;
	/**
	 * Only ever 0 or 1: 1 while inflateLayout is mirrored.
	 */
	private int mirrorCount;
	private String imagePath1;
	private String imagePath2;
	/**
	 * elapsedRealtime of the last accepted save, used by the 10 second guard in onClick. It is
	 * reset to 0 when Photoshare returns.
	 */
	private long lastSaveTime;

	private String appName;

	/**
	 * true while the native ad popup is open. onClick, both gallery listeners and
	 * SandboxView.onTouch return early while it is set.
	 */
	private boolean locked;

	private Animation animation;
	private LinearLayout promoLayout;
	private LinearLayout adContainer;
	private NativeAd nativeAd;
	private ImageView popUpImage;
	private boolean adLoaded;


	SharedPreferences prefs;
	/**
	 * Last touch position inside a SandboxView, written by SandboxView.onTouch.
	 */
	public int touchX;
	public int touchY;
	private AdRevenueTracker paidEventLogger;
	private InterstitialAd interstitialAd;

	/**
	 * The arrays are parallel: entry i of maskResIds1, maskResIds2 and frameResIds make up layout
	 * i, shown by pipPreviewIds[i] and by case i of the frame gallery switch. backgroundResIds has
	 * sixteen entries: entry 0 opens the picker, and entries 1 to 15 map to the large gradients in
	 * the background gallery switch.
	 */
	public EditorActivity_2GridPip() {
		cachedBitmap1 = null;
		cachedBitmap2 = null;
		cachedBitmap3 = null;
		cachedBitmap4 = null;
		cachedBitmap5 = null;
		pipPreviewIds = (new int[] {
				R.drawable.pipprev2_1, R.drawable.pipprev2_2, R.drawable.pipprev2_3, R.drawable.pipprev2_4, R.drawable.pipprev2_5, R.drawable.pipprev2_6, R.drawable.pipprev2_7, R.drawable.pipprev2_8, R.drawable.pipprev2_9, R.drawable.pipprev2_10, R.drawable.pipprev2_11, R.drawable.pipprev2_12, R.drawable.pipprev2_13, R.drawable.pipprev2_14, R.drawable.pipprev2_15
		});
		maskBitmap1 = null;
		maskBitmap2 = null;
		frameBitmap = null;
		maskCopy1 = null;
		maskCopy2 = null;
		frameCopy = null;

		backgroundBitmap = null;
		previousBackgroundBitmap = null;
		cachedBitmap7 = null;
		cachedBitmap8 = null;
		cachedBitmap6 = null;
		maskResIds1 = (new int[] {
				R.drawable.pipmask2grid_1_1, R.drawable.pipmask2grid_2_1, R.drawable.pipmask2grid_3_1, R.drawable.pipmask2grid_4_1, R.drawable.pipmask2grid_5_1, R.drawable.pipmask2grid_6_1, R.drawable.pipmask2grid_7_1, R.drawable.pipmask2grid_8_1, R.drawable.pipmask2grid_9_1, R.drawable.pipmask2grid_10_1, R.drawable.pipmask2grid_11_1, R.drawable.pipmask2grid_12_1, R.drawable.pipmask2grid_13_1, R.drawable.pipmask2grid_14_1, R.drawable.pipmask2grid_15_1
		});
		maskResIds2 = (new int[] {
				R.drawable.pipmask2grid_1_2, R.drawable.pipmask2grid_2_2, R.drawable.pipmask2grid_3_2, R.drawable.pipmask2grid_4_2, R.drawable.pipmask2grid_5_2, R.drawable.pipmask2grid_6_2, R.drawable.pipmask2grid_7_2, R.drawable.pipmask2grid_8_2, R.drawable.pipmask2grid_9_2, R.drawable.pipmask2grid_10_2, R.drawable.pipmask2grid_11_2, R.drawable.pipmask2grid_12_2, R.drawable.pipmask2grid_13_2, R.drawable.pipmask2grid_14_2, R.drawable.pipmask2grid_15_2
		});
		frameResIds = (new int[] {
				R.drawable.pip2grid_1_1, R.drawable.pip2grid_2_1, R.drawable.pip2grid_3_1, R.drawable.pip2grid_4_1, R.drawable.pip2grid_5_1, R.drawable.pip2grid_6_1, R.drawable.pip2grid_7_1, R.drawable.pip2grid_8_1, R.drawable.pip2grid_9_1, R.drawable.pip2grid_10_1, R.drawable.pip2grid_11_1, R.drawable.pip2grid_12_1, R.drawable.pip2grid_13_1, R.drawable.pip2grid_14_1, R.drawable.pip2grid_15_1
		});
		backgroundResIds = (new int[] {
				R.drawable.backgroundgallery, R.drawable.gradiantsmall1, R.drawable.gradiantsmall2, R.drawable.gradiantsmall3, R.drawable.gradiantsmall4, R.drawable.gradiantsmall5, R.drawable.gradiantsmall6, R.drawable.gradiantsmall7, R.drawable.gradiantsmall8, R.drawable.gradiantsmall9, R.drawable.gradiantsmall10, R.drawable.gradiantsmall11,
				R.drawable.gradiantsmall12, R.drawable.gradiantsmall13, R.drawable.gradiantsmall14, R.drawable.gradiantsmall15

		});

		nextClipId = 1000;
		mirrorCount = 0;
		lastSaveTime = 0L;
		// appName names both the Pictures subfolder on Q and later, and the external storage
		// folder used by older versions.
		appName = "PIP Poster Collage";
		locked = false;
	}


	/**
	 * Requests a native ad only while a network is connected. When an ad arrives, its icon is
	 * shown in popUpImage, the ad is kept for the popup, and promoLayout is revealed with the
	 * animation. A failure starts a new request straight away through the listener below.
	 */
	private void loadNativeAd() {
		if (isNetworkConnected()) {
			AdLoader.Builder builder = new AdLoader.Builder(context, "ca-app-pub-0000000000000000/1111111111");
			builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
				@Override
				public void onNativeAdLoaded(NativeAd nativeAd) {
					adLoaded = true;
					Bitmap icon = null;
					try {
						// An icon with a drawable is shown as its bitmap. An icon without a
						// drawable clears the image. No icon, or any exception such as a drawable
						// that is not a BitmapDrawable, falls back to the built-in ads icon.
						if (nativeAd.getIcon() != null) {
							if (nativeAd.getIcon().getDrawable() != null) {
								icon = ((BitmapDrawable) nativeAd.getIcon().getDrawable()).getBitmap();
							} else {
								icon = null;
							}
						} else {
							icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_ads);
						}
					} catch (Exception e) {
						icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_ads);
					}
					popUpImage.setImageBitmap(icon);
					EditorActivity_2GridPip.this.nativeAd = nativeAd;
					promoLayout.setVisibility(View.VISIBLE);
					promoLayout.setEnabled(true);
					promoLayout.startAnimation(animation);
					// Each paid impression is passed to AdRevenueTracker, both to log it with the
					// unit id and to track its value.
					EditorActivity_2GridPip.this.nativeAd.setOnPaidEventListener(new OnPaidEventListener() {
						@Override
						public void onPaidEvent(AdValue adValue) {
							paidEventLogger.logPaidImpression(adValue, "ca-app-pub-0000000000000000/1111111111");
							paidEventLogger.trackAdValue(adValue);
						}
					});
				}
			});
			// Video content in the native ad starts muted.
			VideoOptions videoOptions = new VideoOptions.Builder()
					.setStartMuted(true)
					.build();

			NativeAdOptions adOptions = new NativeAdOptions.Builder()
					.setVideoOptions(videoOptions)
					.build();

			builder.withNativeAdOptions(adOptions);
			AdLoader adLoader = builder.withAdListener(new AdListener() {
				@Override
				public void onAdFailedToLoad(LoadAdError loadAdError) {
					loadNativeAd();
				}
			}).build();
			adLoader.loadAd(new AdRequest.Builder().build());
		}
	}


	/**
	 * Captures frameLayout through its drawing cache and writes it as a PNG to filePath. filePath
	 * must lie inside the appName folder created here. The return value is the cache bitmap from
	 * before destroyDrawingCache; SaveImageTask ignores it.
	 */
	public Bitmap saveLayoutAsPng(FrameLayout frameLayout, String filePath) {
		frameLayout.setDrawingCacheEnabled(true);
		frameLayout.buildDrawingCache();
		Bitmap drawingCache = frameLayout.getDrawingCache();

		try {
			// The app folder must exist before FileOutputStream opens a file inside it. A failed
			// write leaves no file, and the cache is always destroyed.
			File file = new File(Environment.getExternalStorageDirectory() + File.separator + appName + File.separator);
			file.mkdirs();
			try (FileOutputStream outputStream = new FileOutputStream(filePath)) {
				// PNG is lossless, so the quality value 100 has no effect on the output.
				drawingCache.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
				outputStream.flush();
			}
		} catch (Exception e) {
			new File(filePath).delete();
		} finally {
			frameLayout.destroyDrawingCache();
		}
		System.gc();
		return drawingCache;
	}

	/**
	 * Inserts a MediaStore image row with a display name and a relative path of
	 * Pictures/folderName, then writes the bitmap into it as JPEG at quality 100. Any exception,
	 * including a null insert result caught by requireNonNull or a stream that is not a
	 * FileOutputStream, makes it return null. Below Android Q it does nothing and returns null.
	 */
	private Uri saveToMediaStore(String folderName, Bitmap bitmap, String fileName) {
		FileOutputStream stream = null;
		Uri resultUri = null;
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				ContentResolver resolver = getContentResolver();
				ContentValues values = new ContentValues();

				values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName + ".jpg");
				values.put(MediaStore.MediaColumns.MIME_TYPE, "image/*");
				values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + folderName);

				Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				resultUri = imageUri;
				stream = (FileOutputStream) resolver.openOutputStream(Objects.requireNonNull(imageUri));
				try {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
				} finally {
					Objects.requireNonNull(stream);
					stream.close();
				}
			}
		} catch (Exception e) {
			resultUri = null;
		}
		return resultUri;
	}

	/**
	 * Loads one interstitial into interstitialAd. The field is cleared when loading fails, when
	 * the ad is dismissed, or when it fails to show, so openPhotoshare shows each loaded ad at
	 * most once. A new ad is requested after returning from Photoshare.
	 */
	private void loadInterstitialAd() {

		AdRequest adRequest = new AdRequest.Builder().build();

		InterstitialAd.load(getApplicationContext(), "ca-app-pub-0000000000000000/2222222222", adRequest,
				new InterstitialAdLoadCallback() {
					@Override
					public void onAdFailedToLoad(LoadAdError loadAdError) {
						super.onAdFailedToLoad(loadAdError);
						Log.e("TAG", loadAdError.getMessage());
						interstitialAd = null;
					}

					@Override
					public void onAdLoaded(InterstitialAd ads) {
						super.onAdLoaded(ads);
						interstitialAd = ads;
						interstitialAd.setOnPaidEventListener(new OnPaidEventListener() {
							@Override
							public void onPaidEvent(AdValue adValue) {
								paidEventLogger.logPaidImpression(adValue, "ca-app-pub-0000000000000000/2222222222");
								paidEventLogger.trackAdValue(adValue);
							}
						});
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
	 * Adds one thumbnail per backgroundResIds entry and gives each ImageView its index as its id.
	 * The click listener uses that id to choose the large gradient.
	 */
	public void populateBackgroundGallery() {

		for (int i = 0; i < backgroundResIds.length; i++) {

			View view = getLayoutInflater().inflate(R.layout.galleryinflate_layout, null);
			final ImageView lookupImageView = view.findViewById(R.id.lookup_img);
			lookupImageView.setId(i);
			lookupImageView.setImageResource(backgroundResIds[i]);
			lookupImageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			backgroundGallery.addView(view);
			lookupImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View imageView) {

					if (locked) {
						return;
					}

					// The old bitmap is remembered before it is replaced and recycled only after
					// squareImage shows the new one, so the view never draws a recycled bitmap.
					previousBackgroundBitmap = backgroundBitmap;

					// Item 0 opens the picker. The new background arrives later through
					// onImagePicked, and backgroundBitmap is unchanged here, so the check below
					// recycles nothing.
					if (imageView.getId() == 0) {
						launchImagePicker();
					} else {

						switch (imageView.getId()) {
							case 1:
								backgroundBitmap = BitmapFactory
										.decodeResource(getResources(), R.drawable.gradiantbig1);
								break;
							case 2:
								backgroundBitmap = BitmapFactory
										.decodeResource(getResources(), R.drawable.gradiantbig2);
								break;
							case 3:
								backgroundBitmap = BitmapFactory
										.decodeResource(getResources(), R.drawable.gradiantbig3);
								break;
							case 4:
								backgroundBitmap = BitmapFactory
										.decodeResource(getResources(), R.drawable.gradiantbig4);
								break;
							case 5:
								backgroundBitmap = BitmapFactory
										.decodeResource(getResources(), R.drawable.gradiantbig5);
								break;
							case 6:
								backgroundBitmap = BitmapFactory
										.decodeResource(getResources(), R.drawable.gradiantbig6);
								break;
							case 7:
								backgroundBitmap = BitmapFactory
										.decodeResource(getResources(), R.drawable.gradiantbig7);
								break;
							case 8:
								backgroundBitmap = BitmapFactory
										.decodeResource(getResources(), R.drawable.gradiantbig8);
								break;
							case 9:
								backgroundBitmap = BitmapFactory
										.decodeResource(getResources(), R.drawable.gradiantbig9);
								break;
							case 10:
								backgroundBitmap = BitmapFactory
										.decodeResource(getResources(), R.drawable.gradiantbig10);
								break;
							case 11:
								backgroundBitmap = BitmapFactory
										.decodeResource(getResources(), R.drawable.gradiantbig11);
								break;
							case 12:
								backgroundBitmap = BitmapFactory
										.decodeResource(getResources(), R.drawable.gradiantbig12);
								break;
							case 13:
								backgroundBitmap = BitmapFactory
										.decodeResource(getResources(), R.drawable.gradiantbig13);
								break;
							case 14:
								backgroundBitmap = BitmapFactory
										.decodeResource(getResources(), R.drawable.gradiantbig14);
								break;
							case 15:
								backgroundBitmap = BitmapFactory
										.decodeResource(getResources(), R.drawable.gradiantbig15);
								break;

							default:
								// unknown item: background stays unchanged
								return;
						}

						// Cases 1 to 15 decode the full-size gradient for the tapped thumbnail and
						// show it at once. The blurred photo that BlurTask showed is not held in
						// backgroundBitmap.
						squareImage.setImageBitmap(backgroundBitmap);
					}

					// The identity check prevents recycling the bitmap that is now on screen.
					// After a picker tap, backgroundBitmap is still the previous value, so nothing
					// is freed.
					if (previousBackgroundBitmap != null
							&& previousBackgroundBitmap != backgroundBitmap
							&& !previousBackgroundBitmap.isRecycled()) {
						previousBackgroundBitmap.recycle();
						previousBackgroundBitmap = null;
					}
				}
			});
		}
	}

	/**
	 * Adds one preview per pipPreviewIds entry, with its index as the view id. Tapping preview j
	 * decodes mask pair and frame j+1 (the same resources as entry j of the three arrays) and
	 * applies them through setPipDrawables. Because the same SandboxViews are reattached, each
	 * photo keeps its position, scale and rotation.
	 */
	public void populatePipFrameGallery() {
		for (int j = 0; j < pipPreviewIds.length; j++) {
			View layoutView = getLayoutInflater().inflate(R.layout.galleryinflate_layout, null);
			ImageView pipFrameImageView = layoutView.findViewById(R.id.lookup_img);
			pipFrameImageView.setId(j);
			pipFrameImageView.setImageResource(pipPreviewIds[j]);
			pipFrameImageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			pipFrameGallery.addView(layoutView);
			pipFrameImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View selectedPip) {
					if (locked) {
						return;
					}

					try {
						BitmapDrawable maskDrawable1;
						BitmapDrawable maskDrawable2;
						BitmapDrawable frameDrawable;
						switch (selectedPip.getId()) {
							case 0:
								maskBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.pipmask2grid_1_1);
								maskBitmap2 = BitmapFactory.decodeResource(resources, R.drawable.pipmask2grid_1_2);
								frameBitmap = BitmapFactory.decodeResource(resources, R.drawable.pip2grid_1_1);
								maskDrawable1 = new BitmapDrawable(resources, maskBitmap1);
								maskDrawable2 = new BitmapDrawable(resources, maskBitmap2);
								frameDrawable = new BitmapDrawable(resources, frameBitmap);
								setPipDrawables(maskDrawable1, maskDrawable2, frameDrawable);
								break;
							case 1:
								maskBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.pipmask2grid_2_1);
								maskBitmap2 = BitmapFactory.decodeResource(resources, R.drawable.pipmask2grid_2_2);
								frameBitmap = BitmapFactory.decodeResource(resources, R.drawable.pip2grid_2_1);
								maskDrawable1 = new BitmapDrawable(resources, maskBitmap1);
								maskDrawable2 = new BitmapDrawable(resources, maskBitmap2);
								frameDrawable = new BitmapDrawable(resources, frameBitmap);
								setPipDrawables(maskDrawable1, maskDrawable2, frameDrawable);
								break;
							case 2:
								maskBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.pipmask2grid_3_1);
								maskBitmap2 = BitmapFactory.decodeResource(resources, R.drawable.pipmask2grid_3_2);
								frameBitmap = BitmapFactory.decodeResource(resources, R.drawable.pip2grid_3_1);
								maskDrawable1 = new BitmapDrawable(resources, maskBitmap1);
								maskDrawable2 = new BitmapDrawable(resources, maskBitmap2);
								frameDrawable = new BitmapDrawable(resources, frameBitmap);
								setPipDrawables(maskDrawable1, maskDrawable2, frameDrawable);
								break;
							case 3:
								maskBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.pipmask2grid_4_1);
								maskBitmap2 = BitmapFactory.decodeResource(resources, R.drawable.pipmask2grid_4_2);
								frameBitmap = BitmapFactory.decodeResource(resources, R.drawable.pip2grid_4_1);
								maskDrawable1 = new BitmapDrawable(resources, maskBitmap1);
								maskDrawable2 = new BitmapDrawable(resources, maskBitmap2);
								frameDrawable = new BitmapDrawable(resources, frameBitmap);
								setPipDrawables(maskDrawable1, maskDrawable2, frameDrawable);
								break;
							case 4:
								maskBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.pipmask2grid_5_1);
								maskBitmap2 = BitmapFactory.decodeResource(resources, R.drawable.pipmask2grid_5_2);
								frameBitmap = BitmapFactory.decodeResource(resources, R.drawable.pip2grid_5_1);
								maskDrawable1 = new BitmapDrawable(resources, maskBitmap1);
								maskDrawable2 = new BitmapDrawable(resources, maskBitmap2);
								frameDrawable = new BitmapDrawable(resources, frameBitmap);
								setPipDrawables(maskDrawable1, maskDrawable2, frameDrawable);
								break;
							case 5:
								maskBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.pipmask2grid_6_1);
								maskBitmap2 = BitmapFactory.decodeResource(resources, R.drawable.pipmask2grid_6_2);
								frameBitmap = BitmapFactory.decodeResource(resources, R.drawable.pip2grid_6_1);
								maskDrawable1 = new BitmapDrawable(resources, maskBitmap1);
								maskDrawable2 = new BitmapDrawable(resources, maskBitmap2);
								frameDrawable = new BitmapDrawable(resources, frameBitmap);
								setPipDrawables(maskDrawable1, maskDrawable2, frameDrawable);
								break;
							case 6:
								maskBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.pipmask2grid_7_1);
								maskBitmap2 = BitmapFactory.decodeResource(resources, R.drawable.pipmask2grid_7_2);
								frameBitmap = BitmapFactory.decodeResource(resources, R.drawable.pip2grid_7_1);
								maskDrawable1 = new BitmapDrawable(resources, maskBitmap1);
								maskDrawable2 = new BitmapDrawable(resources, maskBitmap2);
								frameDrawable = new BitmapDrawable(resources, frameBitmap);
								setPipDrawables(maskDrawable1, maskDrawable2, frameDrawable);
								break;
							case 7:
								maskBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.pipmask2grid_8_1);
								maskBitmap2 = BitmapFactory.decodeResource(resources, R.drawable.pipmask2grid_8_2);
								frameBitmap = BitmapFactory.decodeResource(resources, R.drawable.pip2grid_8_1);
								maskDrawable1 = new BitmapDrawable(resources, maskBitmap1);
								maskDrawable2 = new BitmapDrawable(resources, maskBitmap2);
								frameDrawable = new BitmapDrawable(resources, frameBitmap);
								setPipDrawables(maskDrawable1, maskDrawable2, frameDrawable);
								break;
							case 8:
								maskBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.pipmask2grid_9_1);
								maskBitmap2 = BitmapFactory.decodeResource(resources, R.drawable.pipmask2grid_9_2);
								frameBitmap = BitmapFactory.decodeResource(resources, R.drawable.pip2grid_9_1);
								maskDrawable1 = new BitmapDrawable(resources, maskBitmap1);
								maskDrawable2 = new BitmapDrawable(resources, maskBitmap2);
								frameDrawable = new BitmapDrawable(resources, frameBitmap);
								setPipDrawables(maskDrawable1, maskDrawable2, frameDrawable);
								break;
							case 9:
								maskBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.pipmask2grid_10_1);
								maskBitmap2 = BitmapFactory.decodeResource(resources, R.drawable.pipmask2grid_10_2);
								frameBitmap = BitmapFactory.decodeResource(resources, R.drawable.pip2grid_10_1);
								maskDrawable1 = new BitmapDrawable(resources, maskBitmap1);
								maskDrawable2 = new BitmapDrawable(resources, maskBitmap2);
								frameDrawable = new BitmapDrawable(resources, frameBitmap);
								setPipDrawables(maskDrawable1, maskDrawable2, frameDrawable);
								break;
							case 10:
								maskBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.pipmask2grid_11_1);
								maskBitmap2 = BitmapFactory.decodeResource(resources, R.drawable.pipmask2grid_11_2);
								frameBitmap = BitmapFactory.decodeResource(resources, R.drawable.pip2grid_11_1);
								maskDrawable1 = new BitmapDrawable(resources, maskBitmap1);
								maskDrawable2 = new BitmapDrawable(resources, maskBitmap2);
								frameDrawable = new BitmapDrawable(resources, frameBitmap);
								setPipDrawables(maskDrawable1, maskDrawable2, frameDrawable);
								break;
							case 11:
								maskBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.pipmask2grid_12_1);
								maskBitmap2 = BitmapFactory.decodeResource(resources, R.drawable.pipmask2grid_12_2);
								frameBitmap = BitmapFactory.decodeResource(resources, R.drawable.pip2grid_12_1);
								maskDrawable1 = new BitmapDrawable(resources, maskBitmap1);
								maskDrawable2 = new BitmapDrawable(resources, maskBitmap2);
								frameDrawable = new BitmapDrawable(resources, frameBitmap);
								setPipDrawables(maskDrawable1, maskDrawable2, frameDrawable);
								break;
							case 12:
								maskBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.pipmask2grid_13_1);
								maskBitmap2 = BitmapFactory.decodeResource(resources, R.drawable.pipmask2grid_13_2);
								frameBitmap = BitmapFactory.decodeResource(resources, R.drawable.pip2grid_13_1);
								maskDrawable1 = new BitmapDrawable(resources, maskBitmap1);
								maskDrawable2 = new BitmapDrawable(resources, maskBitmap2);
								frameDrawable = new BitmapDrawable(resources, frameBitmap);
								setPipDrawables(maskDrawable1, maskDrawable2, frameDrawable);
								break;
							case 13:
								maskBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.pipmask2grid_14_1);
								maskBitmap2 = BitmapFactory.decodeResource(resources, R.drawable.pipmask2grid_14_2);
								frameBitmap = BitmapFactory.decodeResource(resources, R.drawable.pip2grid_14_1);
								maskDrawable1 = new BitmapDrawable(resources, maskBitmap1);
								maskDrawable2 = new BitmapDrawable(resources, maskBitmap2);
								frameDrawable = new BitmapDrawable(resources, frameBitmap);
								setPipDrawables(maskDrawable1, maskDrawable2, frameDrawable);
								break;
							case 14:
								maskBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.pipmask2grid_15_1);
								maskBitmap2 = BitmapFactory.decodeResource(resources, R.drawable.pipmask2grid_15_2);
								frameBitmap = BitmapFactory.decodeResource(resources, R.drawable.pip2grid_15_1);
								maskDrawable1 = new BitmapDrawable(resources, maskBitmap1);
								maskDrawable2 = new BitmapDrawable(resources, maskBitmap2);
								frameDrawable = new BitmapDrawable(resources, frameBitmap);
								setPipDrawables(maskDrawable1, maskDrawable2, frameDrawable);
								break;
						}
					} catch (Exception e) {
						System.gc();
						e.printStackTrace();
					}
					// release the bitmaps of the previously selected frame
					if (maskCopy1 != null && !maskCopy1.isRecycled()) {
						maskCopy1.recycle();
						maskCopy1 = null;
					}
					// From here on the copies point at the bitmaps just shown, ready to be
					// recycled by the next tap.
					maskCopy1 = maskBitmap1;
					if (maskCopy2 != null && !maskCopy2.isRecycled()) {
						maskCopy2.recycle();
						maskCopy2 = null;
					}
					maskCopy2 = maskBitmap2;
					if (frameCopy != null && !frameCopy.isRecycled()) {
						frameCopy.recycle();
						frameCopy = null;
					}
					frameCopy = frameBitmap;
				}
			});
		}
	}

	/**
	 * The dialog is kept in a field so that dismissProgressDialog, called from onImagePicked, can
	 * close it after the picker result is decoded.
	 */
	private void showLoadingDialog() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		progressDialog.setMessage("Loading...");
		progressDialog.show();
	}


	/**
	 * Draws a single line of text into a bitmap just large enough for it, for use as a ClipArt
	 * overlay.
	 */
	protected Bitmap renderText(String text, float fontSize, int color, Typeface typeface) {
		Paint paint = new Paint();
		paint.setTextSize(fontSize);
		paint.setColor(color);
		paint.setTypeface(typeface);
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		// The text is drawn at a baseline of |ascent|, so the tops of the glyphs start at y=0. The
		// bitmap height is ascent plus descent, for example ascent -30 and descent 8 gives a
		// height of 38. setFlags replaces all flags with ANTI_ALIAS_FLAG.
		float baseline = Math.abs(paint.ascent());
		// Widths round to the nearest pixel, e.g. 120.4 becomes 120. Empty text measures 0 and
		// returns null, which addClipArt ignores.
		int width = (int) (paint.measureText(text) + 0.5F);
		int height = (int) (baseline + paint.descent() + 0.5F);
		if (width == 0)
			return null;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawText(text, 0.0F, baseline, paint);
		return bitmap;
	}

	/**
	 * Walks the view tree depth first. It detaches each background drawable's callback, then
	 * removes the children of every ViewGroup. AdapterView subclasses throw
	 * UnsupportedOperationException from removeAllViews, and that exception is ignored.
	 */
	private void recycleViewTree(View view) {
		if (view.getBackground() != null)
			view.getBackground().setCallback(null);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View childView = ((ViewGroup) view).getChildAt(i);
				recycleViewTree(childView);
			}

			try {
				((ViewGroup) view).removeAllViews();
			} catch (UnsupportedOperationException ignored) {
			}
		}
	}

	/**
	 * Called by StickerFragment with a drawable resource id. The sticker is decoded at full size
	 * and added as a ClipArt on mainFrame, and the sticker icon loses its highlight.
	 */
	@Override
	public void onStickerSelected(int resId) {
		Bitmap stickerBitmap = BitmapFactory.decodeResource(getResources(), resId);
		addClipArt(this, stickerBitmap);
		stickerIcon.setBackgroundResource(R.drawable.sticker);
	}

	/**
	 * Receives the user's own background image from ImageCamPicker. The loading dialog from
	 * onActivityResult is closed first, even for a null Uri. A decoded image is blurred into the
	 * background by BlurTask, and an undecodable one only shows a toast.
	 */
	@Override
	public void onImagePicked(Uri selectedUri) {
		Bitmap pickedBitmap = null;
		dismissProgressDialog();
		if (selectedUri != null) {
			try (ParcelFileDescriptor parcelFileDescriptor = getContentResolver().openFileDescriptor(selectedUri, "r")) {
				FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
				BitmapFactory.Options options = new BitmapFactory.Options();
				pickedBitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
				if (pickedBitmap != null) {
					new BlurTask().execute(pickedBitmap);
				} else {
					Toast.makeText(context, getResources().getString(R.string.image_not_supported),
							Toast.LENGTH_SHORT).show();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Wraps a bitmap in a ClipArt, passes it the display size, and adds it on top of mainFrame so
	 * it is included when mainFrame is captured on save. A null bitmap, such as empty text from
	 * renderText, adds nothing.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public void addClipArt(Context context, Bitmap clipartBitmap) {
		if (clipartBitmap != null) {

			int clipWidth;
			// Both sizes start at 0 and stay 0 when the reflective lookup below fails.
			int clipHeight = 0;

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				// From API 17 the size comes from screenWidth, read in onCreate, and the display's
				// current height.
				clipWidth = screenWidth;
				clipHeight = display.getHeight();
			} else {
				clipWidth = 0;
				// the raw display size is only reachable through reflection on older devices
				try {
					Method getRawHeight = Display.class.getMethod("getRawHeight");
					Method getRawWidth = Display.class.getMethod("getRawWidth");

					try {
						clipWidth = ((Integer) getRawWidth.invoke(display)).intValue();
						clipHeight = ((Integer) getRawHeight.invoke(display)).intValue();
					} catch (IllegalArgumentException e) {

						e.printStackTrace();
					} catch (IllegalAccessException e) {

						e.printStackTrace();
					} catch (InvocationTargetException e) {

						e.printStackTrace();
					}
				} catch (NoSuchMethodException e) {

					e.printStackTrace();
				}
			}

			ClipArt clipart = new ClipArt
					(context, clipartBitmap, clipWidth, clipHeight);

			mainFrame.addView(clipart);

			// Ids go 1000, 1001 and so on, which keeps them apart from the gallery item ids 0 to
			// 15.
			clipart.setId(nextClipId++);
			clipart.setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// A click on any clip art calls disableAll on every ClipArt on
							// mainFrame, including this one.
							disableAllClipArts();
						}


					});


		}
	}

	/**
	 * The result comes back in onActivityResult under imagePickRequest.
	 */
	private void launchImagePicker() {
		Intent myImagePickerActivity = new Intent(this, MyImagePickerActivity.class);
		startActivityForResult(myImagePickerActivity, imagePickRequest);

	}

	/**
	 * Routes the three request codes. A picked image path goes to ImageCamPicker, which calls
	 * onImagePicked. A confirmed text becomes an overlay. A return from Photoshare re-arms saving
	 * and reloads the interstitial.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

		super.onActivityResult(requestCode, resultCode, intent);

		if (requestCode == imagePickRequest) {

			if (resultCode == RESULT_OK) {

				// The dialog stays up until onImagePicked dismisses it.
				showLoadingDialog();

				ImageCamPicker myImagePicker = new ImageCamPicker(this, this);

				// MyImagePickerActivity returns the chosen path in the NewImagePath extra.
				// setCallback makes this activity receive onImagePicked.
				String data = intent.getStringExtra("NewImagePath");

				myImagePicker.handleImageRequest(data);
				myImagePicker.setCallback(this);

			}
		}


		// The text icon loses its highlight whether the text screen was confirmed or cancelled.
		if (requestCode == textRequest) {
			textIcon.setBackgroundResource(R.drawable.text);
			// A text overlay is only added when TextActivity1 confirms.
			if (resultCode == RESULT_OK) {
				addTextOverlay();
			}
		}

		if (requestCode == photoshareRequest) {
			// Clearing lastSaveTime lets the next save tap pass the 10 second guard right away.
			lastSaveTime = 0;

			saveButton.setBackgroundResource(R.drawable.save);

			// The preference defaults to "1", so interstitials stay on unless the stored value is
			// something else. The comparison ignores case.
			if (prefs.getString("inter_second_grid_pip", "1").equalsIgnoreCase("1")) {
				loadInterstitialAd();
			}
		}

	}

	/**
	 * After the default back handling, every bitmap field is recycled and cleared. The isRecycled
	 * checks matter because fields share bitmaps: after a frame tap, maskCopy1 and maskBitmap1 are
	 * the same object, and the second check skips it. Finally the sandbox views are dropped and
	 * the view tree is detached.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();

		if (cachedBitmap1 != null && !cachedBitmap1.isRecycled()) {
			cachedBitmap1.recycle();
			cachedBitmap1 = null;
		}

		if (cachedBitmap2 != null && !cachedBitmap2.isRecycled()) {
			cachedBitmap2.recycle();
			cachedBitmap2 = null;
		}

		if (cachedBitmap3 != null && !cachedBitmap3.isRecycled()) {
			cachedBitmap3.recycle();
			cachedBitmap3 = null;
		}

		if (cachedBitmap4 != null && !cachedBitmap4.isRecycled()) {
			cachedBitmap4.recycle();
			cachedBitmap4 = null;
		}

		if (maskBitmap1 != null && !maskBitmap1.isRecycled()) {
			maskBitmap1.recycle();
			maskBitmap1 = null;
		}
		if (maskBitmap2 != null && !maskBitmap2.isRecycled()) {
			maskBitmap2.recycle();
			maskBitmap2 = null;
		}
		if (frameBitmap != null && !frameBitmap.isRecycled()) {
			frameBitmap.recycle();
			frameBitmap = null;
		}
		if (maskCopy1 != null && !maskCopy1.isRecycled()) {
			maskCopy1.recycle();
			maskCopy1 = null;
		}
		if (maskCopy2 != null && !maskCopy2.isRecycled()) {
			maskCopy2.recycle();
			maskCopy2 = null;
		}
		if (frameCopy != null && !frameCopy.isRecycled()) {
			frameCopy.recycle();
			frameCopy = null;
		}

		if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
			backgroundBitmap.recycle();
			backgroundBitmap = null;
		}
		if (previousBackgroundBitmap != null && !previousBackgroundBitmap.isRecycled()) {
			previousBackgroundBitmap.recycle();
			previousBackgroundBitmap = null;
		}

		if (cachedBitmap7 != null && !cachedBitmap7.isRecycled()) {
			cachedBitmap7.recycle();
			cachedBitmap7 = null;
		}

		if (cachedBitmap8 != null && !cachedBitmap8.isRecycled()) {
			cachedBitmap8.recycle();
			cachedBitmap8 = null;
		}

		if (cachedBitmap6 != null && !cachedBitmap6.isRecycled()) {
			cachedBitmap6.recycle();
			cachedBitmap6 = null;

			System.gc();
		}

		if (cachedBitmap5 != null && !cachedBitmap5.isRecycled()) {
			cachedBitmap5.recycle();
			cachedBitmap5 = null;
		}

		sandboxView1 = null;
		sandboxView2 = null;

		// The root is looked up with the same parent id that onCreate uses.
		recycleViewTree(findViewById(com.bramerel.sharekit.R.id.parent));

		System.gc();
	}

	/**
	 * Each tool branch highlights its own icon and resets the five others. The popup button branch
	 * is the one that sets locked. While locked is set, every click is ignored.
	 */
	@Override
	public void onClick(View view) {

		if (locked) {
			return;
		}

		// Shows the frame gallery and hides the background gallery. The two galleries are never
		// visible at the same time through these buttons.
		if (view.getId() == R.id.Pipframe_btn) {
			disableAllClipArts();
			pipFrameGallery.setVisibility(View.VISIBLE);
			backgroundGallery.setVisibility(View.GONE);

			pipFrameIcon.setBackgroundResource(R.drawable.pipframegreen);
			changeBackgroundIcon.setBackgroundResource(R.drawable.changebackground);
			stickerIcon.setBackgroundResource(R.drawable.sticker);
			mirrorIcon.setBackgroundResource(R.drawable.mirror);
			textIcon.setBackgroundResource(R.drawable.text);
			saveButton.setBackgroundResource(R.drawable.save);
		}

		if (view.getId() == R.id.ChangeBackground_btn) {
			disableAllClipArts();
			pipFrameGallery.setVisibility(View.GONE);
			backgroundGallery.setVisibility(View.VISIBLE);

			pipFrameIcon.setBackgroundResource(R.drawable.pipframe);
			changeBackgroundIcon.setBackgroundResource(R.drawable.changebackgroundgreen);
			stickerIcon.setBackgroundResource(R.drawable.sticker);
			mirrorIcon.setBackgroundResource(R.drawable.mirror);
			textIcon.setBackgroundResource(R.drawable.text);
			saveButton.setBackgroundResource(R.drawable.save);
		}

		if (view.getId() == R.id.Sticker_btn) {
			disableAllClipArts();

			// Each tap replaces whatever fragment sits in stickerFragmentHolder with a new
			// StickerFragment that reports back to onStickerSelected.
			StickerFragment stickerTabMain = new StickerFragment();
			stickerTabMain.setListener(this);
			FragmentManager fm = getFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			transaction.replace(R.id.stickerFragmentHolder, stickerTabMain, "stickerFragment").commit();

			pipFrameIcon.setBackgroundResource(R.drawable.pipframe);
			changeBackgroundIcon.setBackgroundResource(R.drawable.changebackground);
			stickerIcon.setBackgroundResource(R.drawable.stickergreen);
			mirrorIcon.setBackgroundResource(R.drawable.mirror);
			textIcon.setBackgroundResource(R.drawable.text);
			saveButton.setBackgroundResource(R.drawable.save);
		}

		if (view.getId() == R.id.Mirror_btn) {

			// mirrorCount toggles between 0 and 1, so inflateLayout, which holds the inflated
			// frame and both mask layouts, alternates between scaleX -1 and 1. Clip arts on
			// mainFrame are not flipped by this.
			if (mirrorCount == 0) {
				inflateLayout.setScaleX(-1.0F);
				mirrorCount++;
			} else {
				inflateLayout.setScaleX(1.0F);
				mirrorCount--;
			}

			pipFrameIcon.setBackgroundResource(R.drawable.pipframe);
			changeBackgroundIcon.setBackgroundResource(R.drawable.changebackground);
			stickerIcon.setBackgroundResource(R.drawable.sticker);
			mirrorIcon.setBackgroundResource(R.drawable.mirrorgreen);
			textIcon.setBackgroundResource(R.drawable.text);
			saveButton.setBackgroundResource(R.drawable.save);
		}

		if (view.getId() == R.id.Text_btn) {

			pipFrameIcon.setBackgroundResource(R.drawable.pipframe);
			changeBackgroundIcon.setBackgroundResource(R.drawable.changebackground);
			stickerIcon.setBackgroundResource(R.drawable.sticker);
			mirrorIcon.setBackgroundResource(R.drawable.mirror);
			textIcon.setBackgroundResource(R.drawable.textgreen);
			saveButton.setBackgroundResource(R.drawable.save);

			disableAllClipArts();
			// TextActivity1 returns under textRequest, and a RESULT_OK there leads to
			// addTextOverlay.
			Intent textIntent = new Intent(EditorActivity_2GridPip.this, TextActivity1.class);
			startActivityForResult(textIntent, textRequest);
		}

		if (view.getId() == R.id.save) {

			pipFrameIcon.setBackgroundResource(R.drawable.pipframe);
			changeBackgroundIcon.setBackgroundResource(R.drawable.changebackground);
			stickerIcon.setBackgroundResource(R.drawable.sticker);
			mirrorIcon.setBackgroundResource(R.drawable.mirror);
			textIcon.setBackgroundResource(R.drawable.text);
			saveButton.setBackgroundResource(R.drawable.savegreen);

			// ignore repeated save taps within 10 seconds
			if ((SystemClock.elapsedRealtime() - lastSaveTime) < 10000) {
				return;
			}

			// For example, after a save at 100000 ms, a tap at 105000 is ignored (5000 < 10000),
			// but one at 111000 saves again.
			lastSaveTime = SystemClock.elapsedRealtime();

			disableAllClipArts();

			new SaveImageTask().execute();
		}

		// Swaps the animated promo for the full ad container and sets locked. The ad is bound only
		// if one has loaded. The close button that populateNativeAdView wires clears locked again.
		if (view.getId() == R.id.popupButton) {
			animation.cancel();
			animation.reset();
			promoLayout.clearAnimation();
			promoLayout.setVisibility(View.GONE);
			promoLayout.setEnabled(false);
			adContainer.setVisibility(View.VISIBLE);
			locked = true;
			if (adContainer.getVisibility() == View.VISIBLE && adLoaded) {
				NativeAdView adView = (NativeAdView) getLayoutInflater().inflate(R.layout.ad_unified, null);
				populateNativeAdView(nativeAd, adView);
				adContainer.removeAllViews();
				adContainer.addView(adView);
			}
		}

	}

	/**
	 * The order matters: context and resources must be set before LoadImagesTask uses them,
	 * initViews must run before mainFrame is resized, and loading starts only once both paths are
	 * known. Without exactly two paths the editor shows a toast and closes.
	 */
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_editorpip);
		context = this;

		paidEventLogger = new AdRevenueTracker(this);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();
		resources = context.getResources();
		RelativeLayout layout = findViewById(com.bramerel.sharekit.R.id.parent);
		Intent intent = getIntent();
		ArrayList<String> imagePathList = intent.getStringArrayListExtra("imagePathList");
		gridPosition = intent.getIntExtra("positionOfImageInGrid", 0);
		// A list of any other size leaves both paths null, which ends the activity below.
		if (imagePathList != null && imagePathList.size() == 2) {
			imagePath1 = imagePathList.get(0);
			imagePath2 = imagePathList.get(1);
		}

		display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		initViews();

		if (prefs.getString("inter_second_grid_pip", "1").equalsIgnoreCase("1")) {
			loadInterstitialAd();
		}

		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mainFrame.getLayoutParams();
		// mainFrame becomes a square as wide as the screen, e.g. 1080x1080 on a 1080 px wide
		// display.
		layoutParams.width = screenWidth;
		layoutParams.height = screenWidth;
		mainFrame.setLayoutParams(layoutParams);

		if (imagePath1 != null && imagePath2 != null) {
			loadSelectedImages();
		} else {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.image_not_supported), Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	/**
	 * While maskFrame2 holds a SandboxView, any touch this listener receives is forwarded to the
	 * photo in maskFrame1. Returning false leaves the event unconsumed for other handlers.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {

		if (maskFrame2.getChildCount() > 0 && maskFrame2.getChildAt(0) instanceof SandboxView) {
			dispatchTouchToLayout(maskFrame1, motionEvent);
		}
		return false;
	}

	/**
	 * Applies a mask pair and frame, then reattaches the existing SandboxViews. Each
	 * removeAllViews must come first, because addView throws IllegalStateException for a view that
	 * already has a parent.
	 */
	public void setPipDrawables(Drawable mask1Drawable, Drawable mask2Drawable, Drawable frameDrawable) {

		maskFrame1.setmDrawableMask(mask1Drawable);
		maskFrame2.setmDrawableMask(mask2Drawable);
		backgroundFrame.setBackgroundDrawable(frameDrawable);
		maskFrame1.removeAllViews();
		maskFrame1.addView(sandboxView1);
		maskFrame2.removeAllViews();
		maskFrame2.addView(sandboxView2);

	}

	/**
	 * Returns the centred square of side min(width, height). For 400x300 that is 300x300 from
	 * (50,0). For 300x500 that is 300x300 from (0,100), since a negative offset is clamped to 0.
	 */
	private Bitmap cropToSquare(Bitmap source) {

		int originalWidth = source.getWidth();
		int originalHeight = source.getHeight();

		int cropWidth = originalHeight > originalWidth ? originalWidth :
				originalHeight;

		int cropHeight = originalHeight > originalWidth ? originalHeight -
				(originalHeight - originalWidth) : originalHeight;

		int cropX = (originalWidth - originalHeight) / 2;
		if (cropX < 0) {
			cropX = 0;
		}
		int cropY = (originalHeight - originalWidth) / 2;
		if (cropY < 0) {
			cropY = 0;
		}

		return Bitmap.createBitmap(source, cropX, cropY, cropWidth, cropHeight);
	}

	/**
	 * Calls disableAll on every ClipArt child of mainFrame and skips other children.
	 */
	public void disableAllClipArts() {

		for (int i = 0; i < mainFrame.getChildCount(); i++) {
			if (mainFrame.getChildAt(i) instanceof ClipArt) {
				((ClipArt) mainFrame.getChildAt(i)).disableAll();
			}
		}
	}

	/**
	 * Safe to call before showLoadingDialog has ever run, since a null dialog is skipped.
	 */
	private void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Sends the event straight to the photo view when frame holds one, and to frame itself
	 * otherwise.
	 */
	private void dispatchTouchToLayout(FrameLayout frame, MotionEvent motionEvent) {

		if (frame.getChildAt(0) instanceof SandboxView) {
			frame.getChildAt(0).dispatchTouchEvent(motionEvent);
		} else {
			frame.dispatchTouchEvent(motionEvent);
		}

	}

	/**
	 * Uses the text, size, colour and typeface that TextActivity1 leaves in its static fields.
	 */
	public void addTextOverlay() {
		Bitmap textBitmap = renderText(TextActivity1.text, TextActivity1.fontSize, TextActivity1.fontColor,
				TextActivity1.fontTypeface);
		addClipArt(this, textBitmap);
	}

	/**
	 * Starts the load. Decoding finishes asynchronously in LoadImagesTask.onPathListReady.
	 */
	public void loadSelectedImages() {
		LoadImagesTask task = new LoadImagesTask();
		task.execute();
	}

	/**
	 * Finds the editor views and inflates the two-mask frame into inflateLayout, using mainFrame
	 * only to build its layout params. maskFrame1, maskFrame2 and backgroundFrame must exist
	 * before setPipDrawables runs. The editor opens with the frame gallery showing and its icon
	 * highlighted.
	 */
	public void initViews() {
		inflateLayout = findViewById(R.id.Inflatelayout);
		pipFrameGallery = findViewById(R.id.Pipframe_gallery);
		backgroundGallery = findViewById(R.id.BackgroundGallery);
		mainFrame = findViewById(R.id.mainframelayout);

		squareImage = findViewById(R.id.squareImageview);
		saveButton = findViewById(R.id.save);
		pipFrameIcon = findViewById(R.id.Pipframe_image);
		changeBackgroundIcon = findViewById(R.id.ChangeBackground_image);
		stickerIcon = findViewById(R.id.Sticker_image);
		mirrorIcon = findViewById(R.id.Mirror_image);
		textIcon = findViewById(R.id.Text_image);
		View pipMainFrameView = getLayoutInflater().inflate(R.layout.frameinflate_for2grid, mainFrame, false);

		inflateLayout.addView(pipMainFrameView);

		maskFrame1 = pipMainFrameView.findViewById(R.id.two_maskedframelayout1);
		maskFrame2 = pipMainFrameView.findViewById(R.id.two_maskedframelayout2);
		backgroundFrame = pipMainFrameView.findViewById(R.id.two_framelayout3);

		pipFrameGallery.setVisibility(View.VISIBLE);
		backgroundGallery.setVisibility(View.GONE);
		pipFrameIcon.setBackgroundResource(R.drawable.pipframegreen);
		changeBackgroundIcon.setBackgroundResource(R.drawable.changebackground);
		stickerIcon.setBackgroundResource(R.drawable.sticker);
		mirrorIcon.setBackgroundResource(R.drawable.mirror);
		textIcon.setBackgroundResource(R.drawable.text);
		saveButton.setBackgroundResource(R.drawable.save);

	}

	/**
	 * Returns true as soon as any network reports CONNECTED. No manager, no network list or any
	 * exception gives false.
	 */
	public boolean isNetworkConnected() {
		boolean networkAvailabilityInfo = false;

		try {

			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

			if (connectivityManager != null) {

				NetworkInfo[] networkInfoArr = connectivityManager.getAllNetworkInfo();

				if (networkInfoArr != null) {
					for (int counter = 0; counter < networkInfoArr.length; counter++) {
						if (networkInfoArr[counter].getState() == NetworkInfo.State.CONNECTED) {
							return true;
						}
					}
				}
			}

		} catch (Exception e) {
		}
		return networkAvailabilityInfo;
	}

	/**
	 * Opens the share screen for the saved Uri under photoshareRequest. The interstitial is shown
	 * on top of it only when one is loaded and the preference is "1".
	 */
	private void openPhotoshare(Uri imageUri) {

		Intent photoshareIntent = new Intent(this, Photoshare.class);
		photoshareIntent.setData(imageUri);
		startActivityForResult(photoshareIntent, photoshareRequest);

		if (prefs.getString("inter_second_grid_pip", "1").equalsIgnoreCase("1")) {
			if (interstitialAd != null) {
				interstitialAd.show(this);
			}

		}
	}

	/**
	 * Binds the native ad's assets into the inflated ad layout. The media view gets a third of the
	 * screen height, e.g. 640 px on a 1920 px tall screen.
	 */
	public void populateNativeAdView(NativeAd nativeAd, NativeAdView adView) {

		VideoController vc = nativeAd.getMediaContent().getVideoController();

		vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
			@Override
			public void onVideoEnd() {
				super.onVideoEnd();
			}
		});

		int height = context.getResources().getDisplayMetrics().heightPixels;
		MediaView mediaView = adView.findViewById(R.id.popup_appinstall_image);
		ViewGroup.LayoutParams params = mediaView.getLayoutParams();
		params.height = (int) ((float) height / 3.0f);
		// popUpImage is looked up again in the activity's layout and set to wrap its content.
		// loadNativeAd uses it to show the ad icon.
		popUpImage = (ImageView) findViewById(R.id.popUpImageView);
		LinearLayout.LayoutParams layout_params = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		mediaView.setLayoutParams(params);
		adView.setMediaView(mediaView);
		popUpImage.setLayoutParams(layout_params);
		adView.setHeadlineView(adView.findViewById(R.id.popup_appinstall_headline));
		adView.setBodyView(adView.findViewById(R.id.popup_appinstall_body));
		adView.setCallToActionView(adView.findViewById(R.id.popup_appinstall_call_to_action));
		adView.setIconView(adView.findViewById(R.id.popup_appinstall_app_icon));

		// Closing the popup removes the ad, hides the container, clears locked so the editor
		// responds again, and requests the next native ad.
		adView.findViewById(R.id.close_ad_popup).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				adContainer.removeAllViews();
				adContainer.setVisibility(View.GONE);
				locked = false;
				loadNativeAd();
			}
		});


		((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
		((TextView) adView.getBodyView()).setText(nativeAd.getBody());
		((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
		// An ad without an icon hides the icon view instead of leaving it empty.
		if (nativeAd.getIcon() == null) {
			adView.getIconView().setVisibility(View.GONE);
		} else {
			((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
			adView.getIconView().setVisibility(View.VISIBLE);
		}
		// setNativeAd is called last, after every asset view has been registered and filled.
		adView.setNativeAd(nativeAd);
	}
}
