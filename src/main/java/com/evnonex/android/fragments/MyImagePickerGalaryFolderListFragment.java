/*
 * Shows the device's image folders as a list, each row with a thumbnail and the folder name with
 * its image count. onCreateView binds the list view first and then calls loadFolders, which reads
 * image file paths from MediaStore newest first, drops GIFs and passes the rest to groupByFolder.
 * groupByFolder builds the folder data and sets the adapter on folderListView, so the view must
 * already be bound. The imageUris field is shared by the adapter and the click listener: tapping a
 * row opens a gallery fragment for that row's folder, placed on the back stack.
 */
package com.evnonex.android.fragments;

import android.app.Fragment;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.pippostercollage.android.R;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class MyImagePickerGalaryFolderListFragment extends Fragment {
    public ListView folderListView;
    public List<Uri> imageUris;
    /**
     * Not set in this class; whatever value callers put here is handed on unchanged to each
     * gallery fragment opened from the list.
     */
    public ActionBar actionBar;
    public Context context;


    public boolean isGifFile(String path) {
        return path.endsWith(".GIF") || path.endsWith(".gif");
    }

    /**
     * Returns the name of the folder that directly contains the image.
     */
    public final String extractFolderName(Uri uri) {
        String path = uri.toString();
        String[] segments = path.split("/");
        // Example: ".../DCIM/Camera/img.jpg" splits into segments ending "Camera", "img.jpg", so
        // index length - 2 gives "Camera".
        return segments[segments.length - 2];

    }

    public void loadFolders(Context context) {
        List<Uri> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            // DATA holds the image's file path, which is parsed as a Uri so the later string
            // splits work on the path itself.
            String[] projection = {
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.ImageColumns.ORIENTATION
            };
            Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            // Sorting by DATE_ADDED descending means the first image met in each folder is its
            // newest, and groupByFolder keeps that one as the row thumbnail.
            cursor = context.getApplicationContext().getContentResolver().query
                    (images, projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
            while (cursor.moveToNext()) {

                Uri path = Uri.parse(cursor.getString(cursor
                        .getColumnIndex(MediaStore.Images.Media.DATA)));
                if (!isGifFile(path.toString())) {
                    result.add(path);
                }

            }
            // Grouping runs inside the try, so any exception while reading or grouping is only
            // printed and the list keeps whatever adapter it already had.
            groupByFolder(result);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block releases the cursor whether the loop finished or threw.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

    }

    /**
     * Builds two parallel lists with the same index per folder (folder path and first image path),
     * plus per-folder counts. Example: /A/1, /B/2, /A/3 gives folders [/A, /B], imageUris
     * [/A/1, /B/2] and counts {/A: 2, /B: 1}. Folders are told apart by their whole path, so /x/A
     * and /y/A are two rows, both labelled A.
     */
    public final void groupByFolder(List<Uri> result) {
        List<String> folders = new ArrayList<>();
        imageUris = new ArrayList<>();
        Hashtable<String, Integer> folderImagesCount = new Hashtable<>();
        int count;
        for (Uri path : result) {
            // The folder path is everything before the last slash, e.g. "/A/1.jpg" gives "/A".
            String folderPath = path.toString().substring(0, path.toString().lastIndexOf("/"));
            if (folders.contains(folderPath)) {
                // Any path already in folders was put in the table on its first visit, so this
                // lookup always finds a count to unbox.
                count = folderImagesCount.get(folderPath);
                count = count + 1;
                folderImagesCount.remove(folderPath);
            } else {
                // Only the first image of a new folder is added, which keeps imageUris
                // index-aligned with folders.
                folders.add(folderPath);
                imageUris.add(path);
                count = 1;
            }
            folderImagesCount.put(folderPath, count);

        }
        Log.i("", "");
        // The adapter holds these same lists, and the imageUris field points to the list that the
        // click listener indexes by row.
        folderListView.setAdapter(new FolderListAdapter(folders, imageUris, folderImagesCount));
    }

    public MyImagePickerGalaryFolderListFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.galary_folder_fragment, container, false);
        folderListView = view.findViewById(R.id.listViewImageFolders);
        // Kept in a field because the adapter inflates rows and starts thumbnail loads through it.
        context = getActivity();
        loadFolders(context);
        folderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes imageUris directly because the adapter's rows share its
                // order; the gallery receives the folder's first image and derives the folder path
                // from it.
                MyImagePickerGalleryFragment galleryFragment = new MyImagePickerGalleryFragment(imageUris.get(position), actionBar, extractFolderName(imageUris.get(position)));
                // Adding to the back stack lets Back return to the folder list.
                getFragmentManager().beginTransaction().replace(R.id.fragmentHolder, galleryFragment).addToBackStack("").commit();
            }
        });
        return view;
    }

    /**
     * Rows come from the three structures built by groupByFolder: folderPaths and folderImageUris
     * aligned by index, and folderCounts keyed by folder path.
     */
    public class FolderListAdapter extends BaseAdapter {
        public class FolderItemHolder {
            public ImageView thumbnail;
            public TextView folderName;
        }

        public Hashtable<String, Integer> folderCounts;
        public List<String> folderPaths;
        public List<Uri> folderImageUris;

        public FolderListAdapter(List<String> folders, List<Uri> imageUris, Hashtable<String, Integer> imageCounts) {
            folderPaths = folders;
            folderImageUris = imageUris;
            folderCounts = imageCounts;
        }

        @Override
        public int getCount() {
            return folderPaths.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than a folder; callers use imageUris and folderPaths by
            // index instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FolderItemHolder itemHolder;
            // A new row is inflated and its child views are cached in a holder stored as the tag;
            // recycled rows reuse that holder instead of calling findViewById again.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.galary_list_items, null);
                itemHolder = new FolderItemHolder();
                itemHolder.thumbnail = convertView.findViewById(R.id.imageViewThumbnail);
                itemHolder.folderName = convertView.findViewById(R.id.textViewFolderName);
                convertView.setTag(itemHolder);
            } else {
                itemHolder = (FolderItemHolder) convertView.getTag();
            }

            // Row label is the folder's name followed by its count, e.g. "Camera(12)".
            itemHolder.folderName.setText(extractFolderName(folderImageUris.get(position)) + "(" + folderCounts.get(folderPaths.get(position)) + ")");

            // The dimension resource is converted to pixels; override makes Glide decode each
            // thumbnail at that square size, and centerCrop fills it.
            int thumbSize = (int) getResources().getDimension(R.dimen.ted_picker_selected_image_height);

            DrawableTypeRequest<String> request = Glide.with(context.getApplicationContext()).load(folderImageUris.get(position).toString());
            request.override(thumbSize, thumbSize);
            request.crossFade();
            request.centerCrop();
            request.error(R.drawable.no_image);
            request.into(itemHolder.thumbnail);
            return convertView;
        }
    }

}
