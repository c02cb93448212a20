package com.out.multitouch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import image.editor.tools.TouchTracker;
import image.editor.tools.Vector2D;

/**
 * A sticker or text bitmap laid over the collage. The editors add it to their main frame with
 * MATCH_PARENT size; it draws its bitmap centred in the frame and lets the user move it with one
 * finger, and scale and turn it with two fingers or with the corner handle. While selected it shows
 * a frame with two handles: top left removes it, bottom right scales and turns it. disableAll()
 * hides them (the editors call it before saving).
 *
 * A touch that starts outside the bitmap (and outside the handles) is not taken, so it reaches the
 * photos below.
 */
public class ClipArt extends FrameLayout {

    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_HANDLE = 2;
    private static final int MODE_DELETE = 3;

    private final Bitmap bitmap;
    private final int screenWidth;
    private final int screenHeight;

    /** Centre of the bitmap in this view's coordinates. */
    private final Vector2D position = new Vector2D();
    private float scale;
    /** Turn in radians, clockwise on the screen. */
    private float rotation;
    private boolean positioned;
    private boolean controlsShown = true;

    private final Matrix matrix = new Matrix();
    private final Matrix inverse = new Matrix();
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handleMarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float handleRadius;
    private final int touchSlop;

    private final TouchTracker touchTracker = new TouchTracker(2);
    private int mode = MODE_NONE;
    private float downX, downY;
    private boolean tap;

    public ClipArt(Context context, Bitmap bitmap, int screenWidth, int screenHeight) {
        super(context);
        this.bitmap = trimTransparentBorder(bitmap);
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        setWillNotDraw(false);
        float density = context.getResources().getDisplayMetrics().density;
        handleRadius = 12 * density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
        framePaint.setColor(Color.WHITE);
        handlePaint.setColor(Color.WHITE);
        handleMarkPaint.setColor(Color.DKGRAY);
        handleMarkPaint.setStrokeWidth(2 * density);
        handleMarkPaint.setStyle(Paint.Style.STROKE);

        // Large bitmaps (a text line rendered across the screen) start shrunk to fit in 80% of the
        // smaller screen side; small ones keep their size.
        int side = Math.min(screenWidth, screenHeight);
        int longest = Math.max(this.bitmap.getWidth(), this.bitmap.getHeight());
        scale = 1f;
        if (side > 0 && longest > 0 && longest > side * 0.8f) {
            scale = side * 0.8f / longest;
        }
    }

    /** Hides the frame and handles. */
    public void disableAll() {
        controlsShown = false;
        invalidate();
    }

