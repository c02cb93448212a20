/*
 * Home screen with four tiles and a native ad area. onCreate reads the screen size, and
 * setupNativeAd reserves the ad height and computes remainingHeight; onCreate then sizes the tiles
 * from what is left. Two tiles open MainActivityGridList in pip or poster mode through Intent
 * extras, and two open store search pages after a network check. fileUri is kept across recreation
 * through the saved instance state.
 */
package com.evnonex.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bramerel.sharekit.AdmobAds;
import com.pippostercollage.android.R;

public class SecondActivity extends Activity implements View.OnClickListener {
	public RelativeLayout collageLayout;
	public RelativeLayout colorLayout;
	public RelativeLayout editorLayout;
	public RelativeLayout frameLayout;
	public LinearLayout nativeAdContainer;
	public int screenWidth;
	public int screenHeight;
	public int margin;
	/**
	 * Static, so every instance shares it; setupNativeAd takes it from nativeAdContainer and sets
	 * its height in place.
	 */
	public static ViewGroup.LayoutParams bannerLayoutParams;
	/**
	 * Screen height left after the ad area, set by setupNativeAd and used for tile heights in
	 * onCreate.
	 */
	public int remainingHeight = 0;
	public Context context;

	public AdmobAds admobAds = null;
	public RelativeLayout editorLayout2;
	public LinearLayout bannerContainer;
	public Uri fileUri = null;

	public SharedPreferences prefs;

	/**
	 * Uses the system display density and truncates, so 50 dp at density 2.0 gives 100 px.
	 */
	public static int dpToPx(int dp) {
		DisplayMetrics displayMetrics = Resources.getSystem()
				.getDisplayMetrics();
		return (int) (dp * displayMetrics.density);
	}

	/**
	 * Without a connection a toast is shown and nothing opens. Any exception from starting the
	 * view Intent, such as no app handling the link, is dropped silently.
	 */
	public final void openUrl(String marketUrl) {

		if (isNetworkAvailable()) {
			try {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(marketUrl));
				startActivity(i);
			} catch (Exception e) {

			}
		} else {
			Toast.makeText(SecondActivity.this,
					"Please Check Internet Connection..", Toast.LENGTH_SHORT)
					.show();
		}
	}
	
	
	public void setupNativeAd() {

		nativeAdContainer = (LinearLayout) findViewById(R.id.nativeAdContainer);
		bannerLayoutParams = nativeAdContainer.getLayoutParams();

		int icon_size = dpToPx(50);
		int gap = icon_size / 2;

		// The ad area height is one icon size, plus 15 px, plus half an icon, plus a third of the
		// screen height. At density 2.0 on a 1920 px tall screen that is 100 + 15 + 50 + 640 = 805
		// px, leaving remainingHeight at 1115.
		int ad_height = icon_size + ((15 + gap )) + ((screenHeight / 3) );
		bannerLayoutParams.height = ad_height;
		

		remainingHeight = screenHeight - ad_height;
		// bannerContainer gets the same height, so onCreate must have found it before calling this
		// method.
		bannerContainer.getLayoutParams().height = ad_height;
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		
		admobAds = new AdmobAds(context, nativeAdContainer,
				"YOUR_NATIVE_AD_UNIT_ID");
		// The ad object is always built, but it fetches an ad only while this preference reads
		// "1", ignoring case; "1" is also the default.
		if (prefs.getString("native_second_screen", "1").equalsIgnoreCase(
				"1")) {

			admobAds.refreshAd();
		}
	}

	/**
	 * Returns true when any reported network is CONNECTED. A missing service, a null list or any
	 * exception yields false.
	 */
	public final boolean isNetworkAvailable() {
		boolean netState = false;
		try {
			ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity != null) {
				NetworkInfo[] info = connectivity.getAllNetworkInfo();
				if (info != null) {
					for (int i = 0; i < info.length; i++) {
						if (info[i].getState() == NetworkInfo.State.CONNECTED) {
							netState = true;
							break;
						}
					}
				}
			}
		} catch (Exception e) {
		}

		return netState;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.collagelayout:
			intent = new Intent(SecondActivity.this, MainActivityGridList.class);
			// pip 1 here and poster 2 below are the exact values MainActivityGridList.onCreate
			// compares against to pick its thumbnail family.
			intent.putExtra("pip", 1);
			startActivity(intent);
			break;
		case R.id.colorlayout:
			openUrl("http://market.android.com/search?q=pub:Example+Publisher+One");

			break;
		case R.id.editorlayout:
			openUrl("http://market.android.com/search?q=pub:Example+Publisher+Two");
			break;
		case R.id.framelayout:
			intent = new Intent(SecondActivity.this, MainActivityGridList.class);
			intent.putExtra("poster", 2);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_second);
		bannerContainer = (LinearLayout) findViewById(R.id.banner);
		collageLayout = (RelativeLayout) findViewById(R.id.collagelayout);
		colorLayout = (RelativeLayout) findViewById(R.id.colorlayout);
		editorLayout = (RelativeLayout) findViewById(R.id.editorlayout);
		frameLayout = (RelativeLayout) findViewById(R.id.framelayout);
		RelativeLayout frameLayout2 = (RelativeLayout) findViewById(R.id.framelayout2);
		editorLayout2 = (RelativeLayout) findViewById(R.id.editorlayout2);
		RelativeLayout collageLayout2 = (RelativeLayout) findViewById(R.id.collagelayout2);
		RelativeLayout colorLayout2 = (RelativeLayout) findViewById(R.id.colorlayout2);

		editorLayout2.setVisibility(View.VISIBLE);
		editorLayout2.setId(1);

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

		screenHeight = displaymetrics.heightPixels;
		screenWidth = displaymetrics.widthPixels;
		margin = (int) (screenWidth - (screenWidth / 1.045f));
		// margin ends as 0, so the margins below add no space, and collageLayout and colorLayout
		// are each half the screen wide, e.g. 540 px on a 1080 px screen.
		margin = 0;
		context = this;
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// setupNativeAd needs screenHeight, context and prefs, all assigned just above, and it
		// sets remainingHeight, which is read below.
		setupNativeAd();

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) collageLayout
				.getLayoutParams();
		params.setMargins(margin, 0, margin, margin);
		params.width = (screenWidth - (3 * margin)) / 2;
		// collageLayout takes half of remainingHeight, which is 557 px when 1115 px are left.
		params.height = (remainingHeight / 2) - margin;
		collageLayout.setLayoutParams(params);

		params = (RelativeLayout.LayoutParams) colorLayout.getLayoutParams();
		params.setMargins(margin, 0, margin, margin);
		params.width = (screenWidth - (3 * margin)) / 2;
		colorLayout.setLayoutParams(params);

		params = (RelativeLayout.LayoutParams) frameLayout.getLayoutParams();
		params.setMargins(0, 0, margin, margin);
		frameLayout.setLayoutParams(params);

		params = (RelativeLayout.LayoutParams) editorLayout.getLayoutParams();
		params.setMargins(0, 0, margin, margin);
		editorLayout.setLayoutParams(params);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		// Restores the Uri saved under "file_uri" by onSaveInstanceState; it stays null unless one
		// was saved.
		fileUri = savedInstanceState.getParcelable("file_uri");
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putParcelable("file_uri", fileUri);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
