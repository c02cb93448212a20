/*
 * Robolectric tests that a rotated camera photo is imported as an upright, scaled-down JPEG copy,
 * whether it arrives from the multiple picker as a content URI or from the single picker as a
 * plain file path. Before each test, setUp writes the photo into the folder that Host.setUp
 * returns. Each test then registers a callback on ImageCamPicker, starts the request and waits in
 * Host.idleUntil until the callback has stored its result. The copy is checked through
 * assertImportedCopy or by its first bytes.
 */
package image.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import androidx.exifinterface.media.ExifInterface;

import com.evnonex.android.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ImageCamPickerTest {

    private Activity activity;
    private File photo;

    /** A 1600x1000 photo, red on its left half, whose EXIF says: turn 90 degrees to show. */
    @Before
    public void setUp() throws Exception {
        File media = Host.setUp();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bitmap bitmap = Bitmap.createBitmap(1600, 1000, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        for (int y = 0; y < 1000; y++) {
            for (int x = 0; x < 800; x++) {
                bitmap.setPixel(x, y, Color.RED);
            }
        }
        File camera = new File(media, "Camera");
        camera.mkdirs();
        photo = new File(camera, "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // JPEG at quality 95 is lossy, so assertImportedCopy compares colours against
            // thresholds rather than exact values.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        ExifInterface exif = new ExifInterface(photo.getPath());
        // Orientation 6 means turn 90 degrees clockwise to show the image, so the upright image is
        // 1000 wide by 1600 tall. It is written after compress because the bitmap encoder writes
        // no EXIF, and saveAttributes rewrites the file in place.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();
    }

    /**
     * Turning clockwise maps an original column x to row x. Scaling the upright 1000x1600 image by
     * 800/1600 = 0.5 gives 500x800, and the red columns 0-799 become rows 0-399.
     */
    private static void assertImportedCopy(String fileUri) {
        Bitmap imported = BitmapFactory.decodeFile(Uri.parse(fileUri).getPath());
        assertNotNull(imported);
        // fits in 800 and is turned upright: 1600x1000 becomes 500x800
        assertEquals(500, imported.getWidth());
        assertEquals(800, imported.getHeight());
        // the red left half is now on top
        assertTrue(Color.red(imported.getPixel(250, 100)) > 200 && Color.blue(imported.getPixel(250, 100)) < 60);
        // Row 700 lies in rows 400-799, which came from the blue right half; rows 100 and 700 are
        // both far from the boundary at row 400, where JPEG blurs the two colours.
        assertTrue(Color.blue(imported.getPixel(250, 700)) > 200 && Color.red(imported.getPixel(250, 700)) < 60);
    }

    @Test
    public void importsThePhotoPickersContentUrisAndCallsBack() {
        // A one-element array lets the lambda store its result, since a lambda can only capture
        // effectively final locals.
        ArrayList<String>[] result = new ArrayList[1];
        ImageCamPicker picker = new ImageCamPicker(activity, activity);
        // The paths are copied, so the assertions do not read the list the picker handed over.
        picker.setMultipleCallback(paths -> result[0] = new ArrayList<>(paths));
        picker.handleImageRequestsMultiple(new ArrayList<>(Arrays.asList("content://media/external/images/media/1")));
        // The result is awaited rather than read at once; if the callback never runs, result[0]
        // stays null and the assertions below fail.
        Host.idleUntil(() -> result[0] != null, 10000);
        assertEquals(1, result[0].size());
        assertImportedCopy(result[0].get(0));
    }

    @Test
    public void importsAPlainFilePathFromTheSinglePicker() {
        Uri[] result = new Uri[1];
        ImageCamPicker picker = new ImageCamPicker(activity, activity);
        picker.setCallback(uri -> result[0] = uri);
        picker.handleImageRequest(photo.getAbsolutePath());
        Host.idleUntil(() -> result[0] != null, 10000);
        assertImportedCopy(result[0].toString());
    }

    @Test
    public void importedCopyIsAJpegAsItsNameSays() throws Exception {
        Uri[] result = new Uri[1];
        ImageCamPicker picker = new ImageCamPicker(activity, activity);
        picker.setCallback(uri -> result[0] = uri);
        picker.handleImageRequest(photo.getAbsolutePath());
        Host.idleUntil(() -> result[0] != null, 10000);
        File copy = new File(result[0].getPath());
        assertTrue(copy.getName().endsWith(".jpg"));
        // Reading the bytes checks the encoding itself, which the .jpg name alone does not prove.
        byte[] head = new byte[2];
        try (FileInputStream in = new FileInputStream(copy)) {
            // read returns the number of bytes read, so 2 means the copy holds at least two bytes.
            assertEquals(2, in.read(head));
        }
        // the JPEG start-of-image marker
        assertEquals(0xFF, head[0] & 0xFF);
        assertEquals(0xD8, head[1] & 0xFF);
    }
}
