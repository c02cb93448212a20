// Stand-in for the device's media store (Robolectric has none): a content provider for the
// authority "media" over a folder of image files (the setting media.store.dir, else files/media
// of the app). Rows have _id, _display_name, _data, bucket_display_name (the folder's name),
// date_added and orientation; a selection of the form "column = ?" filters them;
// content://media/external/images/media/<id> opens (and delete removes) the file; insert
// creates a file under RELATIVE_PATH for saving. The host (the start, the tests) registers it.
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MediaStoreProvider extends ContentProvider {

    /**
     * Ids exist only in this map, so they restart from 1 with each new provider, while the
     * device's media store keeps them in its database.
     */
    private final Map<String, Long> ids = new LinkedHashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    public File root() {
        String dir = System.getProperty("media.store.dir");
        File root = dir != null ? new File(dir) : new File(getContext().getFilesDir(), "media");
        root.mkdirs();
        return root;
    }

    private synchronized List<File> scan() {
        List<File> files = new ArrayList<>();
        collect(root(), files);
        files.sort((a, b) -> a.getPath().compareTo(b.getPath()));
        for (File f : files) {
            if (!ids.containsKey(f.getPath())) {
                ids.put(f.getPath(), (long) ids.size() + 1);
            }
        }
        return files;
    }

    private static void collect(File dir, List<File> out) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File f : children) {
            String name = f.getName().toLowerCase();
            if (f.isDirectory()) {
                collect(f, out);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png") || name.endsWith(".webp")) {
                out.add(f);
            }
        }
    }

    private File fileOf(Uri uri) throws FileNotFoundException {
        long id = ContentUris.parseId(uri);
        for (File f : scan()) {
            if (ids.get(f.getPath()) == id) {
                return f;
            }
        }
        synchronized (this) {
            for (Map.Entry<String, Long> e : ids.entrySet()) {
                if (e.getValue() == id) {
                    return new File(e.getKey());
                }
            }
        }
        throw new FileNotFoundException(uri.toString());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // A null projection gives only these five columns, not every column as in the device's
        // media store.
        String[] columns = projection != null ? projection : new String[]{MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_ADDED};
        List<File> files = scan();
        boolean single = uri.getLastPathSegment() != null && uri.getLastPathSegment().matches("\\d+");
        // Only a sort on date_added is honoured, by the file's modification time; any other sort
        // order leaves the rows sorted by path.
        if (sortOrder != null && sortOrder.startsWith(MediaStore.Images.Media.DATE_ADDED)) {
            boolean desc = sortOrder.toUpperCase().endsWith("DESC");
            files.sort((a, b) -> desc ? Long.compare(b.lastModified(), a.lastModified()) : Long.compare(a.lastModified(), b.lastModified()));
        }
        MatrixCursor cursor = new MatrixCursor(columns);
        for (File f : files) {
            long id = ids.get(f.getPath());
            if (single && id != ContentUris.parseId(uri)) {
                continue;
            }
            // a selection "column = ?" keeps the rows whose column equals the argument
            if (selection != null && !String.valueOf(value(selection.split("=")[0].trim(), f, id)).equals(selectionArgs[0])) {
                continue;
            }
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                row[i] = value(columns[i], f, id);
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    private static Object value(String column, File f, long id) {
        switch (column) {
            case MediaStore.Images.Media._ID:
                return id;
            case MediaStore.Images.Media.DISPLAY_NAME:
                return f.getName();
            case MediaStore.Images.Media.DATA:
                return f.getAbsolutePath();
            case MediaStore.Images.Media.BUCKET_DISPLAY_NAME:
                return f.getParentFile().getName();
            case MediaStore.Images.Media.DATE_ADDED:
                return f.lastModified() / 1000;
            case MediaStore.Images.Media.ORIENTATION:
                // Orientation is always 0 here, whatever the image itself records.
                return 0;
            default:
                return null;
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(fileOf(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String folder = values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH);
        String name = values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
        File dir = folder != null ? new File(root(), folder) : root();
        dir.mkdirs();
        File file = new File(dir, name != null ? name : System.currentTimeMillis() + ".jpg");
        try {
            file.createNewFile();
        } catch (IOException e) {
            return null;
        }
        synchronized (this) {
            ids.put(file.getPath(), (long) ids.size() + 1);
            return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ids.get(file.getPath()));
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Updates change nothing and report 0 rows, whereas the device's media store writes the
        // given values.
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        try {
            return fileOf(uri).delete() ? 1 : 0;
        } catch (FileNotFoundException e) {
            return 0;
        }
    }

    @Override
    public String getType(Uri uri) {
        return "image/*";
    }
}
