package image.editor.tools;

import android.graphics.Bitmap;

/**
 * Blurs a bitmap on the CPU (no RenderScript, no views), so it can run in a background task.
 * Two box-blur passes, each horizontal then vertical, come close to a Gaussian blur.
 */
public class BitmapBlurrer {

    private static final int PASSES = 2;

    /**
     * Returns a new ARGB_8888 bitmap of the same size as src, blurred with the given radius in
     * pixels; src itself is left unchanged. A radius below 1 gives an unblurred copy; null gives
     * null.
     */
    public static Bitmap blur(Bitmap src, int radius) {
        if (src == null) {
            return null;
        }
        int width = src.getWidth();
        int height = src.getHeight();
        int[] pixels = new int[width * height];
        src.getPixels(pixels, 0, width, 0, 0, width, height);
        if (radius >= 1) {
            int[] buffer = new int[width * height];
            for (int pass = 0; pass < PASSES; pass++) {
                // Rows into buffer, then columns back into pixels.
                boxBlur(pixels, buffer, width, height, radius, 1, width);
                boxBlur(buffer, pixels, height, width, radius, width, 1);
            }
        }
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, width, 0, 0, width, height);
        return out;
    }

    /**
     * Averages each pixel with its neighbours within radius along lines of length {@code length};
     * {@code step} is the distance between neighbours of one line and {@code lineStep} the distance
     * between the starts of two lines. Pixels past the ends repeat the edge pixel.
     */
    private static void boxBlur(int[] in, int[] out, int length, int lines, int radius,
                                int step, int lineStep) {
        int window = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            int last = length - 1;
            long a = 0, r = 0, g = 0, b = 0;
            for (int k = -radius; k <= radius; k++) {
                int p = in[start + clamp(k, last) * step];
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                out[start + i * step] = (int) ((a / window) << 24 | (r / window) << 16
                        | (g / window) << 8 | (b / window));
                int leaving = in[start + clamp(i - radius, last) * step];
                int entering = in[start + clamp(i + radius + 1, last) * step];
                a += (entering >>> 24) - (leaving >>> 24);
                r += ((entering >> 16) & 0xff) - ((leaving >> 16) & 0xff);
                g += ((entering >> 8) & 0xff) - ((leaving >> 8) & 0xff);
                b += (entering & 0xff) - (leaving & 0xff);
            }
        }
    }

    private static int clamp(int i, int last) {
        return i < 0 ? 0 : (i > last ? last : i);
    }
}
