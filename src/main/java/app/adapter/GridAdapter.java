/*
 * Supplies one ImageView tile for each entry of an int array of drawable resource ids to a
 * grid-style AdapterView. getView reuses a recycled row when one is passed and takes its
 * ImageHolder from the view tag. It inflates the tile layout only when no row is given, and in
 * both cases it then sets the drawable for that position.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pippostercollage.android.R;

/**
 * Adapter for image grid.
 * 
 */
public class GridAdapter extends BaseAdapter {

    public Context context;
    public int[] images;

    public GridAdapter(int[] images, Context context) {
        this.images = images;
        this.context = context;
    }

    @Override
    public int getCount() {
        return images.length;
    }

    @Override
    public Object getItem(int position) {
        // The item is just its position, so callers read the image through the images array rather
        // than through this object.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        ImageHolder holder = null;
        if(row==null) {
        	holder = new ImageHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            row = inflater.inflate(R.layout.gird_item, null);
            holder.imageView = (ImageView) row.findViewById(R.id.imgTile);
            row.setTag(holder);
        } else {
        	holder = (ImageHolder) row.getTag();
        }
        holder.imageView.setImageResource(images[position]);
        return row;
    }

    /**
     * Holder for gird image.
     * 
     */
    public class ImageHolder {
        public ImageView imageView;
    }
}
