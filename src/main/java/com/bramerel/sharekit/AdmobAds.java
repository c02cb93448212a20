/*
 * Loads native ads through AdLoader and renders them into a LinearLayout using the ad_unified
 * layout. refreshAd loads and shows the ad at once in the constructor's container. The dialog path
 * calls refreshAd_dialog to start one load and poll whether it is ready, then
 * displayAdmobAdOnLoad_Dialog to render the held ad into the dialog's container. Both paths share
 * nativeAd, which holds the latest loaded ad, and every paid event of an ad is reported through
 * CommonMethods.
 */
package com.bramerel.sharekit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

/**
 * Loads one native ad for a unit and shows it in a container. refreshAd fills the container given
 * at construction; the exit dialog variant loads first (refreshAd_dialog) and is shown later in the
 * dialog's container (displayAdmobAdOnLoad_Dialog). A failed load leaves the container empty.
 */
public class AdmobAds {

    private final Context context;
    /**
     * Null when built with the two-argument constructor; load and its failure handler then touch
     * no view.
     */
    private final LinearLayout container;
    private final String adUnitId;
    private final CommonMethods commonMethods;
    private NativeAd nativeAd;
    /**
     * Never reset, so later calls to refreshAd_dialog only report readiness and never load again.
     */
    private boolean dialogLoadStarted;

    public AdmobAds(Context context, String adUnitId) {
        this(context, null, adUnitId);
    }

    public AdmobAds(Context context, LinearLayout container, String adUnitId) {
        this.context = context;
        this.container = container;
        this.adUnitId = adUnitId;
        this.commonMethods = new CommonMethods(context);
    }

    public void refreshAd() {
        load(true);
    }

    /**
     * The first call starts loading; returns true once an ad is loaded and can be shown.
     */
    public boolean refreshAd_dialog() {
        if (!dialogLoadStarted) {
            dialogLoadStarted = true;
            load(false);
        }
        // False while the load is pending or after it has failed.
        return nativeAd != null;
    }

    public void displayAdmobAdOnLoad_Dialog(LinearLayout dialogContainer) {
        if (nativeAd != null) {
            show(dialogContainer);
        }
    }

    private void load(boolean showWhenLoaded) {
        AdLoader.Builder builder = new AdLoader.Builder(context, adUnitId);
        builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd ad) {
                // A newer ad replaces the held one, so the old one is destroyed first.
                if (nativeAd != null) {
                    nativeAd.destroy();
                }
                nativeAd = ad;
                // Each paid impression is reported twice: once per ad unit and once into the daily
                // revenue.
                ad.setOnPaidEventListener(adValue -> {
                    commonMethods.Paid_Ad_Impression(adValue, adUnitId);
                    commonMethods.Daily_Ads_Revenue(adValue);
                });
                // Dialog loads keep the ad without showing it until displayAdmobAdOnLoad_Dialog
                // renders it.
                if (showWhenLoaded && container != null) {
                    show(container);
                }
            }
        });
        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Clears any earlier ad, so a failed refresh leaves the container empty.
                if (showWhenLoaded && container != null) {
                    container.removeAllViews();
                }
            }
        }).build().loadAd(new AdRequest.Builder().build());
    }

    private void show(LinearLayout target) {
        // Inflated without a parent because it is added to the target below.
        NativeAdView adView = (NativeAdView) LayoutInflater.from(context).inflate(R.layout.ad_unified, null);
        adView.setMediaView((MediaView) adView.findViewById(R.id.popup_appinstall_image));
        adView.setHeadlineView(adView.findViewById(R.id.popup_appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.popup_appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.popup_appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.popup_appinstall_app_icon));
        adView.findViewById(R.id.close_ad_popup).setVisibility(View.GONE);
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        // Ads without an icon hide the icon view rather than leave an empty image.
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
        }
        // Called after the assets are bound, so the ad is registered with a filled view.
        adView.setNativeAd(nativeAd);
        // Replaces whatever the target held, so repeated shows never stack ads.
        target.removeAllViews();
        target.addView(adView);
        target.setVisibility(View.VISIBLE);
    }
}
