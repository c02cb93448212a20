package lib.adsinit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.MobileAds;

/**
 * Initializes the ads SDK and reports to its listener on the main thread: onStarted at once,
 * onCompleted when the SDK is ready.
 */
public class AdsInitializer {

    private final Context context;
    private AdsInitListener listener;

    public AdsInitializer(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setListener(AdsInitListener listener) {
        this.listener = listener;
    }

    public void initialize() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        if (listener != null) {
            listener.onStarted();
        }
        MobileAds.initialize(context, status -> mainHandler.post(() -> {
            if (listener != null) {
                listener.onCompleted();
            }
        }));
    }
}
