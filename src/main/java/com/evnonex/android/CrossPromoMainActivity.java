/*
 * Runs the app's first screen. It gathers ad consent, then takes the user through a startup
 * sequence: terms, an optional splash interstitial with a timeout, and an optional one-time
 * language picker. After that, the start button leads to SecondActivity once the storage or media
 * permission is held. Consent callbacks reach initAfterConsent either directly or through
 * initMobileAds, whose adsInitialized flag lets MobileAds.initialize and its call to
 * initAfterConsent happen at most once. String and boolean flags in the default SharedPreferences
 * (inter_splash, native_home, native_language, languageselection and others) switch each ad and
 * screen on or off. A grid of promoted apps comes from the network or from JSON cached in the
 * "user" preferences, chosen by comparing a stored list version with a remote version number.
 * Intent extras can open a full-screen promo dialog for another app, and the back key opens an
 * exit dialog that can carry a native ad.
 */
package com.evnonex.android;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.FacebookSdk;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evnonex.android.fcm.AppInstalledReciever;
import com.bramerel.sharekit.AdmobAds;
import com.bramerel.sharekit.AppsList;
import com.bramerel.sharekit.CrossPromotionList;
import com.bramerel.sharekit.FirebaseRemote;
import com.bramerel.sharekit.FirstScreenCrossPromoAdapter;
import com.pipPosterApplication;
import com.pippostercollage.android.R;