    /** Shows the frame and handles on this clip art and hides them on its sibling clip arts. */
    public void enableControls() {
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) parent;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child instanceof ClipArt && child != this) {
                    ((ClipArt) child).disableAll();
                }
            }
        }
        controlsShown = true;
        invalidate();
    }

    public boolean isControlsShown() {
        return controlsShown;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!positioned && w > 0 && h > 0) {
            position.set(w / 2f, h / 2f);
            positioned = true;
        }
    }

    private void updateMatrix() {
        if (!positioned) {
            // Not laid out yet: centre in the area the editor gave (its main frame is as wide as
            // the screen and square).
            position.set(screenWidth / 2f, screenWidth / 2f);
        }
        matrix.reset();
        matrix.postTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
        matrix.postScale(scale, scale);
        matrix.postRotate((float) Math.toDegrees(rotation));
        matrix.postTranslate(position.getX(), position.getY());
        matrix.invert(inverse);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        updateMatrix();
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        if (controlsShown) {
            float[] corners = corners();
            for (int i = 0; i < 4; i++) {
                int j = (i + 1) % 4;
                canvas.drawLine(corners[2 * i], corners[2 * i + 1], corners[2 * j], corners[2 * j + 1], framePaint);
            }
            // Top left: remove (a cross).
            float cx = corners[0], cy = corners[1], m = handleRadius / 2;
            canvas.drawCircle(cx, cy, handleRadius, handlePaint);
            canvas.drawLine(cx - m, cy - m, cx + m, cy + m, handleMarkPaint);
            canvas.drawLine(cx - m, cy + m, cx + m, cy - m, handleMarkPaint);
            // Bottom right: scale and turn (a ring).
            cx = corners[4];
            cy = corners[5];
            canvas.drawCircle(cx, cy, handleRadius, handlePaint);
            canvas.drawCircle(cx, cy, m, handleMarkPaint);
        }
    }

    /** The bitmap's corners on the screen: top left, top right, bottom right, bottom left. */
    private float[] corners() {
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        float[] pts = {0, 0, w, 0, w, h, 0, h};
        matrix.mapPoints(pts);
        return pts;
    }

    private boolean onBitmap(float x, float y) {
        float[] p = {x, y};
        inverse.mapPoints(p);
        return p[0] >= 0 && p[1] >= 0 && p[0] <= bitmap.getWidth() && p[1] <= bitmap.getHeight();
    }

    private boolean onHandle(float x, float y, float hx, float hy) {
        float dx = x - hx, dy = y - hy;
        float reach = handleRadius * 1.5f;
        return dx * dx + dy * dy <= reach * reach;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Decline a gesture that starts outside the bitmap and its handles, so the parent offers it
        // to the views below.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && hitMode(event.getX(), event.getY()) == MODE_NONE) {
            return false;
        }
        return super.dispatchTouchEvent(event);
    }

    private int hitMode(float x, float y) {
        updateMatrix();
        if (controlsShown) {
            float[] corners = corners();
            if (onHandle(x, y, corners[0], corners[1])) {
                return MODE_DELETE;
            }
            if (onHandle(x, y, corners[4], corners[5])) {
                return MODE_HANDLE;
            }
        }
        return onBitmap(x, y) ? MODE_DRAG : MODE_NONE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mode = hitMode(x, y);
                if (mode == MODE_NONE) {
                    return false;
                }
                downX = x;
                downY = y;
                tap = true;
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                tap = false;
                if (mode == MODE_HANDLE || mode == MODE_DELETE) {
                    mode = MODE_DRAG;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop) {
                    tap = false;
                }
                break;
            default:
                break;
        }
        touchTracker.update(event);

        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            if (mode == MODE_HANDLE) {
                // The handle turns and scales the bitmap about its centre.
                Vector2D now = touchTracker.getPoint(0);
                Vector2D previous = touchTracker.getPreviousPoint(0);
                Vector2D fromCentreNow = new Vector2D(now.getX() - position.getX(), now.getY() - position.getY());
                Vector2D fromCentrePrevious = new Vector2D(previous.getX() - position.getX(), previous.getY() - position.getY());
                changeScaleAndRotation(fromCentreNow, fromCentrePrevious);
            } else if (mode == MODE_DRAG) {
                if (touchTracker.getPressCount() == 1) {
                    position.add(touchTracker.moveDelta(0));
                } else if (touchTracker.getPressCount() == 2) {
                    changeScaleAndRotation(touchTracker.getVector(0, 1), touchTracker.getPreviousVector(0, 1));
                }
            }
            invalidate();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            int endedMode = mode;
            mode = MODE_NONE;
            if (endedMode == MODE_DELETE && hitMode(x, y) == MODE_DELETE) {
                final ViewParent parent = getParent();
                if (parent instanceof ViewGroup) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            ((ViewGroup) parent).removeView(ClipArt.this);
                        }
                    });
                }
            } else if (tap) {
                // The editors' click listeners hide the controls of every clip art; a tapped clip
                // art then shows its own.
                performClick();
                enableControls();
            } else {
                enableControls();
            }
        } else if (event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            mode = MODE_NONE;
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void changeScaleAndRotation(Vector2D now, Vector2D previous) {
        float previousLength = previous.getLength();
        if (previousLength != 0f) {
            float newScale = scale * now.getLength() / previousLength;
            if (newScale * Math.max(bitmap.getWidth(), bitmap.getHeight()) >= handleRadius) {
                scale = newScale;
            }
        }
        rotation -= Vector2D.getSignedAngleBetween(now, previous);
    }

    /**
     * Crops away fully transparent rows and columns around the picture, so that the touch area and
     * the frame fit what is drawn (text bitmaps come as a screen-wide square with the text in a
     * corner). A bitmap with nothing drawn is kept whole.
     */
    private static Bitmap trimTransparentBorder(Bitmap source) {
        int w = source.getWidth(), h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        int left = w, top = h, right = -1, bottom = -1;
        for (int y = 0; y < h; y++) {
            int row = y * w;
            for (int x = 0; x < w; x++) {
                if ((pixels[row + x] >>> 24) != 0) {
                    if (x < left) left = x;
                    if (x > right) right = x;
                    if (y < top) top = y;
                    if (y > bottom) bottom = y;
                }
            }
        }
        if (right < 0 || (left == 0 && top == 0 && right == w - 1 && bottom == h - 1)) {
            return source;
        }
        return Bitmap.createBitmap(source, left, top, right - left + 1, bottom - top + 1);
    }
}
