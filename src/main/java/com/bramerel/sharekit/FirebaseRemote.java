/*
 * Fetches a fixed set of ad and cross-promotion string keys from Firebase Remote Config and copies
 * each one into local storage through CommonMethods.saveString. The constructor initialises
 * Firebase and sets up the Remote Config client and the helper, keeping the activity for use as
 * listener owner and save context. fetchRemoteConfig returns at once; the reading and saving
 * happen later in the completion listener. That listener runs after both success and failure.
 * After a failure the stored values are the previously activated ones or the XML defaults.
 */
package com.bramerel.sharekit;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

/**
 * Fetches the ad and cross promotion values from remote config and stores them locally.
 */
public class FirebaseRemote {

    /**
     * Used only by the success and failure logs. The per-key logs at the end pass the literal
     * string "TAG", so they appear under a different log tag.
     */
    private String TAG = "ADS_CH";
    private Activity activity;
    private SharedPreferences msharedPreferences;
    private SharedPreferences.Editor editor;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    /**
     * Does the persisting of every fetched value. It is built once here and reused by each fetch
     * callback.
     */
    private CommonMethods commonMethods;

    /**
     * FirebaseApp.initializeApp(activity) runs before FirebaseRemoteConfig.getInstance() is called. Keep that order when moving setup code.
     */
    public FirebaseRemote(Activity activity) {
        this.activity = activity;
        FirebaseApp.initializeApp(activity);
        msharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        editor = msharedPreferences.edit();

        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        commonMethods = new CommonMethods(activity);

    }

