package com.evnonex.android.fcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.util.PermissionHelper;

/**
 * Told when a package is installed. When it is the app that the last promo notification offered
 * (stored by the launcher as appPackageNameFromFCM), the install is logged and the entry cleared.
 */
public class AppInstalledReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getData() == null) {
            return;
        }
        String installed = intent.getData().getSchemeSpecificPart();
        SharedPreferences prefs = context.getSharedPreferences(PermissionHelper.PREF_FCM_CROSS_PROMO, Context.MODE_PRIVATE);
        if (installed != null && installed.equals(prefs.getString("appPackageNameFromFCM", null))) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, installed);
            FirebaseAnalytics.getInstance(context).logEvent("promo_app_installed", bundle);
            prefs.edit().remove("appPackageNameFromFCM").apply();
        }
    }
}
