/*
 * Helpers bound to one Context for ad revenue reporting, opening URLs, checking connectivity,
 * saving preferences and changing the locale. Both revenue methods convert AdMob micros to
 * currency units and log through the application's shared FirebaseAnalytics instance.
 * Daily_Ads_Revenue also keeps a running TroasCache total in the application's default preferences
 * across calls.
 */
package com.bramerel.sharekit;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.ads.AdValue;
import com.pipPosterApplication;

import java.util.Locale;

public class CommonMethods {
    /**
     * Used by actionView, isConnectedToInternet and updateLocale; the save methods take a Context
     * argument instead.
     */
    private Context context;

    public CommonMethods(Context context) {
        this.context = context;
    }


    /**
     * Sends the accumulated total as a Daily_Ads_Revenue event, always labelled USD regardless of
     * the ad's own currency code.
     */
    private void LogTroasFirebaseAdRevenueEvent(float ImpressionRevenue) {
        Bundle firebaseAnalyticsEvent = new Bundle();
        firebaseAnalyticsEvent.putDouble("value",ImpressionRevenue);
        firebaseAnalyticsEvent.putString("currency","USD");
        firebaseLogEvents("Daily_Ads_Revenue",firebaseAnalyticsEvent);
        Log.e("revenue","LogTroasFirebaseAdRevenueEvent Daily_Ads_Revenue :"+ firebaseAnalyticsEvent);
    }


    private void firebaseLogEvents(String eventName, Bundle params) {
        pipPosterApplication.firebaseAnalytics.logEvent(eventName, params);
    }
    /**
     * Adds this impression's revenue to the stored TroasCache total and logs an event only once
     * the total reaches 0.01. Example: stored 0.007 plus 4000 micros (0.004) gives 0.011, which is
     * logged and the cache reset to 0; stored 0.003 plus 0.004 gives 0.007, which is just saved.
     */
    public void Daily_Ads_Revenue(AdValue adValue) {
        SharedPreferences.Editor editor = pipPosterApplication.defaultPreferences.edit();
        double currentImpressionRevenue = adValue.getValueMicros() / 1000000d;
        float currentTroasCache = (float) (pipPosterApplication.defaultPreferences.getFloat("TroasCache", 0F) + currentImpressionRevenue);
        Log.e("revenue","currentImpressionRevenue :"+ currentImpressionRevenue);
        Log.e("revenue","currentTroasCache :"+ currentTroasCache);
        if (currentTroasCache >= 0.01) {
            LogTroasFirebaseAdRevenueEvent(currentTroasCache);
            editor.putFloat("TroasCache", 0F);
            // commit is synchronous, so the read on the next line already sees 0.
            editor.commit();
            Log.e("revenue","currentTroasCache reset:"+ pipPosterApplication.defaultPreferences.getFloat("TroasCache",0F));

        } else {
            editor.putFloat("TroasCache", currentTroasCache);
            editor.commit();
        }
    }

    /**
     * Logs each impression on its own, e.g. 25000 micros as value 0.025, with the ad's currency,
     * precision type, the given ad unit and a fixed network name.
     */
    public void Paid_Ad_Impression(AdValue adValue, String adUnit) {
        Bundle params = new Bundle();
        double revenue = adValue.getValueMicros() / 1000000d;
        params.putDouble("value", revenue);
        Log.e("TAG","Paid_Ad_Impression revenue: "+ revenue);

        params.putString("currency", adValue.getCurrencyCode());
        params.putString("precision", String.valueOf(adValue.getPrecisionType()));
        params.putString("adunitid", adUnit);
        params.putString("network", "Admob");
        Log.e("revenue","Daily_Ads_Revenue paid_ad_impression :"+ params);

        firebaseLogEvents("paid_ad_impression", params);

    }

    public void actionView(String url) {
        // Offline, only a toast is shown and no activity is started.
        if (isConnectedToInternet()) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(context, "Please Check Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns true as soon as any reported network is CONNECTED; a null manager, a null array or
     * any exception all yield false.
     */
    public boolean isConnectedToInternet() {
        try {
            ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (conn != null) {
                NetworkInfo[] allNetworkInfo = conn.getAllNetworkInfo();
                if (allNetworkInfo != null) {
                    for (NetworkInfo networkInfo : allNetworkInfo) {
                        if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * Writes to the supplied context's default preferences; apply persists in the background
     * instead of blocking like commit.
     */
    public void saveBoolean(String key, boolean value, Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public void saveInt(String key, int value, Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public void saveString(String key, String value, Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(key, value);
        editor.apply();
    }


    /**
     * Sets the given language code as the resources' locale so later resource lookups through this
     * context use it.
     */
    public void updateLocale(String code)    {
        Locale locale = new Locale(code);
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration conf = resources.getConfiguration();
        conf.locale = locale;
        resources.updateConfiguration(conf, dm);
    }
}
