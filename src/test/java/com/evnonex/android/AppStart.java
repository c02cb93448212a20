/*
 * Drives one launch as a screenshot tool rather than an assertion test. After Host.setUp it waits
 * until the promo grid has an adapter and at least one child. It then walks the activity window
 * and each showing dialog, printing their texts and drawing all of them into a single bitmap.
 */
package com.evnonex.android;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pippostercollage.android.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as a launcher tap would: Robolectric creates the Application from the manifest
 * and launches CrossPromoMainActivity. Prints the texts on the screen and writes a picture of the
 * window to target/app-start.png.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @After
    public void tearDown() {
        Host.tearDown();
    }

    @Test
    public void start() throws Exception {
        Host.setUp();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        CrossPromoMainActivity activity = Robolectric.buildActivity(CrossPromoMainActivity.class, launch).setup().get();
        RecyclerView grid = activity.findViewById(R.id.recycler_view_crosspromtion);
        // Without this wait the grid can still be empty when the picture is taken.
        Host.idleUntil(() -> grid.getAdapter() != null && grid.getChildCount() > 0, 10000);

        View screen = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName());
        printTexts(screen);
        // createBitmap throws on a zero width or height, so the decor view must already have been
        // laid out by setup() and the idling above.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        screen.draw(canvas);
        // Each dialog has its own window outside the activity's view tree, so it is drawn on top
        // separately and centred: a 400-pixel-wide dialog on a 480-pixel screen is shifted 40
        // pixels right.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                View window = dialog.getWindow().getDecorView();
                System.out.println("== dialog");
                printTexts(window);
                // save and restore keep one dialog's translation from adding onto the next.
                canvas.save();
                canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
                window.draw(canvas);
                canvas.restore();
            }
        }
        File out = new File("target/app-start.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("picture: " + out.getAbsolutePath());
    }

    /**
     * Depth-first in child order; a view that is INVISIBLE or GONE is skipped along with all its
     * children, and empty texts print nothing.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
