/*
 * Builds an editor for a four-photo poster collage. Each of four picked photos sits in its own
 * view that can be panned, pinch-zoomed and rotated, clipped by a mask layout over a template
 * background, with a blurred backdrop, stickers, free text and a caption on top. onCreate binds
 * the views, sets up ads and starts LoadImagesTask, whose callback decodes the photos, builds the
 * masked views and fills the template and background galleries. Template taps swap the masks and
 * captions through applyMasks and addOverlayText, and stickers and text become ClipArt children of
 * mainFrame. SaveImageTask renders mainFrame to an image and opens the share screen, which also
 * shows any interstitial that has finished loading.
 */
package com.evnonex.android;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentTransaction;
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
import android.os.SystemClock;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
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

import image.picker.PathListCallback;
import image.picker.ImageCamPicker;
import image.picker.ImagePickListener;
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

import me.grantland.widget.AutofitTextView;

public class EditorActivity_4GridPoster extends Activity implements View.OnClickListener, View.OnTouchListener, StickerFragment.StickerListener, ImagePickListener
{
	
	/**
	 * Source of the screen size. Its width sets the square size of mainFrame, and addClipArt reads
	 * its height on newer devices.
	 */
	public Display display;
	public LinearLayout pipFrameGallery,backgroundGallery;
	public ImageView pipFrameIcon,backgroundIcon,stickerIcon,textIcon;
	public FrameLayout frameContainer,backgroundLayout;
	/**
	 * The four clipped cells of the inflated four-grid frame. applyMasks puts maskView1 to
	 * maskView4 into them in the same order, and the touch code reads their mask bitmaps for hit
	 * testing.
	 */
	public MaskFrameLayout maskLayout1,maskLayout2,maskLayout3,maskLayout4;
	public Resources resources;
	public SquareImageView previewImage;
	public String imagePath;
	public ImageButton saveButton;
	public FrameLayout mainFrame;
	
	//Mask Views
	public View maskView1,maskView2,maskView3,maskView4;
	/**
	 * Ids given to the four SandboxViews when they are created. SandboxView.onTouch compares the
	 * touched view's id with these to choose which mask bitmap to hit-test.
	 */
	public int maskView1Id,maskView2Id,maskView3Id,maskView4Id;
	
	/**
	 * Resource arrays obtained in onCreate. Gallery thumbs are indexed by their position in the
	 * gallery, and the mask arrays and pipImages by gridPosition.
	 */
	public TypedArray backgroundThumbs,pipImages,pipFrameThumbs;
	public TypedArray maskOneImages,maskTwoImages,maskThreeImages,maskFourImages;
	
	public Context context;
	
	/**
	 * Request codes passed to startActivityForResult. onActivityResult uses them to tell the
	 * picker, text and share results apart, so the three values must stay distinct.
	 */
	public static int shareRequest = 3;
	public static int imagePickRequest = 123; 
	public static int textRequest = 1;
	
	/**
	 * Width of the display in pixels. mainFrame is sized to screenWidth by screenWidth, and text
	 * bitmaps and caption widths are derived from it.
	 */
	public int screenWidth; 
	/**
	 * Bitmaps currently in use as the four masks and the template background. A template change
	 * replaces them, and onBackPressed recycles whichever are still live.
	 */
	public Bitmap maskBitmap1=null,maskBitmap2=null,maskBitmap3=null,maskBitmap4=null,backgroundBitmap=null;
	
	/**
	 * Index of the current template. It comes from the intent extra (default 0) and is overwritten
	 * by template taps, and it selects both the mask resources and where the caption is placed.
	 */
	public int gridPosition;
	
	public SharedPreferences prefs;
	
	/**
	 * popupButton opens the native ad popup, and adContainer is the panel that holds the ad view
	 * while it is open.
	 */
	public LinearLayout popupButton,adContainer;
	public Animation scaleAnimation;
	public NativeAd nativeAd;
	public ImageView popUpImage;
	public AdRevenueTracker adTracker;
	
	public ProgressDialog loadingDialog;
	
	/**
	 * Set once a native ad has loaded. The popup only inflates and fills an ad view when this is
	 * true.
	 */
	public boolean nativeAdLoaded;
	
	/**
	 * Holds a loaded interstitial, or null before the load finishes and again after the ad is
	 * dismissed or fails to show, so a given ad is shown at most once.
	 */
	public InterstitialAd interstitialAd;
	
