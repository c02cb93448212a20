/*
 * Lets the user pick exactly maxSelection gallery images, then opens a picture-in-picture or
 * poster editor built for that many images. onCreate reads the launch extras, gets the image-read
 * permission the running API level needs and shows GalaryFolderListFragment. The public
 * addSelectedImage and removeSelectedImage keep three things in step: selectedImageUris, the
 * thumbnail strip in selectedPhotosContainer and the count label. The done and tick buttons call
 * openEditor only when the count matches. An interstitial is loaded when the "inter_select_images"
 * preference is "1" and is shown on back press.
 */
package com.evnonex.android;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.evnonex.android.fragments.GalaryFolderListFragment;
import com.evnonex.android.fragments.GalleryFragment;
import com.evnonex.android.model.Image;
import com.pippostercollage.android.R;

import app.util.AdRevenueTracker;

import java.util.ArrayList;

public class SelectImagesActivity extends Activity implements View.OnClickListener{

	/**
	 * Content URI strings of the picked images, in pick order, and they may repeat. The thumbnail
	 * for entry i is child i of selectedPhotosContainer.
	 */
	public ArrayList<String> selectedImageUris;
	public LinearLayout selectedPhotosContainer;
	public LinearLayout doneLayout;
	/**
	 * Required image count, read from the "NoOfSelectdImage" extra. It caps selectedImageUris and
	 * picks the editor in openEditor.
	 */
	public int maxSelection;
	/**
	 * Passed on unchanged to the editor as "positionOfImageInGrid".
	 */
	public int gridPosition;
	public TextView imageCountText;
	public Context context;

	/**
	 * Request code that onRequestPermissionsResult matches to tell its own request apart.
	 */
	public int permissionRequestCode = 111;
	public SharedPreferences preferences;

	/**
	 * Holds the loaded interstitial. It is null before loading finishes, after a load failure, and
	 * after the ad is dismissed or fails to show.
	 */
	public InterstitialAd interstitialAd;
	public AdRevenueTracker adEventLogger;

