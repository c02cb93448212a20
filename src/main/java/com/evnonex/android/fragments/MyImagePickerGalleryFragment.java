/*
 * Shows the images of one folder in a grid and returns the tapped image's path to the hosting
 * activity. The folder is given as the path of an image inside it; onCreateView calls
 * loadImagesInFolder, which scans every MediaStore image newest first and keeps the non-GIF files
 * whose parent directory equals that image's. GalleryImageAdapter binds the thumbnails through
 * Glide. A tap first checks with isDecodableImage that the file's header decodes, then sets
 * RESULT_OK with the path under "NewImagePath" and finishes the activity; otherwise a toast is
 * shown.
 */
package com.evnonex.android.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.pippostercollage.android.R;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MyImagePickerGalleryFragment extends Fragment {
    public Uri folderUri;
    public String title;
    public ActionBar actionBar;
    /**
     * Kept in a field so the click listener can look up the tapped item by position.
     */
    public GalleryImageAdapter adapter;

    /**
     * Used when the framework re-creates the fragment after rotation or process restore. It has no
     * folder and no action bar, as MyImagePickerActivity puts a new album list in its place.
     */
    public MyImagePickerGalleryFragment() {
    }

    public MyImagePickerGalleryFragment(Uri uri, ActionBar actionBar, String title) {
        this.folderUri = uri;
        this.actionBar = actionBar;
        this.title = title;

    }

    public class GalleryImageAdapter extends ArrayAdapter<Uri> {
        public Context context;

        public GalleryImageAdapter(Context context, List<Uri> list) {
            super(context, 0, list);
            this.context = context;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ThumbnailHolder holder;
            // New cells are inflated with a fresh holder stored as the tag; recycled cells reuse
            // their holder along with the uri it last showed.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.gallery_fragment_thumbnail, null);
                holder = new ThumbnailHolder(convertView);

                convertView.setTag(holder);
            } else {
                holder = (ThumbnailHolder) convertView.getTag();
            }

            Uri uri = getItem(position);
            // Glide is asked again only when the cell's shown uri changes, so rebinding a recycled
            // cell to the same image starts no new request.
            if (holder.shownUri == null || !holder.shownUri.equals(uri)) {
                DrawableTypeRequest<String> request = Glide.with(context).load(uri.toString());
                // A copy at a tenth of full size is shown first while the full image loads, with
                // the placeholder drawable before that and no_image on failure.
                request.thumbnail(0.1f);
                request.crossFade();
                request.centerCrop();
                request.placeholder(R.drawable.place_holder_gallery);
                request.error(R.drawable.no_image);
                request.into(holder.thumbnail);
                holder.shownUri = uri;
            }
            return convertView;
        }
    }

    public boolean isGifFile(String path) {
        return path.endsWith(".GIF") || path.endsWith(".gif");
    }

    public List<Uri> loadImagesInFolder(Context context) {
        List<Uri> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            String[] projection = {
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.ImageColumns.ORIENTATION
            };
            Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            cursor = context.getApplicationContext().getContentResolver().query
                    (images, projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");

            while (cursor.moveToNext()) {

                Uri path = Uri.parse(cursor.getString(cursor
                        .getColumnIndex(MediaStore.Images.Media.DATA)));
                // Example: with folderUri "/A/1.jpg" the intended folder is "/A"; "/A/2.jpg"
                // matches, while "/A/B/3.jpg" has current folder "/A/B" and is left out, so
                // subfolders are not included.
                String currentFolder = path.toString().subSequence(0, path.toString().lastIndexOf("/")).toString();
                // If folderUri is null, as after the no-argument constructor, this throws inside
                // the try and the method returns an empty list.
                String intendedFolder = folderUri.toString().substring(0, folderUri.toString().lastIndexOf("/"));
                if (currentFolder.contentEquals(intendedFolder) && !isGifFile(path.toString())) {
                    result.add(path);
                }

            }
        } catch (Exception e) {
            // Any failure is printed, and whatever was collected up to that point is still
            // returned.
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Treats the string as a file path, as stored in MediaStore's DATA column.
     */
    public final boolean isDecodableImage(String path) {
        boolean isImageValid = true;
        BitmapFactory.Options o = new BitmapFactory.Options();
        // inJustDecodeBounds makes BitmapFactory read only the header and fill outWidth and
        // outHeight without allocating pixels.
        o.inJustDecodeBounds = true;
        try (FileInputStream stream = new FileInputStream(path)) {
            BitmapFactory.decodeStream(stream, null, o);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A header that cannot be decoded reports -1, and a file that cannot be opened leaves the
        // Options defaults of 0, so both cases count as not decodable.
        if (o.outWidth == 0 || o.outWidth == -1 || (o.outHeight == 0 || o.outHeight == -1)) {
            isImageValid = false;
        }
        Log.i("verifyImageHeightWidth",
                "result :" + isImageValid);
        return isImageValid;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gallery_fragment, container, false);
        GridView grid = view.findViewById(R.id.gallery_grid);
        // The folder is scanned synchronously while the view is being created.
        List<Uri> uris = loadImagesInFolder(getActivity());
        adapter = new GalleryImageAdapter(getActivity(), uris);
        // After re-creation through the no-argument constructor there is no action bar, so the
        // title is then left unchanged.
        if (actionBar != null) actionBar.setTitle(title);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Uri imageUri = adapter.getItem(position);
                if (isDecodableImage(imageUri.toString()) && !isGifFile(imageUri.toString())) {
                    Intent intent = new Intent();
                    intent.putExtra("NewImagePath", imageUri.toString());
                    // The chosen path is returned to whatever started this activity, together with
                    // RESULT_OK.
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                } else {
                    Toast.makeText(getActivity(), "Image format not supported.Please select other image", Toast.LENGTH_SHORT).show();
                }

            }
        });
        return view;
    }

    /**
     * shownUri records the image last requested into this cell, letting getView skip repeated
     * loads of the same uri.
     */
    public class ThumbnailHolder {
        public Uri shownUri;
        public FrameLayout root;
        public ImageView thumbnail;

        public ThumbnailHolder(View convertView) {
            root = convertView.findViewById(R.id.root);
            thumbnail = convertView.findViewById(R.id.thumbnail_image);
        }
    }
}
