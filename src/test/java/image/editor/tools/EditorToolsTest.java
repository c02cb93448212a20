/*
 * Robolectric tests for the image editor tools: TouchTracker's pointer deltas and vectors,
 * Vector2D's signed angle, BitmapBlurrer, and PanZoomView's crop after drags. The event helper
 * builds synthetic multi-touch MotionEvents whose pointer ids equal their indices. Both the
 * tracker tests and the PanZoomView drags are fed by it.
 */
package image.editor.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;

import com.evnonex.android.view.PanZoomView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EditorToolsTest {

    private static MotionEvent event(int action, float[][] points) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[points.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[points.length];
        for (int i = 0; i < points.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[i][0];
            coords[i].y = points[i][1];
        }
        // One pointer per entry of points, with down and event time 0, no meta state and precision
        // 1 on both axes.
        return MotionEvent.obtain(0, 0, action, points.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void moveDeltaFollowsOneFingerWithNoJumpWhenASecondGoesDown() {
        TouchTracker tracker = new TouchTracker(2);
        tracker.update(event(MotionEvent.ACTION_DOWN, new float[][]{{10, 10}}));
        tracker.update(event(MotionEvent.ACTION_MOVE, new float[][]{{25, 5}}));
        // The delta is (25 - 10, 5 - 10) = (15, -5).
        assertEquals(15, tracker.moveDelta(0).getX(), 0.001);
        assertEquals(-5, tracker.moveDelta(0).getY(), 0.001);

        // The pointer index 1 is shifted into the action bits, marking the second finger as the
        // one going down.
        tracker.update(event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), new float[][]{{25, 5}, {100, 100}}));
        assertEquals(2, tracker.getPressCount());
        assertEquals(0, tracker.moveDelta(1).getX(), 0.001);
        // Pointer 0 stayed at (25, 5), so its delta on this event is zero, with no jump when the
        // second finger lands.
        assertEquals(0, tracker.moveDelta(0).getLength(), 0.001);
    }

    @Test
    public void signedAngleTurnsWithTheFingers() {
        TouchTracker tracker = new TouchTracker(2);
        tracker.update(event(MotionEvent.ACTION_DOWN, new float[][]{{0, 0}}));
        tracker.update(event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), new float[][]{{0, 0}, {100, 0}}));
        // the second finger turns a quarter clockwise on screen (y grows downwards)
        tracker.update(event(MotionEvent.ACTION_MOVE, new float[][]{{0, 0}, {0, 100}}));
        // The vector from pointer 0 to pointer 1 went from (100, 0) to (0, 100). With the current
        // vector first, the angle is -π/2.
        float angle = Vector2D.getSignedAngleBetween(tracker.getVector(0, 1), tracker.getPreviousVector(0, 1));
        assertEquals(-Math.PI / 2, angle, 0.001);
        // rotation -= angle turns the photo clockwise, with the fingers
        float rotation = 0;
        // Subtracting -90 degrees gives a rotation of +90.
        rotation -= Math.toDegrees(angle);
        assertEquals(90, rotation, 0.01);
        // and the other way round
        assertEquals(Math.PI / 2, Vector2D.getSignedAngleBetween(tracker.getPreviousVector(0, 1), tracker.getVector(0, 1)), 0.001);
    }

    @Test
    public void blurChangesPixelsAndLeavesItsSourceAlone() {
        Bitmap source = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.BLACK);
        for (int y = 0; y < 20; y++) {
            for (int x = 10; x < 20; x++) {
                source.setPixel(x, y, Color.WHITE);
            }
        }
        Bitmap blurred = BitmapBlurrer.blur(source, 3);
        // The blur returns a different Bitmap object, not the source.
        assertNotEquals(source, blurred);
        // The source's pixel next to the edge is still black after blurring.
        assertEquals(Color.BLACK, source.getPixel(9, 10));
        int edge = blurred.getPixel(9, 10);
        assertEquals(20, blurred.getWidth());
        // the edge is now grey: between black and white
        assertNotEquals(Color.BLACK, edge);
        // The blur reaches both sides of the edge: the first white column is no longer pure white.
        assertNotEquals(Color.WHITE, blurred.getPixel(10, 10));
        // x = 0 is ten pixels from the edge and stays pure black.
        assertEquals(Color.BLACK, blurred.getPixel(0, 10));
    }

    private static void drag(PanZoomView view, float dx, float dy) {
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, new float[][]{{100, 50}}));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, new float[][]{{100 + dx, 50 + dy}}));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, new float[][]{{100 + dx, 50 + dy}}));
        // the screen draws the view again before the crop is asked for
        view.draw(new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void panZoomCropStaysInsideThePhotoAfterDragsPastItsEdges() {
        // a 400x400 photo, red on top and blue below, in a 200x100 view: it fits at half size, and
        // the view shows its top half
        Bitmap photo = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 400; x++) {
                photo.setPixel(x, y, Color.RED);
            }
        }
        PanZoomView view = new PanZoomView(RuntimeEnvironment.getApplication());
        // Laying the view out directly gives it a 200x100 size without a parent.
        view.layout(0, 0, 200, 100);
        view.setImageBitmap(photo);
        view.draw(new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)));

        // past the top left corner: the crop stays on the top half
        drag(view, 60, 60);
        Bitmap crop = view.getCroppedBitmap();
        // At half scale, the view's 200x100 covers 400x200 photo pixels, and the crop comes back
        // at photo resolution.
        assertEquals(400, crop.getWidth());
        assertEquals(200, crop.getHeight());
        // The crop's centre (200, 100) lies in the red top half.
        assertEquals(Color.RED, crop.getPixel(200, 100));

        // far past the bottom edge: the crop stops on the bottom half
        drag(view, 0, -1000);
        crop = view.getCroppedBitmap();
        assertEquals(400, crop.getWidth());
        assertEquals(200, crop.getHeight());
        // The crop's centre now maps to photo row 300, inside the blue half.
        assertEquals(Color.BLUE, crop.getPixel(200, 100));
    }
}