    /**
     * Applies settings and defaults, then starts an asynchronous fetch-and-activate. The listener
     * is bound to the activity, so under the Tasks API it is removed when the activity stops. If
     * the fetch finishes after that, nothing is read or saved. Calling it again repeats the whole
     * fetch and overwrites every stored key.
     */
    public void fetchRemoteConfig() {

        FirebaseRemoteConfigSettings.Builder mBuilder = new FirebaseRemoteConfigSettings.Builder();
        // With an interval of 0, a fetch is never skipped on the grounds that a recent one is
        // still cached, so each call asks the backend.
        mBuilder.setMinimumFetchIntervalInSeconds(0L);
        FirebaseRemoteConfigSettings mConfig = mBuilder.build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(mConfig);
        // Until a fetched value has been activated, getString returns the value this XML resource
        // gives for that key.
        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        // On success the Boolean result is true when newly fetched values were activated. It is
        // false when nothing changed.
        mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(activity, new OnCompleteListener<Boolean>() {

            @Override
            public void onComplete(Task<Boolean> task) {
                // getResult may only be read on a successful task, so the updated flag is logged
                // inside this branch alone.
                if (task.isSuccessful()) {
                    boolean updated = task.getResult().booleanValue();
                    Log.d(TAG, "oncomplete remote config: " + updated);
                } else {
                    Log.e(TAG, "failed");
                }


                // These reads are outside the success branch on purpose. A failed or offline fetch
                // still stores the last active value or the default for every key.
                String loadingad = mFirebaseRemoteConfig.getString("loadingad");
                String inter_splash = mFirebaseRemoteConfig.getString("inter_splash");

                String native_start_back = mFirebaseRemoteConfig.getString("native_start_back");
                String native_language = mFirebaseRemoteConfig.getString("native_language");
                String native_home = mFirebaseRemoteConfig.getString("native_home");


                String open_ad = mFirebaseRemoteConfig.getString("open_ad");
                // The remote key and the stored key are both "languageselection" without an
                // underscore. Only the Java variable name differs.
                String language_selection = mFirebaseRemoteConfig.getString("languageselection");


                String cross_promotion_home_screen = mFirebaseRemoteConfig.getString("cross_promotion_home_screen");
                String cross_promotion_share_screen = mFirebaseRemoteConfig.getString("cross_promotion_share_screen");


                // Key strings such as "inter_forth_grid_pip" must stay spelled exactly as they
                // appear in Remote Config and the defaults resource. A changed spelling would read
                // a different, likely unset, key.
                String inter_fifth_grid_pip = mFirebaseRemoteConfig.getString("inter_fifth_grid_pip");
                String inter_fifth_grid_poster = mFirebaseRemoteConfig.getString("inter_fifth_grid_poster");
                String inter_forth_grid_pip = mFirebaseRemoteConfig.getString("inter_forth_grid_pip");

                String inter_forth_grid_poster = mFirebaseRemoteConfig.getString("inter_forth_grid_poster");
                String inter_third_grid_pip = mFirebaseRemoteConfig.getString("inter_third_grid_pip");
                String inter_third_grid_poster = mFirebaseRemoteConfig.getString("inter_third_grid_poster");
                String inter_second_grid_pip = mFirebaseRemoteConfig.getString("inter_second_grid_pip");
                String inter_second_grid_poster = mFirebaseRemoteConfig.getString("inter_second_grid_poster");
                String inter_first_grid_pip = mFirebaseRemoteConfig.getString("inter_first_grid_pip");
                String inter_first_grid_poster = mFirebaseRemoteConfig.getString("inter_first_grid_poster");
                String inter_main_grid_list = mFirebaseRemoteConfig.getString("inter_main_grid_list");
                String inter_select_images = mFirebaseRemoteConfig.getString("inter_select_images");
                String inter_photo_share = mFirebaseRemoteConfig.getString("inter_photo_share");


                // The "gridPip" keys mix camel case with underscores. They are case-sensitive and
                // must match the remote names exactly.
                String native_fifth_grid_poster_popup = mFirebaseRemoteConfig.getString("native_fifth_grid_poster_popup");
                String native_first_gridPip_popup = mFirebaseRemoteConfig.getString("native_first_gridPip_popup");
                String native_forth_grid_poster_popup = mFirebaseRemoteConfig.getString("native_forth_grid_poster_popup");
                String native_second_gridPip_popup = mFirebaseRemoteConfig.getString("native_second_gridPip_popup");


                String native_photo_share = mFirebaseRemoteConfig.getString("native_photo_share");
                String native_second_screen = mFirebaseRemoteConfig.getString("native_second_screen");
                // This is a separate key from "cross_promotion_home_screen". Both are fetched and
                // saved independently.
                String crosspromo_home = mFirebaseRemoteConfig.getString("crosspromo_home");

                // Each value is written under the very same name it has in Remote Config. Code
                // that reads these settings back must use these key strings. Saving happens on the
                // listener's thread, right after the reads above.
                commonMethods.saveString("loadingad", loadingad,activity);

                commonMethods.saveString("open_ad", open_ad, activity);
                commonMethods.saveString("inter_splash", inter_splash,activity);
                commonMethods.saveString("native_start_back", native_start_back,activity);
                commonMethods.saveString("native_home", native_home,activity);
                commonMethods.saveString("native_language", native_language,activity);

                commonMethods.saveString("languageselection", language_selection,activity);

                commonMethods.saveString("cross_promotion_home_screen", cross_promotion_home_screen,activity);
                commonMethods.saveString("cross_promotion_share_screen", cross_promotion_share_screen,activity);


                // The grid keys run from first to fifth, and each has a pip and a poster variant.
                // Adding a grid level means adding both a read above and a save here.
                commonMethods.saveString("inter_fifth_grid_pip", inter_fifth_grid_pip,activity);
                commonMethods.saveString("inter_fifth_grid_poster", inter_fifth_grid_poster,activity);
                commonMethods.saveString("inter_forth_grid_pip", inter_forth_grid_pip,activity);
                commonMethods.saveString("inter_forth_grid_poster", inter_forth_grid_poster,activity);
                commonMethods.saveString("inter_third_grid_pip", inter_third_grid_pip,activity);

                commonMethods.saveString("inter_third_grid_poster", inter_third_grid_poster,activity);
                commonMethods.saveString("inter_second_grid_pip", inter_second_grid_pip,activity);
                commonMethods.saveString("inter_second_grid_poster", inter_second_grid_poster,activity);
                commonMethods.saveString("inter_first_grid_pip", inter_first_grid_pip,activity);
                commonMethods.saveString("inter_first_grid_poster", inter_first_grid_poster,activity);

                commonMethods.saveString("inter_main_grid_list", inter_main_grid_list,activity);
                commonMethods.saveString("inter_select_images", inter_select_images,activity);
                commonMethods.saveString("inter_photo_share", inter_photo_share,activity);


                commonMethods.saveString("native_fifth_grid_poster_popup", native_fifth_grid_poster_popup,activity);
                commonMethods.saveString("native_first_gridPip_popup", native_first_gridPip_popup,activity);
                commonMethods.saveString("native_forth_grid_poster_popup", native_forth_grid_poster_popup,activity);
                commonMethods.saveString("native_second_gridPip_popup", native_second_gridPip_popup,activity);
                commonMethods.saveString("native_photo_share", native_photo_share,activity);
                commonMethods.saveString("native_second_screen", native_second_screen,activity);
                commonMethods.saveString("crosspromo_home", crosspromo_home,activity);


                // Only a subset of the values is logged. The grid interstitial and popup native
                // keys are saved but not printed.
                Log.e("TAG", "loadingad remote val: " +loadingad);
                Log.e("TAG", "open_ad: " +open_ad);
                Log.e("TAG", "native_home: " +native_home);
                Log.e("TAG", "inter_splash: " +inter_splash);
                Log.e("TAG", "native_language: " +native_language);
                Log.e("TAG", "native_start_back: " +native_start_back);
                Log.e("TAG", "cross_promotion_home_screen: " +cross_promotion_home_screen);
                Log.e("TAG", "cross_promotion_share_screen: " +cross_promotion_share_screen);
                Log.e("TAG", "crosspromo_home: " +crosspromo_home);

            }
        });


    }


}
