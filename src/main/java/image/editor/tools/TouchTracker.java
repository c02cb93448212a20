package image.editor.tools;

import android.view.MotionEvent;

/**
 * Follows up to {@code maxPointers} fingers across the touch events of one view. For each finger it
 * keeps the position at the current and at the previous event, so a caller can move by
 * {@link #moveDelta(int)} and pinch or turn by comparing {@link #getVector(int, int)} with
 * {@link #getPreviousVector(int, int)}.
 *
 * Fingers are numbered 0, 1, ... in the order they went down; when a finger lifts, the ones after
 * it move up one place. Whenever a finger goes down or up, the previous positions are set to the
 * current ones, so the first move after such a change starts from zero and nothing jumps.
 */
public class TouchTracker {

    private final int maxPointers;
    private final int[] pointerIds;
    private final Vector2D[] points;
    private final Vector2D[] previousPoints;
    private int pressCount;

    public TouchTracker(int maxPointers) {
        this.maxPointers = maxPointers;
        this.pointerIds = new int[maxPointers];
        this.points = new Vector2D[maxPointers];
        this.previousPoints = new Vector2D[maxPointers];
        for (int i = 0; i < maxPointers; i++) {
            points[i] = new Vector2D();
            previousPoints[i] = new Vector2D();
        }
    }

    /** Takes in one touch event of the view. */
    public void update(MotionEvent event) {
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                pressCount = 0;
                addPointer(event.getPointerId(event.getActionIndex()));
                readPositions(event);
                keepPositions();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                addPointer(event.getPointerId(event.getActionIndex()));
                readPositions(event);
                keepPositions();
                break;
            case MotionEvent.ACTION_MOVE:
                keepPositions();
                readPositions(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                removePointer(event.getPointerId(event.getActionIndex()));
                readPositions(event);
                keepPositions();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pressCount = 0;
                break;
            default:
                break;
        }
    }

    /** Number of fingers down (at most maxPointers); 0 after the last one lifted. */
    public int getPressCount() {
        return pressCount;
    }

    /** Position of finger i at the current event. */
    public Vector2D getPoint(int i) {
        return new Vector2D(points[i].getX(), points[i].getY());
    }

    /** Position of finger i at the previous event. */
    public Vector2D getPreviousPoint(int i) {
        return new Vector2D(previousPoints[i].getX(), previousPoints[i].getY());
    }

    /** How far finger i moved since the previous event: current minus previous position. */
    public Vector2D moveDelta(int i) {
        return getPoint(i).subtract(previousPoints[i]);
    }

    /** From finger a to finger b at the current event. */
    public Vector2D getVector(int a, int b) {
        return getPoint(b).subtract(points[a]);
    }

    /** From finger a to finger b at the previous event. */
    public Vector2D getPreviousVector(int a, int b) {
        return getPreviousPoint(b).subtract(previousPoints[a]);
    }

    private void addPointer(int id) {
        if (pressCount < maxPointers) {
            pointerIds[pressCount] = id;
            pressCount++;
        }
    }

    private void removePointer(int id) {
        for (int i = 0; i < pressCount; i++) {
            if (pointerIds[i] == id) {
                for (int j = i; j < pressCount - 1; j++) {
                    pointerIds[j] = pointerIds[j + 1];
                    points[j].set(points[j + 1]);
                }
                pressCount--;
                return;
            }
        }
    }

    /** Reads the current position of every tracked finger that the event still holds. */
    private void readPositions(MotionEvent event) {
        for (int i = 0; i < pressCount; i++) {
            int index = event.findPointerIndex(pointerIds[i]);
            if (index >= 0) {
                points[i].set(event.getX(index), event.getY(index));
            }
        }
    }

    private void keepPositions() {
        for (int i = 0; i < maxPointers; i++) {
            previousPoints[i].set(points[i]);
        }
    }
}
