package lib.adsinit;

/**
 * Told when the ads SDK starts and finishes its initialization.
 */
public interface AdsInitListener {
    void onStarted();

    void onCompleted();
}
