package com.evnonex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.bramerel.sharekit.Photoshare;
import com.evnonex.android.fragments.StickerFragment;
import com.out.multitouch.ClipArt;
import com.pippostercollage.android.R;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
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
    private static File media;

    private Host() {
    }

    /** A finger's tap on the view, as the touch screen gives it: a disabled view takes it and does nothing. */
    public static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sets up the host; returns the media store's folder (empty, fresh for each call). */
    public static File setUp() throws IOException {
        if (promoServer == null) {
            promoServer = new PromoServer(new File("stubs/promo").getAbsoluteFile());
        }
        System.setProperty("promo.base.url", promoServer.baseUrl());
        media = Files.createTempDirectory("media").toFile();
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

    /** Writes the bitmap as a PNG file, making its folders. */
    public static void writePng(Bitmap bitmap, File file) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Puts `count` solid 400x400 photos of the given colours into the media store folder and opens
     * the editor on them as the photo picker does, once their import has finished.
     */
    public static <T extends Activity> T openEditor(Class<T> editor, File media, int[] colours, int count, int layout) throws IOException {
        ArrayList<String> uris = new ArrayList<>();
        for (int k = 0; k < count; k++) {
            Bitmap photo = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
            photo.eraseColor(colours[k]);
            writePng(photo, new File(media, "Camera/p" + k + ".png"));
            uris.add("content://media/external/images/media/" + (k + 1));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), editor)
                .putStringArrayListExtra("imagePathList", uris).putExtra("positionOfImageInGrid", layout);
        T activity = Robolectric.buildActivity(editor, intent).setup().get();
        ImageView background = activity.findViewById(R.id.squareImageview);
        idleUntil(() -> activity.isFinishing() || background.getDrawable() != null, 20000);
        return activity;
    }

    /** Taps Sticker and returns the sticker panel that opens. */
    public static StickerFragment openStickerPanel(Activity activity) {
        activity.findViewById(R.id.Sticker_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (StickerFragment) activity.getFragmentManager().findFragmentByTag("stickerFragment");
    }

    /**
     * Taps Save (after the editors' 10 s throttle) and returns the share screen's intent that it
     * starts. The collage is drawn on the main thread only, and the saved image is not left open.
     */
    public static Intent saveAndShare(Activity activity) throws IOException {
        List<Thread> drawers = new CopyOnWriteArrayList<>();
        ((ViewGroup) activity.findViewById(R.id.mainframelayout)).addView(new View(activity) {
            @Override
            protected void onDraw(Canvas canvas) {
                drawers.add(Thread.currentThread());
            }
        }, new FrameLayout.LayoutParams(1, 1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        tap(activity.findViewById(R.id.save));
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 20000);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Photoshare.class.getName(), share.getComponent().getClassName());
        assertEquals("threads that drew the collage", Collections.singleton(Looper.getMainLooper().getThread()), new HashSet<>(drawers));
        List<String> open = new ArrayList<>();
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                String target = Files.readSymbolicLink(fd.toPath()).toString();
                if (target.startsWith(new File(media, "Pictures").getCanonicalPath())) {
                    open.add(target);
                }
            } catch (IOException closed) {
            }
        }
        assertEquals("saved images left open", Collections.emptyList(), open);
        return share;
    }

    /**
     * Picks the first sticker, then adds "Hello" in the given colour through the text screen, and
     * returns how many ClipArts the main frame then holds.
     */
    public static int addStickerAndText(Activity activity, int textColour) {
        openStickerPanel(activity).gridView.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.Text_btn).performClick();
        Intent text = shadowOf(activity).getNextStartedActivity();
        assertEquals(TextActivity1.class.getName(), text.getComponent().getClassName());
        TextActivity1.text = "Hello";
        TextActivity1.fontSize = 40;
        TextActivity1.fontColor = textColour;
        TextActivity1.fontTypeface = Typeface.DEFAULT;
        shadowOf(activity).receiveResult(text, Activity.RESULT_OK, new Intent());

        ViewGroup frame = activity.findViewById(R.id.mainframelayout);
        int clipArts = 0;
        for (int i = 0; i < frame.getChildCount(); i++) {
            clipArts += frame.getChildAt(i) instanceof ClipArt ? 1 : 0;
        }
        return clipArts;
    }

    /** Each of red, green and blue within 40 of the expected colour. */
    public static void assertColour(String what, int expected, int actual) {
        boolean near = Math.abs(Color.red(expected) - Color.red(actual)) < 40 && Math.abs(Color.green(expected) - Color.green(actual)) < 40
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 40;
        assertTrue(what + ": expected " + Integer.toHexString(expected) + " but was " + Integer.toHexString(actual), near);
    }

    /** The collage as it shows: the square main frame drawn into a bitmap. */
    public static Bitmap render(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        View frame = activity.findViewById(R.id.mainframelayout);
        Bitmap bitmap = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
        frame.draw(new Canvas(bitmap));
        return bitmap;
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