	/**
	 * Choose the editor family in openEditor. pip is tested first, so if both extras are true the
	 * pip editor starts.
	 */
	public boolean posterMode = false;
	public boolean pipMode = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_images_activity);
		context = this;
		adEventLogger = new AdRevenueTracker(this);

		// Without extras, maxSelection stays 0 and both mode flags stay false.
		if(getIntent().getExtras()!=null)
		{
			maxSelection=getIntent().getExtras().getInt("NoOfSelectdImage");
			gridPosition =getIntent().getExtras().getInt("positionOfImageInGrid");
			pipMode = getIntent().getExtras().getBoolean("pip");
			posterMode = getIntent().getExtras().getBoolean("poster");
		}



		int currentapiVersion = android.os.Build.VERSION.SDK_INT;
		// Above S_V2 the screen asks for READ_MEDIA_IMAGES, from M through S_V2 it asks for
		// READ_EXTERNAL_STORAGE, and below M (granted at install) it shows the folder list without
		// a runtime request.
		if (currentapiVersion > Build.VERSION_CODES.S_V2) {
			if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
				if(!shouldShowRequestPermissionRationale("112")) {
					ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_MEDIA_IMAGES}, permissionRequestCode);
				}
			} else {
				// The permission is already held, so the folder list is shown straight away.
				FragmentTransaction t = this.getFragmentManager().beginTransaction();
				GalaryFolderListFragment folderList = new GalaryFolderListFragment();
				t.replace(R.id.fragHolder, folderList, "folder_list").commit();
			}
		} else {
			if (currentapiVersion >= Build.VERSION_CODES.M) {
				if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, permissionRequestCode);
				} else {
					FragmentTransaction t = this.getFragmentManager().beginTransaction();
					GalaryFolderListFragment folderList = new GalaryFolderListFragment();
					t.replace(R.id.fragHolder, folderList, "folder_list").commit();
				}
			} else {
				FragmentTransaction t = this.getFragmentManager().beginTransaction();
				GalaryFolderListFragment folderList = new GalaryFolderListFragment();
				t.replace(R.id.fragHolder, folderList, "folder_list").commit();
			}
		}
		selectedPhotosContainer=(LinearLayout) findViewById(R.id.selected_photos_container);

		selectedImageUris=new ArrayList<String>();
		imageCountText=(TextView) findViewById(R.id.tvImageCount);
		// Starts the label at "0/" plus the required count.
		updateCountText();
		preferences = PreferenceManager.getDefaultSharedPreferences(context);

		Log.e("TAG", "SelectImagesActivity Inter " + preferences.getString("inter_select_images", "1"));

		// The preference defaults to "1", so ads load unless another value is stored.
		// onBackPressed repeats the same check before showing.
		if (preferences.getString("inter_select_images", "1").equalsIgnoreCase("1")) {

			loadInterstitialAd();
		}

		LinearLayout buttonTick=(LinearLayout) findViewById(R.id.buttonTick);
		buttonTick.setOnClickListener(this);

		doneLayout=(LinearLayout) findViewById(R.id.doneLayout);
		doneLayout.setOnClickListener(this);
	}



	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == permissionRequestCode) {
			// Only the first result is read because only one permission is requested. A denial, or
			// an empty result array from a cancelled request, closes the picker.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				FragmentTransaction t = this.getFragmentManager().beginTransaction();
				GalaryFolderListFragment folderList = new GalaryFolderListFragment();
				t.replace(R.id.fragHolder, folderList, "folder_list").commit();
			} else {
				finish();
			}
		}

	}


	/**
	 * Builds a MediaStore content URI from the photo id. Below the limit it appends a new
	 * thumbnail and returns true. At the limit it overwrites the last pick in place and also
	 * returns true. Example: with maxSelection 3 and the list [a,b,c], picking d gives [a,b,d],
	 * and the third thumbnail now shows d.
	 */
	public boolean addSelectedImage(final Image photo){
		final Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo.getId());

		if(selectedImageUris.size()==maxSelection)
		{
			LayoutInflater inflater = LayoutInflater.from(this);
			View imageHolder=inflater.inflate(R.layout.list_item_selected_thumbnail, null);


			// The holder at index maxSelection-1 is reused instead of adding one, so the strip
			// keeps exactly maxSelection children.
			View lastHolder = this.selectedPhotosContainer.getChildAt(maxSelection-1);

			final ImageView thumbnail=(ImageView) lastHolder.findViewById(R.id.selected_photo);

			// The pixel size is used for both sides, so Glide loads a square, center-cropped
			// thumbnail. no_image is drawn if loading fails.
			int size = (int) getResources().getDimension(R.dimen.ted_picker_selected_image_height);

			DrawableTypeRequest<Uri> requestBuilder = Glide.with(getApplicationContext()).load(uri);
			requestBuilder.override(size, size);
			requestBuilder.crossFade();
			requestBuilder.centerCrop();
			requestBuilder.error(R.drawable.no_image);
			requestBuilder.into(thumbnail);

			// The list entry and the holder's tag are replaced together, so removeSelectedImage
			// can still find this view by the new URI.
			selectedImageUris.remove(selectedImageUris.size()-1);
			selectedImageUris.add(uri.toString());
			lastHolder.setTag(uri);

			ImageView closebtn = (ImageView) lastHolder.findViewById(R.id.iv_close);

			closebtn.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);

			// This listener replaces the old one, so the close button now removes the new URI
			// rather than the one that was overwritten.
			closebtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					removeSelectedImage(uri);
				}
			});
			return true;

		}

		if(selectedImageUris.size()<maxSelection)
		{
			// ArrayList.add always returns true, so this branch always runs and an image picked
			// twice is stored twice.
			if(selectedImageUris.add(uri.toString())){
				LayoutInflater inflater = LayoutInflater.from(this);
				View imageHolder=inflater.inflate(R.layout.list_item_selected_thumbnail, null);
				final ImageView thumbnail=(ImageView) imageHolder.findViewById(R.id.selected_photo);
				ImageView closebtn = (ImageView) imageHolder.findViewById(R.id.iv_close);

				closebtn.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);

				// The tag holds the Uri object, not the string. removeSelectedImage compares tags
				// with Uri.equals.
				imageHolder.setTag(uri);
				selectedPhotosContainer.addView(imageHolder);

				int size = (int) getResources().getDimension(R.dimen.ted_picker_selected_image_height);
				DrawableTypeRequest<Uri> requestBuilder = Glide.with(getApplicationContext()).load(uri);
				requestBuilder.override(size, size);
				requestBuilder.crossFade();
				requestBuilder.centerCrop();
				requestBuilder.error(R.drawable.no_image);
				requestBuilder.into(thumbnail);

				closebtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						removeSelectedImage(uri);

					}
				});


				updateCountText();
				// Shows the strip once something is picked. removeSelectedImage hides it again
				// when the list empties.
				if(selectedImageUris.size()>=1){
					selectedPhotosContainer.setVisibility(View.VISIBLE);
				}

				return true;
			}
		}
		else{

			// Reached when the list already holds more than maxSelection entries. Nothing changes.
			return false;
		}

		return false;

	}


	/**
	 * Starts the pip or poster editor matching imageCount, for 1 to 5 images. It passes the picked
	 * URI strings as "imagePathList" along with gridPosition. Any other count, or neither mode
	 * flag set, starts nothing, yet the picker still finishes.
	 */
	public final void openEditor(int imageCount) {

		Intent intent;

		switch (imageCount) {
			case 1:

				if (pipMode) {
					intent = new Intent(this, EditorActivity_1GridPip.class);
					intent.putStringArrayListExtra("imagePathList", selectedImageUris);
					intent.putExtra("positionOfImageInGrid", gridPosition);
					startActivity(intent);

				} else if (posterMode) {
 					intent = new Intent(this, EditorActivity_1GridPoster.class);
					intent.putStringArrayListExtra("imagePathList", selectedImageUris);
					intent.putExtra("positionOfImageInGrid", gridPosition);
					startActivity(intent);

				}



				break;
			case 2:

				if (pipMode) {
					intent = new Intent(this, EditorActivity_2GridPip.class);
					intent.putStringArrayListExtra("imagePathList", selectedImageUris);
					intent.putExtra("positionOfImageInGrid", gridPosition);
					startActivity(intent);

				} else if (posterMode) {
					intent = new Intent(this, EditorActivity_2GridPoster.class);
					intent.putStringArrayListExtra("imagePathList", selectedImageUris);
					intent.putExtra("positionOfImageInGrid", gridPosition);
					startActivity(intent);

				}


				break;
			case 3:


				if (pipMode) {
					intent = new Intent(this, EditorActivity_3GridPip.class);
					intent.putStringArrayListExtra("imagePathList", selectedImageUris);
					intent.putExtra("positionOfImageInGrid", gridPosition);
					startActivity(intent);

				} else if (posterMode) {
					intent = new Intent(this, EditorActivity_3GridPoster.class);
					intent.putStringArrayListExtra("imagePathList", selectedImageUris);
					intent.putExtra("positionOfImageInGrid", gridPosition);
					startActivity(intent);

				}

				break;
			case 4:


				if (pipMode) {
					intent = new Intent(this, EditorActivity_4GridPip.class);
					intent.putStringArrayListExtra("imagePathList", selectedImageUris);
					intent.putExtra("positionOfImageInGrid", gridPosition);
					startActivity(intent);

				} else if (posterMode) {
					intent = new Intent(this, EditorActivity_4GridPoster.class);
					intent.putStringArrayListExtra("imagePathList", selectedImageUris);
					intent.putExtra("positionOfImageInGrid", gridPosition);
					startActivity(intent);

				}

				break;
			case 5:

				if (pipMode) {
					intent = new Intent(this, EditorActivity_5GridPip.class);
					intent.putStringArrayListExtra("imagePathList", selectedImageUris);
					intent.putExtra("positionOfImageInGrid", gridPosition);
					startActivity(intent);

				} else if (posterMode) {
					intent = new Intent(this, EditorActivity_5GridPoster.class);
					intent.putStringArrayListExtra("imagePathList", selectedImageUris);
					intent.putExtra("positionOfImageInGrid", gridPosition);
					startActivity(intent);

				}

				break;


		}

		// Because finish runs after startActivity, pressing back in the editor does not return to
		// this picker.
		finish();
	}



	/**
	 * Removes the first list entry equal to the URI's string and the first thumbnail whose tag
	 * equals the URI. It then refreshes the label, the gallery adapter and the strip's visibility.
	 * If the URI was not selected it returns false and changes nothing.
	 */
	public boolean removeSelectedImage(Uri uri){

		boolean success=selectedImageUris.remove(uri.toString());
		if(success){

			updateCountText();
			// currentAdapter is a static field on GalleryFragment. It is checked for null before
			// being told to redraw its items.
			if (GalleryFragment.currentAdapter != null)
				GalleryFragment.currentAdapter.notifyDataSetChanged();
			for(int i=0;i<selectedPhotosContainer.getChildCount();i++)
			{
				View imageHolder=selectedPhotosContainer.getChildAt(i);
				if(imageHolder.getTag().equals(uri)){
					selectedPhotosContainer.removeViewAt(i);
					break;
				}
			}
			// Hides the empty strip, the reverse of the reveal in addSelectedImage.
			if(selectedImageUris.size()==0){
				selectedPhotosContainer.setVisibility(View.GONE);
			}
			return success;
		}
		return success;
	}

	/**
	 * Loading is asynchronous, and interstitialAd is set only in onAdLoaded. A back press before
	 * then shows nothing. Both full-screen callbacks reset the field to null and no reload
	 * follows, so each screen shows at most one ad.
	 */
	public final void loadInterstitialAd() {
		AdRequest adRequest = new AdRequest.Builder().build();

		InterstitialAd.load(
				getApplicationContext(),
				"ca-app-pub-0000000000000000/0000000000",
				adRequest,
				new InterstitialAdLoadCallback() {
					@Override
					public void onAdLoaded(InterstitialAd ad) {
						super.onAdLoaded(ad);
						interstitialAd = ad;

						// Each paid event's value goes to adEventLogger twice: through
						// logPaidImpression together with the ad unit id, and through
						// trackAdValue.
						interstitialAd.setOnPaidEventListener(new OnPaidEventListener() {
							@Override
							public void onPaidEvent(AdValue adValue) {

								 adEventLogger.logPaidImpression(adValue,"ca-app-pub-0000000000000000/0000000000");
								 adEventLogger.trackAdValue(adValue);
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
	 * Shows selected/required. For example, two of four picked reads "2/4".
	 */
	public final void updateCountText(){
		imageCountText.setText(selectedImageUris.size()+"/"+maxSelection);
	}

	/**
	 * show is called first, then super.onBackPressed still runs and finishes this activity whether
	 * or not an ad was shown.
	 */
	@Override
	public void onBackPressed() {
		if(preferences.getString("inter_select_images","1").equalsIgnoreCase("1")){
		if(interstitialAd!=null)
			interstitialAd.show(SelectImagesActivity.this);
		}
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		// The done layout and the tick button act the same way. openEditor runs only on an exact
		// count match; otherwise a toast names the required count.
		if (v.getId() == R.id.doneLayout) {
			if (maxSelection == selectedImageUris.size()) {

				openEditor(maxSelection);

			} else {

				Toast.makeText(this, "Please select " + maxSelection + " images", Toast.LENGTH_LONG).show();
			}
		}

		if (v.getId() == R.id.buttonTick) {
			if (maxSelection == selectedImageUris.size()) {

				openEditor(maxSelection);
			} else {
				Toast.makeText(this, "Please select " + maxSelection + " images", Toast.LENGTH_LONG).show();
			}
		}


	}


}
