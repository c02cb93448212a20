/*
 * Tests the poster collage editors under Robolectric by opening each one through Host on solid
 * photos whose colours come from COLOURS, so the photo a slot shows can be told from one sampled
 * pixel. Slot positions come from the masks themselves, as the centroid of each mask's opaque
 * pixels. assertSlots checks those points in either the on-screen render or the image read back
 * after saving. setUp gives each test a media directory that open and the own-photo test write
 * into, and tearDown calls Host.tearDown after each test.
 */
package com.evnonex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.evnonex.android.Host.assertColour;
import static com.evnonex.android.Host.render;
import static com.evnonex.android.Host.writePng;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnonex.android.util.MyImagePickerActivity;
import com.pippostercollage.android.R;

import me.grantland.widget.AutofitTextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/** The five poster editors, opened as the photo picker opens them, on photos of distinct colours. */
@RunWith(RobolectricTestRunner.class)
public class PosterEditorsTest {

    /**
     * One colour per photo: photo k+1 is filled with COLOURS[k], and slot k must show COLOURS[k].
     */
    private static final int[] COLOURS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.MAGENTA};
    private File media;

    @Before
    public void setUp() throws Exception {
        // The returned directory is kept so photos and the own-photo file can be written beneath
        // it.
        media = Host.setUp();
    }

    @After
    public void tearDown() {
        Host.tearDown();
    }

    /** Puts `count` solid photos of COLOURS into the media store and opens the editor on them as the picker does. */
    private <T extends Activity> T open(Class<T> editor, int count, int layout) throws Exception {
        // layout selects which of the editor's layouts is first shown; every test passes 0 except
        // the caption test, which passes 2.
        return Host.openEditor(editor, media, COLOURS, count, layout);
    }

    /** The layout's slots (mask k shows photo k) and, last, its poster overlay. */
    private static ViewGroup slots(Activity activity) {
        // Relies on the slot group being the first child of the R.id.Inflatelayout container; a
        // different hierarchy fails here with a ClassCastException or a null.
        return (ViewGroup) ((ViewGroup) activity.findViewById(R.id.Inflatelayout)).getChildAt(0);
    }

    /** The centre of each slot k, in frame pixels: the centroid of the opaque part of its mask. */
    private static List<Point> slotCentres(Activity activity) {
        ViewGroup slots = slots(activity);
        List<Point> centres = new ArrayList<>();
        for (int i = 0; i < slots.getChildCount(); i++) {
            // Only MaskFrameLayout children are counted, so the poster overlay is skipped and the
            // list has one entry per slot, in child order.
            if (slots.getChildAt(i) instanceof MaskFrameLayout) {
                Bitmap mask = ((MaskFrameLayout) slots.getChildAt(i)).getMaskBitmap();
                long sx = 0, sy = 0, n = 0;
                // Every second pixel in each direction is sampled, a quarter of the work; for
                // opaque pixels at x = 0, 2 and 4 the mean is still 2.
                for (int y = 0; y < mask.getHeight(); y += 2) {
                    for (int x = 0; x < mask.getWidth(); x += 2) {
                        if (Color.alpha(mask.getPixel(x, y)) > 0) {
                            sx += x;
                            sy += y;
                            n++;
                        }
                    }
                }
                // Integer division truncates toward zero. A mask with no opaque sampled pixel
                // leaves n at 0, and the long division throws ArithmeticException. The mask's own
                // coordinates are used directly as frame pixels.
                centres.add(new Point((int) (sx / n), (int) (sy / n)));
            }
        }
        return centres;
    }

    /** Slot k shows photo k. */
    private static void assertSlots(Activity activity, Bitmap collage, int count) {
        List<Point> centres = slotCentres(activity);
        // The count is checked first, so a missing or extra slot fails here rather than as an
        // index error in the loop.
        assertEquals(count, centres.size());
        for (int k = 0; k < count; k++) {
            assertColour("slot " + (k + 1), COLOURS[k], collage.getPixel(centres.get(k).x, centres.get(k).y));
        }
    }

    /** The gallery's thumbnail i (its index is its id). */
    private static View thumbnail(Activity activity, int gallery, int i) {
        // Each gallery child is a container whose first child is the clickable thumbnail; i is the
        // position among the gallery's children.
        return ((ViewGroup) ((ViewGroup) activity.findViewById(gallery)).getChildAt(i)).getChildAt(0);
    }

    /** Saves, checks that Photoshare gets a media-store Uri, and returns the saved image read through the media store. */
    private static Bitmap save(Activity activity) throws Exception {
        // The returned intent's data is the saved image's Uri. Authority "media" shows it came
        // from the media store rather than being a file Uri.
        Uri uri = Host.saveAndShare(activity).getData();
        assertEquals("media", uri.getAuthority());
        // try-with-resources closes the stream once decoding ends. decodeStream yields null for
        // data that is not an image, which would make the size checks throw.
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /** Opens the editor on `count` photos: photo 1 is the background, slot k shows photo k, and so does the saved collage. */
    private void opensSavesAndShares(Class<? extends Activity> editor, int count) throws Exception {
        // Wall-clock start, used only for the timing line printed at the end.
        long start = System.currentTimeMillis();
        Activity activity = open(editor, count, 0);
        // An editor given a list of the wrong length finishes itself (see the last test), so
        // staying open shows the photos were accepted.
        assertTrue(!activity.isFinishing());
        ImageView background = activity.findViewById(R.id.squareImageview);
        // The background view is drawn on its own so its centre pixel is not hidden by the slots
        // drawn over it.
        Bitmap shown = Bitmap.createBitmap(background.getWidth(), background.getHeight(), Bitmap.Config.ARGB_8888);
        background.draw(new Canvas(shown));
        assertColour("background", COLOURS[0], shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
        // The live view is checked before saving, so a fault in saving can be told apart from a
        // fault in display.
        assertSlots(activity, render(activity), count);

        Bitmap collage = save(activity);
        // The saved image is exactly as wide as mainframelayout and, by the next line, square.
        assertEquals(activity.findViewById(R.id.mainframelayout).getWidth(), collage.getWidth());
        assertEquals(collage.getWidth(), collage.getHeight());
        assertSlots(activity, collage, count);
        System.out.println(editor.getSimpleName() + ": " + (System.currentTimeMillis() - start) + " ms");
    }

    @Test
    public void oneGridOpensSavesAndShares() throws Exception {
        // Each editor gets as many photos as its grid has slots; a different count closes it.
        opensSavesAndShares(EditorActivity_1GridPoster.class, 1);
    }

    @Test
    public void twoGridOpensSavesAndShares() throws Exception {
        opensSavesAndShares(EditorActivity_2GridPoster.class, 2);
    }

    @Test
    public void threeGridOpensSavesAndShares() throws Exception {
        opensSavesAndShares(EditorActivity_3GridPoster.class, 3);
    }

    @Test
    public void fourGridOpensSavesAndShares() throws Exception {
        opensSavesAndShares(EditorActivity_4GridPoster.class, 4);
    }

    @Test
    public void fiveGridOpensSavesAndShares() throws Exception {
        opensSavesAndShares(EditorActivity_5GridPoster.class, 5);
    }

    @Test
    public void layoutChangeAppliesTheTappedMasksPosterAndCaptionAndKeepsThePhotos() throws Exception {
        Activity activity = open(EditorActivity_3GridPoster.class, 3, 0);
        // Two thumbnails are tapped in turn. The expected masks, poster and caption below are all
        // the _4_ resources, so the later tap on thumbnail 3 is the one that must stick.
        thumbnail(activity, R.id.Pipframe_gallery, 2).performClick();
        thumbnail(activity, R.id.Pipframe_gallery, 3).performClick();
        ViewGroup slots = slots(activity);
        int[] masks = {R.drawable.postermask3grid_4_1, R.drawable.postermask3grid_4_2, R.drawable.postermask3grid_4_3};
        for (int k = 0; k < 3; k++) {
            // Each mask drawable is compared pixel for pixel, by sameAs, with the resource decoded
            // fresh.
            Bitmap mask = ((BitmapDrawable) ((MaskFrameLayout) slots.getChildAt(k)).getmDrawableMask()).getBitmap();
            assertTrue("mask " + (k + 1), mask.sameAs(BitmapFactory.decodeResource(activity.getResources(), masks[k])));
        }
        // Child 3, after the three masks, is the poster overlay, whose background must be the
        // chosen layout's poster.
        Bitmap poster = ((BitmapDrawable) slots.getChildAt(3).getBackground()).getBitmap();
        assertTrue("poster", poster.sameAs(BitmapFactory.decodeResource(activity.getResources(), R.drawable.poster3grid_4_1)));
        List<String> captions = new ArrayList<>();
        ViewGroup frame = activity.findViewById(R.id.mainframelayout);
        for (int i = 0; i < frame.getChildCount(); i++) {
            // Hidden captions are ignored, so exactly one visible AutofitTextView must remain
            // after the change.
            if (frame.getChildAt(i) instanceof AutofitTextView && frame.getChildAt(i).getVisibility() == View.VISIBLE) {
                captions.add(((TextView) frame.getChildAt(i)).getText().toString());
            }
        }
        assertEquals(List.of("Love is being stupid together"), captions);
        // The three photos must still be in their slots after the layout change.
        assertSlots(activity, render(activity), 3);
    }

    @Test
    public void backgroundChangesToAGradientAndToAnOwnPhotoBlurred() throws Exception {
        Activity activity = open(EditorActivity_5GridPoster.class, 5, 0);
        ImageView background = activity.findViewById(R.id.squareImageview);
        activity.findViewById(R.id.ChangeBackground_btn).performClick();
        // Gallery thumbnail 7 is expected to set the gradiantbig7 bitmap.
        thumbnail(activity, R.id.BackgroundGallery, 7).performClick();
        assertTrue(((BitmapDrawable) background.getDrawable()).getBitmap().sameAs(BitmapFactory.decodeResource(activity.getResources(), R.drawable.gradiantbig7)));

        // Thumbnail 0 does not set a background; it starts MyImagePickerActivity to pick an own
        // photo.
        thumbnail(activity, R.id.BackgroundGallery, 0).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyImagePickerActivity.class.getName(), pick.getComponent().getClassName());
        // an own photo, black on the left and white on the right
        Bitmap own = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        own.eraseColor(Color.WHITE);
        // A default Paint fills opaque black, so x 0 to 200 is black and the rest stays white.
        new Canvas(own).drawRect(0, 0, 200, 400, new Paint());
        File file = new File(media, "Own/own.png");
        writePng(own, file);
        // The current drawable is kept so the wait below can see when it has been replaced; the
        // loop gives up after 20000 ms.
        Object before = background.getDrawable();
        // The picker's result carries the chosen path under "NewImagePath", as the single-photo
        // picker tests also check.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("NewImagePath", file.getPath()));
        Host.idleUntil(() -> background.getDrawable() != before, 20000);
        Bitmap shown = ((BitmapDrawable) background.getDrawable()).getBitmap();
        int w = shown.getWidth(), y = shown.getHeight() / 2;
        // Samples 10% in from each side stay clear of the blurred middle. In a 400-wide bitmap
        // they are x 40 and x 359.
        assertColour("left", Color.BLACK, shown.getPixel(w / 10, y));
        assertColour("right", Color.WHITE, shown.getPixel(w - 1 - w / 10, y));
        // At the middle a blur mixes black and white. A red channel strictly between 60 and 200
        // shows a grey, where a sharp edge gives 0 or 255.
        int edge = Color.red(shown.getPixel(w / 2, y));
        assertTrue("blurred edge " + edge, edge > 60 && edge < 200);
    }

    @Test
    public void stickerAndTextAreAddedAsClipArtAndSavedWithoutControls() throws Exception {
        Activity activity = open(EditorActivity_2GridPoster.class, 2, 0);
        // Two clip arts, a sticker and a text, are expected. The black colour keeps the text from
        // counting as white pixels.
        assertEquals(2, Host.addStickerAndText(activity, Color.BLACK));
        // the selection controls (white) show on screen but not in the saved collage
        assertTrue(whitePixels(render(activity)) > 50);
        Bitmap saved = save(activity);
        // No photo colour is near white, so any white pixel here would be a selection control
        // drawn into the saved image.
        assertEquals(0, whitePixels(saved));
        assertSlots(activity, saved, 2);
    }

    @Test
    public void saveWorksAfterTheStickerPanelIsClosedWithoutASticker() throws Exception {
        Activity activity = open(EditorActivity_5GridPoster.class, 5, 0);
        // The sticker panel is opened and closed with its back button, with no sticker picked.
        Host.openStickerPanel(activity).getView().findViewById(R.id.imgButtonBack).performClick();
        // Runs the work the close posted on the main looper before saving starts.
        shadowOf(Looper.getMainLooper()).idle();
        assertSlots(activity, save(activity), 5);
    }

    /**
     * Counts near-white pixels, those with every channel above 230. (240, 240, 240) counts, while
     * yellow (255, 255, 0) does not, so the photos add nothing.
     */
    private static int whitePixels(Bitmap bitmap) {
        int n = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int c = bitmap.getPixel(x, y);
                n += Color.red(c) > 230 && Color.green(c) > 230 && Color.blue(c) > 230 ? 1 : 0;
            }
        }
        return n;
    }

    @Test
    public void captionDialogEditsThePresetCaption() throws Exception {
        Activity activity = open(EditorActivity_4GridPoster.class, 4, 2);
        ViewGroup frame = activity.findViewById(R.id.mainframelayout);
        TextView caption = null;
        // The last AutofitTextView found is kept. With none, caption stays null and the next line
        // throws NullPointerException.
        for (int i = 0; i < frame.getChildCount(); i++) {
            if (frame.getChildAt(i) instanceof AutofitTextView) {
                caption = (TextView) frame.getChildAt(i);
            }
        }
        assertEquals("Friends forever", caption.getText().toString());
        caption.performClick();
        // The dialog opened by the caption click is the latest one shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText field = dialog.findViewById(R.id.editText1);
        assertEquals("Friends forever", field.getText().toString());
        field.setText("Best friends");
        // button1 confirms: the field's text must reach the caption, and the dialog must close.
        dialog.findViewById(R.id.button1).performClick();
        assertEquals("Best friends", caption.getText().toString());
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void aDragWhereTheTopMaskIsClearMovesThePhotoBelow() throws Exception {
        Activity activity = open(EditorActivity_2GridPoster.class, 2, 0);
        // a gradient background, so that the part of slot 1 that photo 1 leaves shows it
        activity.findViewById(R.id.ChangeBackground_btn).performClick();
        // Thumbnail 1 sets gradiantbig1. Its top-left pixel is taken as the colour the uncovered
        // part of slot 1 will show.
        thumbnail(activity, R.id.BackgroundGallery, 1).performClick();
        int gradient = BitmapFactory.decodeResource(activity.getResources(), R.drawable.gradiantbig1).getPixel(0, 0);
        render(activity); // shown once, as before a user's touch
        List<Point> centres = slotCentres(activity);
        Point slot1 = centres.get(0), slot2 = centres.get(1);
        View frame = activity.findViewById(R.id.mainframelayout);
        // Every event shares down time t, so the sequence forms a single gesture.
        long t = SystemClock.uptimeMillis();
        // The press starts 100 px above slot 1's centre, where the test expects the top mask to be
        // clear, so the touch must reach the photo below.
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, slot1.x, slot1.y - 100, 0));
        // Five moves of 40 px take y from centre - 60 to centre + 100, a drag of 200 px downward
        // in total.
        for (int step = 1; step <= 5; step++) {
            frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * step, MotionEvent.ACTION_MOVE, slot1.x, slot1.y - 100 + 40 * step, 0));
        }
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, slot1.x, slot1.y + 100, 0));
        Bitmap collage = render(activity);
        // Photo 1 has moved down 200 px, so the spot where the press began now shows the
        // background gradient.
        assertColour("top of slot 1, left by photo 1", gradient, collage.getPixel(slot1.x, slot1.y - 100));
        // Slot 2's photo must not have been moved by a drag that began over slot 1.
        assertColour("slot 2", COLOURS[1], collage.getPixel(slot2.x, slot2.y - 100));
    }

    @Test
    public void aListOfAnotherLengthShowsTheToastAndCloses() throws Exception {
        // The three-grid editor is given only two photos, a count that does not match.
        Activity activity = open(EditorActivity_3GridPoster.class, 2, 0);
        assertTrue(activity.isFinishing());
        assertEquals("Image format not supported", ShadowToast.getTextOfLatestToast());
    }
}