import app.AppStateFlags;
import app.adapter.LanguageAdapter;
import app.adapter.TermsAdapter;
import app.network.ApiClient;
import app.network.VersionInfo;
import app.util.AdRevenueTracker;
import app.util.PermissionHelper;
import app.util.TitledIcon;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.firebase.FirebaseApp;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.lang.reflect.Type;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CrossPromoMainActivity extends AppCompatActivity {

    /**
     * Full-screen "Loading ad" overlay; each showLoadingAdDialog call replaces it with a new
     * dialog, and the countdown and interstitial callbacks dismiss whichever instance the field
     * holds.
     */
    public Dialog loadingDialog;
    public LinearLayout nativeAdContainercross, nativeAdContainerlang, languageLayout;
    public RecyclerView recyclerView;
    public RecyclerView.LayoutManager layoutManager;
    public Context context;
    public RelativeLayout adLoadingLayout;
    /**
     * Native ad helper shared by the exit-dialog, language and home loaders; each loader assigns a
     * new instance, so this holds the one created last, and the back key and exit dialog use that
     * one.
     */
    public AdmobAds admobAds = null;
    /**
     * Index 0 is the write permission and index 1 the read permission; onStartClicked checks them
     * by index on versions below Q.
     */
    public String[] storagePermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    public List<AppsList> appsList;
    /**
     * prefs and defaultSharedPrefs both come from getDefaultSharedPreferences, so they read and
     * write the same file; the separate "user" file holds the cross-promotion cache and version
     * numbers.
     */
    public SharedPreferences prefs;
    public SharedPreferences defaultSharedPrefs;
    /**
     * Set only by the countdown's onFinish; once true, a splash interstitial that loads later is
     * not shown.
     */
    public boolean timedOut;
    public ConsentInformation consentInformation;
    public int screenWidth;
    public Toolbar toolbar;
    public AppInstalledReciever appInstalledReceiver;
    public InterstitialAd interstitialAd;
    /**
     * Set when the splash interstitial loads or fails; the countdown's next tick sees it and
     * cancels the timer, so onFinish does not run.
     */
    public boolean adLoaded;
    public FirebaseAnalytics firebaseAnalytics;
    public String interSplashSetting;
    /**
     * Besides revenue, used here to save the languageOnce and privacy_start_clicked flags and to
     * check network availability.
     */
    public AdRevenueTracker eventLogger;
    public String nativeLanguage;
    /**
     * Copy of the languageOnce preference, refreshed in initAfterConsent and showTermsDialog;
     * showLanguageIfNeeded reads the preference directly instead of this field.
     */
    public boolean showLangDialogOnce;

    /**
     * Package name from the launching or a new intent; the promo dialog's click handler reads it
     * at tap time, not when the dialog is built.
     */
    public String pendingPackageName = null;

    /**
     * Banner image URL from the same intent; the promo dialog appears only when this and the
     * package name are both non-null.
     */
    public String pendingImageUrl = null;
    public CountDownTimer countDownTimer;
    public AlertDialog termsDialog;
    public CollapsingToolbarLayout collapsingToolbar;
    public AppBarLayout appBarLayout;
    /**
     * Remote list version last stored under fbOutDoingVersion in the "user" preferences; read in
     * onCreate and again in fetchCrossPromotions.
     */
    public int fbVersion;
    /**
     * Guards initMobileAds: getAndSet lets only the first caller start the SDK, whether that call
     * comes from onCreate with stored consent or from the consent form callback.
     */
    public final AtomicBoolean adsInitialized = new AtomicBoolean(false);
    public ImageView doneLangButton;
    public ImageView menuButton;
    public FirebaseRemote firebaseRemote;


    // region consent form

    private void onConsentFormResult(FormError formError) {
        // A form error still continues the startup flow. If ads can also be requested,
        // initMobileAds runs initAfterConsent instead, and it runs only once.
        if (formError != null) {
            Log.e("TAGGDP", "error making");
            // Consent gathering failed.
            Log.e("TAGGDP", String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));

            if (!consentInformation.canRequestAds() && !adsInitialized.get()) {
                initAfterConsent();
            }
        }
        // Reached with or without a form error; when onCreate already started the SDK from stored
        // consent, initMobileAds returns at once.
        if (consentInformation.canRequestAds()) {
            Log.e("TAGGDP", "error making initializeMobileAdsSdk");

            initMobileAds();
        }

    }


    private void requestConsentForm() {

        // Runs only after requestConsentInfoUpdate has succeeded, so the status logged here is the
        // refreshed one.
        Log.e("TAGGDP", UserMessagingPlatform.getConsentInformation(this) + " infor");
        Log.e("TAGGDP", consentInformation.getConsentStatus() + " consentstatus");

        // The form is shown only when the UMP SDK says consent is required; either way the
        // callback fires, with a null error on success, and onConsentFormResult takes over.
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                this,
                formError -> onConsentFormResult(formError)
        );
    }

    /**
     * A failed consent update does not block startup. It goes straight to initAfterConsent without
     * starting the ads SDK, unless onCreate has already started both from stored consent.
     */
    private void onConsentUpdateFailed(FormError formError) {
        // handle error
        Log.e("TAGGDP", "error making updatefailure");
        // Consent gathering failed.
        Log.e("TAGGDP", String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));

        if (!adsInitialized.get()) {
            initAfterConsent();
        }
    }

    // endregion

    // Hex-encoded MD5 hash of the given text.
    public static final String md5Hex(String input) {
        // Returns 32 lowercase hex digits, two per digest byte; getBytes uses the platform default
        // charset, and a missing MD5 provider yields an empty string.
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(input.getBytes());
            byte[] hash = digest.digest();
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < hash.length; i++) {
                // Masking with 0xff turns the signed byte into 0..255, so a byte of -1 becomes 255
                // and then "ff" instead of a sign-extended "ffffffff".
                String hex = Integer.toHexString(hash[i] & 0xff);
                // Pads single digits so every byte takes two characters: byte 0x0a gives "a",
                // padded to "0a".
                while (hex.length() < 2) {
                    hex = "0" + hex;
                }
                hexString.append(hex);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    public final void initMobileAds() {
        Log.e("TAGGDP", " initializeMobileAdsSdk");
        // getAndSet returns the old value, so a second caller sees true and returns before
        // initialize or initAfterConsent.
        if (adsInitialized.getAndSet(true)) {
            Log.e("TAGGDP", " getAndSet");
            return;
        }

        MobileAds.initialize(this);
        Log.e("TAGGDP", " load Ads");
        initAfterConsent();

    }

    public final void startLoadingCountdown() {
        // Countdown length in milliseconds from the "loadingad" preference, default 20000; a value
        // that is not an integer makes parseInt throw NumberFormatException.
        String loadingVal = prefs.getString("loadingad", "20000");
        int loadingTime = Integer.parseInt(loadingVal);
        Log.e("TAG", "loadingTime---" + loadingTime);
        // Ticks once a second; each tick checks adLoaded because the load callbacks never cancel
        // the timer themselves.
        countDownTimer = new CountDownTimer(loadingTime, 1000) {
            public void onTick(long millisUntilFinished) {
                Log.e("TAG", "onTick " + adLoaded);
                if (adLoaded) {
                    Log.e("TAG", "adloaded inside: tick countdowm " + adLoaded);
                    countDownTimer.cancel();
                }
                // Only for the log: 19400 ms left gives 19 seconds, since integer division
                // truncates.
                long seconds = millisUntilFinished / 1000;
                Log.e("TAG", "inter milisec: " + millisUntilFinished + " sec: " + seconds);
            }

            public void onFinish() {
                Log.e("TAG", "OnFinish");
                // onFinish runs only if no tick saw adLoaded; timedOut then stops a late
                // onAdLoaded from showing the ad over the screens opened next.
                timedOut = true;
                showLanguageIfNeeded();
                // A load that completes after the timeout is dropped in onAdLoaded.
                adLoaded = false;
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                adLoadingLayout.setVisibility(View.GONE);

            }
        };
        countDownTimer.start();

    }

    /**
     * Builds one string with two links, "Term of services" at 30..46 and " Privacy Policy" at
     * 69..84, each opening its page with ACTION_VIEW.
     */
    public final void setTermsText(TextView termsText) {
        SpannableStringBuilder ssb = new SpannableStringBuilder("By Continuing, you accept our ");
        ssb.append("Term of services");
        // Gray over the whole text so far, 0..46; the blue span added later from 30 is layered
        // over it for the link words.
        ssb.setSpan(new ForegroundColorSpan(Color.DKGRAY), 0, ssb.length(), 0);

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                Intent termsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://legal.example/p/terms-and-conditions.html"));
                startActivity(termsIntent);
            }
        };
        // The link text is the last 16 characters, so it covers 30..46.
        ssb.setSpan(clickableSpan, ssb.length() - 16, ssb.length(), 0);

        // 30 is the length of "By Continuing, you accept our ", so blue starts at the first link
        // letter.
        ssb.setSpan(new ForegroundColorSpan(Color.BLUE), 30, ssb.length(), 0);

        ssb.append(" and acknowledge of our");
        ssb.append(" Privacy Policy");

        // 46 is where the appended text starts; " and acknowledge of our" (23) plus " Privacy
        // Policy" (15) bring the length to 84.
        ssb.setSpan(new ForegroundColorSpan(Color.DKGRAY), 46, ssb.length(), 0);
        ClickableSpan privacyPolicySpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                Intent privacyIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://legal.example/p/privacy-policy.html"));
                startActivity(privacyIntent);

            }
        };
        // Clickable range is 84 - 15 = 69..84, which includes the leading space.
        ssb.setSpan(privacyPolicySpan, ssb.length() - 15, ssb.length(), 0);

        // Blue starts at 70, one past that space, so only "Privacy Policy" is colored.
        ssb.setSpan(new ForegroundColorSpan(Color.BLUE), 70, ssb.length(), 0);
        // Without LinkMovementMethod the ClickableSpans would not receive taps.
        termsText.setMovementMethod(LinkMovementMethod.getInstance());
        termsText.setText(ssb, TextView.BufferType.SPANNABLE);
    }


    public final void applyInterSplashSetting() {
        interSplashSetting = prefs.getString("inter_splash", "1");
        Log.e("TAG", "interSplash: " + interSplashSetting);
        // A value other than "1" or "0" matches neither case, so nothing further starts from here.
        switch (interSplashSetting) {
            case "1":
                // The load starts before the countdown; later either the load callbacks or
                // onFinish call showLanguageIfNeeded.
                loadInterstitialSplash();
                startLoadingCountdown();
                break;
            case "0":
                showLanguageIfNeeded();
                break;
        }
    }

    public final boolean hasInternetConnection() {
        try {
            ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                // Any network in CONNECTED state counts as online.
                NetworkInfo[] info = connectivity.getAllNetworkInfo();
                if (info != null) {
                    for (NetworkInfo anInfo : info) {
                        if (anInfo.getState() == NetworkInfo.State.CONNECTED) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
        // Reached when no network is connected, the service is missing, or any exception was
        // thrown above.
        return false;
    }

    public final void initAfterConsent() {
        // Set on every path into this method, including the ones that go on without ads.
        pipPosterApplication.isAppReady = true;
        // API level 33 and above, where POST_NOTIFICATIONS is a runtime permission.
        if (Build.VERSION.SDK_INT > 32) {
            // notification_req becomes true once the permission is granted or permanently denied,
            // so the prompt stops; a plain denial stores false and the prompt returns next launch.
            if (!defaultSharedPrefs.getBoolean("notification_req", false)) {
                XXPermissions permissionRequest = XXPermissions.with(this);
                permissionRequest.permission(Manifest.permission.POST_NOTIFICATIONS);

                permissionRequest.request(
                        new OnPermissionCallback() {
                            @Override
                            public void onDenied(@NonNull List<String> deniedPermissions, boolean doNotAskAgain) {
                                SharedPreferences.Editor editor = defaultSharedPrefs.edit();
                                editor.putBoolean("notification_req", doNotAskAgain);
                                editor.apply();
                            }

                            @Override
                            public void onGranted(@NonNull List<String> grantedPermissions, boolean all) {
                                // A partial grant stores nothing, leaving the prompt to run again
                                // next time.
                                if (!all) {
                                    return;
                                }
                                SharedPreferences.Editor editor = defaultSharedPrefs.edit();
                                editor.putBoolean("notification_req", true);
                                editor.apply();
                            }
                        }
                );
            }
        }

        // termsncondonce defaults to true, so a first launch shows the terms; once the start
        // button writes false, later launches go straight to the loading layout and splash
        // setting.
        if (prefs.getBoolean("termsncondonce", true)) {
            showTermsDialog();
        } else {
            adLoadingLayout.setVisibility(View.VISIBLE);
            applyInterSplashSetting();
        }
        ///Native Exit Dialog
        String nativeBackscreen = prefs.getString("native_start_back", "1");
        // Preloads the exit-dialog native ad now, before the back key asks for it.
        if (nativeBackscreen.equalsIgnoreCase("1")) {
            refreshDialogAd();
        }

        //Language
        showLangDialogOnce = prefs.getBoolean("languageOnce", true);
        Log.e("TAG", "Native Lang " + nativeLanguage);
        Log.e("TAG", "showLangDialogOnce " + showLangDialogOnce);
        if (showLangDialogOnce) {
            if (nativeLanguage.equals("1")) {
                loadNativeLangAd();
            }
        }

        //Cross Promotion Home
        String nativeHome = prefs.getString("native_home", "1");
        Log.e("TAG", "Native home " + nativeHome);
        if (nativeHome.equals("1")) {
            loadNativeCrossAd();

        }


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        firebaseRemote = new FirebaseRemote(this);
        firebaseRemote.fetchRemoteConfig();


        setContentView(R.layout.first_layout3);


        context = this;
        eventLogger = new AdRevenueTracker(this);

        adLoadingLayout = findViewById(R.id.ad_loading_layout);
        toolbar = findViewById(R.id.toolbar);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        defaultSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.getString("inter_splash", "1");
        // Cached for initAfterConsent, which runs later from a consent callback.
        nativeLanguage = prefs.getString("native_language", "1");
        prefs.getBoolean("languageOnce", true);
        // Asynchronous: Retrofit posts its callback to the main thread, so the version it stores
        // cannot reach the cross-promotion check below in this onCreate and serves a later launch.
        fetchFirebaseVersion();

        FirebaseApp.initializeApp(this);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();

        }
        // When started on top of an existing task, the activity closes and skips the rest of
        // setup, including receiver registration; onDestroy's null check covers that case.
        if (!isTaskRoot()) {
            finish();
            return;
        }
        // An empty VM policy replaces any VM policy set earlier in the process.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());


        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Screen width in pixels, used for the menu width and the promo image size.
        screenWidth = dm.widthPixels;


        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        menuButton = findViewById(R.id.menubutton);
        final ListPopupWindow listPopupWindow = new ListPopupWindow(getApplicationContext());
        listPopupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor((R.color.transparent_toolabr))));
        // Half the screen width, e.g. 540 px on a 1080 px screen.
        listPopupWindow.setWidth(screenWidth / 2);
        listPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Item order fixes the positions the click handler switches on: 0 is Privacy Policy, 1 is
        // Terms & Conditions.
        List<TitledIcon> items = new ArrayList<>();
        items.add(new TitledIcon("Privacy Policy", R.drawable.privacy));
        items.add(new TitledIcon("Terms & Conditions", R.drawable.termsncond));

        ListAdapter adapter = new TermsAdapter(CrossPromoMainActivity.this, items);

        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Anchor, adapter and listener are set on each tap before show, which needs an
                // anchor view.
                listPopupWindow.setAnchorView(v);
                listPopupWindow.setAdapter(adapter);
                listPopupWindow.setOnItemClickListener((parent, view, position, id) -> {
                    if (listPopupWindow != null && listPopupWindow.isShowing()) {
                        listPopupWindow.dismiss();
                    }

                    switch (position) {
                        case 0:
                            Intent PrivacyPolicyIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://legal.example/p/privacy-policy.html"));
                            startActivity(PrivacyPolicyIntent);
                            break;
                        case 1:
                            Intent termsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://legal.example/p/terms-and-conditions.html"));
                            startActivity(termsIntent);
                            break;
                    }

                });
                listPopupWindow.show();
            }
        });

        // Reads promo extras from the launching intent and may show the promo dialog right away.
        handleIntent();

        int numColumns = 3;

        FirebaseApp.initializeApp(this);
        SharedPreferences nativeAdPrefs = context.getSharedPreferences("nativeAd_pref", Context.MODE_PRIVATE);
        String nativeAd_pref_State = nativeAdPrefs.getString("nativeAd_pref", "disabled");

        LinearLayout bannerlinearlayout = findViewById(R.id.nativeAdContainer);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        appBarLayout = (AppBarLayout) ((CrossPromoMainActivity) context).findViewById(R.id.appBarLayout);
        collapsingToolbar = ((CrossPromoMainActivity) context).findViewById(com.bramerel.sharekit.R.id.collapsingLayout);


        // The hashed, upper-cased ANDROID_ID is only logged here.
        String admobtestdevice = md5Hex(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)).toUpperCase();
        Log.v("TAG", "is Admob Test Device ? " + admobtestdevice + " ");

        // Set tag for under age of consent. Here false means users are not under age.
        ConsentRequestParameters params = new ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(false).build();
        consentInformation = UserMessagingPlatform.getConsentInformation(this);
        // Refreshes consent status; success goes on to the consent form, failure to
        // onConsentUpdateFailed, and both arrive after the check below.
        consentInformation.requestConsentInfoUpdate(
                this,
                params,
                () -> {
                    requestConsentForm();

                }, formError -> onConsentUpdateFailed(formError));

        // Consent stored from an earlier session can allow ads at once; initMobileAds then starts
        // everything, and later consent callbacks find adsInitialized already set.
        if (consentInformation.canRequestAds()) {
            initMobileAds();
        }

        ///////////////////////////////////////   CROSS PROMOTION HERE      //////////////////////////////////////////
        View root1 = findViewById(com.bramerel.sharekit.R.id.collapsingLayout);
        root1.setBackgroundResource(R.drawable.test_bg_half);
        recyclerView = findViewById(R.id.recycler_view_crosspromtion);
        // Three-column grid, kept in the field and attached only once a list adapter is set.
        layoutManager = new GridLayoutManager(this, numColumns);
        // This local prefs shadows the field and points at the "user" file, not the default
        // preferences.
        SharedPreferences prefs = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        int prefsVersion = prefs.getInt("server_version_photo", 0);
        fbVersion = prefs.getInt("fbOutDoingVersion", 0);

        // Fetches when nothing is cached yet (0) or the cached version is behind: stored 3 with
        // remote 4 fetches, stored 4 with remote 4 uses the cache.
        if (prefsVersion == 0 || prefsVersion < fbVersion) {
            Log.w("AppVersion", fbVersion + "Load Cross");
            fetchCrossPromotions();
        } else {
            Log.w("AppVersion", fbVersion + "Load done");
            loadCachedPromoList();
        }


        final View mStartButton;

        mStartButton = findViewById(R.id.btnStart);
        mStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onStartClicked();
            }
        });


        FacebookSdk.setAutoInitEnabled(true);
        FacebookSdk.fullyInitialize();
        FacebookSdk.setAutoLogAppEventsEnabled(true);
        FacebookSdk.setAdvertiserIDCollectionEnabled(true);

        appInstalledReceiver = new AppInstalledReciever();

        // Package broadcasts carry package: URIs, so the filter needs the "package" scheme to
        // match them.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_INSTALL);
        intentFilter.addDataScheme("package");

        registerReceiver(appInstalledReceiver, intentFilter);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        admobAds = null;
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; the catch absorbs that.
        try {
            if (appInstalledReceiver != null) {
                unregisterReceiver(appInstalledReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 ignores auto-repeat events from a held back key.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // Back does nothing while the loading layout is visible, so the splash sequence cannot
            // be left this way.
            if (adLoadingLayout == null || adLoadingLayout.getVisibility() != View.VISIBLE) {

                boolean showed = false;
                // showed stays false offline or without a helper, so showExitDialog never reaches
                // a null admobAds.
                if (hasInternetConnection() && admobAds != null) {
                    showed = admobAds.refreshAd_dialog();
                }
                showExitDialog(showed);
            }

            return false;
        }
        return false;
    }


    @Override
    public void onNewIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        String TAG = "onNewIntent";
        if (extras != null) {
            if (extras.containsKey("type")) {
                // A "test type" message only shows its text as a toast.
                if (extras.getString("type").equals("test type")) {
                    Toast.makeText(this, extras.getString("message"), Toast.LENGTH_SHORT).show();
                }
            }

            // Both fields are overwritten, with null when an extra is absent, on every new intent
            // that has extras.
            pendingPackageName = intent.getStringExtra(PermissionHelper.KEY_PACKAGE_NAME);

            pendingImageUrl = intent.getStringExtra(PermissionHelper.KEY_BANNER_URL);

            Log.d(TAG, "appPackageNameFromFCM: " + pendingPackageName);

            if (pendingPackageName != null && pendingImageUrl != null) {
                Context context = getApplicationContext();
                SharedPreferences preferences = context.getSharedPreferences(PermissionHelper.PREF_FCM_CROSS_PROMO, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("appPackageNameFromFCM", pendingPackageName);
                editor.apply();
                showFcmPromoDialog();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1 is handled, the code onStartClicked uses for its requests.
        switch (requestCode) {
            case 1:
                Intent gotoSecondActivity;
                // Both version branches act alike; only the first result is checked, which below Q
                // is WRITE_EXTERNAL_STORAGE.
                if (Build.VERSION.SDK_INT > 32) {
                    // If request is cancelled, the result arrays are empty.
                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        gotoSecondActivity = new Intent(CrossPromoMainActivity.this, SecondActivity.class);
                        startActivity(gotoSecondActivity);
                    } else {
                        Log.e("TAG", "Permission is denied: ");
                        PermissionHelper.showPermanentDeniedDialog(this);
                    }
                } else {
                    // If request is cancelled, the result arrays are empty.
                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        gotoSecondActivity = new Intent(CrossPromoMainActivity.this, SecondActivity.class);
                        startActivity(gotoSecondActivity);
                    } else {
                        Log.e("TAG", "Permission is denied: ");
                        PermissionHelper.showPermanentDeniedDialog(this);
                    }
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("ADS_CH", "onResume");
        // Online, the loading layout is hidden only when AppStateFlags.hideLoadingOnResume was set
        // elsewhere, and clearing the flag makes that a one-time effect; offline the layout is
        // always hidden.
        if (hasInternetConnection()) {
            if (AppStateFlags.hideLoadingOnResume) {
                Log.e("ADS_CH", "if isConnectedToInternet()");
                adLoadingLayout.setVisibility(View.GONE);
                AppStateFlags.hideLoadingOnResume = false;
            } else {
                return;
            }
        } else {
            Log.e("ADS_CH", "not connected to internet");

            adLoadingLayout.setVisibility(View.GONE);
        }

    }

    public void handleIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            pendingPackageName = intent.getStringExtra(PermissionHelper.KEY_PACKAGE_NAME);
            pendingImageUrl = intent.getStringExtra(PermissionHelper.KEY_BANNER_URL);
            // Needs both extras; here the dialog is shown before the package name is saved to the
            // cross-promo preferences.
            if (pendingPackageName != null && pendingImageUrl != null) {
                showFcmPromoDialog();
                SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(PermissionHelper.PREF_FCM_CROSS_PROMO, Context.MODE_PRIVATE).edit();
                editor.putString("appPackageNameFromFCM", pendingPackageName);
                editor.apply();
            }
        }
        Log.d("onCreate", "appPackageUrlFromFCM: " + pendingPackageName);
    }

    public void showFcmPromoDialog() {

        final Dialog dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.FCMDialogAnimation;
        dialog.setContentView(R.layout.launch_fcm_dialog);
        dialog.setCancelable(false);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // The later setCancelable(true) overrides the false above, so the dialog can be cancelled.
        dialog.setCancelable(true);


        ImageView ad_close = dialog.findViewById(R.id.ad_close);
        ad_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        FrameLayout nativeAdContainer = dialog.findViewById(R.id.layoutContainer_dialog);
        nativeAdContainer.setVisibility(View.VISIBLE);

        ImageView imageView = nativeAdContainer.findViewById(com.facebook.R.id.image);

        // Image is 90% of the screen width and as tall as the screen is wide: a 1080 px screen
        // gives 972 wide by 1080 high.
        imageView.getLayoutParams().width = (screenWidth - (screenWidth / 10));
        imageView.getLayoutParams().height = (screenWidth);

        try {
            if (pendingImageUrl != null) {


                DrawableTypeRequest<String> requestBuilder = Glide.with(this)
                        .load(pendingImageUrl);
                requestBuilder.centerCrop();
                // override decodes the image at the same size as the view.
                requestBuilder.override((screenWidth - (screenWidth / 10)), (screenWidth));

                requestBuilder.placeholder(R.drawable.progress_animation);
                requestBuilder.error(R.drawable.error);
                // A reopened dialog loads the image again instead of reusing an in-memory copy.
                requestBuilder.skipMemoryCache(true);
                requestBuilder.listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        // The close button appears once the load ends, failed or not; returning
                        // false lets Glide still set the error or loaded drawable.
                        ad_close.setVisibility(View.VISIBLE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        ad_close.setVisibility(View.VISIBLE);
                        return false;
                    }

                });
                requestBuilder.into(imageView);
            }

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads pendingPackageName at tap time, so a newer intent that arrived
                    // meanwhile changes the target.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pendingPackageName)));
                    dialog.dismiss();
                    try {
                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, pendingPackageName);
                        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "clicked");
                        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
                        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }


        // Shown even if image setup threw above.
        dialog.show();
    }

    public final void fetchFirebaseVersion() {
        ApiClient.createApi().getVersionInfo().enqueue(new Callback<VersionInfo>() {
            @Override
            public void onFailure(Call<VersionInfo> call, Throwable t) {
                // A failure leaves the stored version unchanged.
                Log.w("AppVersion", "Firebase Version Failure");
            }

            @Override
            public void onResponse(Call<VersionInfo> call, Response<VersionInfo> response) {
                // An error status has no body; the stored version stays as it is.
                if (response.body() == null) {
                    return;
                }
                SharedPreferences prefs = context.getSharedPreferences("user", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                // Stored under fbOutDoingVersion in "user"; onCreate and fetchCrossPromotions
                // compare the cached list version against it.
                editor.putInt("fbOutDoingVersion", response.body().getVersion());
                editor.commit();
                Log.w("AppVersion", response.body().getVersion() + "Version-Remote");
            }
        });
    }


    public final void fetchCrossPromotions() {
        ApiClient.createApi().getCrossPromotionList().enqueue(new Callback<CrossPromotionList>() {
            @Override
            public void onFailure(Call<CrossPromotionList> call, Throwable t) {
                // Network failure falls back to the cached list, which may be absent.
                loadCachedPromoList();
            }

            @Override
            public void onResponse(Call<CrossPromotionList> call, Response<CrossPromotionList> response) {
                // A non-2xx response does nothing: no cache update and no fallback.
                if (response.isSuccessful()) {
                    Log.e("Success", "Success");
                    int serverVersionPhoto = response.body().getPhotoVersion();
                    appsList = response.body().getItemArray();

                    Gson gson = new Gson();
                    String jsonString = gson.toJson(appsList);

                    SharedPreferences sharedPref = context.getSharedPreferences("user", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    // JSON is cached on every successful fetch, whatever the version check below
                    // decides.
                    editor.putString("json_string", jsonString);

                    fbVersion = sharedPref.getInt("fbOutDoingVersion", 0);

                    // The list version is saved only when it does not exceed the remote one: photo
                    // 4 with remote 4 saves 4 and the next launch uses the cache; photo 5 with
                    // remote 4 saves nothing and the next launch fetches again.
                    if (serverVersionPhoto <= fbVersion) {
                        editor.putInt("server_version_photo", fbVersion);
                    }
                    editor.commit();

                    // Made visible regardless of cross_promotion_home_screen, which only the cache
                    // path checks.
                    recyclerView.setVisibility(View.VISIBLE);
                    try {
                        // Own package removed before the adapter gets the list; any error inside
                        // is only logged.
                        removeOwnPackage(appsList);
                        FirstScreenCrossPromoAdapter adapter = new FirstScreenCrossPromoAdapter(context, appsList);
                        recyclerView.setAdapter(adapter);
                        recyclerView.setLayoutManager(layoutManager);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    public final void loadCachedPromoList() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String jsonString = sharedPreferences.getString("json_string", "");
        try {
            // Shows the list only when cached JSON exists and cross_promotion_home_screen (default
            // "0") is not "0"; otherwise the header becomes a full-screen background.
            if (!jsonString.isEmpty() && !prefs.getString("cross_promotion_home_screen", "0").equals("0")) {
                Type type = new TypeToken<List<AppsList>>() {
                }.getType();
                // TypeToken keeps the List<AppsList> element type that a plain class literal would
                // lose to erasure.
                appsList = gson.fromJson(jsonString, type);

                try {
                    removeOwnPackage(appsList);
                    FirstScreenCrossPromoAdapter adapter = new FirstScreenCrossPromoAdapter(context, appsList);
                    recyclerView.setAdapter(adapter);
                    recyclerView.setLayoutManager(layoutManager);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                recyclerView.setVisibility(View.GONE);

                //////Full imageView for Background
                collapsingToolbar.setBackgroundResource(R.drawable.test_bg_half);
                ViewGroup.LayoutParams layoutParams = collapsingToolbar.getLayoutParams();
                // The collapsing header grows to the full display height, e.g. 2340 px, so the
                // background fills the screen.
                layoutParams.height = context.getResources().getDisplayMetrics().heightPixels;
                collapsingToolbar.setLayoutParams(layoutParams);
                collapsingToolbar.setTitleEnabled(false);

                // A fresh Behavior is installed so the drag callback below can be set on it.
                AppBarLayout.Behavior behavior = new AppBarLayout.Behavior();
                CoordinatorLayout.LayoutParams layoutParams2 = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
                layoutParams2.setBehavior(behavior);

                AppBarLayout.Behavior behavior2 = (AppBarLayout.Behavior) ((CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams()).getBehavior();
                // canDrag false stops the user from dragging the app bar to collapse it.
                behavior2.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
                    public boolean canDrag(@NonNull AppBarLayout appBarLayout) {
                        return false;
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public final void removeOwnPackage(List<AppsList> appsListLocal) {
        for (int i = 0; i < appsListLocal.size(); i++) {
            // Case-insensitive; a null package name throws, which both callers catch.
            if (appsListLocal.get(i).getAppPackage().equalsIgnoreCase(context.getPackageName())) {
                // i-- steps back so the element shifted into slot i is checked next: for [own,
                // own, other] both own entries are removed.
                appsListLocal.remove(i--);
            }
        }
    }


    public void onStartClicked() {

        // API 33+ needs READ_MEDIA_IMAGES; when granted, SecondActivity opens directly, otherwise
        // a request with code 1 may follow.
        if (Build.VERSION.SDK_INT > 32) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED) {
                Intent gotoSecondActivity = new Intent(CrossPromoMainActivity.this, SecondActivity.class);
                startActivity(gotoSecondActivity);
            } else if (!shouldShowRequestPermissionRationale("112")) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_MEDIA_IMAGES}, 1);
            }

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From Q to API 32 the permission step goes to PermissionHelper; this branch does not
            // start SecondActivity itself.
            PermissionHelper.requestPermission(CrossPromoMainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);

        } else if (!PermissionHelper.hasPermission(storagePermissions[0], context)
                || !PermissionHelper.hasPermission(storagePermissions[1], context)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        } else {
            Intent gotoSecondActivity = new Intent(CrossPromoMainActivity.this, SecondActivity.class);
            startActivity(gotoSecondActivity);
        }

    }

    public void refreshDialogAd() {
        // Offline, no helper is created and admobAds keeps its previous value.
        if (hasInternetConnection() == true) {
            admobAds = new AdmobAds(context, "YOUR_NATIVE_EXIT_AD_UNIT_ID");
            // Starts loading the exit-dialog ad; onKeyDown calls refreshAd_dialog again and uses
            // its boolean result.
            admobAds.refreshAd_dialog();

        }
    }


    public void showLoadingAdDialog() {

        Log.e("TAG", "showLoadingAdDialog");

        // A new dialog on each call; a previous one still showing is no longer referenced by the
        // field.
        loadingDialog = new Dialog(context, R.style.AppTheme1);

        try {
            loadingDialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        loadingDialog.setContentView(R.layout.loading_ad);
        TextView loadingText = loadingDialog.findViewById(com.bramerel.sharekit.R.id.textloading);
        loadingText.setText("Loading ad");
        loadingDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        // Cancelable, so back dismisses it; the pending ad load is not tied to the dialog.
        loadingDialog.setCancelable(true);
        loadingDialog.show();
    }

    public final void loadNativeCrossAd() {
        nativeAdContainercross = findViewById(R.id.nativeAdContainercross);
        String admobId = "YOUR_NATIVE_HOME_AD_UNIT_ID";
        // Replaces admobAds; this helper fills nativeAdContainercross.
        admobAds = new AdmobAds(context, nativeAdContainercross, admobId);
        admobAds.refreshAd();

    }

    public final void loadNativeLangAd() {
        nativeAdContainerlang = findViewById(R.id.nativeAdContainerlang);
        String admobId = "YOUR_NATIVE_LANGUAGE_AD_UNIT_ID";
        // Also replaces admobAds; initAfterConsent runs loadNativeCrossAd after this, so when both
        // load only the home ad's helper is kept.
        admobAds = new AdmobAds(context, nativeAdContainerlang, admobId);
        admobAds.refreshAd();

    }


    public final void loadInterstitialSplash() {
        Log.e("TAG", "setAdmodAds");

        InterstitialAd.load(this, "YOUR_INTERSTITIAL_SPLASH_AD_UNIT_ID", new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                super.onAdFailedToLoad(adError);
                Log.e("TAG", "Inter Splash Failed " + adError.getMessage());
                interstitialAd = null;
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // Marking the failure as adLoaded lets the countdown's next tick cancel the timer,
                // so onFinish does not repeat this work.
                adLoaded = true;


                // isOpenAdEnabled is true again whenever the interstitial is gone; only
                // onAdShowedFullScreenContent sets it false.
                pipPosterApplication.isOpenAdEnabled = true;
                showLanguageIfNeeded();
                adLoadingLayout.setVisibility(View.GONE);

            }

            @Override
            public void onAdLoaded(@NonNull InterstitialAd loadedAd) {
                super.onAdLoaded(loadedAd);
                // Too late: the countdown has already moved the user on.
                if (timedOut) {
                    return;
                }
                // privacy_start_clicked is true right after the terms start button; when online,
                // showTermsDialog has already shown the loading dialog, so a second one is
                // skipped.
                boolean adClicked = prefs.getBoolean("privacy_start_clicked", false);
                if (!adClicked) {
                    showLoadingAdDialog();
                }
                interstitialAd = loadedAd;
                Log.e("TAG", "onAdLoaded");
                adLoaded = true;
                pipPosterApplication.isOpenAdEnabled = true;

                // Each paid impression is forwarded to handlePaidEvent for revenue logging.
                interstitialAd.setOnPaidEventListener(adValue -> {
                    handlePaidEvent(adValue);
                });

                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        // privacy_start_clicked is cleared on every exit path, so a later splash
                        // shows its own loading dialog.
                        eventLogger.saveBoolean("privacy_start_clicked", false, context);
                        showLanguageIfNeeded();
                        interstitialAd = null;
                        pipPosterApplication.isOpenAdEnabled = true;

                        Log.d("TAG", "onAdDismissedFullScreenContent");
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();

                        }
                        eventLogger.saveBoolean("privacy_start_clicked", false, context);

                        adLoadingLayout.setVisibility(View.GONE);
                        showLanguageIfNeeded();
                        interstitialAd = null;
                        pipPosterApplication.isOpenAdEnabled = true;

                        Log.d("TAG", "onAdFailedToShowFullScreenContent");
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        Log.d("TAG", "onAdShowedFullScreenContent");
                        pipPosterApplication.isOpenAdEnabled = false;
                        // After 500 ms the loading dialog and overlay behind the ad are removed
                        // while the ad still covers them.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                                eventLogger.saveBoolean("privacy_start_clicked", false, context);

                                adLoadingLayout.setVisibility(View.GONE);
                            }
                        }, 500);

                        // The language screen is prepared while the ad covers it; dismissal calls
                        // showLanguageIfNeeded again.
                        showLanguageIfNeeded();

                    }
                });

                // The ad is shown one second after loading, with the loading dialog up in the
                // meantime.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        interstitialAd.show(CrossPromoMainActivity.this);
                    }
                }, 1000);


            }
        });


    }

    public final void showExitDialog(final boolean dialogAdReady) {

        final Dialog dialog =
                new Dialog(context, R.style.Theme_Dialog);
        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();

        wmlp.windowAnimations = R.style.PauseDialogAnimation;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setContentView(R.layout.exit_confirm_dialog_layout);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(true);

        TextView yes = dialog.findViewById(R.id.btnYes);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons end in finish and System.exit(0); Yes first tries the publisher
                // search page when online, otherwise shows a toast.
                CrossPromoMainActivity.this.finish();
                if (hasInternetConnection()) {
                    // openMarketUrl checks connectivity again itself.
                    openMarketUrl("http://market.android.com/search?q=pub:Sample+Publisher");
                } else {
                    Toast.makeText(CrossPromoMainActivity.this, "Please Check Internet Connection..", Toast.LENGTH_SHORT).show();
                }


                System.exit(0);
            }
        });

        TextView no = dialog.findViewById(R.id.btnNo);
        no.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                CrossPromoMainActivity.this.finish();
                System.exit(0);
            }
        });

        String nativeBackScreen = prefs.getString("native_start_back", "1");
        if (nativeBackScreen.equalsIgnoreCase("1")) {
            LinearLayout linearLayout = dialog.findViewById(R.id.layoutContainer_dialog);
            // dialogAdReady is only true when admobAds was non-null in onKeyDown, so this call has
            // a helper to use.
            if (dialogAdReady) {
                admobAds.displayAdmobAdOnLoad_Dialog(linearLayout);
            }

        }


        dialog.show();

    }

    public void showLanguageIfNeeded() {

        Log.e("SPLASH", "showLanguage");
        // languageselection defaults to "0", so the language screen stays off unless that
        // preference is "1".
        String languageOnStart = prefs.getString("languageselection", "0");
        boolean showLangDialogOnce = prefs.getBoolean("languageOnce", true);
        // Both must hold, so the language screen shows once; otherwise only the loading layout
        // is hidden.
        if (languageOnStart.equals("1") && showLangDialogOnce) {
            showLanguageDialog();
        } else {
            Log.e("SPLASH", "setLanguageDialog else");
            adLoadingLayout.setVisibility(View.GONE);
        }

    }

    public void showLanguageDialog() {
        // Clears languageOnce through eventLogger so the screen counts as shown before it is
        // built.
        eventLogger.saveBoolean("languageOnce", false, context);
        toolbar.setVisibility(View.GONE);
        doneLangButton = findViewById(R.id.donelang);

        languageLayout = findViewById(R.id.langLay);
        languageLayout.setVisibility(View.VISIBLE);

        // Local list that shadows the cross-promotion recyclerView field.
        RecyclerView recyclerView = findViewById(R.id.recycler_language);
        recyclerView.setNestedScrollingEnabled(false);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        String[] items = getResources().getStringArray(R.array.languagenames);
        TypedArray icons = getResources().obtainTypedArray(R.array.languageflags);

        LanguageAdapter adapter = new LanguageAdapter(items, icons, context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // Online, the list gets a bottom margin of dimen450, leaving space below it.
        if (eventLogger.isNetworkAvailable() == true) {
            Log.e("internet", "internet connected");
            FrameLayout.LayoutParams languageListParams = new FrameLayout.LayoutParams(recyclerView.getLayoutParams());
            int margin = (int) getResources().getDimension(R.dimen.dimen450);
            languageListParams.setMargins(0, 0, 0, margin);
            recyclerView.setLayoutParams(languageListParams);
        }


        doneLangButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Done closes the language overlay, hides the loading layout and restores the
                // toolbar hidden above.
                adLoadingLayout.setVisibility(View.GONE);
                languageLayout.setVisibility(View.GONE);
                toolbar.setVisibility(View.VISIBLE);
            }
        });

    }

    ///Interstital Ad revenue handle paidevent
    private void handlePaidEvent(AdValue adValue) {
        // Logs the impression under the splash ad unit, then passes the same value to
        // trackAdValue.
        eventLogger.logPaidImpression(adValue, "YOUR_INTERSTITIAL_SPLASH_AD_UNIT_ID");
        eventLogger.trackAdValue(adValue);
    }


    public final void openMarketUrl(String url) {
        if (hasInternetConnection()) {
            try {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                // Any launch failure, such as no app to handle the URL, is only logged.
                startActivity(i);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(CrossPromoMainActivity.this, "Please Check Internet Connection..", Toast.LENGTH_SHORT).show();
        }

    }

    public final void showTermsDialog() {
        // Online with the splash interstitial on, the loading dialog opens first, so it sits
        // behind the terms and is already up when Start is tapped; offline, the language screen
        // opens under the terms instead.
        if (eventLogger.isNetworkAvailable()) {
            String interSplash = prefs.getString("inter_splash", "1");
            if (interSplash.equals("1")) {
                showLoadingAdDialog();
            }
        } else {
            showLangDialogOnce = prefs.getBoolean("languageOnce", true);
            if (showLangDialogOnce) {
                showLanguageDialog();
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        View termsDialogView = getLayoutInflater().inflate(R.layout.terms_conditions_layout, null);
        builder.setView(termsDialogView);
        termsDialog = builder.create();

        termsDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {

                // Back key-up is consumed, so back cannot close the terms; only Start leaves them.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
                    return true;
                }
                return false;
            }
        });
        builder.setCancelable(false);


        RelativeLayout startButton = termsDialogView.findViewById(R.id.startbutton);

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit writes synchronously, so termsncondonce is false on disk before the
                // splash starts.
                prefs.edit().putBoolean("termsncondonce", false).commit();
                // Tells onAdLoaded that the loading dialog is already up.
                eventLogger.saveBoolean("privacy_start_clicked", true, context);
                if (termsDialog != null && termsDialog.isShowing()) {
                    termsDialog.dismiss();
                }
                // Same entry point that the returning-user path in initAfterConsent uses.
                applyInterSplashSetting();
            }
        });


        TextView termsdesc = termsDialogView.findViewById(R.id.termstext);
        setTermsText(termsdesc);
        termsDialog.show();

    }


}
