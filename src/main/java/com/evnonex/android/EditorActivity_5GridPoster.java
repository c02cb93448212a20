/*
 * Builds a square five-photo poster collage. Five photos chosen earlier are decoded, and each is
 * wrapped in a SandboxView that can be dragged, pinched and rotated. Each view sits inside one of
 * five masked frames, below an overlay layer and above a blurred or gradient backdrop. onCreate
 * starts LoadImagesTask. From then on, the pip-frame gallery swaps the masks and overlay through
 * applyMaskDrawables, and the background gallery replaces the backdrop. Stickers and rendered text
 * become ClipArt children of mainFrameLayout. Saving snapshots mainFrameLayout in SaveImageTask
 * and opens the share screen, and that screen's result may reload an interstitial. While the
 * native-ad popup is open, the shared popupShowing flag makes the gallery, sticker, photo-touch
 * and toolbar listeners return early.
 */
package com.evnonex.android;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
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
import android.graphics.drawable.ColorDrawable;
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
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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

import app.util.AdRevenueTracker;
import app.util.PermissionHelper;

import image.editor.tools.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Objects;
import java.util.UUID;

import me.grantland.widget.AutofitTextView;

public class EditorActivity_5GridPoster extends Activity implements
		OnClickListener, OnTouchListener, StickerFragment.StickerListener,
		ImagePickListener {

	/**
	 * Request codes for startActivityForResult, matched again in onActivityResult.
	 * REQUEST_SAVE_IMAGE is also sent to the share screen as its "NativeAdId" extra.
	 */
	public static int REQUEST_PICK_IMAGE = 123, REQUEST_SAVE_IMAGE = 3, REQUEST_EDIT_TEXT = 1;
	public Display display;
	public Context context;
	public Resources resources;

	/**
	 * nextStickerId starts at 1 and rises by one for each ClipArt added. gridPosition indexes the
	 * mask and overlay arrays and decides where a default caption goes. screenWidth is used as
	 * both sides of the square canvas and of rendered text bitmaps.
	 */
	public int nextStickerId = 1, gridPosition, screenWidth;
	/**
	 * Each TypedArray is obtained once in onCreate. backgroundImages and pipFrameImages supply
	 * gallery thumbnails, and each thumbnail's position becomes its view id.
	 */
	public TypedArray backgroundImages;
	public TypedArray pipImages;
	public TypedArray pipFrameImages;
	/**
	 * Each maskImagesN array holds, for each layout index, the mask resource of frame N. These
	 * arrays are read only for the first display after loading.
	 */
	public TypedArray maskImages1;
	public TypedArray maskImages2;
	public TypedArray maskImages3;
	public TypedArray maskImages4;
	public TypedArray maskImages5;

	public FrameLayout mainFrameLayout;
	/**
	 * Frames one to five each host exactly one SandboxView. frame6Layout hosts no photo and shows
	 * only the overlay drawable passed to applyMaskDrawables.
	 */
	public MaskFrameLayout frame1Layout;
	public MaskFrameLayout frame2Layout;
	public MaskFrameLayout frame3Layout;
	public MaskFrameLayout frame4Layout;
	public MaskFrameLayout frame5Layout;
	public FrameLayout frame6Layout;
	public LinearLayout pipFrameGallery;
	public LinearLayout backgroundGallery;
	public String firstImagePath;
	public SquareImageView previewImage;

	public ImageButton saveButton;
	public ImageView pipFrameImage;
	public ImageView changeBackgroundImage;
	public ImageView stickerImage;
	public ImageView textImage;
	public ProgressDialog progressDialog;
	/**
	 * View ids given to the five SandboxViews. SandboxView.onTouch compares its own id against
	 * them to pick which frame's mask to hit-test.
	 */
	public int sandboxId1, sandboxId2, sandboxId3, sandboxId4, sandboxId5;
	/**
	 * Last touch position in the touched SandboxView's own coordinates. All five views write to
	 * this pair.
	 */
	public int touchX;
	public int touchY;
	/**
	 * Bitmaps behind the current masks and overlay. Each layout change replaces them, and
	 * onBackPressed recycles them when the activity finishes.
	 */
	public Bitmap mask1Bitmap = null;
	public Bitmap mask2Bitmap = null;
	public Bitmap mask3Bitmap = null;
	public Bitmap mask4Bitmap = null;
	public Bitmap mask5Bitmap = null;
	public Bitmap backgroundBitmap = null;
	/**
	 * The five SandboxViews. applyMaskDrawables re-adds these same objects on every layout change,
	 * so each photo keeps its pan, zoom and rotation when the layout switches.
	 */
	public View frameContent1;
	public View frameContent2;
	public View frameContent3;
	public View frameContent4;
	public View frameContent5;
	/**
	 * Holds the most recently created editable caption, and showTextEditDialog writes into
	 * whatever view this field holds.
	 */
	public AutofitTextView textView;
	public FrameLayout inflateLayout;
	public AdRevenueTracker adEventHandler;

    public LinearLayout adContainer;
    public LinearLayout popupButtonLayout;
    public ImageView popUpImage;
    public SharedPreferences prefs;
    public NativeAd nativeAd;
    public Animation scaleAnimation;
	/**
	 * Set to true when a native ad arrives and never cleared here. The popup button only inflates
	 * an ad view while it is true.
	 */
	public boolean adLoaded;
	/**
	 * Null until an interstitial loads. It is cleared again when that ad is dismissed or fails to
	 * show, so launchPhotoShare shows each loaded ad at most once.
	 */
	public InterstitialAd interstitialAd;


	/**
	 * doInBackground only hands the path list to the picker and registers this task as its
	 * callback. Decoding and view setup happen in onPathListReady. That method reads paths 0 to 4,
	 * so the list must hold at least five entries.
	 */
	public class LoadImagesTask extends AsyncTask<String, Void, String> implements PathListCallback {

		/**
		 * The task's own dialog, separate from the activity's progressDialog field. onPreExecute
		 * shows it and onPathListReady closes it.
		 */
		public ProgressDialog progressDialog = new ProgressDialog(
				EditorActivity_5GridPoster.this);
		/**
		 * The picker is created along with the task, on the thread that builds it, with the
		 * application context and this activity as listener.
		 */
		public ImageCamPicker imageLoader = new ImageCamPicker(getApplicationContext(),
				EditorActivity_5GridPoster.this);
		public Bitmap bitmap1;
		public Bitmap bitmap2;
		public Bitmap bitmap3;
		public Bitmap bitmap4;
		public Bitmap bitmap5;

		@Override
		public void onPreExecute() {
			progressDialog.setCancelable(false);
			progressDialog.setMessage("Loading...");
			progressDialog.show();
		}

		@Override
		public String doInBackground(String... params) {

			// The path list is read again from the launching intent rather than from the execute
			// arguments, which are empty.
			imageLoader.handleImageRequestsMultiple(getIntent().getStringArrayListExtra("imagePathList"));
			imageLoader.setMultipleCallback(this);

			return null;
		}

		@Override
		@SuppressLint("ResourceType")
		public void onPathListReady(ArrayList<String> paths) {

			// The dialog is closed before any decoding, so it goes away on both the success and
			// the failure branch.
			progressDialog.dismiss();
			// Each entry is parsed as a URI and opened read-only. Try-with-resources closes the
			// descriptor. An IOException, including a missing file, is only logged and leaves that
			// bitmap null, and decodeFileDescriptor also yields null for data it cannot decode.
			try (ParcelFileDescriptor photo = getContentResolver().openFileDescriptor(Uri.parse(paths.get(0)), "r")) {
				bitmap1 = BitmapFactory.decodeFileDescriptor(photo.getFileDescriptor(), null,
						new BitmapFactory.Options());
			} catch (IOException e) {
				e.printStackTrace();
			}

			try (ParcelFileDescriptor photo = getContentResolver().openFileDescriptor(Uri.parse(paths.get(1)), "r")) {
				bitmap2 = BitmapFactory.decodeFileDescriptor(photo.getFileDescriptor(), null,
						new BitmapFactory.Options());
			} catch (IOException e) {
				e.printStackTrace();
			}

			try (ParcelFileDescriptor photo = getContentResolver().openFileDescriptor(Uri.parse(paths.get(2)), "r")) {
				bitmap3 = BitmapFactory.decodeFileDescriptor(photo.getFileDescriptor(), null,
						new BitmapFactory.Options());
			} catch (IOException e) {
				e.printStackTrace();
			}
			try (ParcelFileDescriptor photo = getContentResolver().openFileDescriptor(Uri.parse(paths.get(3)), "r")) {
				bitmap4 = BitmapFactory.decodeFileDescriptor(photo.getFileDescriptor(), null,
						new BitmapFactory.Options());
			} catch (IOException e) {
				e.printStackTrace();
			}
			try (ParcelFileDescriptor photo = getContentResolver().openFileDescriptor(Uri.parse(paths.get(4)), "r")) {
				bitmap5 = BitmapFactory.decodeFileDescriptor(photo.getFileDescriptor(), null,
						new BitmapFactory.Options());
			} catch (IOException e) {
				e.printStackTrace();
			}

			// All five photos must decode. If any is missing, the user gets a toast and the
			// activity finishes without building frames.
			if (bitmap1 != null && bitmap2 != null && bitmap3 != null
					&& bitmap4 != null && bitmap5 != null) {
				frameContent1 = new SandboxView(context, bitmap1);
				frameContent2 = new SandboxView(context, bitmap2);
				frameContent3 = new SandboxView(context, bitmap3);
				frameContent4 = new SandboxView(context, bitmap4);
				frameContent5 = new SandboxView(context, bitmap5);
				// View.generateViewId exists from API 17 on. Older devices get the fixed ids 1 to
				// 5 instead, and the sandboxId fields are kept equal to whichever ids are set.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					sandboxId1 = View.generateViewId();
					frameContent1.setId(sandboxId1);
					sandboxId2 = View.generateViewId();
					frameContent2.setId(sandboxId2);
					sandboxId3 = View.generateViewId();
					frameContent3.setId(sandboxId3);
					sandboxId4 = View.generateViewId();
					frameContent4.setId(sandboxId4);
					sandboxId5 = View.generateViewId();
					frameContent5.setId(sandboxId5);
				} else {						
					frameContent1.setId(1);
					sandboxId1=1;
					frameContent2.setId(2);
					sandboxId2=2;
					frameContent3.setId(3);
					sandboxId3=3;
					frameContent4.setId(4);
					sandboxId4=4;
					frameContent5.setId(5);
					sandboxId5=5;
				}
				// The first layout shown is the one whose index arrived in the
				// "positionOfImageInGrid" extra. Each frame's mask comes from its own array at
				// that index.
				mask1Bitmap = BitmapFactory.decodeResource(resources,
						maskImages1.getResourceId(gridPosition, 0));
				mask2Bitmap = BitmapFactory.decodeResource(resources,
						maskImages2.getResourceId(gridPosition, 0));
				mask3Bitmap = BitmapFactory.decodeResource(resources,
						maskImages3.getResourceId(gridPosition, 0));
				mask4Bitmap = BitmapFactory.decodeResource(resources,
						maskImages4.getResourceId(gridPosition, 0));
				mask5Bitmap = BitmapFactory.decodeResource(resources,
						maskImages5.getResourceId(gridPosition, 0));
				// The overlay bitmap comes from pipImages at the same index and is drawn by
				// frame6Layout.
				backgroundBitmap = BitmapFactory.decodeResource(resources, pipImages.getResourceId(gridPosition, 0));

				// applyMaskDrawables also inserts the frameContent views, so the five SandboxViews
				// must exist before this call.
				applyMaskDrawables(new BitmapDrawable(resources, mask1Bitmap),
						new BitmapDrawable(resources,mask2Bitmap),
						new BitmapDrawable(resources,mask3Bitmap),
						new BitmapDrawable(resources,mask4Bitmap),
						new BitmapDrawable(resources,mask5Bitmap),
						new BitmapDrawable(resources,backgroundBitmap));
				// The galleries are filled only after a successful load, so their click listeners
				// can rely on the frame views already existing.
				populatePipFrameGallery();
				populateBackgroundGallery();
				// A blurred copy of the first photo becomes the initial backdrop. bitmap1 is
				// already known to be non-null on this branch.
				if (bitmap1 != null)
					new BlurImageTask().execute(bitmap1);
			} else {
				Toast.makeText(
						context,
						EditorActivity_5GridPoster.this.getResources().getString(
								R.string.image_not_supported), Toast.LENGTH_SHORT)
						.show();
				EditorActivity_5GridPoster.this.finish();
			}
		}
	}

	/**
	 * Runs off the UI thread. It center-crops the bitmap to a square with cropToSquareBitmap, then
	 * blurs it with radius 35, and the result becomes the backdrop in previewImage.
	 */
	public class BlurImageTask extends AsyncTask<Bitmap, Void, Bitmap> {

		@Override
		public Bitmap doInBackground(Bitmap... params) {

			Bitmap squareBitmap = cropToSquareBitmap(params[0]);
			return new BitmapBlurrer().blur(squareBitmap, 35);

		}

		@Override
		public void onPostExecute(Bitmap result) {
				// A null result keeps the current backdrop and only shows a retry toast. Either
				// way, PermissionHelper's toast follows.
				if (result != null)
					previewImage.setImageBitmap(result);
				else
					Toast.makeText(context, "Please try again",
							Toast.LENGTH_SHORT).show();
				new PermissionHelper().showToast(EditorActivity_5GridPoster.this);
		}

	}

	/**
	 * Saves the composed canvas in one of two ways, chosen by API level. It then opens the share
	 * screen with the resulting URI, or toasts when no URI was produced.
	 */
	public class SaveImageTask extends AsyncTask<String, Void, String> {

		public ProgressDialog progressDialog = new ProgressDialog(
				EditorActivity_5GridPoster.this);
		/**
		 * Set only on the pre-Q path. It names the PNG that saveLayoutAsPng was asked to write.
		 */
		public File outputFile;
		/**
		 * Set only on Q and later, in onPreExecute, and written out by saveImageToGallery in
		 * doInBackground.
		 */
		private Bitmap bitmap;

		@Override
		public void onPreExecute() {
			progressDialog.setCancelable(false);
			progressDialog.setMessage("Creating your image...");
			progressDialog.show();
			// On Q and later the snapshot is taken here, on the UI thread. Older versions draw the
			// layout later, inside saveLayoutAsPng.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				mainFrameLayout.setDrawingCacheEnabled(true);
				mainFrameLayout.buildDrawingCache();
				// The drawing cache holds mainFrameLayout as currently drawn, including stickers
				// and text. It is drawn here, on the UI thread, and doInBackground writes the copy.
				bitmap = Bitmap.createBitmap(mainFrameLayout.getDrawingCache());
				mainFrameLayout.destroyDrawingCache();
			}
		}

		@Override
		public String doInBackground(String... params) {
			Uri imageUri = null;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				// The name is a random UUID, so repeated saves never replace one another.
				// saveImageToGallery appends ".jpg" to the display name.
				String imageFileName = UUID.randomUUID().toString();
				imageUri =  saveImageToGallery("PIP Poster Collage",bitmap,imageFileName);

			} else {
				// Before Q, the PNG goes into a "PIP Poster Collage" folder under the external
				// storage root. saveLayoutAsPng creates that folder, and the path built here must
				// name the same folder.
				String imageFileName = UUID.randomUUID().toString() + ".png";
				saveLayoutAsPng(mainFrameLayout,
						Environment.getExternalStorageDirectory() + "/PIP Poster Collage/"
								+ imageFileName);
				outputFile = new File(Environment.getExternalStorageDirectory() + "/PIP Poster Collage/"
						+ imageFileName);
				// Scanning registers the new file with the media store so gallery apps can list
				// it. The completion listener does nothing.
				MediaScannerConnection.scanFile(context,
						new String[] { outputFile.toString() }, null,
						new MediaScannerConnection.OnScanCompletedListener() {
							@Override
							public void onScanCompleted(String path, Uri uri) {

							}
						});
				// saveLayoutAsPng deletes the file on failure, so checking that the file exists is
				// what tells success from failure here.
				if (outputFile.exists()){
					imageUri = Uri.fromFile(outputFile);
				}
			}

			// The URI travels as a String because that is the task's result type. Null means
			// nothing was saved.
			return imageUri == null ? null : imageUri.toString();
		}

		@Override
		public void onPostExecute(final String uri) {
			progressDialog.dismiss();				
			// On success launchPhotoShare opens the share screen, and it may also show a loaded
			// interstitial.
			System.gc();
			if (uri != null) {
				launchPhotoShare(Uri.parse(uri));
			} else {
				Toast.makeText(
						getApplicationContext(),
						"Problem while saving image",
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * The tapped thumbnail's view id equals its gallery index, as set in populatePipFrameGallery,
	 * and cases 0 to 5 each decode five masks and one overlay. Frames do not take masks in suffix
	 * order. For example, layout 0 gives frame 2 the _1_3 mask and frame 3 the _1_2 mask, so
	 * reordering these calls moves photos between shapes. Layouts 0 and 4 use the transparent
	 * overlay and add a default caption. Ids outside 0 to 5 change nothing.
	 */
	public View.OnClickListener onPipFrameClick=new View.OnClickListener() {
		@Override
		public void onClick(View view) {		
			if (popupShowing)
				return;

			try {
				switch (view.getId()) {
					case 0:
						// Earlier captions are set to GONE, not removed, so each change to layout
						// 0 or 4 adds one more hidden caption child to mainFrameLayout.
						hideTextViews();
						gridPosition = 0;
						mask1Bitmap = BitmapFactory.decodeResource(
								resources,
								R.drawable.postermask5grid_1_1);
						mask2Bitmap = BitmapFactory.decodeResource(
								resources,
								R.drawable.postermask5grid_1_3);
						mask3Bitmap = BitmapFactory.decodeResource(
								resources,
								R.drawable.postermask5grid_1_2);
						mask4Bitmap = BitmapFactory.decodeResource(
								resources,
								R.drawable.postermask5grid_1_5);
						mask5Bitmap = BitmapFactory.decodeResource(
								resources,
								R.drawable.postermask5grid_1_4);
						backgroundBitmap = BitmapFactory.decodeResource(
								resources, R.drawable.transparent);

						applyMaskDrawables(
								new BitmapDrawable(resources,
										mask1Bitmap),
								new BitmapDrawable(resources,
										mask2Bitmap),
								new BitmapDrawable(resources,
										mask3Bitmap),
								new BitmapDrawable(resources,
										mask4Bitmap),
								new BitmapDrawable(resources,
										mask5Bitmap),
								new BitmapDrawable(resources,
										backgroundBitmap));
						// The caption is placed for gridPosition 0, so gridPosition has to be set
						// before this call.
						addEditableTextView(
								"Friends make you smile",
								15, Color.BLACK,
										Typeface.DEFAULT);
						break;
					case 1:
						hideTextViews();
						gridPosition = 1;
						mask1Bitmap = BitmapFactory.decodeResource(
								resources,
								R.drawable.postermask5grid_2_1);
						mask2Bitmap = BitmapFactory.decodeResource(
								resources,
								R.drawable.postermask5grid_2_2);
						mask3Bitmap = BitmapFactory.decodeResource(
								resources,
								R.drawable.postermask5grid_2_3);
						mask4Bitmap = BitmapFactory.decodeResource(
								resources,
								R.drawable.postermask5grid_2_4);
						mask5Bitmap = BitmapFactory.decodeResource(
								resources,
								R.drawable.postermask5grid_2_5);
						backgroundBitmap = BitmapFactory.decodeResource(
								resources,
								R.drawable.poster5grid_2_1);
						applyMaskDrawables(
								new BitmapDrawable(resources,
										mask1Bitmap),
								new BitmapDrawable(resources,
										mask2Bitmap),
								new BitmapDrawable(resources,
										mask3Bitmap),
								new BitmapDrawable(resources,
										mask4Bitmap),
								new BitmapDrawable(resources,
										mask5Bitmap),
								new BitmapDrawable(resources,
										backgroundBitmap));
						break;
					case 2:
						hideTextViews();
						gridPosition = 2;
						mask1Bitmap = BitmapFactory.decodeResource(
								resources,
								R.drawable.postermask5grid_3_1);
						mask2Bitmap = BitmapFactory.decodeResource(
								resources,
								R.drawable.postermask5grid_3_5);
						mask3Bitmap = BitmapFactory.decodeResource(
								resources,
								R.drawable.postermask5grid_3_4);
						mask4Bitmap = BitmapFactory.decodeResource(
								resources,
								R.drawable.postermask5grid_3_3);
						mask5Bitmap = BitmapFactory.decodeResource(
								resources,
								R.drawable.postermask5grid_3_2);
						backgroundBitmap = BitmapFactory.decodeResource(
								resources,
								R.drawable.poster5grid_3_1);
						applyMaskDrawables(
								new BitmapDrawable(resources,
										mask1Bitmap),
								new BitmapDrawable(resources,
										mask2Bitmap),
								new BitmapDrawable(resources,
										mask3Bitmap),
								new BitmapDrawable(resources,
										mask4Bitmap),
								new BitmapDrawable(resources,
										mask5Bitmap),
								new BitmapDrawable(resources,
										backgroundBitmap));
						break;
					case 3:
						hideTextViews();
						gridPosition =3;
						mask1Bitmap = BitmapFactory.decodeResource(
								resources,
								R.drawable.postermask5grid_4_2);
						mask2Bitmap = BitmapFactory.decodeResource(
								resources,
								R.drawable.postermask5grid_4_1);
						mask3Bitmap = BitmapFactory.decodeResource(
								resources,
								R.drawable.postermask5grid_4_4);
						mask4Bitmap = BitmapFactory.decodeResource(
								resources,
								R.drawable.postermask5grid_4_5);
						mask5Bitmap = BitmapFactory.decodeResource(
								resources,
								R.drawable.postermask5grid_4_3);
						backgroundBitmap = BitmapFactory.decodeResource(
								resources,
								R.drawable.poster5grid_4_1);
						applyMaskDrawables(
								new BitmapDrawable(resources,
										mask1Bitmap),
								new BitmapDrawable(resources,
										mask2Bitmap),
								new BitmapDrawable(resources,
										mask3Bitmap),
								new BitmapDrawable(resources,
										mask4Bitmap),
								new BitmapDrawable(resources,
										mask5Bitmap),
								new BitmapDrawable(resources,
										backgroundBitmap));
						break;
					case 4:
						hideTextViews();
						gridPosition = 4;
						mask1Bitmap = BitmapFactory.decodeResource(
								resources,
								R.drawable.postermask5grid_5_3);
						mask2Bitmap = BitmapFactory.decodeResource(
								resources,
								R.drawable.postermask5grid_5_5);
						mask3Bitmap = BitmapFactory.decodeResource(
								resources,
								R.drawable.postermask5grid_5_2);
						mask4Bitmap = BitmapFactory.decodeResource(
								resources,
								R.drawable.postermask5grid_5_4);
						mask5Bitmap = BitmapFactory.decodeResource(
								resources,
								R.drawable.postermask5grid_5_1);
						backgroundBitmap = BitmapFactory.decodeResource(
								resources, R.drawable.transparent);

						applyMaskDrawables(
								new BitmapDrawable(resources,
										mask1Bitmap),
								new BitmapDrawable(resources,
										mask2Bitmap),
								new BitmapDrawable(resources,
										mask3Bitmap),
								new BitmapDrawable(resources,
										mask4Bitmap),
								new BitmapDrawable(resources,
										mask5Bitmap),
								new BitmapDrawable(resources,
										backgroundBitmap));
						// For gridPosition 4, addEditableTextView centers the caption at the top
						// at half the screen width.
						addEditableTextView(
										"Life is a surprise party",
										15, Color.BLACK,
										Typeface.DEFAULT);

						break;
					case 5:
						hideTextViews();
						gridPosition = 5;
						mask1Bitmap = BitmapFactory.decodeResource(
								resources,
								R.drawable.postermask5grid_6_1);
						mask2Bitmap = BitmapFactory.decodeResource(
								resources,
								R.drawable.postermask5grid_6_2);
						mask3Bitmap = BitmapFactory.decodeResource(
								resources,
								R.drawable.postermask5grid_6_3);
						mask4Bitmap = BitmapFactory.decodeResource(
								resources,
								R.drawable.postermask5grid_6_4);
						mask5Bitmap = BitmapFactory.decodeResource(
								resources,
								R.drawable.postermask5grid_6_5);
						backgroundBitmap = BitmapFactory.decodeResource(
								resources,
								R.drawable.poster5grid_5_1);
						applyMaskDrawables(
								new BitmapDrawable(resources,
										mask1Bitmap),
								new BitmapDrawable(resources,
										mask2Bitmap),
								new BitmapDrawable(resources,
										mask3Bitmap),
								new BitmapDrawable(resources,
										mask4Bitmap),
								new BitmapDrawable(resources,
										mask5Bitmap),
								new BitmapDrawable(resources,
										backgroundBitmap));

						break;
					default:
						break;
				}

			} catch (Exception e) {
				System.gc();
				e.printStackTrace();
			}
		}
	};
	/**
	 * Index 0 opens the picker; the result comes back through onImagePicked and is blurred.
	 * Indexes 1 to 15 set a bundled gradient directly, with no blur. Any other index does nothing.
	 */
	public View.OnClickListener onBackgroundGalleryClick=new View.OnClickListener() {

		// Gradient bitmaps are decoded from resources on the UI thread and shown unblurred. Only
		// the picked photo goes through BlurImageTask.
		@Override
		public void onClick(View view) {
			if (popupShowing)
				return;
			Bitmap selectedImageBitmap;
			switch (view.getId()) {
			case 0:

				openImagePickerFromGallery();

				break;
			case 1:
				selectedImageBitmap = BitmapFactory.decodeResource(
						getResources(), R.drawable.gradiantbig1);
				previewImage.setImageBitmap(selectedImageBitmap);
				break;
			case 2:
				selectedImageBitmap = BitmapFactory.decodeResource(
						getResources(), R.drawable.gradiantbig2);
				previewImage.setImageBitmap(selectedImageBitmap);
				break;
			case 3:
				selectedImageBitmap = BitmapFactory.decodeResource(
						getResources(), R.drawable.gradiantbig3);
				previewImage.setImageBitmap(selectedImageBitmap);
				break;
			case 4:
				selectedImageBitmap = BitmapFactory.decodeResource(
						getResources(), R.drawable.gradiantbig4);
				previewImage.setImageBitmap(selectedImageBitmap);
				break;
			case 5:
				selectedImageBitmap = BitmapFactory.decodeResource(
						getResources(), R.drawable.gradiantbig5);
				previewImage.setImageBitmap(selectedImageBitmap);
				break;
			case 6:
				selectedImageBitmap = BitmapFactory.decodeResource(
						getResources(), R.drawable.gradiantbig6);
				previewImage.setImageBitmap(selectedImageBitmap);
				break;
			case 7:
				selectedImageBitmap = BitmapFactory.decodeResource(
						getResources(), R.drawable.gradiantbig7);
				previewImage.setImageBitmap(selectedImageBitmap);
				break;
			case 8:
				selectedImageBitmap = BitmapFactory.decodeResource(
						getResources(), R.drawable.gradiantbig8);
				previewImage.setImageBitmap(selectedImageBitmap);
				break;
			case 9:
				selectedImageBitmap = BitmapFactory.decodeResource(
						getResources(), R.drawable.gradiantbig9);
				previewImage.setImageBitmap(selectedImageBitmap);
				break;
			case 10:
				selectedImageBitmap = BitmapFactory.decodeResource(
						getResources(), R.drawable.gradiantbig10);
				previewImage.setImageBitmap(selectedImageBitmap);
				break;
			case 11:
				selectedImageBitmap = BitmapFactory.decodeResource(
						getResources(), R.drawable.gradiantbig11);
				previewImage.setImageBitmap(selectedImageBitmap);
				break;
			case 12:
				selectedImageBitmap = BitmapFactory.decodeResource(
						getResources(), R.drawable.gradiantbig12);
				previewImage.setImageBitmap(selectedImageBitmap);
				break;
			case 13:
				selectedImageBitmap = BitmapFactory.decodeResource(
						getResources(), R.drawable.gradiantbig13);
				previewImage.setImageBitmap(selectedImageBitmap);
				break;
			case 14:
				selectedImageBitmap = BitmapFactory.decodeResource(
						getResources(), R.drawable.gradiantbig14);
				previewImage.setImageBitmap(selectedImageBitmap);
				break;
			case 15:
				selectedImageBitmap = BitmapFactory.decodeResource(
						getResources(), R.drawable.gradiantbig15);
				previewImage.setImageBitmap(selectedImageBitmap);
				break;
			default:
				break;
			}

		}
	};
	/**
	 * Returns the centered square of side min(width, height). For a 400x600 bitmap, cropW becomes
	 * 0 after the clamp, cropH is (600-400)/2 = 100 and newHeight is 600-200 = 400, so rows 100 to
	 * 499 are kept. For 800x500, cropW is 150, cropH clamps to 0 and the square is 500x500.
	 */
	public final Bitmap cropToSquareBitmap(Bitmap originalBitmap) {
		int width = originalBitmap.getWidth();
		int height = originalBitmap.getHeight();
		int newWidth = (height > width) ? width : height;
		int newHeight = (height > width) ? height - (height - width) : height;
		int cropW = (width - height) / 2;
		cropW = (cropW < 0) ? 0 : cropW;
		int cropH = (height - width) / 2;
		cropH = (cropH < 0) ? 0 : cropH;

		return Bitmap.createBitmap(originalBitmap, cropW, cropH,
				newWidth, newHeight);
	}

	/**
	 * Adds the bitmap as a movable ClipArt on top of the canvas and does nothing for a null
	 * bitmap. On API 17 and later the bounds are screenWidth and display.getHeight. Older devices
	 * fetch the raw display size by reflection, and if that fails both bounds stay 0.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public void addClipArt(Context context, Bitmap bitmapSticker) {

		if (bitmapSticker != null) {

			int clipWidth = 0;
			int clipHeight = 0;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				clipWidth = screenWidth;
				clipHeight = display.getHeight();
			} else
				try {
					Method mGetRawH = Display.class.getMethod("getRawHeight");
					Method mGetRawW = Display.class.getMethod("getRawWidth");
					clipWidth = (Integer) mGetRawW.invoke(display);
					clipHeight = (Integer) mGetRawH.invoke(display);
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {

					e.printStackTrace();
				} catch (IllegalAccessException e) {

					e.printStackTrace();
				} catch (InvocationTargetException e) {

					e.printStackTrace();
				}
			ClipArt clipart = new ClipArt(context, bitmapSticker, clipWidth,
					clipHeight);

			// Children added later to a FrameLayout are drawn above earlier ones, so each sticker
			// covers the frames and any earlier sticker.
			mainFrameLayout.addView(clipart);
			// Ids come from nextStickerId and so do not repeat among stickers. Tapping a sticker
			// turns off the controls of every ClipArt.
			clipart.setId(nextStickerId++);
			clipart.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (popupShowing)
						return;
					disableAllClipArts();

				}
			});
		}
	}

	/**
	 * The task runs its picker hand-off on a background thread and finishes its work in
	 * onPathListReady.
	 */
	public void loadSelectedImages() {
		new LoadImagesTask().execute();
	}

	/**
	 * Looks up the toolbar and gallery views and inflates the five-frame layout. It must run
	 * before any method that touches frameNLayout or the galleries. The frame layout is inflated
	 * with mainFrameLayout as parent for layout parameters but is attached to inflateLayout.
	 */
	public void initViews() {
		inflateLayout=(FrameLayout) findViewById(R.id.Inflatelayout);
		pipFrameGallery = (LinearLayout) findViewById(R.id.Pipframe_gallery);
		backgroundGallery = (LinearLayout) findViewById(R.id.BackgroundGallery);
		mainFrameLayout = (FrameLayout) findViewById(R.id.mainframelayout);
		previewImage = (SquareImageView) findViewById(R.id.squareImageview);
		saveButton=(ImageButton)findViewById(R.id.save);
		pipFrameImage = (ImageView) findViewById(R.id.Pipframe_image);
		changeBackgroundImage =(ImageView) findViewById(R.id.ChangeBackground_image);
		stickerImage=(ImageView) findViewById(R.id.Sticker_image);
		textImage=(ImageView) findViewById(R.id.Text_image);
		
		View frameView = getLayoutInflater().inflate(R.layout.frameinflate_for5grid,
				mainFrameLayout, false);
		inflateLayout.addView(frameView);
		frame1Layout = (MaskFrameLayout) frameView
				.findViewById(R.id.five_maskedframelayout1);
		frame2Layout = (MaskFrameLayout) frameView
				.findViewById(R.id.five_maskedframelayout2);
		frame3Layout = (MaskFrameLayout) frameView
				.findViewById(R.id.five_maskedframelayout3);
		frame4Layout = (MaskFrameLayout) frameView					
				.findViewById(R.id.five_maskedframelayout4);
		frame5Layout = (MaskFrameLayout) frameView
				.findViewById(R.id.five_maskedframelayout5);
		frame6Layout = (FrameLayout) frameView
				.findViewById(R.id.five_framelayout6);
		// Initial toolbar state: the pip-frame gallery is visible and its icon is highlighted,
		// matching the Pipframe_btn case in onClick.
		pipFrameGallery.setVisibility(View.VISIBLE);
		backgroundGallery.setVisibility(View.GONE);
		pipFrameImage.setBackgroundResource(R.drawable.pipframegreen);
		changeBackgroundImage.setBackgroundResource(R.drawable.changebackground);
		stickerImage.setBackgroundResource(R.drawable.sticker);
		textImage.setBackgroundResource(R.drawable.text);
		saveButton.setBackgroundResource(R.drawable.save);
	}

	/**
	 * Shows a title-less dialog that starts with the given text. OK copies the edited text into
	 * the textView field, while closing the dialog any other way leaves the caption unchanged.
	 */
	public void showTextEditDialog(String text) {
		final Dialog dialog = new Dialog(EditorActivity_5GridPoster.this);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(R.layout.dialoglayout);
		final EditText editText = (EditText) dialog.findViewById(R.id.editText1);
		editText.setText(text);
		Button okButton = (Button) dialog.findViewById(R.id.button1);
		okButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.dismiss();
				textView.setText(editText.getText().toString());
			}
		});
		dialog.show();
	}

	/**
	 * Draws one photo with a pan, zoom and rotation driven by touch, and clips nothing itself. The
	 * surrounding MaskFrameLayout shapes it, and onTouch ignores touches that fall on transparent
	 * parts of that frame's mask.
	 */
	public class SandboxView extends View implements OnTouchListener {
		private final Bitmap bitmap;
		private final int width;
		private final int height;
		/**
		 * Rebuilt from position, scale and rotation on every draw, so those three fields are the
		 * only transform state.
		 */
		private Matrix matrix = new Matrix();
		private TouchTracker gestureDetector;
		private Vector2D position = new Vector2D();
		private float scale = 1.0f;
		private float rotation = 0.0f;
		/**
		 * Stays false until the first draw, which centers the photo in the view. From then on,
		 * position changes only through touch.
		 */
		private boolean initialized = false;
		private Paint paint;

		public SandboxView(Context context, Bitmap bitmap) {
			super(context);
			this.bitmap = bitmap;
			this.width = bitmap.getWidth();
			this.height = bitmap.getHeight();
			this.gestureDetector = new TouchTracker(2);
			this.setOnTouchListener(this);
			paint = new Paint();
			paint.setFilterBitmap(true);
			paint.setAntiAlias(true);
			paint.setDither(true);
		}

		/**
		 * Converts the radian rotation for Matrix.postRotate, which takes degrees. For example,
		 * π/2 gives 90.
		 */
		public final float radiansToDegrees(float angle) {
			return (float) (180.0 * angle / Math.PI);
		}

		@Override
		public void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			if (!this.initialized) {
				int viewWidth = this.getWidth();
				int viewHeight = this.getHeight();
				this.position.set(viewWidth / 2, viewHeight / 2);
				this.initialized = true;
			}
			// The order matters. The bitmap center is moved to the origin, then rotated and scaled
			// about it, then moved to position. For a 200x100 bitmap with scale 2 at (300,300),
			// the result is a 400x200 image centered on (300,300).
			this.matrix.reset();
			this.matrix.postTranslate(-this.width / 2.0f, -this.height / 2.0f);
			this.matrix.postRotate(this.radiansToDegrees(this.rotation));
			this.matrix.postScale(this.scale, this.scale);
			this.matrix
					.postTranslate(this.position.getX(), this.position.getY());
			canvas.drawBitmap(this.bitmap, this.matrix, paint);
		}

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// While the ad popup is open the touch is consumed, so no photo moves.
			if (popupShowing)
				return true;
			// Any touch on a photo clears ClipArt selection first.
			disableAllClipArts();
			// Ignore touches outside the view or on transparent parts of the frame's mask
			if (view.getId() == sandboxId5) {				
				// Returning false leaves the event unconsumed, so it can reach other views. The
				// mask pixel is read at the touch coordinates in this view, and a pixel value of 0
				// means fully transparent.
				touchX = (int) event.getX();
				touchY = (int) event.getY();
				if (touchX > 0 && touchY > 0
						&& touchX < view.getWidth()
						&& touchY < view.getHeight()) {
					int pixel = frame5Layout.getMaskBitmap()
							.getPixel(touchX, touchY);
					if (pixel == 0)
						return false;

				} else {
					return false;
				}
			}

			if (view.getId() ==sandboxId4 ) {

				touchX = (int) event.getX();
				touchY = (int) event.getY();
				if (touchX > 0 && touchY > 0
						&& touchX < view.getWidth()
						&& touchY < view.getHeight()) {
					int pixel = frame4Layout.getMaskBitmap()
							.getPixel(touchX, touchY);
					if (pixel == 0)
						return false;

				} else {
					return false;
				}
			}

			if (view.getId() ==sandboxId3 ) {

				touchX = (int) event.getX();
				touchY = (int) event.getY();
				if (touchX > 0 && touchY > 0
						&& touchX < view.getWidth()
						&& touchY < view.getHeight()) {
					int pixel = frame3Layout.getMaskBitmap()
							.getPixel(touchX, touchY);
					if (pixel == 0)
						return false;

				} else {
					return false;
				}
			}

			if (view.getId() ==sandboxId2 ) {

				touchX = (int) event.getX();
				touchY = (int) event.getY();
				if (touchX > 0 && touchY > 0
						&& touchX < view.getWidth()
						&& touchY < view.getHeight()) {
					int pixel = frame2Layout.getMaskBitmap()
							.getPixel(touchX, touchY);
					if (pixel == 0)
						return false;

				} else {
					return false;
				}
			}

			if (view.getId() ==sandboxId1 ) {

				touchX = (int) event.getX();
				touchY = (int) event.getY();
				if (touchX > 0 && touchY > 0
						&& touchX < view.getWidth()
						&& touchY < view.getHeight()) {
					int pixel = frame1Layout.getMaskBitmap()
							.getPixel(touchX, touchY);
					if (pixel == 0)
						return false;

				} else {
					return false;
				}
			}
			// With one pointer the photo pans by that pointer's movement. With two pointers it
			// scales by the ratio of current to previous finger distance, so fingers moving from
			// 100 px to 120 px apart multiply scale by 1.2. Rotation changes by the signed angle
			// between the two finger vectors.
			try {
				this.gestureDetector.update(event);
				if (this.gestureDetector.getPressCount() == 1) {
					this.gestureDetector.getPoint(0);
					this.gestureDetector.getPreviousPoint(0);
					Vector2D p1 = this.gestureDetector
							.moveDelta(0);
					this.position.add(p1);
				} else if (this.gestureDetector.getPressCount() == 2) {
					this.gestureDetector.getPoint(0);
					this.gestureDetector.getPreviousPoint(0);
					this.gestureDetector.getPoint(1);
					this.gestureDetector.getPreviousPoint(1);
					Vector2D v1 = this.gestureDetector.getVector(0, 1);
					Vector2D v2 = this.gestureDetector.getPreviousVector(0, 1);
					float currentLength = v1.getLength();
					float previousLength = v2.getLength();
					// A zero previous distance would give an infinite or NaN scale, so that step
					// is skipped.
					if (previousLength != 0.0f)
						this.scale *= currentLength / previousLength;
					float diffRot = Vector2D.getSignedAngleBetween(v1, v2);
					this.rotation -= diffRot;
				}
				this.invalidate();
			} catch (Throwable e) {

			}
			// Consuming the event, ACTION_DOWN included, is what keeps the following move events
			// of the gesture coming to this view.
			return true;
		}

	}

	/**
	 * Only direct children of mainFrameLayout are checked, which is where addClipArt puts
	 * stickers.
	 */
	public void disableAllClipArts() {
		for (int i = 0; i < mainFrameLayout.getChildCount(); i++) {
			if (mainFrameLayout.getChildAt(i) instanceof ClipArt) {
				((ClipArt) mainFrameLayout.getChildAt(i)).disableAll();

			}
		}
	}

	/**
	 * Captions are hidden rather than removed, so they stay in mainFrameLayout but are neither
	 * drawn nor saved.
	 */
	public void hideTextViews() {
		for (int i = 0; i < mainFrameLayout.getChildCount(); i++) {
			if (mainFrameLayout.getChildAt(i) instanceof AutofitTextView) {
				mainFrameLayout.getChildAt(i).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Closes only the activity-level dialog from showLoadingDialog, not the dialogs owned by the
	 * tasks.
	 */
	public final void dismissProgressDialog() {
		if (progressDialog != null)
			progressDialog.dismiss();
	}

	/**
	 * Each thumbnail's view id is set to its array index, which onPipFrameClick switches on. The
	 * method runs once per successful load, and each further call would append another full set of
	 * thumbnails.
	 */
	public final void populatePipFrameGallery() {
		for (int i = 0; i < pipFrameImages.length(); i++) {

			View layout = getLayoutInflater().inflate(
					R.layout.galleryinflate_layout, null);
			ImageView galleryimageview = (ImageView) layout
					.findViewById(R.id.lookup_img);
			galleryimageview.setId(i);
			galleryimageview.setImageResource(pipFrameImages.getResourceId(i,
					0));
			galleryimageview.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			pipFrameGallery.addView(layout);
			galleryimageview.setOnClickListener(onPipFrameClick);

		}

	}
	/**
	 * Same scheme as the pip-frame gallery. Index 0 opens the photo picker and higher indexes pick
	 * bundled gradients.
	 */
	public final void populateBackgroundGallery() {
		for (int i = 0; i < backgroundImages.length(); i++) {

			View layout = getLayoutInflater().inflate(
					R.layout.galleryinflate_layout, null);
			ImageView galleryimageview = (ImageView) layout
					.findViewById(R.id.lookup_img);
			galleryimageview.setId(i);
			galleryimageview.setImageResource(backgroundImages.getResourceId(i,
					0));
			galleryimageview.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			backgroundGallery.addView(layout);
			galleryimageview.setOnClickListener(onBackgroundGalleryClick);
		}
	}

	/**
	 * Renders text into a screenWidth square. The TextView never joins the view tree: layout()
	 * gives it bounds by hand before draw. A color of 0, which is fully transparent, is replaced
	 * by white. The value returned is the view's drawing cache, not the bitmap drawn into.
	 */
	public Bitmap renderTextToBitmap(String text, float fontSize, int color,
			Typeface font) {
		TextView labelTextView = new TextView(this);
		labelTextView.setTextColor(Color.WHITE);
		labelTextView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth , screenWidth));
		labelTextView.setText(text);
		labelTextView.setTypeface(font);
		labelTextView.setTextSize(fontSize);
		int col = color;
		if (color == 0)
			col = Color.WHITE;

		labelTextView.setTextColor(col);
		Bitmap bitmap = Bitmap.createBitmap(screenWidth,
				screenWidth, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		labelTextView.layout(0, 0, screenWidth, screenWidth);
		labelTextView.draw(canvas);
		labelTextView.setDrawingCacheEnabled(true);
		return labelTextView.getDrawingCache();
	}

	@Override
	public void onStickerSelected(int stickerResource) {
		// decodeResource can return null, and addClipArt then adds nothing.
		Bitmap bitmapSticker = BitmapFactory.decodeResource(getResources(),
				stickerResource);
		addClipArt(this, bitmapSticker);
		stickerImage.setBackgroundResource(R.drawable.sticker);
		// Keeps save enabled.
		findViewById(R.id.save).setEnabled(true);
	}

	@Override
	public void onImagePicked(Uri path) {

		dismissProgressDialog();
		if (path != null) {
			try (ParcelFileDescriptor photo = getContentResolver().openFileDescriptor(path, "r")) {
				Bitmap originalImage = BitmapFactory.decodeFileDescriptor(photo.getFileDescriptor(), null,
								new BitmapFactory.Options());
				if (originalImage != null) {
					// The picked photo replaces the backdrop only after BlurImageTask crops and
					// blurs it.
					new BlurImageTask().execute(originalImage);
				} else {
					Toast.makeText(
							context,
							getResources().getString(
									R.string.image_not_supported),
							Toast.LENGTH_SHORT).show();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}


	
	/**
	 * Creates the folder if needed and writes the layout as PNG. The quality argument has no
	 * effect for PNG. A failed write leaves no file, so the caller checks whether the file exists.
	 */
	public Bitmap saveLayoutAsPng(FrameLayout layout, String filename) {
		// Drawing the layout into its cache here is what captures stickers, captions and frames
		// exactly as currently shown.
		layout.setDrawingCacheEnabled(true);
		layout.buildDrawingCache();
		Bitmap bitmap = layout.getDrawingCache();		
		try {
			// The folder is built independently of filename, so callers must put the file in this
			// same folder for mkdirs to cover it.
			String value = Environment.getExternalStorageDirectory() + File.separator + "PIP Poster Collage" + File.separator;
			File folder = new File(value);
			folder.mkdirs();
			try (FileOutputStream out = new FileOutputStream(filename)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.flush();
			}
		} catch (Exception e) {
			new File(filename).delete();
		} finally {
			layout.destroyDrawingCache();
		}
		System.gc();
		return bitmap;

	}

	/**
	 * On Q and later, inserts a MediaStore image row under Pictures/folderName and writes the
	 * bitmap into it as JPEG at quality 100. On older versions it writes nothing and returns null,
	 * and any exception along the way also returns null.
	 */
	public final Uri saveImageToGallery(String folderName,Bitmap bitmap,String imageFileName)
	{
		Uri imageUri=null;
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				ContentResolver contentResolver = getContentResolver();
				ContentValues contentValues = new ContentValues();
				contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, imageFileName + ".jpg");
				contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/*");
				contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + folderName);
				imageUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
				try (FileOutputStream fos = (FileOutputStream) contentResolver.openOutputStream(Objects.requireNonNull(imageUri))) {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					Objects.requireNonNull(fos);
				}

			}

		}catch (Exception e)
		{
			e.printStackTrace();
			imageUri = null;
		}
		return  imageUri;
	}
	/**
	 * While the ad popup is open, back closes it and requests a fresh native ad instead of
	 * leaving. Otherwise the activity finishes, and then the mask and overlay bitmaps are recycled
	 * and the view tree is detached.
	 */
	@Override
	public void onBackPressed() {
        if (adContainer.getVisibility() == View.VISIBLE) {
        	loadNativeAd();
            adContainer.removeAllViews();
            adContainer.setVisibility(View.GONE);
            popupShowing = false;
        } 
		else {
			super.onBackPressed();
			if (mask1Bitmap != null && !mask1Bitmap.isRecycled()) {
				mask1Bitmap.recycle();
				mask1Bitmap = null;
			}
			if (mask2Bitmap != null && !mask2Bitmap.isRecycled()) {
				mask2Bitmap.recycle();
				mask2Bitmap = null;
			}
			if (mask3Bitmap != null && !mask3Bitmap.isRecycled()) {
				mask3Bitmap.recycle();
				mask3Bitmap = null;
			}
			if (mask4Bitmap != null&& !mask4Bitmap.isRecycled()) {
				mask4Bitmap.recycle();
				mask4Bitmap = null;
			}
			if (mask5Bitmap != null&& !mask5Bitmap.isRecycled()) {
				mask5Bitmap.recycle();
				mask5Bitmap = null;
			}
			if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
				backgroundBitmap.recycle();
				backgroundBitmap = null;
			}
			frameContent1 = null;
			frameContent2 = null;
			frameContent3 = null;
			frameContent4 = null;
			frameContent5 = null;
			// Clears drawable callbacks and removes children starting from the root layout found
			// under this id.
			recycleViewTree(findViewById(com.bramerel.sharekit.R.id.parent));
			System.gc();
		}
	}

	/**
	 * Fades the view's background between two colors. ArgbEvaluator interpolates each of the
	 * alpha, red, green and blue channels separately. One ColorDrawable is reused for every frame.
	 * A negative duration keeps ValueAnimator's default length.
	 */
	public void animateBackgroundColor(final View v, final int startColor,
			final int endColor, final int duration) {

		final ValueAnimator colorAnimation = ValueAnimator.ofObject(
				new ArgbEvaluator(), startColor, endColor);

		colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			public ColorDrawable colorDrawable = new ColorDrawable(startColor);

			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				colorDrawable.setColor((Integer) animator.getAnimatedValue());
				v.setBackgroundDrawable(colorDrawable);

			};
		});
		if (duration >= 0)
			colorAnimation.setDuration(duration);

		colorAnimation.start();
	}

	@Override
	public void onClick(View v) {

		// While the sticker picker fragment is visible, every toolbar tap is ignored.
		if (getFragmentManager().findFragmentByTag("stickerFragment") != null
                && getFragmentManager().findFragmentByTag("stickerFragment")
                .isVisible()) {
            return;
        }
		if (popupShowing)
			return;
		switch (v.getId()) {
		// Each toolbar case highlights its own icon and resets the other four, so exactly one icon
		// stays green.
		case R.id.Pipframe_btn:
			disableAllClipArts();
			pipFrameGallery.setVisibility(View.VISIBLE);
			backgroundGallery.setVisibility(View.GONE);
			pipFrameImage.setBackgroundResource(R.drawable.pipframegreen);
			changeBackgroundImage.setBackgroundResource(R.drawable.changebackground);
			stickerImage.setBackgroundResource(R.drawable.sticker);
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
			textImage.setBackgroundResource(R.drawable.text);
			saveButton.setBackgroundResource(R.drawable.save);
			break;
		case R.id.Sticker_btn:
			disableAllClipArts();
			// Each tap replaces any earlier picker under the same tag, and the chosen sticker
			// returns through onStickerSelected.
			StickerFragment mStickerFragment = new StickerFragment();
            mStickerFragment.setListener(this);
            getFragmentManager().beginTransaction()
                    .replace(R.id.stickerFragmentHolder, mStickerFragment,
                            "stickerFragment").commit();
			pipFrameImage.setBackgroundResource(R.drawable.pipframe);
			changeBackgroundImage.setBackgroundResource(R.drawable.changebackground);
			stickerImage.setBackgroundResource(R.drawable.stickergreen);
			textImage.setBackgroundResource(R.drawable.text);
			saveButton.setBackgroundResource(R.drawable.save);
		
			break;

		case R.id.Text_btn:
			pipFrameImage.setBackgroundResource(R.drawable.pipframe);
			changeBackgroundImage.setBackgroundResource(R.drawable.changebackground);
			stickerImage.setBackgroundResource(R.drawable.sticker);
			textImage.setBackgroundResource(R.drawable.textgreen);
			saveButton.setBackgroundResource(R.drawable.save);
			disableAllClipArts();
			// TextActivity1 leaves its result in static fields, and addTextOverlay reads them when
			// RESULT_OK comes back.
			Intent startIntent = new Intent(EditorActivity_5GridPoster.this,
					TextActivity1.class);
			EditorActivity_5GridPoster.this.startActivityForResult(startIntent, REQUEST_EDIT_TEXT);		
			break;		
		case R.id.save:
			pipFrameImage.setBackgroundResource(R.drawable.pipframe);
			changeBackgroundImage.setBackgroundResource(R.drawable.changebackground);
			stickerImage.setBackgroundResource(R.drawable.sticker);
			textImage.setBackgroundResource(R.drawable.text);
			saveButton.setBackgroundResource(R.drawable.savegreen);
			disableAllClipArts();
			// Selections are turned off first, so sticker controls do not appear in the snapshot.
			new SaveImageTask().execute();
			
			break;
            // Opens the ad popup and sets popupShowing, which blocks editing until the popup is
            // closed. If no native ad has loaded yet, the container is shown with nothing in it.
            case R.id.popupButton:
                popupButtonLayout.clearAnimation();
                scaleAnimation.cancel();
                scaleAnimation.reset();
                popupButtonLayout.setVisibility(View.INVISIBLE);
                popupButtonLayout.setEnabled(false);
                adContainer.setVisibility(View.VISIBLE);
                popupShowing = true;
                if ((adContainer.getVisibility() == View.VISIBLE) && adLoaded) {
                    @SuppressLint("InflateParams") NativeAdView nativeAdView = (NativeAdView) getLayoutInflater().inflate(R.layout.ad_unified,null);
                    populateNativeAdView(nativeAd, nativeAdView);
                    adContainer.removeAllViews();
                    adContainer.addView(nativeAdView);
                }
                break;
          }
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent intent) {

		super.onActivityResult(requestCode, resultCode, intent);
		// The picked path goes through ImageCamPicker, which calls onImagePicked. The loading
		// dialog opened here is closed there.
		if (requestCode == REQUEST_PICK_IMAGE) {
			if (resultCode == Activity.RESULT_OK) {
				showLoadingDialog();
				ImageCamPicker imageCamPicker = new ImageCamPicker(this,
						this);
				imageCamPicker.handleImageRequest(intent
						.getStringExtra("NewImagePath"));
				imageCamPicker.setCallback(EditorActivity_5GridPoster.this);
			}	
		}
		// The text icon goes back to normal whatever the result. Only RESULT_OK adds the rendered
		// text as a sticker.
		if(requestCode==REQUEST_EDIT_TEXT){
			textImage.setBackgroundResource(R.drawable.text);
			if (resultCode ==  Activity.RESULT_OK) {				
				addTextOverlay();
			}
		}
        // Returning from the share screen resets the save icon. When the "inter_fifth_grid_poster"
        // preference is "1", which is also its default, a new interstitial is requested to replace
        // the one just used.
        if (requestCode == REQUEST_SAVE_IMAGE) {
            saveButton.setBackgroundResource(R.drawable.save);
            if (prefs.getString("inter_fifth_grid_poster", "1").equalsIgnoreCase("1")) {		
                loadInterstitialAd();
            }
        }
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editor);
		// These arrays must be ready before LoadImagesTask reads them by gridPosition.
		backgroundImages = getResources().obtainTypedArray(
				R.array.backgroundSmallImages_AllPipGrid);
		pipImages = getResources().obtainTypedArray(R.array.pipImages_5GridPoster);
		pipFrameImages = getResources().obtainTypedArray(
				R.array.pipFrameSmallImages_5GridPoster);
		maskImages1 = getResources().obtainTypedArray(
				R.array.maskImageOne_5GridPoster);
		maskImages2 = getResources().obtainTypedArray(
				R.array.maskImageTwo_5GridPoster);
		maskImages3 = getResources().obtainTypedArray(
				R.array.maskImageThree_5GridPoster);
		maskImages4 = getResources().obtainTypedArray(
				R.array.maskImageFour_5GridPoster);
		maskImages5 = getResources().obtainTypedArray(
				R.array.maskImageFive_5GridPoster);
		context = this;
		resources = getResources();
		ArrayList<String> pipImageList = getIntent().getStringArrayListExtra("imagePathList");
		gridPosition = getIntent().getIntExtra("positionOfImageInGrid", 0);
        adEventHandler = new AdRevenueTracker(this);
		// firstImagePath is set only when exactly five paths arrive. Any other count, or a missing
		// extra, leads to the finish branch below.
		if (pipImageList != null && pipImageList.size() == 5) {
			firstImagePath = pipImageList.get(0);
			String firstImagePath1 = pipImageList.get(1);
			String firstImagePath2 = pipImageList.get(2);
			String firstImagePath3 = pipImageList.get(3);
			String firstImagePath4 = pipImageList.get(4);

		}
		display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		initViews();
        // initAds looks up adContainer and popupButtonLayout, so it must run before the preference
        // check below hides them.
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        initAds();

        // A "native_fifth_grid_poster_popup" value of "0", also the default, hides the ad
        // container and popup button. Native ads are still requested.
        if (prefs.getString("native_fifth_grid_poster_popup", "0").equalsIgnoreCase("0")) {
            adContainer.setVisibility(View.GONE);
            popupButtonLayout.setVisibility(View.GONE);
       }
        if (prefs.getString("inter_fifth_grid_poster", "1").equalsIgnoreCase("1")) {		
            loadInterstitialAd();

        }
		// Makes the canvas a screenWidth square. The cast requires mainFrameLayout's parent to be
		// a RelativeLayout.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mainFrameLayout
				.getLayoutParams();
		layoutParams.height = screenWidth;
		layoutParams.width = screenWidth;
		mainFrameLayout.setLayoutParams(layoutParams);
		if (firstImagePath != null) {
			loadSelectedImages();
			
		} else {
			Toast.makeText(getApplicationContext(),
					"Image format not supported", Toast.LENGTH_SHORT).show();
			finish();
		}

	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Never uses frame5Layout as a target. A touch goes to a lower frame only when a frame
		// above it holds a SandboxView.
		MaskFrameLayout frameLayout = frame1Layout;
		MaskFrameLayout frameLayout2 = frame2Layout;
		MaskFrameLayout frameLayout3 = frame3Layout;
		MaskFrameLayout frameLayout4 = frame4Layout;
		MaskFrameLayout frameLayout5 = frame5Layout;
		// Forward the touch to the frame below the highest frame holding a SandboxView
		if (frameLayout5.getChildCount() > 0
				&& frameLayout5.getChildAt(0) instanceof SandboxView) {
			dispatchSandboxTouch(frameLayout4, event);

		} else if (frameLayout4.getChildCount() > 0
				&& frameLayout4.getChildAt(0) instanceof SandboxView) {
			dispatchSandboxTouch(frameLayout3, event);

		} else if (frameLayout3.getChildCount() > 0
				&& frameLayout3.getChildAt(0) instanceof SandboxView) {
			dispatchSandboxTouch(frameLayout2, event);

		} else if (frameLayout2.getChildCount() > 0
				&& frameLayout2.getChildAt(0) instanceof SandboxView) {
			dispatchSandboxTouch(frameLayout, event);

		}

		// Always returns false, so the event is never reported as consumed by this listener.
		return false;
	}

	/**
	 * Gives the event straight to the frame's SandboxView when child 0 is one. Otherwise the frame
	 * layout itself dispatches it.
	 */
	public final void dispatchSandboxTouch(FrameLayout layout,
			MotionEvent event) {
		if (layout.getChildAt(0) instanceof SandboxView) {

			layout.getChildAt(0).dispatchTouchEvent(event);
		} else {
			layout.dispatchTouchEvent(event);
		}
	}

	/**
	 * Reads the text, size, color and typeface that TextActivity1 left in its static fields. The
	 * text becomes a fixed ClipArt image rather than an editable caption.
	 */
	public final void addTextOverlay() {
		addClipArt(this,renderTextToBitmap(TextActivity1.text,
				TextActivity1.fontSize, TextActivity1.fontColor,
				TextActivity1.fontTypeface));

	}

	/**
	 * Adds a single-line caption, auto-sized to at most half the screen width, for example 540 px
	 * when screenWidth is 1080. Tapping it opens showTextEditDialog. Only gridPosition 0
	 * (top-left) and 4 (top-center) get layout params, and for other positions params stays null.
	 */
	public void addEditableTextView(String text, float textSize, int color,
									 Typeface font) {
		textView = new AutofitTextView(this);
		textView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showTextEditDialog(textView.getEditableText().toString());

			}
		});
		textView.setText(text);
		textView.setTextSize(textSize);
		textView.setTextColor(color);
		textView.setTypeface(font);
		textView.setInputType(InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);
		FrameLayout.LayoutParams params = null;
		if (gridPosition == 0) {
			params = new FrameLayout.LayoutParams(screenWidth / 2,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP|Gravity.LEFT);
			params.setMargins(5, 10, 0, 0);
		} else if (gridPosition == 4) {
			params = new FrameLayout.LayoutParams(screenWidth / 2,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP|Gravity.CENTER_HORIZONTAL);
			params.setMargins(0, 0, 0, 10);

		}
		textView.setLayoutParams(params);
		textView.setMaxWidth(screenWidth / 2);
		textView.setMaxLines(1);
		textView.setSizeToFit();
		textView.setBackgroundColor(Color.TRANSPARENT);
		mainFrameLayout.addView(textView);
		// The yellow background fades to transparent over two seconds, marking the new caption as
		// tappable.
		animateBackgroundColor(textView, Color.YELLOW, Color.TRANSPARENT, 2000);

	}	


    /**
     * Initializes the Mobile Ads SDK, looks up the popup views and starts the first native ad
     * request. The popup icon is sized to 110% of the save drawable's width on both sides, so a
     * 100 px wide drawable gives a 110x110 icon. The scale animation is set to repeat forever so
     * the popup button pulses once an ad arrives.
     */
    public final void initAds() {
		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
			}
		});
        popupButtonLayout = (LinearLayout) findViewById(R.id.popupButton);
        adContainer = (LinearLayout) findViewById(com.bramerel.sharekit.R.id.layoutContainer);
        scaleAnimation =AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale);
        popUpImage = (ImageView) findViewById(R.id.popUpImageView);
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        Bitmap bitmap=BitmapFactory.decodeResource(getResources(), R.drawable.save);
        params.width=(int)(bitmap.getWidth()*1.1f);
        params.height=(int)(bitmap.getWidth()*1.1f);
        popUpImage.setLayoutParams(params);
        // The container starts invisible, and the popup button case in onClick makes it visible.
        adContainer.setVisibility(View.INVISIBLE);
        popupButtonLayout.setOnClickListener(this);
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        loadNativeAd();
    }

    /**
     * Requests a native ad only while some network is connected. A loaded ad is stored, its icon
     * is shown on the popup button, the button starts pulsing and paid events go to the revenue
     * tracker. A load failure calls this method again, and connectivity is checked once more each
     * time.
     */
    public final void loadNativeAd(){

		if (isNetworkConnected()) {
			AdLoader.Builder builder = new AdLoader.Builder(context, "YOUR_NATIVE_AD_UNIT_ID");
			builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
				@Override
				public void onNativeAdLoaded(NativeAd unifiedNativeAd) {
					adLoaded = true;
					Bitmap icon = null;
					try {
						// An icon present with no drawable gives a null bitmap. A missing icon, or
						// an exception such as a drawable that is not a BitmapDrawable, falls back
						// to the bundled ads icon.
						if (unifiedNativeAd.getIcon() != null) {
							if (unifiedNativeAd.getIcon().getDrawable() != null) {
								icon = ((BitmapDrawable) unifiedNativeAd.getIcon().getDrawable()).getBitmap();
							} else {
								icon = null;
							}
						} else {
							icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_ads);
						}
					} catch (Exception e) {
						icon = BitmapFactory.decodeResource(getResources(),
								R.drawable.ic_action_ads);
					}
					popUpImage.setImageBitmap(icon);

					nativeAd = unifiedNativeAd;
					popupButtonLayout.setVisibility(View.VISIBLE);
					popupButtonLayout.setEnabled(true);
					popupButtonLayout.startAnimation(scaleAnimation);

					nativeAd.setOnPaidEventListener(new OnPaidEventListener() {
						@Override
						public void onPaidEvent(AdValue adValue) {
							adEventHandler.logPaidImpression(adValue, "YOUR_NATIVE_AD_UNIT_ID");
							adEventHandler.trackAdValue(adValue);
						}
					});

				}

			});

			VideoOptions videoOptions = new VideoOptions.Builder()
					.setStartMuted(true)
					.build();

			NativeAdOptions adOptions = new NativeAdOptions.Builder()
					.setVideoOptions(videoOptions)
					.build();

			builder.withNativeAdOptions(adOptions);

			AdLoader adLoader = builder.withAdListener(new AdListener() {
				@Override
				public void onAdFailedToLoad(LoadAdError adError) {
					// Retry loading on failure
					loadNativeAd();
				}

			})
					.build();

			adLoader.loadAd(new AdRequest.Builder().build());
		}
	}

    /**
     * Loads one interstitial into the interstitialAd field, where launchPhotoShare picks it up.
     * Paid events are reported to the tracker. The field is cleared after the ad is dismissed or
     * fails to show, and a new load follows the return from the share screen.
     */
    public final void loadInterstitialAd() {

		AdRequest adRequest = new AdRequest.Builder().build();

		InterstitialAd.load(getApplicationContext(), "YOUR_INTERSTITIAL_AD_UNIT_ID", adRequest,
				new InterstitialAdLoadCallback() {
					@Override
					public void onAdFailedToLoad(LoadAdError loadAdError) {
						super.onAdFailedToLoad(loadAdError);
						Log.e("TAG", loadAdError.getMessage());
						interstitialAd = null;
					}

					@Override
					public void onAdLoaded(InterstitialAd ad) {
						super.onAdLoaded(ad);
						interstitialAd = ad;
						interstitialAd.setOnPaidEventListener(new OnPaidEventListener() {
							@Override
							public void onPaidEvent(AdValue adValue) {
								adEventHandler.logPaidImpression(adValue, "YOUR_INTERSTITIAL_AD_UNIT_ID");
								adEventHandler.trackAdValue(adValue);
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
     * Shared by the editing listeners, onBackPressed and the popup's close button. It is true only
     * while the ad container is on screen.
     */
    public boolean popupShowing = false;

    /**
     * Fills the inflated NativeAdView with the ad's headline, body, call to action and icon. The
     * media view is made a third of the screen height, so a 2400 px tall screen gives 800 px.
     * Closing the popup clears the flag and requests a new ad.
     */
    public void populateNativeAdView(NativeAd nativeAd, NativeAdView adView) {
        VideoController vc = nativeAd.getMediaContent().getVideoController();

        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int height = metrics.heightPixels;
        MediaView mediaView = (MediaView) adView.findViewById(R.id.popup_appinstall_image);
        ViewGroup.LayoutParams params = mediaView.getLayoutParams();
        params.height = (int) (height / 3f);
        mediaView.setLayoutParams(params);
        adView.setMediaView(mediaView);
        adView.setHeadlineView(adView.findViewById(R.id.popup_appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.popup_appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.popup_appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.popup_appinstall_app_icon));
        adView.findViewById(R.id.close_ad_popup).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                adContainer.removeAllViews();
                adContainer.setVisibility(View.GONE);
                popupShowing = false;
                loadNativeAd();
            }
        });
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // Asset views are registered and filled before setNativeAd, which binds the ad to the
        // view.
        adView.setNativeAd(nativeAd);
    }

    /**
     * Applies the five masks and the overlay, then moves each SandboxView back into its frame.
     * removeAllViews comes first because a View can have only one parent. Each frameContent view
     * must be non-null, which LoadImagesTask ensures before any gallery exists.
     */
    public final void applyMaskDrawables(Drawable frame1Mask,Drawable frame2Mask,Drawable frame3Mask,Drawable frame4Mask,Drawable frame5Mask,Drawable background) {
        frame1Layout.setmDrawableMask(frame1Mask);
        frame2Layout.setmDrawableMask(frame2Mask);
        frame3Layout.setmDrawableMask(frame3Mask);
        frame4Layout.setmDrawableMask(frame4Mask);
        frame5Layout.setmDrawableMask(frame5Mask);
        frame6Layout.setBackgroundDrawable(background);
        frame1Layout.removeAllViews();
        frame1Layout.addView(frameContent1);
        frame2Layout.removeAllViews();
        frame2Layout.addView(frameContent2);
        frame3Layout.removeAllViews();
        frame3Layout.addView(frameContent3);
        frame4Layout.removeAllViews();
        frame4Layout.addView(frameContent4);
        frame5Layout.removeAllViews();
        frame5Layout.addView(frameContent5);
    }

	/**
	 * Walks the tree depth-first. It detaches background drawables from their views through
	 * setCallback(null), then removes each group's children. AdapterView subclasses throw
	 * UnsupportedOperationException from removeAllViews, which is caught and ignored.
	 */
	public final void recycleViewTree(View viewTree) {
		if (viewTree.getBackground() != null)
			viewTree.getBackground().setCallback(null);
		if (viewTree instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) viewTree).getChildCount(); ++i) {
				View child = ((ViewGroup) viewTree).getChildAt(i);
				recycleViewTree(child);
			}
			try {
				((ViewGroup) viewTree).removeAllViews();
			} catch (UnsupportedOperationException e) {
			}
		}
	}

    /**
     * Replaces the field each time, so dismissProgressDialog closes only the newest dialog.
     */
    public final void showLoadingDialog() {
        progressDialog = new ProgressDialog(EditorActivity_5GridPoster.this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading...");
        progressDialog.show();
    }

    /**
     * True when any network reports the CONNECTED state. A missing service, a null list or any
     * exception counts as offline.
     */
    public final boolean isNetworkConnected() {
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo[] networkInfo = cm.getAllNetworkInfo();
                if (networkInfo != null) {
                    for (NetworkInfo ni : networkInfo) {
                        if (ni.getState() == NetworkInfo.State.CONNECTED)
                            return true;
                    }
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Opens the share screen for REQUEST_SAVE_IMAGE, so onActivityResult runs when it closes. A
     * loaded interstitial is shown right after starting it when the "inter_fifth_grid_poster"
     * preference is "1".
     */
    public final void launchPhotoShare(Uri mImageUri){
        Intent sharingIntent = new Intent(EditorActivity_5GridPoster.this, Photoshare.class);
        sharingIntent.setData(mImageUri);
        sharingIntent.putExtra("NativeAdId", REQUEST_SAVE_IMAGE);
        startActivityForResult(sharingIntent, REQUEST_SAVE_IMAGE);
        if (prefs.getString("inter_fifth_grid_poster", "1").equalsIgnoreCase("1") && interstitialAd != null) {
            interstitialAd.show(this);
        }
	}

	/**
	 * The picker's result returns under REQUEST_PICK_IMAGE with the chosen path in the
	 * "NewImagePath" extra.
	 */
	public final void openImagePickerFromGallery(){
		Intent intent = new Intent(this, MyImagePickerActivity.class);
		startActivityForResult(intent, REQUEST_PICK_IMAGE);
	}

}
