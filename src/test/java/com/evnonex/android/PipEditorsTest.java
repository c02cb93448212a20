/*
 * Tests the five PIP editor activities, each opened through Host.openEditor on photos coloured in
 * COLOURS order, by sampling pixels of the rendered or saved collage. The places to sample come
 * from the app's own drawables. art loads a layout's frame or masks. slotCentres turns each mask
 * into the centre of its slot. diagonalPoint finds a point on the diagonal outside every mask,
 * either on the frame or off it. assertSlots then expects photo k's colour at slot k.
 * gradientBackground replaces the default background, the blurred first photo, so that an empty
 * slot does not look like photo 1.
 */
package com.evnonex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.evnonex.android.Host.assertColour;
import static com.evnonex.android.Host.render;
import static com.evnonex.android.Host.writePng;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evnonex.android.util.MyImagePickerActivity;
import com.pippostercollage.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/** The five PIP editors, opened as the photo picker opens them, on photos of distinct colours. */
@RunWith(RobolectricTestRunner.class)
public class PipEditorsTest {

    /**
     * Photo k gets COLOURS[k]. Any two of these differ by 255 in some channel, so assertColour's
     * tolerance of 40 tells them apart, and five are enough for the largest editor.
     */
    private static final int[] COLOURS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.MAGENTA};
    private File media;

    @Before
    public void setUp() throws Exception {
        media = Host.setUp();
    }

    @After
    public void tearDown() {
        Host.tearDown();
    }

    private static Bitmap solid(int colour) {
        // One colour throughout, so blurring or scaling it should leave any pixel near that
        // colour.
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        return bitmap;
    }

    /** Puts `count` photos of COLOURS into the media store and opens the editor as the picker does. */
    private <T extends Activity> T open(Class<T> editor, int count) throws Exception {
        // Uses the first count colours and passes 0 as the layout extra.
        return Host.openEditor(editor, media, COLOURS, count, 0);
    }

    /** The app's art of `count` photos, layout L: mask k (1..count), or the frame for k = 0. */
    private static Bitmap art(int count, int layout, int k) {
        // For 3 photos in layout 2, k = 0 gives "pip3grid_2_1" and k = 2 gives "pipmask3grid_2_2".
        // With one photo, the count and index are dropped: "pip1grid_2" and "pipmask1grid_2".
        String name = k == 0 ? (count == 1 ? "pip1grid_" + layout : "pip" + count + "grid_" + layout + "_1")
                : (count == 1 ? "pipmask1grid_" + layout : "pipmask" + count + "grid_" + layout + "_" + k);
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // The name is built at run time, so its id is found with getIdentifier rather than through
        // R.
        return BitmapFactory.decodeResource(res, res.getIdentifier(name, "drawable", RuntimeEnvironment.getApplication().getPackageName()));
    }

    /** The centre of slot k (the centroid of mask k's opaque part) in a collage `side` wide. */
    private static List<Point> slotCentres(int count, int layout, int side) {
        List<Point> centres = new ArrayList<>();
        for (int k = 1; k <= count; k++) {
            Bitmap mask = art(count, layout, k);
            // Long sums, since they add coordinates over every pixel of a mask.
            long sx = 0, sy = 0, n = 0;
            for (int y = 0; y < mask.getHeight(); y++) {
                for (int x = 0; x < mask.getWidth(); x++) {
                    // Any pixel with nonzero alpha counts as part of the slot.
                    if (Color.alpha(mask.getPixel(x, y)) > 0) {
                        sx += x;
                        sy += y;
                        n++;
                    }
                }
            }
            // Maps the centroid's pixel centre from mask pixels to collage pixels. With a 200-wide
            // mask, 2*sx/n of 98 and an 800-wide collage, x is 99*800/400 = 198.
            centres.add(new Point((int) ((2 * sx / n + 1) * side / (2 * mask.getWidth())), (int) ((2 * sy / n + 1) * side / (2 * mask.getHeight()))));
        }
        return centres;
    }

    /** A point on the diagonal that no mask covers, and that the frame art covers or not. */
    private static Point diagonalPoint(int count, int layout, int side, boolean onFrame) {
        Bitmap[] art = new Bitmap[count + 1];
        // Index 0 holds the frame and 1..count hold the masks, numbered as art numbers them.
        for (int k = 0; k <= count; k++) {
            art[k] = art(count, layout, k);
        }
        // Walks the diagonal from the top-left in the frame's pixels and reads each mask at the
        // same pixel.
        for (int d = 0; d < art[0].getWidth(); d++) {
            // onFrame wants a fully opaque frame pixel, otherwise a fully transparent one, so
            // partly transparent edges match neither. Every mask must also be fully clear there.
            boolean found = Color.alpha(art[0].getPixel(d, d)) == (onFrame ? 255 : 0);
            for (int k = 1; k <= count; k++) {
                found &= Color.alpha(art[k].getPixel(d, d)) == 0;
            }
            if (found) {
                // Uses the same pixel-centre mapping as slotCentres: d = 10 in a 500-wide frame on
                // a 1000-wide collage gives 21*1000/1000 = 21.
                int at = (2 * d + 1) * side / (2 * art[0].getWidth());
                return new Point(at, at);
            }
        }
        // A layout with no such point fails the test here.
        throw new AssertionError("no such point");
    }

    /** Slot k of the layout shows photo k (x mirrored when `mirrored`). */
    private static void assertSlots(Bitmap collage, int count, int layout, boolean mirrored) {
        List<Point> centres = slotCentres(count, layout, collage.getWidth());
        for (int k = 0; k < count; k++) {
            // Mirroring reflects x across the collage: in an 800-wide collage, a centre at x 100
            // is read at 699.
            int x = mirrored ? collage.getWidth() - 1 - centres.get(k).x : centres.get(k).x;
            // Slot k+1 must show COLOURS[k], within assertColour's tolerance.
            assertColour("slot " + (k + 1), COLOURS[k], collage.getPixel(x, centres.get(k).y));
        }
    }

    /** The gallery's thumbnail i (its index is its id). */
    private static View thumbnail(ViewGroup gallery, int i) {
        // Each gallery child wraps its thumbnail as its first child, and the click goes to the
        // thumbnail.
        return ((ViewGroup) gallery.getChildAt(i)).getChildAt(0);
    }

    /** Puts gradient 1 as the background, so that a slot without its photo is told apart from photo 1. */
    private static int gradientBackground(Activity activity) {
        activity.findViewById(R.id.ChangeBackground_btn).performClick();
        thumbnail(activity.findViewById(R.id.BackgroundGallery), 1).performClick();
        // The expected colour is the gradient's top-left pixel, and callers compare against it
        // only within assertColour's tolerance.
        return BitmapFactory.decodeResource(activity.getResources(), R.drawable.gradiantbig1).getPixel(0, 0);
    }

    /**
     * Opens the editor on `count` photos, checks that the blurred first photo is the background,
     * puts gradient 1 there instead, saves, and checks the saved collage and the share screen.
     */
    private void opensSavesAndShares(Class<? extends Activity> editor, int count) throws Exception {
        Activity activity = open(editor, count);
        // The side of the on-screen square frame, which scales every art coordinate.
        int side = activity.findViewById(R.id.mainframelayout).getWidth();
        Point clear = diagonalPoint(count, 1, side, false);
        Point frame = diagonalPoint(count, 1, side, true);
        // Before the change, the background at a clear point is the blurred first photo, still
        // near COLOURS[0].
        assertColour("background", COLOURS[0], render(activity).getPixel(clear.x, clear.y));
        int gradient = gradientBackground(activity);

        Intent share = Host.saveAndShare(activity);
        Bitmap collage;
        // Reads the saved image back through the URI that the share intent carries, and closes the
        // stream after decoding.
        try (InputStream in = activity.getContentResolver().openInputStream(share.getData())) {
            collage = BitmapFactory.decodeStream(in);
        }
        // The saved image must have the on-screen frame's size in pixels.
        assertEquals(side, collage.getWidth());
        assertEquals(side, collage.getHeight());
        assertColour("saved background", gradient, collage.getPixel(clear.x, clear.y));
        Bitmap frameArt = art(count, 1, 0);
        // Samples the frame art at the same point, with both coordinates scaled by the art's
        // width. A point at 300 on a 1000 side, with 500-wide art, is read at 150.
        assertColour("frame", frameArt.getPixel(frame.x * frameArt.getWidth() / side, frame.y * frameArt.getWidth() / side), collage.getPixel(frame.x, frame.y));
        assertSlots(collage, count, 1, false);
    }

    @Test
    public void oneGridOpensSavesAndShares() throws Exception {
        // Each editor runs the same check with its own photo count, always against layout 1's art.
        opensSavesAndShares(EditorActivity_1GridPip.class, 1);
    }

    @Test
    public void twoGridOpensSavesAndShares() throws Exception {
        opensSavesAndShares(EditorActivity_2GridPip.class, 2);
    }

    @Test
    public void threeGridOpensSavesAndShares() throws Exception {
        opensSavesAndShares(EditorActivity_3GridPip.class, 3);
    }

    @Test
    public void fourGridOpensSavesAndShares() throws Exception {
        opensSavesAndShares(EditorActivity_4GridPip.class, 4);
    }

    @Test
    public void fiveGridOpensSavesAndShares() throws Exception {
        opensSavesAndShares(EditorActivity_5GridPip.class, 5);
    }

    @Test
    public void layoutChangeAppliesTheTappedMasksAndKeepsThePhotos() throws Exception {
        Activity activity = open(EditorActivity_3GridPip.class, 3);
        // The gradient goes in first, so a slot left empty after the layout change shows the
        // gradient rather than photo 1.
        gradientBackground(activity);
        // Thumbnail 1 of the frame gallery selects layout 2, so the slots are checked against
        // layout 2's masks.
        thumbnail(activity.findViewById(R.id.Pipframe_gallery), 1).performClick();
        // layout 2: a band on top of two squares, where layout 1 had three columns
        assertSlots(render(activity), 3, 2, false);
    }

    @Test
    public void backgroundChangesToAnOwnPhotoBlurred() throws Exception {
        Activity activity = open(EditorActivity_4GridPip.class, 4);
        ImageView background = activity.findViewById(R.id.squareImageview);
        // Kept by reference, because the wait below detects the new background by identity.
        Object before = background.getDrawable();
        activity.findViewById(R.id.ChangeBackground_btn).performClick();
        // Thumbnail 0 of the background gallery starts the image picker instead of applying a
        // gradient.
        thumbnail(activity.findViewById(R.id.BackgroundGallery), 0).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyImagePickerActivity.class.getName(), pick.getComponent().getClassName());
        File own = new File(media, "Own/own.png");
        writePng(solid(Color.CYAN), own);
        // The picker answers with the file's path in the NewImagePath extra.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("NewImagePath", own.getPath()));
        // The new background arrives asynchronously, so this waits up to 20 s for the drawable to
        // be replaced.
        Host.idleUntil(() -> background.getDrawable() != before, 20000);
        Point clear = diagonalPoint(4, 1, background.getWidth(), false);
        assertColour("own photo", Color.CYAN, render(activity).getPixel(clear.x, clear.y));
    }

    @Test
    public void stickerAndTextAreAddedAsClipArt() throws Exception {
        Activity activity = open(EditorActivity_5GridPip.class, 5);
        // One ClipArt is expected for the sticker and one for the text.
        assertEquals(2, Host.addStickerAndText(activity, Color.WHITE));
    }

    @Test
    public void saveWorksAfterTheStickerPanelIsClosedWithoutASticker() throws Exception {
        Activity activity = open(EditorActivity_1GridPip.class, 1);
        // Closes the sticker panel with its back button without choosing a sticker; saveAndShare's
        // own assertions must still pass afterwards.
        Host.openStickerPanel(activity).getView().findViewById(R.id.imgButtonBack).performClick();
        Host.saveAndShare(activity);
    }

    @Test
    public void mirrorFlipsThePhotos() throws Exception {
        Activity activity = open(EditorActivity_2GridPip.class, 2);
        activity.findViewById(R.id.Mirror_btn).performClick();
        // With mirroring, each photo's colour is found at its slot's centre reflected in x.
        assertSlots(render(activity), 2, 1, true);
    }

    @Test
    public void aDragWhereTheTopMaskIsClearMovesThePhotoBelow() throws Exception {
        Activity activity = open(EditorActivity_2GridPip.class, 2);
        // The gradient lets the vacated part of slot 1 be told apart from photo 1.
        int gradient = gradientBackground(activity);
        // as on a device, the photos are drawn (and so centred) before a finger comes
        render(activity);
        View frame = activity.findViewById(R.id.mainframelayout);
        Point slot1 = slotCentres(2, 1, frame.getWidth()).get(0);
        // a drag down that stays inside slot 1's mask (a photo refuses touches outside its own mask)
        long t = SystemClock.uptimeMillis();
        // The drag starts 120 px above slot 1's centre, and four moves of 60 px end 120 px below
        // it. Photo 1 moves 240 px down, so its former centre shows the background.
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, slot1.x, slot1.y - 120, 0));
        for (int step = 1; step <= 4; step++) {
            frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * step, MotionEvent.ACTION_MOVE, slot1.x, slot1.y - 120 + 60 * step, 0));
        }
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, slot1.x, slot1.y + 120, 0));
        Bitmap collage = render(activity);
        assertColour("slot 1 left by photo 1", gradient, collage.getPixel(slot1.x, slot1.y));
        Point slot2 = slotCentres(2, 1, frame.getWidth()).get(1);
        // Slot 2's photo is not moved by the drag.
        assertColour("slot 2 still photo 2", COLOURS[1], collage.getPixel(slot2.x, slot2.y));
    }

    @Test
    public void aListOfAnotherLengthShowsTheToastAndCloses() throws Exception {
        // A one-photo editor gets two URIs. It must finish at once, which also ends openEditor's
        // wait, and show the image_not_supported toast.
        Activity activity = open(EditorActivity_1GridPip.class, 2);
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.image_not_supported), ShadowToast.getTextOfLatestToast());
    }
}
