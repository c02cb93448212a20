/*
 * Drives the home screen, the layout chooser and the photo picker in Robolectric, checking which
 * activity each tap starts and with which extras. Each test starts from Host.setUp's fresh, empty
 * media folder, into which photo writes solid PNGs that the picker then lists as albums named
 * after their subfolders. The picker tests share two helpers: openPicker waits for the album list
 * to load, and openAlbum taps an album by name and returns its photo grid. Taps on that grid, on
 * the selected strip and on Done are then checked through the count label, toasts and the started
 * intent.
 */
package com.evnonex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evnonex.android.fragments.GalaryFolderListFragment;
import com.evnonex.android.model.Image;
import com.pippostercollage.android.R;

import app.model.ImageFolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class HomeAndPickerTest {

    /**
     * Root of the media store for the current test; photo and the nameless-album test build their
     * files under it.
     */
    private File media;

    @Before
    public void setUp() throws Exception {
        media = Host.setUp();
        // Granted on the application before any activity is built, so every activity built in a
        // test finds the image read permission already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
    }

    @After
    public void tearDown() {
        // Resets the app's process-wide flags, which would otherwise carry from one test into the
        // next in the same JVM.
        Host.tearDown();
    }

    private void photo(String path, int color) throws Exception {
        // A 40x40 picture of one colour. The first segment of path becomes the album, so
        // "Camera/a.png" and "Camera/b.png" share one album and "Screens/c.png" gets another.
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        Host.writePng(bitmap, new File(media, path));
    }

    @Test
    public void pipAndPosterTilesOpenTheChooserWithTheirExtra() {
        SecondActivity home = Robolectric.buildActivity(SecondActivity.class).setup().get();
        home.findViewById(R.id.collagelayout).performClick();
        // getNextStartedActivity removes the intent it returns, so the call after the second click
        // sees only the poster tile's intent.
        Intent pip = shadowOf(home).getNextStartedActivity();
        assertEquals(MainActivityGridList.class.getName(), pip.getComponent().getClassName());
        assertEquals(1, pip.getIntExtra("pip", 0));
        home.findViewById(R.id.framelayout).performClick();
        Intent poster = shadowOf(home).getNextStartedActivity();
        assertEquals(MainActivityGridList.class.getName(), poster.getComponent().getClassName());
        assertEquals(2, poster.getIntExtra("poster", 0));
    }

    @Test
    public void storeTileOfflineShowsTheToast() {
        SecondActivity home = Robolectric.buildActivity(SecondActivity.class).setup().get();
        ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both are cleared so that neither the active network info nor the network list reports a
        // connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        shadowOf(connectivity).clearAllNetworks();
        home.findViewById(R.id.colorlayout).performClick();
        assertEquals("Please Check Internet Connection..", ShadowToast.getTextOfLatestToast());
        // Offline, the tap must stop at the toast and start nothing.
        assertTrue(shadowOf(home).getNextStartedActivity() == null);
    }

    @Test
    public void chooserTapInALaterSectionOpensThePickerWithItsCountAndIndex() {
        Intent intent = new Intent().putExtra("pip", 1);
        MainActivityGridList chooser = Robolectric.buildActivity(MainActivityGridList.class, intent).setup().get();
        GridView grid = chooser.findViewById(R.id.gridView);
        ListAdapter adapter = grid.getAdapter();
        // The id sought lies past the items of the first two sections, plus 2. The test expects
        // that cell to open the picker for 3 photos at grid index 2.
        long wanted = chooser.pipThumbs1.length + chooser.pipThumbs2.length + 2;
        int position = -1;
        // Disabled positions are skipped, so only a tappable cell can match; there is no break, so
        // the last match wins.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.isEnabled(i) && adapter.getItemId(i) == wanted) {
                position = i;
            }
        }
        // The item id is passed along with the position because performItemClick hands both to the
        // click listener.
        grid.performItemClick(null, position, adapter.getItemId(position));
        Intent picker = shadowOf(chooser).getNextStartedActivity();
        assertEquals(SelectImagesActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(3, picker.getIntExtra("NoOfSelectdImage", 0));
        assertEquals(2, picker.getIntExtra("positionOfImageInGrid", -1));
        // The chooser got pip as the int 1, but the picker receives it as a boolean.
        assertTrue(picker.getBooleanExtra("pip", false));
    }

    private SelectImagesActivity openPicker(int count) {
        // Position 4 is only carried through: pickerListsTheAlbumsAndDoneOpensTheMatchingEditor
        // expects it back on the editor's intent.
        Intent intent = new Intent().putExtra("NoOfSelectdImage", count).putExtra("positionOfImageInGrid", 4).putExtra("pip", true);
        SelectImagesActivity picker = Robolectric.buildActivity(SelectImagesActivity.class, intent).setup().get();
        // The album list gets its adapter only after loading posts back to the main looper, so
        // this polls for up to 10 s. idleUntil returns quietly on timeout, which leaves a later
        // assertion to fail.
        Host.idleUntil(() -> {
            ListView albums = picker.findViewById(R.id.listViewImageFolders);
            return albums != null && albums.getAdapter() != null;
        }, 10000);
        return picker;
    }

    /** Opens the album at the given name and returns its grid. */
    private GridView openAlbum(SelectImagesActivity picker, String name) {
        ListView albums = picker.findViewById(R.id.listViewImageFolders);
        // Adapter positions are read as indexes into this fragment's folders list, so the two must
        // be in the same order.
        GalaryFolderListFragment list = (GalaryFolderListFragment) picker.getFragmentManager().findFragmentByTag("folder_list");
        for (int i = 0; i < albums.getAdapter().getCount(); i++) {
            if (name.equals(list.folders.get(i).getName())) {
                // Every folder with the name is clicked, not only the first one.
                albums.performItemClick(null, i, 0);
            }
        }
        // Runs the posted work that shows the album's grid before the grid is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return picker.findViewById(R.id.gallery_grid);
    }

    @Test
    public void pickerListsTheAlbumsAndDoneOpensTheMatchingEditor() throws Exception {
        photo("Camera/a.png", Color.RED);
        photo("Camera/b.png", Color.GREEN);
        photo("Screens/c.png", Color.BLUE);
        SelectImagesActivity picker = openPicker(2);
        ListView albums = picker.findViewById(R.id.listViewImageFolders);
        // Three photos in two subfolders give two albums.
        assertEquals(2, albums.getAdapter().getCount());

        GridView album = openAlbum(picker, "Camera");
        assertEquals(2, album.getAdapter().getCount());
        // Ids are read in grid order before any tap, because the editor's URIs are built from
        // them.
        long first = ((Image) album.getAdapter().getItem(0)).getId();
        long second = ((Image) album.getAdapter().getItem(1)).getId();
        album.performItemClick(null, 0, 0);
        album.performItemClick(null, 1, 0);
        // The label reads selected/required, here 2 of 2.
        assertEquals("2/2", ((TextView) picker.findViewById(R.id.tvImageCount)).getText().toString());

        picker.findViewById(R.id.doneLayout).performClick();
        Intent editor = shadowOf(picker).getNextStartedActivity();
        assertEquals(EditorActivity_2GridPip.class.getName(), editor.getComponent().getClassName());
        // Each selection becomes a media store content URI ending in its id, kept in tap order.
        assertEquals(Arrays.asList("content://media/external/images/media/" + first, "content://media/external/images/media/" + second),
                editor.getStringArrayListExtra("imagePathList"));
        // The 4 passed by openPicker, unchanged.
        assertEquals(4, editor.getIntExtra("positionOfImageInGrid", -1));
    }

    @Test
    public void wrongCountShowsTheToastAndRemovingFromTheStripUpdatesTheCount() throws Exception {
        photo("Camera/a.png", Color.RED);
        photo("Camera/b.png", Color.GREEN);
        SelectImagesActivity picker = openPicker(3);
        GridView album = openAlbum(picker, "Camera");
        album.performItemClick(null, 0, 0);
        album.performItemClick(null, 1, 0);
        TextView count = picker.findViewById(R.id.tvImageCount);
        assertEquals("2/3", count.getText().toString());

        picker.findViewById(R.id.doneLayout).performClick();
        assertEquals("Please select 3 images", ShadowToast.getTextOfLatestToast());
        // With too few photos selected, Done only shows the toast and starts nothing.
        assertTrue(shadowOf(picker).getNextStartedActivity() == null);

        LinearLayout strip = picker.findViewById(R.id.selected_photos_container);
        // The close button on the strip's first thumbnail deselects that photo, which shrinks both
        // the strip and the count.
        strip.getChildAt(0).findViewById(R.id.iv_close).performClick();
        assertEquals("1/3", count.getText().toString());
        assertEquals(1, strip.getChildCount());
    }

    @Test
    public void anAlbumWithoutABucketNameGetsItsOwnThumbnailAndTheRestKeepTheirs() throws Exception {
        photo("Camera/a.png", Color.RED);
        photo("Screens/c.png", Color.BLUE);
        SelectImagesActivity picker = openPicker(2);
        GalaryFolderListFragment list = (GalaryFolderListFragment) picker.getFragmentManager().findFragmentByTag("folder_list");
        // the folder that the loader makes for a media store row whose bucket name is null
        ImageFolder noName = new ImageFolder(null);
        // Image id 9 goes into a folder whose name is null, and that folder is inserted ahead of
        // the real albums.
        noName.getImages().add(new Image(9, "d.png", new File(media, "d.png").getPath(), false));
        list.folders.add(0, noName);
        // Rebuilds the adapter from the altered folders list, putting the nameless folder at
        // position 0.
        list.setupAdapter(list.allImages);
        ListView albums = picker.findViewById(R.id.listViewImageFolders);
        GalaryFolderListFragment.FolderAdapter adapter = (GalaryFolderListFragment.FolderAdapter) albums.getAdapter();
        assertEquals(3, adapter.getCount());
        for (int i = 0; i < adapter.getCount(); i++) {
            // getView fills firstImages for its position. Each entry must be its own folder's
            // first image, so no folder takes another's thumbnail.
            adapter.getView(i, null, albums);
            assertEquals(list.folders.get(i).getImages().get(0), adapter.firstImages.get(i));
        }
    }

    @Test
    public void pickerComesBackOnItsAlbumListAfterRotationWithAnAlbumOpen() throws Exception {
        photo("Camera/a.png", Color.RED);
        Intent intent = new Intent().putExtra("NoOfSelectdImage", 2).putExtra("pip", true);
        ActivityController<SelectImagesActivity> controller = Robolectric.buildActivity(SelectImagesActivity.class, intent).setup();
        // Looks the activity up through the controller on each call, so after recreate it checks
        // the new activity and not the destroyed one.
        BooleanSupplier albumsShown = () -> {
            ListView albums = controller.get().findViewById(R.id.listViewImageFolders);
            return albums != null && albums.getAdapter() != null;
        };
        Host.idleUntil(albumsShown, 10000);
        assertEquals(1, openAlbum(controller.get(), "Camera").getAdapter().getCount());

        // Recreates the activity, as a configuration change does, while the Camera album is open.
        controller.recreate();
        Host.idleUntil(albumsShown, 10000);
        ListView albums = controller.get().findViewById(R.id.listViewImageFolders);
        // After recreation the album list is shown again with its one album, not the album's grid.
        assertEquals(1, albums.getAdapter().getCount());
    }
}
