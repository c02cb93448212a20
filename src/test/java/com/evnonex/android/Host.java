package com.evnonex.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import com.pipPosterApplication;

import host.MediaStoreProvider;
import host.PromoServer;

/**
 * The host's part, as the device and the network would do it: the content providers that the
 * manifest declares, the device's media store over a folder, the promo server, an ANDROID_ID.
 */
public final class Host {

    private static PromoServer promoServer;

    private Host() {
    }

    /** Sets up the host; returns the media store's folder (empty, fresh for each call). */
    public static File setUp() throws IOException {
        if (promoServer == null) {
            promoServer = new PromoServer(new File("stubs/promo").getAbsoluteFile());
        }
        System.setProperty("promo.base.url", promoServer.baseUrl());
        File media = Files.createTempDirectory("media").toFile();
        System.setProperty("media.store.dir", media.getPath());
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f2a9c0e7b1d4e36");
        Robolectric.setupContentProvider(PicassoProvider.class, "com.pippostercollage.android.com.squareup.picasso");
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, "com.pippostercollage.android.lifecycle-process");
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        return media;
    }

    /** Ends a test as the end of the process would: the app's process-wide flags start over. */
    public static void tearDown() {
        pipPosterApplication.isAppReady = false;
        pipPosterApplication.shouldShowOpenAd = false;
    }

    /** Runs the main looper, letting background work (network, tasks) post back, until done. */
    public static void idleUntil(BooleanSupplier done, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        } while (System.currentTimeMillis() < end);
    }
}
