/*
 * Robolectric tests for screens used by several editors: the text entry screen, the sticker panel,
 * the share screen and the single-photo picker. Each test builds its screen with
 * Robolectric.buildActivity, or hosts the fragment in a bare Activity, and drives it with clicks.
 * Between steps the main looper is idled so posted work runs. Results are read from the result
 * code and intent, TextActivity1's static fields, a listener, or the intent started. The picker
 * tests call Host.setUp and write small PNGs under the media directory it returns, in folders
 * named so that album grouping can be checked.
 */
package com.evnonex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bramerel.sharekit.Photoshare;
import com.evnonex.android.util.MyImagePickerActivity;
import com.evnonex.android.fragments.StickerFragment;
import com.pippostercollage.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class SharedScreensTest {

    @Test
    public void textScreenReturnsItsTextSizeColourAndFont() {
        // setup() moves the activity through create, start and resume, so its views are laid out
        // and ready for clicks.
        ActivityController<TextActivity1> controller = Robolectric.buildActivity(TextActivity1.class).setup();
        TextActivity1 activity = controller.get();
        ((EditText) activity.findViewById(R.id.text_edt)).setText("Happy day");
        Gallery sizes = activity.findViewById(R.id.font_size_ga);
        // Picking size position 5 must leave TextActivity1.fontSize at 42.
        sizes.performItemClick(null, 5, 0);
        Gallery fonts = activity.findViewById(R.id.font_style_ga);
        // Font position 1 must give a typeface other than Typeface.DEFAULT.
        fonts.performItemClick(null, 1, 0);
        activity.findViewById(R.id.font_color_but).performClick();
        Dialog colours = ShadowDialog.getLatestDialog();
        ((AlertDialog) colours).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.text_done_but).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        // The chosen values are read from static fields on TextActivity1, not from the result
        // intent.
        assertEquals("Happy day", TextActivity1.text);
        assertEquals(42f, TextActivity1.fontSize, 0.01);
        assertEquals(Color.GREEN, TextActivity1.fontColor);
        assertNotEquals(Typeface.DEFAULT, TextActivity1.fontTypeface);
    }

    @Test
    public void emptyTextShowsTheToastAndStays() {
        TextActivity1 activity = Robolectric.buildActivity(TextActivity1.class).setup().get();
        ((EditText) activity.findViewById(R.id.text_edt)).setText("   ");
        activity.findViewById(R.id.text_done_but).performClick();
        assertEquals("Please Enter Some Message", ShadowToast.getTextOfLatestToast());
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void stickerPickerReturnsTheTappedSticker() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A bare holder with id stickerFragmentHolder gives the fragment the container it is added
        // into.
        android.widget.FrameLayout holder = new android.widget.FrameLayout(activity);
        holder.setId(R.id.stickerFragmentHolder);
        activity.setContentView(holder);
        // A one-element array lets the lambda record the id it is called with.
        int[] picked = {0};
        StickerFragment fragment = new StickerFragment();
        fragment.setListener(resId -> picked[0] = resId);
        // commitNow adds the fragment at once, so its view exists before the clicks below.
        activity.getFragmentManager().beginTransaction().add(R.id.stickerFragmentHolder, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        // Group 3 is chosen before a sticker, so the grid shows that group's stickers.
        fragment.getView().findViewById(R.id.stickerGroup3).performClick();
        GridView grid = fragment.gridView;
        grid.performItemClick(null, 2, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals(0, picked[0]);
        // The id handed to the listener must name a drawable resource.
        assertEquals("drawable", activity.getResources().getResourceTypeName(picked[0]));
        // Picking a sticker must also remove the fragment.
        assertTrue(!fragment.isAdded());
    }

    @Test
    public void shareScreenSendsTheSavedImage() {
        Uri saved = Uri.parse("content://media/external/images/media/7");
        Photoshare activity = Robolectric.buildActivity(Photoshare.class, new Intent().setData(saved)).setup().get();
        activity.findViewById(R.id.photoshare_share).performClick();
        // The started intent is a chooser whose EXTRA_INTENT holds the actual send intent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        // The Uri the screen was opened with must be passed on unchanged as EXTRA_STREAM.
        assertEquals(saved, send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void singlePhotoPickerReturnsTheTappedPhotosPath() throws Exception {
        File media = Host.setUp();
        File photo = new File(media, "Trips/sea.png");
        Bitmap bitmap = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.CYAN);
        Host.writePng(bitmap, photo);
        MyImagePickerActivity picker = Robolectric.buildActivity(MyImagePickerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView albums = picker.findViewById(R.id.listViewImageFolders);
        // The single photo under Trips gives exactly one album.
        assertEquals(1, albums.getAdapter().getCount());
        albums.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        GridView photos = picker.findViewById(R.id.gallery_grid);
        photos.performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The chosen photo's absolute path is returned under "NewImagePath".
        assertEquals(photo.getAbsolutePath(), shadowOf(picker).getResultIntent().getStringExtra("NewImagePath"));
        assertTrue(picker.isFinishing());
    }

    @Test
    public void singlePhotoPickerKeepsTwoFoldersOfTheSameNameApart() throws Exception {
        File media = Host.setUp();
        Bitmap bitmap = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.CYAN);
        File sea = new File(media, "Trips/sea.png");
        Host.writePng(bitmap, sea);
        File hill = new File(media, "Old/Trips/hill.png");
        Host.writePng(bitmap, hill);
        MyImagePickerActivity picker = Robolectric.buildActivity(MyImagePickerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView albums = picker.findViewById(R.id.listViewImageFolders);
        // Two folders both named Trips, at different paths, must stay as two albums.
        assertEquals(2, albums.getAdapter().getCount());
        Set<String> shown = new HashSet<>();
        for (int i = 0; i < 2; i++) {
            // The list is looked up again on each pass because the back-stack pop below changes
            // the shown fragment.
            albums = picker.findViewById(R.id.listViewImageFolders);
            TextView label = albums.getAdapter().getView(i, null, albums).findViewById(R.id.textViewFolderName);
            // Both labels read "Trips(1)": the folder name followed by its photo count.
            assertEquals("Trips(1)", label.getText().toString());
            albums.performItemClick(null, i, 0);
            shadowOf(Looper.getMainLooper()).idle();
            GridView photos = picker.findViewById(R.id.gallery_grid);
            assertEquals(1, photos.getAdapter().getCount());
            shown.add(photos.getAdapter().getItem(0).toString());
            // popBackStackImmediate returns to the album list synchronously before the next album
            // is opened.
            picker.getFragmentManager().popBackStackImmediate();
        }
        // Each album showed a different photo, so the two folders were kept apart.
        assertEquals(new HashSet<>(Arrays.asList(sea.getAbsolutePath(), hill.getAbsolutePath())), shown);
    }

    @Test
    public void singlePhotoPickerComesBackOnItsAlbumListAfterRotationWithAnAlbumOpen() throws Exception {
        File media = Host.setUp();
        Bitmap bitmap = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.CYAN);
        Host.writePng(bitmap, new File(media, "Trips/sea.png"));
        ActivityController<MyImagePickerActivity> controller = Robolectric.buildActivity(MyImagePickerActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ((ListView) controller.get().findViewById(R.id.listViewImageFolders)).performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((GridView) controller.get().findViewById(R.id.gallery_grid)).getAdapter().getCount());

        // recreate() simulates a configuration change such as rotation while the photo grid is
        // open.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        ListView albums = controller.get().findViewById(R.id.listViewImageFolders);
        // After recreation the album list is shown again, with its one album.
        assertEquals(1, albums.getAdapter().getCount());
    }
}