	/**
	 * Last touch coordinates seen inside a masked photo, written by SandboxView.onTouch during its
	 * hit test.
	 */
	public int touchX,touchY;
	
	
	/**
	 * fileName must be a full path inside the folder created above. Any write error is swallowed
	 * and leaves no file, and the bitmap is returned anyway.
	 */
	public Bitmap saveLayoutAsPng(FrameLayout layout, String fileName) {
        // Captures the layout at its current size through the view drawing cache, so the saved
        // image matches what is on screen.
        layout.setDrawingCacheEnabled(true);
        layout.buildDrawingCache();
        Bitmap bitmap = layout.getDrawingCache();
        try {
            // Creates the collage folder under the external storage root. mkdirs returning false
            // because the folder already exists is harmless, since the result is not checked.
            File path = new File(Environment.getExternalStorageDirectory() + File.separator + "PIP Poster Collage" + File.separator);
            path.mkdirs();
            try (FileOutputStream stream = new FileOutputStream(fileName)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                stream.flush();
            }
        } catch (Exception e) {
            // Deleting a partial file keeps the rule that the file exists only when the write
            // succeeded. SaveImageTask relies on this when it checks savedFile.exists().
            new File(fileName).delete();
        } finally {
            // Runs in finally so the drawing cache is released on both success and failure.
            layout.destroyDrawingCache();
        }
        System.gc();
        return bitmap;
    }
	
/**
 * Returns null below API 29, or if the insert, compressing or writing fails. The file name gets
 * a .jpg suffix to match the JPEG encoding.
 */
public final Uri saveBitmapToGallery(String relativePath, Bitmap bitmap, String fileName) {
    Uri uri = null;
    try {
        // Below API 29 nothing is inserted and uri stays null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentResolver resolver = getContentResolver();

            ContentValues values = new ContentValues();


            // With a UUID as fileName the display name becomes "<uuid>.jpg".
            values.put(MediaStore.MediaColumns.DISPLAY_NAME,
                    fileName + ".jpg");
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/*");
            // Places the image under Pictures/<relativePath>, for example Pictures/PIP Poster
            // Collage as passed by SaveImageTask.
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + relativePath);
            // insert may return null. requireNonNull then throws inside the try, and the method
            // returns null.
            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);



            // The stream is closed by try-with-resources after compressing. Any exception from the
            // cast, the open or the write falls through to the catch below.
            try (FileOutputStream fos = (FileOutputStream) resolver.openOutputStream(Objects.requireNonNull(uri))) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                Objects.requireNonNull(fos);
            }


        }
    } catch (Exception e) {
        e.printStackTrace();
        // Cleared so callers get null on any failure, even when the MediaStore row was inserted
        // before the failure.
        uri = null;
    }
    return uri;
}



	
	/**
	 * Starts an asynchronous load and returns at once. The callbacks set interstitialAd later, so
	 * openShareActivity can only show the ad after onAdLoaded has run.
	 */
	public final void loadInterstitialAd(){
		
		AdRequest interstitialAdRequest = new AdRequest.Builder().build();
		InterstitialAd.load(getApplicationContext(), "YOUR_INTERSTITIAL_AD_UNIT_ID", interstitialAdRequest, new InterstitialAdLoadCallback() {
			@Override
			public void onAdFailedToLoad(LoadAdError loadAdError) {
				super.onAdFailedToLoad(loadAdError);
				Log.e("TAG", loadAdError.getMessage());
				// A failed load leaves the field null, so openShareActivity skips the show call.
				interstitialAd = null;
			}

			@Override
			public void onAdLoaded(InterstitialAd ad) {
				super.onAdLoaded(ad);
				interstitialAd = ad;
				// Each paid impression is passed to both adTracker methods along with this unit
				// id.
				interstitialAd.setOnPaidEventListener(new OnPaidEventListener() {
					@Override
					public void onPaidEvent(AdValue adValue) {
						adTracker.logPaidImpression(adValue,"YOUR_INTERSTITIAL_AD_UNIT_ID");
						adTracker.trackAdValue(adValue);

					}
				});
				// Clearing the field after a dismissal or a failed show stops a used ad from being
				// shown again. A fresh load is requested in onActivityResult when the user returns
				// from the share screen.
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
		
	// loads thumb gallery
	public final void loadBackgroundThumbs()
	{
		// Adds one thumb per entry in backgroundThumbs. Each thumb's id is its index, and the
		// click switch below routes on that id.
		for (int i = 0; i < backgroundThumbs.length(); i++) 
		 {
			 View v=getLayoutInflater().inflate(R.layout.galleryinflate_layout, null);
			 final ImageView thumb=(ImageView)v.findViewById(R.id.lookup_img);
			
			 thumb.setId(i);
			 
			 thumb.setImageResource(backgroundThumbs.getResourceId(i, 0));
			 
			 thumb.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			 backgroundGallery.addView(v);

			 thumb.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
		// Id 0 opens the image picker. Its result flows through onActivityResult to
		// ImageCamPicker, then to onImagePicked, and finally to BlurImageTask. Ids 1 to 15 replace
		// the preview image with a full-size gradient, and any higher id does nothing.
		switch(v.getId())
		{
		case 0:
				startImagePicker();
			
		break;
		case 1:
			// Each tap decodes the gradient again and gives the new bitmap to previewImage.
			Bitmap b=BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig1);
			previewImage.setImageBitmap(b);			
		break;
		case 2:
			Bitmap b1=BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig2);
			previewImage.setImageBitmap(b1);	
		
		break;
		case 3:
			Bitmap b2=BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig3);
			previewImage.setImageBitmap(b2);	
		break;
		case 4:
			Bitmap b3=BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig4);
			previewImage.setImageBitmap(b3);
		break;
		case 5:
			Bitmap b4=BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig5);
			previewImage.setImageBitmap(b4);
		break;
		case 6:
			Bitmap b5=BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig6);
			previewImage.setImageBitmap(b5);
		break;
		case 7:
			Bitmap b6=BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig7);
			previewImage.setImageBitmap(b6);	
		break;
		case 8:
			Bitmap b7=BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig8);
			previewImage.setImageBitmap(b7);	
		break;
		case 9:
			Bitmap b8=BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig9);
			previewImage.setImageBitmap(b8);	
		break;
		case 10:
			Bitmap b9=BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig10);
			previewImage.setImageBitmap(b9);	
		break;
		case 11:
			Bitmap b10=BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig11);
			previewImage.setImageBitmap(b10);		
		break;
		case 12:
			Bitmap b11=BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig12);
			previewImage.setImageBitmap(b11);	
		break;
		case 13:
			Bitmap b12=BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig13);
			previewImage.setImageBitmap(b12);	
		break;
		case 14:
			Bitmap b13=BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig14);
			previewImage.setImageBitmap(b13);
		break;
		case 15:
			Bitmap b14=BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig15);
			previewImage.setImageBitmap(b14);
		break;
		}
			}
		});
		}
	
	}
	
	
	/**
	 * The result comes back to onActivityResult under imagePickRequest.
	 */
	public final void startImagePicker() {

		startActivityForResult(new Intent(this, MyImagePickerActivity.class), imagePickRequest);

	}
		//load PIP Frame thumbs
		public final void loadPipFrameThumbs()
		{
			// Adds one thumb per template. As in the background gallery, the thumb id is the index
			// the switch below uses.
			for (int i = 0; i < pipFrameThumbs.length(); i++) 
			 {
				View v=getLayoutInflater().inflate(R.layout.galleryinflate_layout, null);
				ImageView thumb=(ImageView)v.findViewById(R.id.lookup_img);
				
				
				thumb.setId(i);
				
				thumb.setImageResource(pipFrameThumbs.getResourceId(i, 0));
				
				thumb.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				pipFrameGallery.addView(v);
				
				thumb.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						// An exception thrown here is logged after a gc request, and the tap is
						// otherwise dropped. Fields assigned before the throw keep their new
						// values.
						try{
					
					switch(v.getId())
					{
					case 0:
						// Hides the previous caption before a new one is added, so only the newest
						// caption is visible. The hidden views stay in mainFrame.
						hideAutofitTexts();
						gridPosition=0;
						// Template 0 uses its own background image and adds no caption.
						maskBitmap1=BitmapFactory.decodeResource(resources,R.drawable.postermask4grid_1_1);
						maskBitmap2=BitmapFactory.decodeResource(resources,R.drawable.postermask4grid_1_2);
						maskBitmap3=BitmapFactory.decodeResource(resources,R.drawable.postermask4grid_1_3);
						maskBitmap4=BitmapFactory.decodeResource(resources,R.drawable.postermask4grid_1_4);
						backgroundBitmap=BitmapFactory.decodeResource(resources,R.drawable.poster4grid_1_1);
						
						applyMasks(new BitmapDrawable(resources,maskBitmap1),new BitmapDrawable(resources,maskBitmap2),new BitmapDrawable(resources,maskBitmap3),new BitmapDrawable(resources,maskBitmap4),new BitmapDrawable(resources,backgroundBitmap));
						
						break;
					case 1:
						hideAutofitTexts();	
						gridPosition=1;	
						// Resources are assigned in the order listed, not by suffix. For example,
						// _2_4 becomes maskLayout1's mask.
						maskBitmap1=BitmapFactory.decodeResource(resources,R.drawable.postermask4grid_2_4);
						maskBitmap2=BitmapFactory.decodeResource(resources,R.drawable.postermask4grid_2_1);
						maskBitmap3=BitmapFactory.decodeResource(resources,R.drawable.postermask4grid_2_2);
						maskBitmap4=BitmapFactory.decodeResource(resources,R.drawable.postermask4grid_2_3);
						// Templates 1 to 5 use the transparent drawable as the template
						// background.
						backgroundBitmap=BitmapFactory.decodeResource(resources,R.drawable.transparent);
						applyMasks(new BitmapDrawable(resources,maskBitmap1),new BitmapDrawable(resources,maskBitmap2),new BitmapDrawable(resources,maskBitmap3),new BitmapDrawable(resources,maskBitmap4),new BitmapDrawable(resources,backgroundBitmap));
						// addOverlayText reads gridPosition for placement, so gridPosition must be
						// assigned before this call.
						addOverlayText("Love can only end in indifference.",15f,Color.BLACK,Typeface.DEFAULT);
					break;
					case 2:
						hideAutofitTexts();	
						gridPosition=2;		
						maskBitmap1=BitmapFactory.decodeResource(resources,R.drawable.postermask4grid_3_1);
						maskBitmap2=BitmapFactory.decodeResource(resources,R.drawable.postermask4grid_3_2);
						maskBitmap3=BitmapFactory.decodeResource(resources,R.drawable.postermask4grid_3_3);
						maskBitmap4=BitmapFactory.decodeResource(resources,R.drawable.postermask4grid_3_4);
						backgroundBitmap=BitmapFactory.decodeResource(resources,R.drawable.transparent);
						applyMasks(new BitmapDrawable(resources,maskBitmap1),new BitmapDrawable(resources,maskBitmap2),new BitmapDrawable(resources,maskBitmap3),new BitmapDrawable(resources,maskBitmap4),new BitmapDrawable(resources,backgroundBitmap));
						addOverlayText("Friends forever.",15f,Color.BLACK,Typeface.DEFAULT);
					break;
					case 3:
						hideAutofitTexts();	
						gridPosition=3;		
						maskBitmap1=BitmapFactory.decodeResource(resources,R.drawable.postermask4grid_4_1);
						maskBitmap2=BitmapFactory.decodeResource(resources,R.drawable.postermask4grid_4_2);
						maskBitmap3=BitmapFactory.decodeResource(resources,R.drawable.postermask4grid_4_3);
						maskBitmap4=BitmapFactory.decodeResource(resources,R.drawable.postermask4grid_4_4);
						backgroundBitmap=BitmapFactory.decodeResource(resources,R.drawable.transparent);
						applyMasks(new BitmapDrawable(resources,maskBitmap1),new BitmapDrawable(resources,maskBitmap2),new BitmapDrawable(resources,maskBitmap3),new BitmapDrawable(resources,maskBitmap4),new BitmapDrawable(resources,backgroundBitmap));
						addOverlayText("Life is surprise party.",15f,Color.BLACK,Typeface.DEFAULT);
					break;
					case 4:
						hideAutofitTexts();	
						gridPosition=4;		
						maskBitmap1=BitmapFactory.decodeResource(resources,R.drawable.postermask4grid_5_4);
						maskBitmap2=BitmapFactory.decodeResource(resources,R.drawable.postermask4grid_5_2);
						maskBitmap3=BitmapFactory.decodeResource(resources,R.drawable.postermask4grid_5_3);
						maskBitmap4=BitmapFactory.decodeResource(resources,R.drawable.postermask4grid_5_1);
						backgroundBitmap=BitmapFactory.decodeResource(resources,R.drawable.transparent);
						applyMasks(new BitmapDrawable(resources,maskBitmap1),new BitmapDrawable(resources,maskBitmap2),new BitmapDrawable(resources,maskBitmap3),new BitmapDrawable(resources,maskBitmap4),new BitmapDrawable(resources,backgroundBitmap));
						addOverlayText("Love is an ocean of emotions.",15f,Color.BLACK,Typeface.DEFAULT);				
					break;
					case 5:
						hideAutofitTexts();
						gridPosition=5;
						maskBitmap1=BitmapFactory.decodeResource(resources,R.drawable.postermask4grid_6_1);
						maskBitmap2=BitmapFactory.decodeResource(resources,R.drawable.postermask4grid_6_4);
						maskBitmap3=BitmapFactory.decodeResource(resources,R.drawable.postermask4grid_6_2);
						maskBitmap4=BitmapFactory.decodeResource(resources,R.drawable.postermask4grid_6_3);
						backgroundBitmap=BitmapFactory.decodeResource(resources,R.drawable.transparent);
						applyMasks(new BitmapDrawable(resources,maskBitmap1),new BitmapDrawable(resources,maskBitmap2),new BitmapDrawable(resources,maskBitmap3),new BitmapDrawable(resources,maskBitmap4),new BitmapDrawable(resources,backgroundBitmap));
						addOverlayText("Friendship is like the holly-tree.",15f,Color.BLACK,Typeface.DEFAULT);

					break;
					}
						}catch(Exception e){System.gc(); e.printStackTrace();}
					}
				});
			}
		
		}
		
		
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// For a picked background, the path arrives in the "NewImagePath" extra.
			// ImageCamPicker processes it and then calls onImagePicked on this activity, which
			// dismisses the loading dialog shown here.
			if(requestCode == imagePickRequest && resultCode == Activity.RESULT_OK)
			{
				showLoadingDialog();
				ImageCamPicker imageLoader=new ImageCamPicker(EditorActivity_4GridPoster.this, EditorActivity_4GridPoster.this);
		        imageLoader.handleImageRequest(data.getStringExtra("NewImagePath"));
		        imageLoader.setCallback(this);

			}
			else if(requestCode == textRequest)
			{
				// The text icon is reset whatever the result. Only an OK result adds text.
				textIcon.setBackgroundResource(R.drawable.text);
		        if(resultCode == Activity.RESULT_OK)
		        {
		        	// Show the selected text
		        	addTextBitmap();
		        }			}
			// Checked on its own rather than as an else branch. The request codes differ, so at
			// most one branch runs.
			if (requestCode==shareRequest) {
				// Resetting lastSaveTime lifts the ten-second save cooldown once the user is back
				// from the share screen.
				lastSaveTime=0;
				saveButton.setBackgroundResource(R.drawable.save);
				// The preference defaults to "1", so a new interstitial is loaded unless the
				// preference holds another value.
				if (prefs.getString("inter_forth_grid_poster", "1").equalsIgnoreCase("1")) 
				{
					loadInterstitialAd();
				}
			}
		}
	
	
	
	/**
	 * Sets the four masks and the template background, then reattaches each photo view to its
	 * cell.
	 */
	public final void applyMasks(Drawable mask1,Drawable mask2,Drawable mask3,Drawable mask4,Drawable backgroundImage)
	{
		maskLayout1.setmDrawableMask(mask1);
		maskLayout2.setmDrawableMask(mask2);
		maskLayout3.setmDrawableMask(mask3);
		maskLayout4.setmDrawableMask(mask4);
		
		backgroundLayout.setBackgroundDrawable(backgroundImage);
		
		// Each cell is emptied before its view is added. This keeps every SandboxView as the only
		// child at index 0, which onTouch and dispatchTouchToLayout rely on. It also means a
		// repeat call never adds a view that already has a parent.
		maskLayout1.removeAllViews();
		maskLayout1.addView(maskView1);
		
		maskLayout2.removeAllViews();
		maskLayout2.addView(maskView2);
		
		maskLayout3.removeAllViews();
		maskLayout3.addView(maskView3);
		
		maskLayout4.removeAllViews();
		maskLayout4.addView(maskView4);
		

	}
	
	/**
	 * Draws one photo through a matrix built from pan, pinch and rotate gestures. Before handling
	 * a gesture, onTouch hit-tests the touch against the cell's mask, so touches on transparent
	 * mask pixels are not consumed.
	 */
	public class SandboxView extends View implements View.OnTouchListener {

	    /**
	     * Rebuilt from scratch on every draw from position, rotation and scale.
	     */
	    public Matrix matrix = new Matrix();

	    // Remember some things for zooming
	    public Vector2D position = new Vector2D();
	   
	    /**
	     * scale multiplies the bitmap size, and rotation is in radians, which onDraw converts with
	     * toDegrees.
	     */
	    public float scale = 1f;
	    public float rotation = 0.0f;

	   /**
	    * Supplies the press count and pointer vectors that onTouch turns into pan, scale and
	    * rotation.
	    */
	   public TouchTracker touchTracker = new TouchTracker(2);
 
	   /**
	    * False until the first draw. By then the view has a size, so the photo can be centered.
	    */
	   public boolean positioned = false;

	   public final Bitmap bitmap;
	   public final int bitmapWidth, bitmapHeight;

	  public Paint paint;
	  
	    public SandboxView(Context context, Bitmap bitmap) {
	        super(context);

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
	   * Converts radians to degrees for Matrix.postRotate. For example, PI/2 gives 90.
	   */
	  public final float toDegrees(float radians)
	    {
		  return (float) (radians * 180D / Math.PI);

	    }

	    @Override public void onDraw(Canvas canvas) {

	        super.onDraw(canvas);
	        
	    
	        // getWidth and getHeight are zero before layout, which is why centering waits for the
	        // first onDraw. Integer halves are used, so a width of 1081 gives 540.
	        if (!positioned) 
	        {

	        	int width = this.getWidth(), height = this.getHeight();
	            position.set(width / 2, height / 2);
	            positioned = true;
	        }


	            // Update the positioning for the matrix
	            matrix.reset();
	            // The order of steps matters: move the bitmap's center to the origin, rotate and
	            // scale about it, then move to position. For a 400x300 bitmap at scale 2 and
	            // position (540,540), the unrotated image covers 800x600 centered on (540,540).
	            matrix.postTranslate(-bitmapWidth/2f, -bitmapHeight/2f);
	            matrix.postRotate(toDegrees(rotation));
	            matrix.postScale(scale, scale);
	            matrix.postTranslate(position.getX(), position.getY());

	        
	        // Draw 
	        canvas.drawBitmap(bitmap, matrix, paint);
	    }

	  
	    @Override
	    public boolean onTouch(View v, MotionEvent event) 
	    {
	    	
	    	// Any touch on a photo first deselects every sticker and text ClipArt.
	    	disableAllClipArts();
	    	
	    	  // Hit test for the fourth cell. A touch outside the view or on a transparent mask
	    	  // pixel returns false and leaves the event unconsumed. getPixel is given view
	    	  // coordinates, so the mask bitmap must be at least as large as the view.
	    	  if(v.getId()==maskView4Id)
	    	  {
	    		  
					touchX = (int)event.getX();
					touchY = (int)event.getY();
					if (touchX <= 0 || touchY <= 0 || touchX >= v.getWidth() || touchY >= v.getHeight()) 
					    return false;
					if (maskLayout4.getMaskBitmap().getPixel(touchX, touchY) == Color.TRANSPARENT) {
					    return false;

					}  
		    	  
	    	  }
	    	  // The same hit test for the third cell, against maskLayout3's mask.
	    	  if(v.getId()==maskView3Id)
	    	  {
	    		  
					touchX = (int)event.getX();
					touchY = (int)event.getY();
					if (touchX <= 0 || touchY <= 0 || touchX >= v.getWidth() || touchY >= v.getHeight()) 
					    return false;
					if (maskLayout3.getMaskBitmap().getPixel(touchX, touchY) == Color.TRANSPARENT) {
					    return false;

					}  
		    	  
	    	  }
	    	  // The same hit test for the second cell. It uses locals, so touchX and touchY keep
	    	  // their earlier values.
	    	  if(v.getId()==maskView2Id)
	    	  {
	    		  
					int X = (int)event.getX();
					int Y = (int)event.getY();
					if (X <= 0 || Y <= 0 || X >= v.getWidth() || Y >= v.getHeight()) 
						return false;
					if (maskLayout2.getMaskBitmap().getPixel(X, Y) == Color.TRANSPARENT) 
						return false;  
		    	  
	    	  }
			  // The same hit test for the first cell, against maskLayout1's mask.
			  if(v.getId()==maskView1Id)
			  {
				  
					touchX = (int)event.getX();
					touchY = (int)event.getY();
					if (touchX <= 0 || touchY <= 0 || touchX >= v.getWidth() || touchY >= v.getHeight()) 
					    return false;
					if (maskLayout1.getMaskBitmap().getPixel(touchX, touchY) == Color.TRANSPARENT) {
					    return false;

					}  
	    	  
		  }
			  
			// Updates the tracker with this event, then acts on the number of pointers down. Other
			// counts change nothing but still trigger a redraw.
			try
			{   

			 touchTracker.update(event);
            switch(touchTracker.getPressCount()) 
            {
            case 1:
                touchTracker.getPoint(0);
                 touchTracker.getPreviousPoint(0);

                     // With one pointer, the photo pans by that pointer's movement since the
                     // previous event.
                     position.add(touchTracker.moveDelta(0));

                 break;
             case 2:
            	      touchTracker.getPoint(0);
                      touchTracker.getPreviousPoint(0);
                      touchTracker.getPoint(1);
                      touchTracker.getPreviousPoint(1);

                      // With two pointers, the line between the fingers now is compared with the
                      // same line at the previous event.
                      Vector2D currentLine  = touchTracker.getVector(0, 1);

                      Vector2D previousLine = touchTracker.getPreviousVector(0, 1);

                      float lenA = currentLine.getLength();
                      float lenB = previousLine.getLength();

                     // The scale follows the change in finger spread. Fingers moving from 100 to
                     // 150 pixels apart multiply scale by 1.5. A zero previous length is skipped,
                     // which avoids dividing by zero.
                     if(lenB!=0)
                          scale *= lenA / lenB;

                  // Subtracts the signed angle between the current and previous lines, so the
                  // photo turns with the fingers.
                  rotation -= Vector2D.getSignedAngleBetween(currentLine,previousLine);
                  
                 break;
             }
            
         
            // Redraws so onDraw rebuilds the matrix from the new values.
            invalidate();
        
			}catch(Throwable error){ }

	        
	        // Returning true for touches that pass the hit test keeps the rest of the gesture
	        // coming to this view.
	        return true;
	    }
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// The layout must be set before any findViewById call in bindViews and initViewsAndAds.
		setContentView(R.layout.activity_editor);
		
		backgroundThumbs=getResources().obtainTypedArray(R.array.backgroundSmallImages_AllPipGrid);
		pipImages=getResources().obtainTypedArray(R.array.pipImages_4GridPoster);
		pipFrameThumbs=getResources().obtainTypedArray(R.array.pipFrameSmallImages_4GridPoster);
		
		//All Mask Images
		maskOneImages=getResources().obtainTypedArray(R.array.maskImageOne_4GridPoster);
		maskTwoImages=getResources().obtainTypedArray(R.array.maskImageTwo_4GridPoster);
		maskThreeImages=getResources().obtainTypedArray(R.array.maskImageThree_4GridPoster);
		maskFourImages=getResources().obtainTypedArray(R.array.maskImageFour_4GridPoster);
		
		
		
		context=this;
		
		resources=getResources();
		
		// Only the first path is kept here, as the signal that input is valid. LoadImagesTask
		// reads the whole list from the intent again.
		ArrayList<String> imagePathLists=getIntent().getStringArrayListExtra("imagePathList");
		gridPosition=getIntent().getIntExtra("positionOfImageInGrid",0);	
		adTracker = new AdRevenueTracker(this);
		// Anything other than exactly four paths leaves imagePath null, and onCreate then shows a
		// toast and finishes.
		if((imagePathLists!=null) && (imagePathLists.size() == 4))
		{
			imagePath=imagePathLists.get(0);
			String imagePath2nd=imagePathLists.get(1);
			String imagePath3rd=imagePathLists.get(2);
			String imagePath4th=imagePathLists.get(3);
		}
		
		display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		// initializing the views 
	    bindViews();


	    prefs = PreferenceManager.getDefaultSharedPreferences(context);
	    initViewsAndAds();

	    // Runs after initViewsAndAds because adContainer and popupButton are bound there. The
	    // preference defaults to "0", which hides both.
	    if (prefs.getString("native_forth_grid_poster_popup", "0")
	    	    .equalsIgnoreCase("0"))
	    {
	    	  // Hide popupButton, and hide its ad container
	    	 adContainer.setVisibility(View.GONE);
	    	  popupButton.setVisibility(View.GONE);
	     }

	    if (prefs.getString("inter_forth_grid_poster", "1")
	    	    .equalsIgnoreCase("1"))
	    {
	    	loadInterstitialAd();
	    }
		
		// Forces the collage area to a square of screen width. The cast assumes mainFrame's parent
		// is a RelativeLayout.
		RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)mainFrame.getLayoutParams();
		params.width=screenWidth;
		params.height=screenWidth;
		mainFrame.setLayoutParams(params);
	    
		if(imagePath != null)
		{ 
			loadSelectedImages();
		}
		else
		{
			Toast.makeText(getApplicationContext(), "Image format not supported", Toast.LENGTH_SHORT).show();
			finish();
		}
		
	}
	public final void initViewsAndAds()
	{
 		// Starts SDK initialization with an empty completion listener. The ad loads that follow do
 		// not wait for it.
 		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
			}
		});

		popupButton = (LinearLayout)findViewById(R.id.popupButton);
		adContainer = (LinearLayout)findViewById(com.bramerel.sharekit.R.id.layoutContainer);
		
		scaleAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.scale);
		popUpImage=(ImageView)findViewById(R.id.popUpImageView);
		
		// The popup icon is sized 1.2 times the width of the save icon, so a 100-pixel icon gives
		// a 120x120 popup image.
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		Bitmap saveIcon=BitmapFactory.decodeResource(getResources(),R.drawable.save);
		int width=saveIcon.getWidth();
		params.width=(int)(width * 1.2f);
		params.height=(int)(width * 1.2f);
	
		popUpImage.setLayoutParams(params);
		// The ad panel stays hidden until the popup button is tapped.
		adContainer.setVisibility(View.INVISIBLE);
		popupButton.setOnClickListener(this);
		// Infinite repeat keeps the button pulsing until a popup click cancels the animation.
		scaleAnimation.setRepeatCount(Animation.INFINITE);

		loadNativeAd();
		
		
	}

	 /**
	  * Fades a view's background between two colors, with ArgbEvaluator interpolating each
	  * channel. addOverlayText uses it to flash a new caption from yellow to transparent over 2000
	  * ms.
	  */
	 public final void animateBackgroundColor(final View v, final int colorA, int colorB, int duration){

	        ValueAnimator valueAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), colorA, colorB);
	        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
	            // A single ColorDrawable is reused and recolored on every frame instead of being
	            // allocated each time.
	            public ColorDrawable colorDrawable = new ColorDrawable(colorA);

	            @Override
	            public void onAnimationUpdate(ValueAnimator animator) {
	                colorDrawable.setColor((Integer) animator.getAnimatedValue());
	                v.setBackgroundDrawable(colorDrawable);
	            }
	        });

	        // A negative duration leaves the animator's default duration in place.
	        if(duration >= 0){
	            valueAnimator.setDuration(duration);
	        }

	        valueAnimator.start();
	    }
	public void hideAutofitTexts()
	{
	  // Sets captions to GONE rather than removing them, so they accumulate in mainFrame across
	  // template changes.
	  for (int i = 0; i < mainFrame.getChildCount(); i++) 
	  {
	    View view = mainFrame.getChildAt(i);
	    
	    if(view instanceof AutofitTextView)
	    {
	    	((AutofitTextView) (mainFrame.getChildAt(i))).setVisibility(View.GONE);
	    }
	  }
	}
	
	/**
	 * Returns a centered square crop whose side is the smaller dimension. newHeight also reduces
	 * to min(width,height). For 1200x800, the side is 800, cropW is 200 and cropH is clamped from
	 * -200 to 0, so columns 200 to 999 are kept.
	 */
	public final Bitmap cropToSquare(Bitmap bitmap) 
	{
		int width  = bitmap.getWidth();
		int height = bitmap.getHeight();
		int newWidth = (height > width) ? width : height;
		int newHeight = (height > width)? height - ( height - width) : height;
		// Integer division drops a leftover pixel. For 1201x800, cropW is still 200.
		int cropW = (width - height) / 2;
		cropW = (cropW < 0)? 0: cropW;
		int cropH = (height - width) / 2;
		cropH = (cropH < 0)? 0: cropH;
		return Bitmap.createBitmap(bitmap, cropW, cropH, newWidth, newHeight);
	}
	
	/**
	 * The OK button writes to the overlayText field, which is the latest caption. Earlier captions
	 * are already hidden.
	 */
	public void showEditTextDialog(String text) {
		final Dialog dialog = new Dialog(this);
 
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialoglayout);
 
	    final EditText editText	=	(EditText) dialog.findViewById(R.id.editText1);
	    editText.setText(text);
		final Button okButton=(Button)dialog.findViewById(R.id.button1);
 
		okButton.setOnClickListener(new View.OnClickListener() {
 
			@Override
			public void onClick(View v) 
			{
				dialog.dismiss();
				overlayText.setText(editText.getText().toString());
			}
		});
		
 
 
		dialog.show();
 
	}
	/**
	 * Creates a new non-cancelable dialog on every call and keeps only the latest in
	 * loadingDialog. onImagePicked closes it through dismissLoadingDialog.
	 */
	public final void showLoadingDialog()
	{
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setCancelable(false);
		loadingDialog.setMessage("Loading...");
		loadingDialog.show();
	}
	public final void dismissLoadingDialog()
	{
		ProgressDialog dialog = this.loadingDialog;
		if (dialog != null)
			dialog.dismiss();
	}
	/**
	 * context must be an Activity, because it is cast to one to get the inflater and the toast
	 * root.
	 */
	public void showHintToast(Context context)
   	{
   		Activity activity = (Activity) context;
   		 LayoutInflater inflater = activity.getLayoutInflater();
   		 	   		 
   		 View layout = inflater.inflate(R.layout.designtoast, (ViewGroup) activity.findViewById(R.id.toastcustom));
   		
   		 TextView text = (TextView) layout.findViewById(R.id.texttoast);
   		 text.setText("Use fingers to adjust image");
   		
   		 Toast toast = new Toast(context);
   		 toast.setView(layout);
   		  
   		 toast.setDuration(Toast.LENGTH_LONG);
   		 toast.setGravity(Gravity.CENTER, 0, 0);
   		 toast.show();
   	}
	/**
	 * Lays out a TextView at screenWidth by screenWidth and returns its drawing cache, which
	 * addTextBitmap wraps in a ClipArt.
	 */
	public Bitmap renderTextBitmap(String text,float textSize,int textColor,Typeface typeFace )
	{
	    TextView myText = new TextView(this);
	    myText.setTextColor(Color.WHITE);
	    myText.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, screenWidth));
	    myText.setText(text);
	    myText.setTypeface(typeFace);
	    
	    myText.setTextSize(textSize);
	    // A color of 0 equals Color.TRANSPARENT. It is treated as unset and replaced with white.
	    if(textColor==0)
	    	textColor=Color.WHITE;
	    myText.setTextColor(textColor);
	    
	    Bitmap renderedBitmap = Bitmap.createBitmap(screenWidth, screenWidth, Bitmap.Config.ARGB_8888);
	    Canvas c = new Canvas(renderedBitmap);
	    myText.layout(0, 0, screenWidth, screenWidth);
	    myText.draw(c);
	    myText.setDrawingCacheEnabled(true);
	    return myText.getDrawingCache();
	}
	
	/**
	 * Walks the tree depth first. It detaches each background drawable's callback, then empties
	 * each group after its children have been handled.
	 */
	public final void releaseViewTree(View view) {
		  if(view.getBackground()!=null)view.getBackground().setCallback(null);
		 

		  if (view instanceof ViewGroup) {

		   int count = ((ViewGroup) view).getChildCount();
		   for (int n = 0; n < count; ++n) {
		    View child = ((ViewGroup) view).getChildAt(n);
		    
		    releaseViewTree(child);
		   }
		   // AdapterView subclasses throw UnsupportedOperationException from removeAllViews, so
		   // that case is ignored and the walk continues.
		   try {
		   ((ViewGroup) view).removeAllViews();
		   } catch (UnsupportedOperationException e) {
		   }

		  }
		 }
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public void addClipArt(Context context , Bitmap bitmap)
	{
		int clipWidth=0,clipHeight=0;
		// A null bitmap, such as a failed sticker decode, adds nothing.
		if(bitmap!=null)
		{
			
			  Method mGetRawH, mGetRawW;
		        try {
		        	// Support Pre-Jellybean screens
		        	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
		        		clipWidth = screenWidth;
		        		clipHeight = display.getHeight();
		        	}else{
		        	mGetRawH = Display.class.getMethod("getRawHeight");
		              mGetRawW = Display.class.getMethod("getRawWidth");
		            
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
			
			// The ClipArt is added to mainFrame above the photo cells, so it is part of the saved
			// image.
			final FrameLayout clipArt=new ClipArt(context,bitmap,clipWidth,clipHeight);
			
			mainFrame.addView(clipArt);
			// Ids count up from 1000. The first clip art gets 1000 and the next 1001.
			clipArt.setId(nextViewId++);
			
			clipArt.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) 
				{
					disableAllClipArts();			
				}
			});
		}
	}
	/**
	 * Calls disableAll on every ClipArt child of mainFrame. Other children are skipped.
	 */
	public void disableAllClipArts()
	{
		for (int i = 0; i < mainFrame.getChildCount(); i++) 
		  {
		    View view = mainFrame.getChildAt(i);
		    
		    if(view instanceof ClipArt)
		    {
		    	((ClipArt) (mainFrame.getChildAt(i))).disableAll();
		    }
		}
	}

	@Override
	public void onBackPressed() {
		// With the ad popup open, Back only closes it and requests a new native ad. The next Back
		// leaves the editor.
		if (adContainer.getVisibility() == View.VISIBLE) {
			loadNativeAd();
			adContainer.removeAllViews();
			adContainer.setVisibility(View.GONE);
			popupOpen = false;
		}

		else {
			// Bitmaps are recycled only when they are non-null and not already recycled, and are
			// then nulled.
			super.onBackPressed();
			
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
			if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
				backgroundBitmap.recycle();
				backgroundBitmap = null;
			}

			maskView1 = null;
			maskView2 = null;
			maskView3 = null;
			maskView4 = null;
			// Releases the whole view tree from the root id "parent" so drawables let go of their
			// views before gc is requested.
			releaseViewTree(findViewById(com.bramerel.sharekit.R.id.parent));
			System.gc();
		}

		}
	/**
	 * Next id for clip art, 1000 at the start.
	 */
	public int nextViewId=1000;
	/**
	 * elapsedRealtime in milliseconds of the last accepted save. 0 means no save since the last
	 * reset.
	 */
	public long lastSaveTime=0;
	/**
	 * True while the ad popup is showing. onClick ignores every tap until it is closed.
	 */
	public boolean popupOpen=false;
	@Override
	public void onClick(View v) {
		// While the sticker fragment is visible, toolbar taps are ignored.
		if(getFragmentManager().findFragmentByTag("stickerFragment")!=null)
		{
		   if(getFragmentManager().findFragmentByTag("stickerFragment").isVisible())
		return;
		}
		if (popupOpen)
			return;

		switch(v.getId())
		{
		// Stops the pulse, shows the ad panel and blocks other taps. The panel is filled with a
		// native ad only when one has loaded. Otherwise it opens empty.
		case R.id.popupButton:
			popupButton.clearAnimation();
			scaleAnimation.cancel();
			scaleAnimation.reset();
			popupButton.setVisibility(View.INVISIBLE);
			popupButton.setEnabled(false);
			adContainer.setVisibility(View.VISIBLE);
			popupOpen = true;
			if (adContainer.getVisibility() == View.VISIBLE && nativeAdLoaded) {
				NativeAdView adView = (NativeAdView) getLayoutInflater()
						.inflate(R.layout.ad_unified, null);

				populateNativeAdView(nativeAd, adView);

				adContainer.removeAllViews();
				adContainer.addView(adView);
			}
			// Returns early so the icon reset at the end does not run.
			return;
		case R.id.Pipframe_btn:
			disableAllClipArts();
			pipFrameGallery.setVisibility(View.VISIBLE);
			backgroundGallery.setVisibility(View.GONE);
			
			pipFrameIcon.setBackgroundResource(R.drawable.pipframegreen);
			backgroundIcon.setBackgroundResource(R.drawable.changebackground);
			stickerIcon.setBackgroundResource(R.drawable.sticker);

			
			break;
		case R.id.ChangeBackground_btn:
			disableAllClipArts();
		
			pipFrameGallery.setVisibility(View.GONE);
			backgroundGallery.setVisibility(View.VISIBLE);
			pipFrameIcon.setBackgroundResource(R.drawable.pipframe);
			backgroundIcon.setBackgroundResource(R.drawable.changebackgroundgreen);
			stickerIcon.setBackgroundResource(R.drawable.sticker);
			break;

		case R.id.Sticker_btn:
			disableAllClipArts();

		    StickerFragment sticker = new StickerFragment();              
		    sticker.setListener(this);
		    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		    fragmentTransaction.replace(R.id.stickerFragmentHolder, sticker,"stickerFragment");
		    fragmentTransaction.commit();
		    
		    pipFrameIcon.setBackgroundResource(R.drawable.pipframe);
			backgroundIcon.setBackgroundResource(R.drawable.changebackground);
			stickerIcon.setBackgroundResource(R.drawable.stickergreen);
		 	break;
		 	
		case R.id.Text_btn:
			textIcon.setBackgroundResource(R.drawable.textgreen);
			pipFrameIcon.setBackgroundResource(R.drawable.pipframe);
			backgroundIcon.setBackgroundResource(R.drawable.changebackground);
			stickerIcon.setBackgroundResource(R.drawable.sticker);
			saveButton.setBackgroundResource(R.drawable.save);

			disableAllClipArts();
			// Returns early, leaving the text icon green until onActivityResult resets it.
			startActivityForResult(new Intent(this,TextActivity1.class), textRequest);
			return;
			
		case R.id.save:

			pipFrameIcon.setBackgroundResource(R.drawable.pipframe);
			backgroundIcon.setBackgroundResource(R.drawable.changebackground);
			stickerIcon.setBackgroundResource(R.drawable.sticker);
			textIcon.setBackgroundResource(R.drawable.text);
			saveButton.setBackgroundResource(R.drawable.savegreen);


			// Ten-second cooldown. A tap five seconds after an accepted save is ignored, although
			// the save icon has already turned green.
			if ((SystemClock.elapsedRealtime() - lastSaveTime) < 10000)
				return;
			lastSaveTime = SystemClock.elapsedRealtime();
			disableAllClipArts();
			
			SaveImageTask saveTask=new SaveImageTask();
			saveTask.execute();
			
			return;

		// Unknown ids return without touching the icons.
		default:
			return;
		}
		// Reached only through the break cases. The text and save icons go back to their normal
		// state.
		textIcon.setBackgroundResource(R.drawable.text);
		saveButton.setBackgroundResource(R.drawable.save);
	}

	/**
	 * Saves the collage. onPreExecute captures the frame on API 29 and up, doInBackground writes
	 * it and returns a Uri string or null, and onPostExecute opens the share screen or shows an
	 * error toast.
	 */
	public class SaveImageTask extends AsyncTask<String, Void, String> 
	{

		public ProgressDialog progressDialog=new ProgressDialog(EditorActivity_4GridPoster.this);
		public File savedFile;
		/**
		 * Set only on API 29 and up, in onPreExecute.
		 */
		private Bitmap bitmap;
		

		@Override
		public String doInBackground(String... params) 
		{
			Uri shareuri;

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
			{

				// A random UUID makes each saved name unique, and saveBitmapToGallery appends
				// ".jpg".
				String imageName =  UUID.randomUUID().toString();
				Uri uri = saveBitmapToGallery("PIP Poster Collage", bitmap, imageName);
				// A null Uri means the MediaStore insert or write failed. onPostExecute then
				// shows the save-error toast.
				if (uri!=null)
				{

					shareuri = uri;
				}
				else
				{
					shareuri=null;
				}
			}
			else
			{
				// Before API 29, the frame is drawn and written as PNG under the collage folder on
				// external storage.
				String imageName = UUID.randomUUID().toString() + ".png";
				saveLayoutAsPng(mainFrame, Environment.getExternalStorageDirectory() + "/PIP Poster Collage" + "/" + imageName);
				savedFile = new File(Environment.getExternalStorageDirectory() + "/PIP Poster Collage" + "/" + imageName);

				// Asks the media scanner to index the new file. The scan runs asynchronously and
				// its completion is ignored.
				MediaScannerConnection.scanFile(context, new String[] { savedFile.toString() }, null,
						new MediaScannerConnection.OnScanCompletedListener() {
							@Override
							public void onScanCompleted(String path, Uri uri) {

							}
						});


				// saveLayoutAsPng swallows write errors and removes the partial file. Whether the
				// file exists is the only sign that saving worked.
				if (savedFile.exists()) {
					Uri uri = Uri.fromFile(savedFile);

					shareuri = uri;

				} else {
					shareuri = null;
				}

			}

			// The Uri is passed as a string because the task's result type is String.
			return shareuri != null ? shareuri.toString() : null;

		}

		@Override
		public void onPostExecute(String result) {
			
			progressDialog.dismiss();
			System.gc();
			if (result!=null) 
			{
				// Turns the string back into the Uri that doInBackground produced.
				Uri uri = Uri.parse(result);
				openShareActivity(uri);

			}
			else
			{
				Toast.makeText(getApplicationContext(), "Problem while saving image", Toast.LENGTH_SHORT).show();
			}
			
		}

		@Override
		public void onPreExecute() {
		
			progressDialog.setCancelable(false);
			progressDialog.setMessage("Saving your image...");
			progressDialog.show();
			// From API 29 the frame is drawn here, on the UI thread, and doInBackground writes
			// the copy.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
			{
				mainFrame.setDrawingCacheEnabled(true);
				mainFrame.buildDrawingCache();
				// createBitmap copies the cache, so the snapshot survives destroyDrawingCache on
				// the next line.
				bitmap = Bitmap.createBitmap(mainFrame.getDrawingCache());
				mainFrame.destroyDrawingCache();
			}
		}

		
	}
	public final void openShareActivity(Uri fileUri)
	{
		// Opens the share screen with the saved image as data. Its result returns to
		// onActivityResult under shareRequest, which resets the save cooldown.
		Intent shareIntent = new Intent(EditorActivity_4GridPoster.this, Photoshare.class);

		shareIntent.setData(fileUri);
		shareIntent.putExtra("NativeAdId", "YOUR_NATIVE_AD_PLACEMENT_ID");
		startActivityForResult(shareIntent, shareRequest);
		// The interstitial is shown right after the share screen is launched, but only if a load
		// has finished.
		if (prefs.getString("inter_forth_grid_poster", "1").equalsIgnoreCase("1")) {
			if (interstitialAd != null) {
				interstitialAd.show(this);
			}

		}
		
	} 	

	/**
	 * Loads the four photos. doInBackground hands the intent's paths to ImageCamPicker, which
	 * calls onPathListReady with usable Uri strings. All of the editor's setup then happens in
	 * that callback.
	 */
	public class  LoadImagesTask extends AsyncTask<String, Void, String> implements PathListCallback
	{
		public ProgressDialog progressDialog=new ProgressDialog(EditorActivity_4GridPoster.this);
		public ImageCamPicker imageLoader;
		public Bitmap firstBitmap,secondBitmap,thirdBitmap,fourthBitmap;
		
		
		public LoadImagesTask()
		{
			imageLoader = new ImageCamPicker(getApplicationContext(), EditorActivity_4GridPoster.this);
		}

		@Override
		public String doInBackground(String... params) 
		{
			
			ArrayList<String> imagepathList=getIntent().getStringArrayListExtra("imagePathList");
			imageLoader.handleImageRequestsMultiple(imagepathList);
			// Registers this task as the callback for the multiple-image request. The bitmaps are
			// decoded in onPathListReady, not here.
			imageLoader.setMultipleCallback(this);
			
			return null;
		}
		
		@Override
		public void onPreExecute() {
		
			progressDialog.setCancelable(false);
			progressDialog.setMessage("Loading...");
			progressDialog.show();
		}

	  	
		/**
		 * Expects at least four entries, each parsed as a Uri. Each decode is independent, and an
		 * IOException leaves that bitmap null.
		 */
		@SuppressLint("ResourceType")
		@Override
		public void onPathListReady(ArrayList<String> filenames) 
		{
		
             progressDialog.dismiss();
               try (ParcelFileDescriptor photo = getContentResolver().openFileDescriptor(Uri.parse(filenames.get(0)), "r")) {
				
            	   firstBitmap = BitmapFactory.decodeFileDescriptor(photo.getFileDescriptor(), null, new BitmapFactory.Options());
            	 
               } catch (IOException e) 
               {
				e.printStackTrace();
               }
		
               try (ParcelFileDescriptor photo = getContentResolver().openFileDescriptor(Uri.parse(filenames.get(1)), "r")) {
            	   secondBitmap = BitmapFactory.decodeFileDescriptor(photo.getFileDescriptor(), null, new BitmapFactory.Options());
	  			
				} catch (IOException e)
               {
					e.printStackTrace();
				}
               
               try (ParcelFileDescriptor photo = getContentResolver().openFileDescriptor(Uri.parse(filenames.get(2)), "r")) {
            	   thirdBitmap = BitmapFactory.decodeFileDescriptor(photo.getFileDescriptor(), null, new BitmapFactory.Options());
	  			
				} catch (IOException e)
               {
					e.printStackTrace();
				}
               
               try (ParcelFileDescriptor photo = getContentResolver().openFileDescriptor(Uri.parse(filenames.get(3)), "r")) {
            	   fourthBitmap = BitmapFactory.decodeFileDescriptor(photo.getFileDescriptor(), null, new BitmapFactory.Options());
	  			
				} catch (IOException e)
               {
					e.printStackTrace();
				}
               
	        	// If any photo failed to decode, the editor shows a toast and finishes instead of
	        	// showing a partial grid.
	        	if (firstBitmap==null || secondBitmap==null || thirdBitmap==null || fourthBitmap==null) 
	        	{
					Toast.makeText(context, getResources().getString(R.string.image_not_supported), Toast.LENGTH_SHORT).show();
					EditorActivity_4GridPoster.this.finish();

				}
	        	else
	        	{
					
					maskView1 = new SandboxView(context, firstBitmap);
					maskView2 = new SandboxView(context, secondBitmap);
					maskView3 = new SandboxView(context, thirdBitmap);
					maskView4 = new SandboxView(context, fourthBitmap);
					
					// From API 17, generateViewId gives ids that cannot clash with layout ids.
					// Older devices get the fixed ids 1 to 4. Either way, the id fields are set so
					// the touch hit test can match them.
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
						maskView1Id = View.generateViewId();
						maskView1.setId(maskView1Id);
						maskView2Id = View.generateViewId();
						maskView2.setId(maskView2Id);
						maskView3Id = View.generateViewId();
						maskView3.setId(maskView3Id);
						maskView4Id = View.generateViewId();
						maskView4.setId(maskView4Id);
					}else{
					maskView1.setId(1);
					maskView1Id = 1;
					maskView2.setId(2);
					maskView2Id = 2;
					maskView3.setId(3);
					maskView3Id = 3;
					maskView4.setId(4);
					maskView4Id = 4;
					}
					
					// Mask resources for the starting template come from the four arrays at index
					// gridPosition.
					maskBitmap1=BitmapFactory.decodeResource(resources,maskOneImages.getResourceId(gridPosition, 0));
					maskBitmap2=BitmapFactory.decodeResource(resources,maskTwoImages.getResourceId(gridPosition, 0));
					maskBitmap3=BitmapFactory.decodeResource(resources,maskThreeImages.getResourceId(gridPosition, 0));
					maskBitmap4=BitmapFactory.decodeResource(resources,maskFourImages.getResourceId(gridPosition, 0));
					
					int bgId;
					// Every template after the first uses pipImages entry 1 as its background, so
					// gridPosition 4 also gets entry 1. Template 0 uses entry 0.
					if(gridPosition>0)
						bgId=pipImages.getResourceId(1, 0);
					else
						bgId=pipImages.getResourceId(gridPosition, 0);
					
					backgroundBitmap=BitmapFactory.decodeResource(resources,bgId);
					applyMasks(new BitmapDrawable(resources,maskBitmap1),new BitmapDrawable(resources,maskBitmap2),new BitmapDrawable(resources,maskBitmap3),new BitmapDrawable(resources,maskBitmap4),new BitmapDrawable(resources,backgroundBitmap));
					
					if(gridPosition==1) addOverlayText("Love can only end in indifference",15f,Color.BLACK,Typeface.DEFAULT);
					else if (gridPosition==2) addOverlayText("Friends forever",15f,Color.BLACK,Typeface.DEFAULT);
					else if (gridPosition==3) addOverlayText("Life is surprise party",15f,Color.BLACK,Typeface.DEFAULT);
					else if (gridPosition==4) addOverlayText("Love is an ocean of emotions",15f,Color.BLACK,Typeface.DEFAULT);
					else if (gridPosition==5) addOverlayText("Friendship is like the holly-tree",15f,Color.BLACK,Typeface.DEFAULT);
					
					// The galleries are filled only now, so template taps always find the four
					// photo views in place.
					loadPipFrameThumbs();
					
					loadBackgroundThumbs();
					
					// A default gradient background. BlurImageTask then sets the blurred first
					// photo as the preview image.
					previewImage.setBackgroundResource(R.drawable.gradiantbig6);
					
					showHintToast(context);
			    	if(firstBitmap!=null)
			    	{
			    		// The blurred first photo becomes the backdrop. The null check always
			    		// passes here, because null bitmaps were handled above.
			    		BlurImageTask blurTask=new BlurImageTask();
			    		blurTask.execute(firstBitmap);
			    	}
			    	
	        		}
              
     }
	}

	public void loadSelectedImages()
	{
		
		LoadImagesTask loadingTask=new LoadImagesTask();
		loadingTask.execute();
		
	}
	/**
	 * Crops a bitmap to a square and blurs it into previewImage, showing its own progress dialog
	 * meanwhile. It is used for the first photo and for picked backgrounds.
	 */
	public class BlurImageTask extends AsyncTask<Bitmap, Void, Bitmap>
	{
		public ProgressDialog progressDialog=new ProgressDialog(EditorActivity_4GridPoster.this);
		@Override
		public Bitmap doInBackground(Bitmap... params) 
		{
			Bitmap tempBitmap=cropToSquare(params[0]);
			
			BitmapBlurrer bitmapBlurrer=new BitmapBlurrer();
			// The square crop goes to BitmapBlurrer with a fixed argument of 35.
			return bitmapBlurrer.blur(tempBitmap, 35);

		}
		
		@Override
		public void onPostExecute(Bitmap result) 
		{
			progressDialog.dismiss();
			
			// A null result leaves the current preview and asks the user to retry.
			if(result!=null)
			previewImage.setImageBitmap(result);
			
			else
			{
			Toast.makeText(context, "Please try again", Toast.LENGTH_SHORT).show();	
			}

		}

		@Override
		public void onPreExecute() 
		{
			
			progressDialog.setCancelable(false);
			progressDialog.setMessage("Loading...");
			progressDialog.show();

		}
		
		
	}
	public final void bindViews()
	{
	   frameContainer = (FrameLayout)findViewById(R.id.Inflatelayout);
	   pipFrameGallery= (LinearLayout) findViewById(R.id.Pipframe_gallery);
	   backgroundGallery=(LinearLayout) findViewById(R.id.BackgroundGallery);
	   mainFrame=(FrameLayout)findViewById(R.id.mainframelayout);
	   previewImage=(SquareImageView)findViewById(R.id.squareImageview);
	   saveButton=(ImageButton)findViewById(R.id.save);
	   
       pipFrameIcon= (ImageView)findViewById(R.id.Pipframe_image);
	   backgroundIcon = (ImageView)findViewById( R.id.ChangeBackground_image);
	   stickerIcon= (ImageView)findViewById(R.id.Sticker_image);
	   textIcon = (ImageView)findViewById(R.id.Text_image);
	   
	    // Inflates with mainFrame only as the source of layout params (attach is false), then adds
	    // the grid to frameContainer.
	    View v=getLayoutInflater().inflate(R.layout.frameinflate_for4grid, mainFrame, false);
	    
	    frameContainer.addView(v);
	    
	    maskLayout1=(MaskFrameLayout)v.findViewById(R.id.four_maskedframelayout1);
	    maskLayout2=(MaskFrameLayout)v.findViewById(R.id.four_maskedframelayout2);
	    maskLayout3=(MaskFrameLayout)v.findViewById(R.id.four_maskedframelayout3);
	    maskLayout4=(MaskFrameLayout)v.findViewById(R.id.four_maskedframelayout4);
	    
	    backgroundLayout=(FrameLayout)v.findViewById(R.id.four_framelayout5);

	    // Starts with the template gallery open and its icon highlighted.
	    pipFrameGallery.setVisibility(View.VISIBLE);
	    backgroundGallery.setVisibility(View.GONE);
		pipFrameIcon.setBackgroundResource(R.drawable.pipframegreen);
		backgroundIcon.setBackgroundResource(R.drawable.changebackground);
		stickerIcon.setBackgroundResource(R.drawable.sticker);
		textIcon.setBackgroundResource(R.drawable.text);
		saveButton.setBackgroundResource(R.drawable.save);
   
	}
	public void populateNativeAdView(NativeAd nativeAd,NativeAdView adView)
    {
     // The video callback only calls super, so video end has no effect here.
     VideoController vc = nativeAd.getMediaContent().getVideoController();

                  vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                         @Override
                           public void onVideoEnd() {

                                    super.onVideoEnd();
                            }
                  });

      // The media view is a third of the screen height. A 2400-pixel-tall screen gives 800.
      int screenHeight =this.context.getResources().getDisplayMetrics().heightPixels; 
       MediaView mediaView = (MediaView) adView.findViewById(R.id.popup_appinstall_image);
      ViewGroup.LayoutParams params = mediaView.getLayoutParams();
         params.height = (int) (screenHeight/3f);
          mediaView.setLayoutParams(params);
      adView.setMediaView(mediaView);

        adView.setHeadlineView(adView.findViewById(R.id.popup_appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.popup_appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.popup_appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.popup_appinstall_app_icon));

        
        // Closing the popup hides the panel, unblocks toolbar taps and requests a fresh native ad.
        adView.findViewById(R.id.close_ad_popup).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				adContainer.removeAllViews();
				adContainer.setVisibility(View.GONE);
				popupOpen = false;
				loadNativeAd();
				
			}
        });

    	TextView headLineAdView = ((TextView) adView.getHeadlineView());
    	TextView bodyAdView = ((TextView) adView.getBodyView());

        // Some assets are guaranteed to be in every UnifiedNativeAd.
    	headLineAdView.setText(nativeAd.getHeadline());
    	bodyAdView.setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        // These assets aren't guaranteed to be in every UnifiedNativeAd, so it's important to
        // check before trying to display them.
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
             // setNativeAd comes after every asset view is registered and filled.
             adView.setNativeAd(nativeAd);

    }
	/**
	 * Returns true if any network reports CONNECTED. A missing service, no entries or any
	 * exception gives false.
	 */
	public final boolean isNetworkConnected() {
		ConnectivityManager connectivityManager = null;
		
		try {
			connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivityManager == null)
				return false;

			NetworkInfo[] netInfoArray = connectivityManager.getAllNetworkInfo();

			if (netInfoArray != null) {
				for (NetworkInfo netInfo : netInfoArray) {
					if (netInfo.getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			return false;
		}

		return false;
	}

	/**
	 * Offline, nothing is requested and the popup keeps its current state.
	 */
	public final void loadNativeAd()
	{

		if (isNetworkConnected() == true) {
		     
			AdLoader.Builder adLoaderBuilder = new AdLoader.Builder(context, "YOUR_NATIVE_AD_UNIT_ID");
			adLoaderBuilder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
               
				@Override
				public void onNativeAdLoaded(NativeAd loadedAd) {
					
					Bitmap icon=null;
					
						try
						{
						 // If the ad has an icon object but no drawable, icon stays null and the
						 // popup image is cleared. A missing icon, or an icon drawable that is not
						 // a BitmapDrawable, falls back to ic_action_ads.
						 if(loadedAd.getIcon()!= null)
						 {
							  if(loadedAd.getIcon().getDrawable()!=null)
								 icon=((BitmapDrawable)loadedAd.getIcon().getDrawable()).getBitmap();
						  }
						 else
						 {
							 icon=BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_ads);
						 }
						}
						catch (Exception e) 
						{
							icon=BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_ads);
						}
						
					
				    // The popup icon, the ad reference and the loaded flag are updated together,
				    // then the button is shown and starts pulsing.
				    nativeAdLoaded = true;
				    popUpImage.setImageBitmap(icon);
					nativeAd = loadedAd;
					popupButton.setVisibility(View.VISIBLE);
					popupButton.setEnabled(true);
					popupButton.startAnimation(scaleAnimation);
					nativeAd.setOnPaidEventListener(new OnPaidEventListener() {
						@Override
						public void onPaidEvent(AdValue adValue) {
							adTracker.logPaidImpression(adValue,"YOUR_NATIVE_AD_UNIT_ID");
							adTracker.trackAdValue(adValue);

						}
					});
				}
			});
			VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
			NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
			adLoaderBuilder.withNativeAdOptions(adOptions);
			
			// On a failed load, loadNativeAd is called again right away. This repeats for as long
			// as loads fail while a network is connected.
			AdLoader adLoader = adLoaderBuilder.withAdListener(new AdListener() {
	            @Override
	            public void onAdFailedToLoad(LoadAdError adError) {
					loadNativeAd();

				}


			}).build();
			AdRequest adRequest = new AdRequest.Builder().build();
			adLoader.loadAd(adRequest);

		}
	}

	@Override
	public void onStickerSelected(int id) 
	{
		// id is a drawable resource id from the sticker picker. It is decoded and placed as a
		// ClipArt.
		addClipArt(this, BitmapFactory.decodeResource(getResources(), id));
		stickerIcon.setBackgroundResource(R.drawable.sticker);
	}

	@Override
	public void onImagePicked(Uri uri)
	{
		// Closes the dialog shown in onActivityResult before the picked image is checked.
		dismissLoadingDialog();
		if (uri != null)
		{
			try (ParcelFileDescriptor photo = getContentResolver().openFileDescriptor(uri, "r")) {
				Bitmap picked = BitmapFactory.decodeFileDescriptor(photo.getFileDescriptor(), null, new BitmapFactory.Options());
				if (picked != null)
				{
					// A decodable picked image is cropped and blurred into the preview, the same
					// way as the first photo.
					new BlurImageTask().execute(picked);
				}
				else
				{
					Toast.makeText(context, getResources().getString(R.string.image_not_supported), Toast.LENGTH_SHORT).show();
				}
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

   public final void addTextBitmap()
   {
	   // Uses the static text, size, color and typeface that TextActivity1 leaves after an OK
	   // result.
	   addClipArt(this, renderTextBitmap(TextActivity1.text, TextActivity1.fontSize, TextActivity1.fontColor, TextActivity1.fontTypeface));    
   }
   
   /**
    * The newest caption. showEditTextDialog writes its edited text here.
    */
   public AutofitTextView overlayText;
   public final void addOverlayText(String text,float size,int color,Typeface typeFace)
   {
       // Each call adds a new caption view. Tapping it opens the edit dialog with its current
       // text.
       overlayText = new AutofitTextView(this);
       overlayText.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v)
		{
				showEditTextDialog(overlayText.getEditableText().toString());
		}
	});
	    
	    overlayText.setText(text);
	    overlayText.setTextSize(size);
	    overlayText.setTextColor(color);
	    overlayText.setTypeface(typeFace);
	    overlayText.setInputType(InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE); 
		
	    // Only gridPosition 1 to 5 call this. Each gets a half-width, top-aligned box, with left
	    // or centered gravity depending on the template.
	    FrameLayout.LayoutParams params = null;
	    if(gridPosition == 1){
	    	// On a 1080-pixel screen the caption box is 540 pixels wide, 10 pixels from the top
	    	// left.
	    	params=new FrameLayout.LayoutParams(screenWidth / 2, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP);
	    	params.setMargins(10,10,0,0);
	    }else if(gridPosition == 2){
	    	params=new FrameLayout.LayoutParams(screenWidth / 2, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP);
	    	params.setMargins(10, 10, 0, 0);
	    }else if(gridPosition == 3){
	    	params=new FrameLayout.LayoutParams(screenWidth / 2, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP);
	    	params.setMargins(5, 10, 0, 0);
	    }else if(gridPosition == 4){
	    	params=new FrameLayout.LayoutParams(screenWidth / 2, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
	    	params.setMargins(0, 10, 0, 0);
	    }else if(gridPosition == 5){
	    	params=new FrameLayout.LayoutParams(screenWidth / 2, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
	    	params.setMargins(0, 10, 0, 0);
	    }
	    		     
	    overlayText.setLayoutParams(params);
	    // A single line at most half the screen width. setSizeToFit makes AutofitTextView shrink
	    // the text to fit instead of wrapping.
	    overlayText.setMaxWidth(screenWidth / 2);
	    overlayText.setMaxLines(1);
	    overlayText.setSizeToFit();
	    overlayText.setBackgroundColor(Color.TRANSPARENT);
	    mainFrame.addView(overlayText);
	    // Flashes the new caption yellow, fading to transparent over two seconds.
	    animateBackgroundColor(overlayText, Color.YELLOW, Color.TRANSPARENT, 2000);
	
   }

	/**
	 * Picks a target by checking the cells from the fourth down, and forwards to the layout before
	 * the first one that holds a SandboxView. For example, a SandboxView in maskLayout4 sends the
	 * event to maskLayout3. It always returns false, so the event is not consumed.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		MaskFrameLayout selectedLayout;
		if			((maskLayout4.getChildCount() > 0) && (maskLayout4.getChildAt(0) instanceof SandboxView)) 	selectedLayout = maskLayout3;
		else if  	((maskLayout3.getChildCount() > 0) && (maskLayout3.getChildAt(0) instanceof SandboxView)) 	selectedLayout = maskLayout2;
		else if 	((maskLayout2.getChildCount() > 0) && (maskLayout2.getChildAt(0) instanceof SandboxView)) 	selectedLayout = maskLayout1;
		else return false;
		dispatchTouchToLayout(selectedLayout, event);
		return false;
	}
	/**
	 * Sends the event straight to the layout's SandboxView when it is the first child. Otherwise
	 * the layout dispatches the event itself.
	 */
	public final void dispatchTouchToLayout(FrameLayout selectedLayout, MotionEvent event)
	{
		if (selectedLayout.getChildAt(0) instanceof SandboxView)
		{
			View sandbox = selectedLayout.getChildAt(0);
			sandbox.dispatchTouchEvent(event);
		}
		else
			selectedLayout.dispatchTouchEvent(event);
	}
}
