package image.editor.tools;

/**
 * A point or a direction on the screen, in pixels (x to the right, y down). The editors keep a
 * photo's position in one and move it in place with {@link #add(Vector2D)}.
 */
public class Vector2D {

    private float x;
    private float y;

    /** Starts at (0, 0). */
    public Vector2D() {
    }

    public Vector2D(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public void set(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void set(Vector2D other) {
        this.x = other.x;
        this.y = other.y;
    }

    /** Adds other to this vector in place and returns this vector. */
    public Vector2D add(Vector2D other) {
        this.x += other.x;
        this.y += other.y;
        return this;
    }

    /** Subtracts other from this vector in place and returns this vector. */
    public Vector2D subtract(Vector2D other) {
        this.x -= other.x;
        this.y -= other.y;
        return this;
    }

    public float getLength() {
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * The signed angle in radians that turns {@code now} back onto {@code previous}, in (-π, π]:
     * atan2(previous) - atan2(now). With y pointing down, fingers turning clockwise on the screen
     * give a negative value, so {@code rotation -= getSignedAngleBetween(now, previous)} followed by
     * Matrix.postRotate (clockwise for positive degrees) turns the picture with the fingers.
     */
    public static float getSignedAngleBetween(Vector2D now, Vector2D previous) {
        double angle = Math.atan2(previous.y, previous.x) - Math.atan2(now.y, now.x);
        if (angle > Math.PI) {
            angle -= 2 * Math.PI;
        } else if (angle <= -Math.PI) {
            angle += 2 * Math.PI;
        }
        return (float) angle;
    }

    @Override
    public String toString() {
        return "Vector2D(" + x + ", " + y + ")";
    }
}
