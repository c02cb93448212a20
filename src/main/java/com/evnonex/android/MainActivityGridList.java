/*
 * Shows a sectioned grid of template thumbnails and, on a tap, opens SelectImagesActivity for the
 * chosen template. onCreate reads the launching Intent to pick one of two thumbnail families into
 * group1Ids to group5Ids. buildImageList then flattens them into imageIds with matching section
 * starts and labels, and setupGrid wraps GridAdapter in a SimpleSectionedGridAdapter. findGroup
 * maps a tap back to a group number and an index inside that group, and openSelectImages forwards
 * both as extras. An interstitial ad is loaded and shown only while the shared preference
 * "inter_main_grid_list" reads "1".
 */
package com.evnonex.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.evnonex.android.view.CacheActivity;
import com.evnonex.stickygridheader.SimpleSectionedGridAdapter;
import com.evnonex.stickygridheader.ui.PinnedSectionGridView;
import com.pippostercollage.android.R;

import app.util.AdRevenueTracker;

import java.util.ArrayList;

public class MainActivityGridList extends CacheActivity {

	public PinnedSectionGridView gridView;
	public GridAdapter gridAdapter;

	public ArrayList<SimpleSectionedGridAdapter.Section> sections = new ArrayList<SimpleSectionedGridAdapter.Section>();
	public ArrayList<String> sectionLabels;
	public ArrayList<Integer> sectionStarts;
	public ArrayList<Integer> imageIds;
	/**
	 * These point at either the thumbsSet or the pipThumbs arrays, chosen in onCreate. They stay
	 * null when neither mode extra matches, and buildImageList and findGroup skip any null or
	 * empty group.
	 */
	public int[] group1Ids;
	public int[] group2Ids;
	public int[] group3Ids;
	public int[] group4Ids;
	public int[] group5Ids;
	/**
	 * Poster-mode families have 10, 10, 10, 6 and 6 entries, 42 tiles in all.
	 */
	public int[] thumbsSet1 = { R.drawable.prev1, R.drawable.prev2,
			R.drawable.prev3, R.drawable.prev4, R.drawable.prev5,
			R.drawable.prev6, R.drawable.prev7, R.drawable.prev8,
			R.drawable.prev9, R.drawable.prev10 };
	public int[] thumbsSet2 = { R.drawable.prev2_1, R.drawable.prev2_2,
			R.drawable.prev2_3, R.drawable.prev2_4, R.drawable.prev2_5,
			R.drawable.prev2_6, R.drawable.prev2_7, R.drawable.prev2_8,
			R.drawable.prev2_9, R.drawable.prev2_10 };
	public int[] thumbsSet3 = { R.drawable.prev3_1, R.drawable.prev3_2,
			R.drawable.prev3_3, R.drawable.prev3_4, R.drawable.prev3_5,
			R.drawable.prev3_6, R.drawable.prev3_7, R.drawable.prev3_8,
			R.drawable.prev3_9, R.drawable.prev3_10 };
	public int[] thumbsSet4 = { R.drawable.prev4_1, R.drawable.prev4_2,
			R.drawable.prev4_3, R.drawable.prev4_4, R.drawable.prev4_5,
			R.drawable.prev4_6 };
	public int[] thumbsSet5 = { R.drawable.prev5_1, R.drawable.prev5_2,
			R.drawable.prev5_3, R.drawable.prev5_4, R.drawable.prev5_5,
			R.drawable.prev5_6 };

	/**
	 * Index within the tapped group, written by findGroup as a side effect and read right after it
	 * in openSelectImages.
	 */
	public int selectedPosition;

