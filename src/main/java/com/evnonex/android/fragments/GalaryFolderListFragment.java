/*
 * Lists the device's image albums. A background task queries MediaStore for every image, newest
 * first, keeps those whose file exists on disk, and groups them into folders by bucket name in
 * order of first appearance. When the task returns at least one image, setupAdapter takes each
 * folder's first image as its thumbnail and installs a FolderAdapter on the list. Tapping a row
 * replaces the fragment holder with a GalleryFragment for that folder and adds the change to the
 * back stack. The folders and allImages fields are written by the task and read afterwards by the
 * adapter and the click handler.
 */
package com.evnonex.android.fragments;

import android.app.Fragment;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evnonex.android.SelectImagesActivity;
import com.evnonex.android.model.Image;
import com.pippostercollage.android.R;

import app.model.ImageFolder;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class GalaryFolderListFragment extends Fragment {
    /**
     * Bound in onCreateView; setupAdapter later sets its adapter from the loaded folders.
     */
    public ListView folderList;
    public Context context;
    public List<Image> firstImages;
    /**
     * Filled in the order buckets first appear in the newest-first query, so list positions match
     * this order.
     */
    public List<ImageFolder> folders;
    public SelectImagesActivity activity;
    /**
     * Stays null until the task reaches its query result, so a failed query leaves it null.
     */
    public ArrayList<Image> allImages = null;

    /**
     * Only the exact suffixes ".gif" and ".GIF" match, so "a.Gif" returns false; a null path
     * throws.
     */
    public boolean isGif(String path) {
        if (path.endsWith(".GIF") || path.endsWith(".gif")) {
            return true;
        }
        return false;
    }

    /**
     * Linear search by exact name. A null name always returns null, so each image without a bucket
     * name gets a separate nameless folder.
     */
    public ImageFolder findFolder(String name) {
        if (name != null) {
            for (ImageFolder folder : folders) {
                if (folder.getName() != null) {
                    if (folder.getName().equals(name)) {
                        return folder;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Collects the first image of each folder, a folder without a name too, in folder order, and
     * counts folders per name. For example, names [A, B, A] give counts {A=2, B=1} and three first
     * images. Every folder needs at least one image; the loader only creates a folder together
     * with its first image.
     */
    public final void setupAdapter(List<Image> images) {
        List<String> countedNames = new ArrayList<String>();
        Hashtable<String, Integer> folderCounts = new Hashtable<String, Integer>();
        firstImages = new ArrayList<Image>();
        // Reset for each named folder, either read from the table and incremented or set to 1 for
        // a first occurrence.
        int count = 1;
        for (int i = 0; i < folders.size(); i++) {
            String folderName = folders.get(i).getName();
            firstImages.add(folders.get(i).getImages().get(0));
            if (folderName != null) {
                if (countedNames.contains(folderName)) {
                    // The entry is always present here because the name was added to countedNames
                    // together with its count.
                    count = folderCounts.get(folderName);
                    count = count + 1;
                    folderCounts.remove(folderName);

                } else {
                    countedNames.add(folderName);
                    count =1;
                }
                folderCounts.put(folderName, count);

            }
        }
        // Folders and firstImages share indexes, so row i shows folder i with thumbnail
        // firstImages[i].
        folderList.setAdapter(new FolderAdapter(folders, firstImages,folderCounts));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The activity must be a SelectImagesActivity and its layout must contain titleActionBar,
        // or the cast or setText below fails.
        View v = inflater.inflate(R.layout.galary_folder_fragment, container, false);
        folderList = (ListView) v.findViewById(R.id.listViewImageFolders);
        context = getActivity();
        activity = (SelectImagesActivity) getActivity();
        TextView titleFragHolder = (TextView) getActivity().findViewById(R.id.titleActionBar);
        titleFragHolder.setText("Album");
        // Results arrive on the main thread after this method returns, so the list starts empty
        // and fills once setupAdapter runs.
        new LoadImagesTask().execute();

        folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapter, View v, int position,
                                    long id) {
                // The row position indexes folders directly, because the adapter is built on the
                // same list.
                Fragment galleryFragment = new GalleryFragment(folders.get(position).getImages(), folders.get(position).getName());
                // Adding to the back stack lets the back button return to this album list.
                activity.getFragmentManager().beginTransaction().replace(R.id.fragHolder, galleryFragment).addToBackStack("").commit();
            }
        });


        return v;
    }

    /**
     * Shows one row per folder with its name, image count and a square thumbnail of its first
     * image.
     */
    public class FolderAdapter extends BaseAdapter {
        public List<ImageFolder> folders;
        public List<Image> firstImages;


        public FolderAdapter(List<ImageFolder> folders, List<Image> firstImages, Hashtable<String, Integer> folderCounts) {
            this.folders = folders;
            this.firstImages = firstImages;
        }

        @Override
        public int getCount() {
            return folders.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position rather than a folder; the click handler reads folders itself.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            FolderViewHolder holder;
            // Reuses a recycled row and its cached views through the tag, and inflates a new one
            // only when none is given.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.galary_list_items, null);
                holder = new FolderViewHolder();
                holder.thumbnail = (ImageView) view.findViewById(R.id.imageViewThumbnail);
                holder.folderName = (TextView) view.findViewById(R.id.textViewFolderName);
                view.setTag(holder);
            } else {
                holder = (FolderViewHolder) view.getTag();

            }

            // Produces a label such as "Camera(12)"; a folder without a name shows "null(3)"
            // through string concatenation.
            holder.folderName.setText(folders.get(i).getName() + "(" + folders.get(i).getImages().size() + ")");
            // The thumbnail is decoded as a square of this dimension, cropped to fill it.
            int thumbSize = (int) getResources().getDimension(R.dimen.ted_picker_selected_image_height);

            // Builds the content URI from the MediaStore id rather than the file path.
            final Uri thumbUri = ContentUris.withAppendedId(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, firstImages.get(i).getId());
            // Uses the application context, so the load follows the application's lifecycle rather
            // than this fragment's.
            DrawableTypeRequest<Uri> request= Glide.with(context.getApplicationContext()).load(thumbUri);
            request.override(thumbSize, thumbSize);
            request.crossFade();
            request.centerCrop();
            request.error(R.drawable.no_image);
            request.into(holder.thumbnail);

            return view;
        }

        public class FolderViewHolder {
            public ImageView thumbnail;
            public TextView folderName;
        }
    }

    /**
     * Reads MediaStore off the main thread and builds allImages and folders; onPostExecute then
     * builds the list on the main thread.
     */
    public class LoadImagesTask extends AsyncTask<Void, Void, List<Image>> {
        @Override
        public List<Image> doInBackground(Void... params) {
            Cursor cur = null;
            String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.ORIENTATION};
            List<Uri> uriList = new ArrayList<Uri>();
            try {
                // Newest images come first, so each folder's first image, used as its thumbnail,
                // is its most recently added one.
                final String orderBy = MediaStore.Images.Media.DATE_ADDED + " DESC";
                cur = context.getApplicationContext().
                        getContentResolver().
                        query(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                projection, //Which columns to return
                                null,       // Which rows to return (all rows)
                                null,       // Selection arguments (none)
                                orderBy        // Ordering
                        );
                allImages = new ArrayList<Image>(cur.getCount());
                folders = new ArrayList<ImageFolder>();
                while (cur.moveToNext()) {
                    // Column indexes are looked up by name from the projection, so the order of
                    // the projection array sets which value each variable receives.
                    long id = cur.getLong(cur.getColumnIndex(projection[0]));
                    String imageName = cur.getString(cur.getColumnIndex(projection[1]));
                    String imagePath = cur.getString(cur.getColumnIndex(projection[2]));
                    String folderPath = cur.getString(cur.getColumnIndex(projection[3]));
                    File imageFile = new File(imagePath);
                    // Rows whose file no longer exists are left out of both allImages and the
                    // folders.
                    if (imageFile.exists()) {
                        Image image = new Image(id, imageName, imagePath, false);
                        allImages.add(image);
                        ImageFolder folder = findFolder(folderPath);
                        if (folder == null) {
                            folder = new ImageFolder(folderPath);
                            folders.add(folder);
                        }
                        folder.getImages().add(image);
                    }
                    if (!isGif(imagePath)) {
                        final Uri contentUri = ContentUris.withAppendedId(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                        uriList.add(contentUri);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closing in finally releases the cursor on both normal and failed paths.
                if (cur != null) {
                    if (!cur.isClosed()) {
                        cur.close();
                    }
                }
            }
            return allImages;
        }


        @Override
        public void onPostExecute(List<Image> images) {
            super.onPostExecute(images);
            // With a null or empty result no adapter is set and the list stays empty.
            if (images != null) {
                if (images.size() > 0) {
                    setupAdapter(images);
                }
            }
        }
    }
}
