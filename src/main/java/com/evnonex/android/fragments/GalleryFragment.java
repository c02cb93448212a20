/*
 * Shows one album's images in a grid. The image list and title come through the constructor, and
 * the title is written into the activity's action bar. A tap first decodes the image through its
 * MediaStore content URI; an image that decodes is passed to
 * SelectImagesActivity.addSelectedImage, and otherwise a toast is shown. The click handler reads
 * the adapter from a static field that each new view overwrites.
 */
package com.evnonex.android.fragments;

import android.app.Fragment;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evnonex.android.SelectImagesActivity;
import com.evnonex.android.model.Image;
import com.pippostercollage.android.R;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class GalleryFragment extends Fragment {
    public List<Image> images;
    public GridView gridView;
    public SelectImagesActivity activity;
    public String title;
    /**
     * Static, so it holds the adapter of the most recently created view across all instances.
     */
    public static ImageAdapter currentAdapter;

    /**
     * Used when the framework re-creates the fragment after rotation or process restore. It shows
     * no album, as SelectImagesActivity puts a new album list in its place.
     */
    public GalleryFragment() {
        this(new ArrayList<Image>(), null);
    }

    public GalleryFragment(List<Image> images, String title) {
		super();
		this.title = title;
        // The list is kept as passed in and later handed to the adapter, so the grid shows that
        // same list.
        this.images = images;
    }

    /**
     * Decodes the full image at its original size to check that it can be read; any failure counts
     * as not decodable.
     */
    public final boolean isDecodable(Image image) {

        final Uri contentUri = ContentUris.withAppendedId(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image.getId());
        InputStream inputStream = null;
        try {
            // A failure to open leaves inputStream null, and that null is passed to the decoder
            // below.
            inputStream = getActivity().getContentResolver().openInputStream(contentUri);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // The stream is closed straight after decoding because only the resulting bitmap is
        // checked.
        Bitmap selectedImage = BitmapFactory.decodeStream(inputStream);
        try {
            if (inputStream != null) inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }



        try {

            Log.i("imagePath: " + image.getPath(),
                    "Slideshow");

            // A null bitmap (undecodable image) throws here and is reported as unsupported
            if (selectedImage.getWidth() >= 0
                    && selectedImage.getHeight() >= 0) {
                return true;
            } else {

                return false;
            }
        } catch (Exception e) {

            return false;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.gallery_fragment, container, false);
        gridView = (GridView) v.findViewById(R.id.gallery_grid);
        activity = (SelectImagesActivity) getActivity();
        // Stored in the static field that the click handler below reads.
        currentAdapter = new ImageAdapter(getActivity(), images);
        gridView.setAdapter(currentAdapter);
        TextView titleView = (TextView) getActivity().findViewById(R.id.titleActionBar);
        titleView.setText(title);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the adapter's list, which is the images list given to the
                // constructor.
                Image image = currentAdapter.getItem(position);
                // Decoding runs on the main thread during the tap.
                if (isDecodable(image)) {
                    activity.addSelectedImage(image);
                } else {

                    Toast.makeText(getActivity(),
                            "Image format not supported.Please select other image 2",
                            Toast.LENGTH_SHORT).show();
                }


            }
        });
        return v;
    }


    /**
     * Resource id 0 is passed because getView inflates its own thumbnail layout.
     */
    public class ImageAdapter extends ArrayAdapter<Image> {
        public Context context;

        public ImageAdapter(Context context, List<Image> images) {
            super(context, 0, images);
            this.context = context;
        }



        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ThumbnailHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.gallery_fragment_thumbnail, null);
                holder = new ThumbnailHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ThumbnailHolder) convertView.getTag();
            }


            // Reads the fragment's images field, the same list given to super, so positions agree.
            final Uri thumbUri = ContentUris.withAppendedId(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, images.get(position).getId());

            DrawableTypeRequest<Uri> request = Glide.with(context).load(thumbUri);
            // Glide first shows a copy at 10% of the full size while the full image loads.
            request.thumbnail(0.1f);
            request.crossFade();
            request.centerCrop();
            // The placeholder appears until loading finishes, and the error drawable if it fails.
            request.placeholder(R.drawable.place_holder_gallery);
            request.error(R.drawable.no_image);
            request.into(holder.thumbnail);
            return convertView;
        }

    }

    /**
     * Caches the views found in a grid cell so recycled cells skip further lookups.
     */
    public class ThumbnailHolder {
        public ImageView thumbnail;
        public FrameLayout root;

        public ThumbnailHolder(View v) {
            root = (FrameLayout) v.findViewById(R.id.root);
            thumbnail = (ImageView) v.findViewById(R.id.thumbnail_image);
        }
    }
}