	/**
	 * Pip-mode families have 15, 15, 13, 9 and 8 entries, 60 tiles in all.
	 */
	public int[] pipThumbs1 = { R.drawable.pipprev1, R.drawable.pipprev2,
			R.drawable.pipprev3, R.drawable.pipprev4, R.drawable.pipprev5,
			R.drawable.pipprev6, R.drawable.pipprev7, R.drawable.pipprev8,
			R.drawable.pipprev9, R.drawable.pipprev10, R.drawable.pipprev11,
			R.drawable.pipprev12, R.drawable.pipprev13, R.drawable.pipprev14,
			R.drawable.pipprev15 };
	public int[] pipThumbs2 = { R.drawable.pipprev2_1,
			R.drawable.pipprev2_2, R.drawable.pipprev2_3,
			R.drawable.pipprev2_4, R.drawable.pipprev2_5,
			R.drawable.pipprev2_6, R.drawable.pipprev2_7,
			R.drawable.pipprev2_8, R.drawable.pipprev2_9,
			R.drawable.pipprev2_10, R.drawable.pipprev2_11,
			R.drawable.pipprev2_12, R.drawable.pipprev2_13,
			R.drawable.pipprev2_14, R.drawable.pipprev2_15 };
	public int[] pipThumbs3 = { R.drawable.pipprev3_1,
			R.drawable.pipprev3_2, R.drawable.pipprev3_3,
			R.drawable.pipprev3_4, R.drawable.pipprev3_5,
			R.drawable.pipprev3_6, R.drawable.pipprev3_7,
			R.drawable.pipprev3_8, R.drawable.pipprev3_9,
			R.drawable.pipprev3_10, R.drawable.pipprev3_11,
			R.drawable.pipprev3_12, R.drawable.pipprev3_13 };
	public int[] pipThumbs4 = { R.drawable.pipprev4_1,
			R.drawable.pipprev4_2, R.drawable.pipprev4_3,
			R.drawable.pipprev4_4, R.drawable.pipprev4_5,
			R.drawable.pipprev4_6, R.drawable.pipprev4_7,
			R.drawable.pipprev4_8, R.drawable.pipprev4_9 };
	public int[] pipThumbs5 = { R.drawable.pipprev5_1,
			R.drawable.pipprev5_2, R.drawable.pipprev5_3,
			R.drawable.pipprev5_4, R.drawable.pipprev5_5,
			R.drawable.pipprev5_6, R.drawable.pipprev5_7,
			R.drawable.pipprev5_8 };
	public Context context;
	public boolean isPoster = false;
	public boolean isPip = false;
	/**
	 * Holds a loaded ad until it is dismissed or fails to show, and is null while none is ready.
	 */
	public InterstitialAd interstitialAd ;
	public SharedPreferences prefs;

	public AdRevenueTracker paidEventLogger;


	/**
	 * The first putExtra calls findGroup, which sets selectedPosition, so the second putExtra must
	 * stay after it. The new activity is started before the ad is shown. The ad is skipped when
	 * the preference differs from "1" or when no ad has loaded yet.
	 */
	public void openSelectImages(long id) {
		Intent i = new Intent(this, SelectImagesActivity.class);
		i.putExtra("NoOfSelectdImage", findGroup((int) id));
		i.putExtra("positionOfImageInGrid", selectedPosition);
		i.putExtra("pip", isPip);
		i.putExtra("poster", isPoster);
		startActivity(i);
		if (prefs.getString("inter_main_grid_list", "1").equalsIgnoreCase("1")){
			if(interstitialAd!=null)
				interstitialAd.show(MainActivityGridList.this);
		}
	}

	/**
	 * Walks the groups in order, keeping a running [start_range, end_range) window over the flat
	 * list, and a null or empty group adds no width. Example in poster mode (sizes 10, 10, 10, 6,
	 * 6): position 23 misses [0,10) and [10,20) and falls in [20,30), so selectedPosition becomes
	 * 3 and 3 is returned. Negative positions, and positions of 42 or more, match no window and
	 * return 0 with selectedPosition unchanged.
	 */
	public final int findGroup(int position) {
		int end_range = 0;
		int start_range = 0;
		if ((group1Ids != null) && (group1Ids.length > 0)) {
			start_range = end_range;
			end_range = end_range + group1Ids.length;
			if ((position >= start_range) && (position < end_range)) {
				selectedPosition = position;
				return 1;
			}
		}
		if ((group2Ids != null) && (group2Ids.length > 0)) {
			start_range = end_range;
			end_range = end_range + group2Ids.length;
			if ((position >= start_range) && (position < end_range)) {
				selectedPosition = position - start_range;
				return 2;
			}
		}
		if ((group3Ids != null) && (group3Ids.length > 0)) {
			start_range = end_range;
			end_range = end_range + group3Ids.length;
			if ((position >= start_range) && (position < end_range)) {
				selectedPosition = position - start_range;
				return 3;
			}
		}
		if ((group4Ids != null) && (group4Ids.length > 0)) {
			start_range = end_range;
			end_range = end_range + group4Ids.length;
			if ((position >= start_range) && (position < end_range)) {
				selectedPosition = position - start_range;
				return 4;
			}
		}
		if ((group5Ids != null) && (group5Ids.length > 0)) {
			start_range = end_range;
			end_range = end_range + group5Ids.length;
			if ((position >= start_range) && (position < end_range)) {
				selectedPosition = position - start_range;
				return 5;
			}
		}
		return 0;
	}

