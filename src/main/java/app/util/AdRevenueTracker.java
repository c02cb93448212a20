/*
 * Reports ad revenue to Firebase Analytics and wraps small SharedPreferences and locale helpers.
 * trackAdValue adds each impression's value to a running total kept under "TroasCache" in the
 * application's default preferences. Once that total reaches 0.01, it logs it as a
 * Daily_Ads_Revenue event and sets it back to zero. logPaidImpression logs each impression on its
 * own. Both go through logEvent, which uses the analytics instance held statically by
 * pipPosterApplication, so that instance must be set before use.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.android.gms.ads.AdValue;
import com.pipPosterApplication;

import java.util.Locale;


public class AdRevenueTracker {

    public Context context;



    public AdRevenueTracker(Context context) {
        this.context = context;
    }

    public void trackAdValue(AdValue value) {
        SharedPreferences.Editor editor = pipPosterApplication.defaultPreferences.edit();
        // AdValue gives micro-units, so dividing by one million yields currency units; for
        // example, 4000 micros becomes 0.004.
        double currentImpressionRevenue = value.getValueMicros() / 1000000.0;
        float currentTroasCache = pipPosterApplication.defaultPreferences.getFloat("TroasCache", 0.0f);
        currentTroasCache += currentImpressionRevenue;

        Log.e("revenue", "currentImpressionRevenue :" + currentImpressionRevenue);
        Log.e("revenue", "currentTroasCache :" + currentTroasCache);

        // With 0.004 per impression the total goes 0.004, 0.008, then 0.012, and only the third
        // call logs and resets; the total is kept as a float, so it carries float rounding.
        if (currentTroasCache >= 0.01) {
            logDailyRevenue(currentTroasCache);
            // commit stores synchronously, so the read in the log line below already sees zero.
            editor.putFloat("TroasCache", 0.0f);
            editor.commit();
            Log.e("revenue", "currentTroasCache reset:" + pipPosterApplication.defaultPreferences.getFloat("TroasCache", 0.0f));
        } else {
            editor.putFloat("TroasCache", currentTroasCache);
            editor.commit();
        }
    }

    public final void logDailyRevenue(float currentTroasCache) {
        Bundle params = new Bundle();
        // The currency is fixed to USD here, whereas logPaidImpression passes the currency that
        // AdValue reports.
        params.putDouble("value", currentTroasCache);
        params.putString("currency", "USD");
        logEvent("Daily_Ads_Revenue", params);
        Log.e("revenue", "LogTroasFirebaseAdRevenueEvent Daily_Ads_Revenue :" + params);
    }

    public void logPaidImpression(AdValue value, String adUnitId) {
        Bundle parameters = new Bundle();
        double revenue = value.getValueMicros() / 1000000.0;
        parameters.putDouble("value", revenue);
        Log.e("TAG", "Paid_Ad_Impression revenue: " + revenue);
        parameters.putString("currency", value.getCurrencyCode());
        parameters.putString("precision", String.valueOf(value.getPrecisionType()));
        parameters.putString("adunitid", adUnitId);
        parameters.putString("network", "Admob");

        Log.e("revenue", "Daily_Ads_Revenue paid_ad_impression :" + parameters);
        logEvent("paid_ad_impression", parameters);
    }


    public final void logEvent(String eventName, Bundle params) {

        pipPosterApplication.firebaseAnalytics.logEvent(eventName, params);

    }

    /**
     * Returns true as soon as any network reported by the ConnectivityManager is in CONNECTED
     * state; a missing manager, an empty list or any exception gives false.
     */
    public boolean isNetworkAvailable() {
        try{
            ConnectivityManager connectivityMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityMgr != null) {
                android.net.NetworkInfo[] netInfo = connectivityMgr.getAllNetworkInfo();
                if (netInfo != null) {
                    for (android.net.NetworkInfo ni : netInfo) {
                        if (ni.getState() == android.net.NetworkInfo.State.CONNECTED)
                            return true;
                    }
                }
            }
        }catch (Exception e){}

        return false;
    }

    /**
     * The save helpers write to the default SharedPreferences of the context passed in, not the
     * stored one, and apply writes asynchronously without reporting failure.
     */
    public void  saveBoolean(String key,boolean value,Context context){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key,value);
        editor.apply();

    }

    public void saveInt(String key,int value,Context context){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key,value);
        editor.apply();

    }
    public void  saveString(String key,String value,Context context){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key,value);
        editor.apply();

    }

    /**
     * Replaces the locale in the stored context's resource configuration, so later string lookups
     * through those resources use the new language.
     */
    public void setLocale(String languageCode){
        Locale myLocale = new Locale(languageCode);
        Resources res = context.getResources();

        DisplayMetrics dm = res.getDisplayMetrics();

        Configuration conf = res.getConfiguration();

        conf.locale = myLocale;

        res.updateConfiguration(conf,dm);


    }

}