	/**
	 * Caches child lookups on each parent view so recycled grid cells skip repeated findViewById
	 * calls.
	 */
	public static class ViewFinder {
		@SuppressWarnings("unchecked")
		public static <T extends View> T findCachedView(View parent, int id) {
			// The cache lives in the view's tag, so this cast expects the tag to be unset or a
			// SparseArray stored here; any other tag object makes the cast fail.
			SparseArray<View> cache = (SparseArray<View>) parent.getTag();
			if (cache == null) {
				cache = new SparseArray<View>();
				parent.setTag(cache);
			}
			View child = cache.get(id);
			// A null lookup result is stored too, but get returns null for it again, so an id the
			// view lacks is searched on every call.
			if (child == null) {
				child = parent.findViewById(id);
				cache.put(id, child);
			}
			return (T) child;
		}
	}

	/**
	 * Adapter over the flat imageIds list, where each position is an index into imageIds.
	 */
	public class GridAdapter extends BaseAdapter {

		public LayoutInflater inflater;

		public GridAdapter(Context context) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// imageIds must be built by buildImageList before the grid asks for a count, and it is
			// empty when no mode extra matched.
			return imageIds.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A recycled cell is reused as it is, and only its image is replaced.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.gird_item, parent,
						false);
			}
			ImageView tileImage = ViewFinder.findCachedView(convertView,
					R.id.imgTile);
			// The drawable resource id and the target view are handed to loadThumbnail, inherited
			// from CacheActivity.
			loadThumbnail(imageIds.get(position), tileImage);
			return convertView;
		}
	}

	/**
	 * Must run after buildImageList, since it reads sectionStarts, sectionLabels and imageIds.
	 * Those two section lists are filled together, so index i in one matches index i in the other.
	 */
	public final void setupGrid() {
		gridView = (PinnedSectionGridView) findViewById(R.id.gridView);

		gridView.setShadowVisible(false);

		gridAdapter = new GridAdapter(this);

		// Entries are appended to the sections field, so each call adds another full set.
		for (int i = 0; i < sectionStarts.size(); i++) {
			sections.add(new SimpleSectionedGridAdapter.Section(sectionStarts
					.get(i), sectionLabels.get(i)));
		}
		SimpleSectionedGridAdapter simpleSectionedGridAdapter = 
				new SimpleSectionedGridAdapter(this, gridAdapter,R.layout.grid_item_header, R.id.header_layout, R.id.header);
		simpleSectionedGridAdapter.setGridView(gridView);
		simpleSectionedGridAdapter.setSections(sections.toArray(new SimpleSectionedGridAdapter.Section[0]));
		gridView.setAdapter(simpleSectionedGridAdapter);

		// onCreate sets another item click listener right after this method returns, and an
		// AdapterView holds only one, so this logging listener is replaced.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int pos,
					long id) {
				Log.i("Sample", " clicked position : " + id);

			}

		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.main_activity);
		context = this;
		// poster is checked first, so an Intent carrying both matching extras gets the poster
		// family. With neither extra the groups stay null and the grid is empty.
		if (2 == getIntent().getIntExtra("poster", 0)) {
			group1Ids = thumbsSet1;
			group2Ids = thumbsSet2;
			group3Ids = thumbsSet3;
			group4Ids = thumbsSet4;
			group5Ids = thumbsSet5;
			isPoster = true;
		} else if (1 == getIntent().getIntExtra("pip", 0)) {
			group1Ids = pipThumbs1;
			group2Ids = pipThumbs2;
			group3Ids = pipThumbs3;
			group4Ids = pipThumbs4;
			group5Ids = pipThumbs5;
			isPip = true;
		}
		paidEventLogger = new AdRevenueTracker(this);
		// buildImageList must come before setupGrid, which reads its lists.
		buildImageList();
		setupGrid();
		// prefs is assigned before the click listener is set, because openSelectImages reads it on
		// every tap.
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		Log.e("TAG", "MainActivityGridList Inter " + prefs.getString("inter_main_grid_list", "1"));
		// The comparison ignores case and a missing key counts as "1", so ads stay on unless some
		// other value is stored.
		if (prefs.getString("inter_main_grid_list", "1").equalsIgnoreCase("1")) {
			loadInterstitialAd();
		}

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				openSelectImages(id);
			}
		});
		
		// Prints the runtime's heap limit, current heap size and free heap bytes to standard
		// output.
		System.out.println("maxMemory-------->"+Runtime.getRuntime().maxMemory());

	    System.out.println("totalMemory++++++++++++++>"+Runtime.getRuntime().totalMemory());

	    System.out.println("freeMemory******************>"+Runtime.getRuntime().freeMemory());
	}

	/**
	 * Adds one section per non-empty group, labelled "1" to "5", each starting at the sum of the
	 * earlier group sizes. In poster mode the starts are 0, 10, 20, 30 and 36, and imageIds holds
	 * 42 ids. In pip mode the starts are 0, 15, 30, 43 and 52, with 60 ids.
	 */
	public final void buildImageList() {
		imageIds = new ArrayList<Integer>();
		sectionLabels = new ArrayList<String>();
		sectionStarts = new ArrayList<Integer>();

		// Position in the flat image list where the next section starts
		int startPos = 0;
		if (group1Ids != null && group1Ids.length > 0) {
			sectionLabels.add("1");
			sectionStarts.add(Integer.valueOf(startPos));
			startPos += group1Ids.length;
			for (int resourceId : group1Ids) {
				imageIds.add(Integer.valueOf(resourceId));
			}
		}

		if (group2Ids != null && group2Ids.length > 0) {
			sectionLabels.add("2");
			sectionStarts.add(startPos);
			startPos += group2Ids.length;
			for (int resourceId : group2Ids) {
				imageIds.add(Integer.valueOf(resourceId));
			}
		}

		if (group3Ids != null && group3Ids.length > 0) {
			sectionLabels.add("3");
			sectionStarts.add(startPos);
			startPos += group3Ids.length;
			for (int resourceId : group3Ids) {
				imageIds.add(Integer.valueOf(resourceId));
			}
		}

		if (group4Ids != null && group4Ids.length > 0) {
			sectionLabels.add("4");
			sectionStarts.add(startPos);
			startPos += group4Ids.length;
			for (int resourceId : group4Ids) {
				imageIds.add(Integer.valueOf(resourceId));
			}
		}

		// startPos is not advanced after the last group, since no later section reads it.
		if (group5Ids != null && group5Ids.length > 0) {
			sectionLabels.add("5");
			sectionStarts.add(startPos);
			for (int resourceId : group5Ids) {
				imageIds.add(Integer.valueOf(resourceId));
			}
		}
	}


	/**
	 * Loading is asynchronous, and interstitialAd stays null until onAdLoaded runs, so a tap
	 * before then opens the next screen without an ad. This method is called only from onCreate,
	 * so after an ad is used or fails, no other is loaded for this activity instance.
	 */
	public final void loadInterstitialAd() {

		AdRequest adRequest = new AdRequest.Builder().build();

		InterstitialAd.load(
				getApplicationContext(),
				"YOUR_INTERSTITIAL_AD_UNIT_ID",
				adRequest,
				new InterstitialAdLoadCallback() {
					@Override
					public void onAdLoaded(InterstitialAd ad) {
						super.onAdLoaded(ad);
						interstitialAd = ad;


						// Each paid impression goes to paidEventLogger twice: once logged with the
						// ad unit id, and once tracked by value alone.
						interstitialAd.setOnPaidEventListener(new OnPaidEventListener() {
							@Override
							public void onPaidEvent(AdValue adValue) {
								paidEventLogger.logPaidImpression(adValue,
										"YOUR_INTERSTITIAL_AD_UNIT_ID");
								paidEventLogger.trackAdValue(adValue);
							}
						});
						interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
							@Override
							public void onAdDismissedFullScreenContent() {
								// Clearing the field after dismissal keeps openSelectImages from
								// calling show on an ad that was already shown.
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
						// A failed load leaves the field null, so openSelectImages skips the ad.
						interstitialAd=null;
					}
				});
	}
}
