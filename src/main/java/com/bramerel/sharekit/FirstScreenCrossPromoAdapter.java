/*
 * A RecyclerView adapter that shows one row per AppsList entry, each with the app's name and an
 * icon loaded by Picasso from the entry's icon URL. onCreateViewHolder inflates
 * row_firstscreen_crosspromo, and the holder looks up the image and text views once.
 * onBindViewHolder then fills those cached views for each position as rows are recycled.
 */
package com.bramerel.sharekit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

public class FirstScreenCrossPromoAdapter extends RecyclerView.Adapter<FirstScreenCrossPromoAdapter.FirstScreenCrossPromoHolder> {


    /**
     * The list is stored exactly as passed and read live by getItemCount and onBindViewHolder. If
     * it changes later, the adapter must be notified before the view reflects the change.
     */
    private List<AppsList> data;
    private Context context;

    public FirstScreenCrossPromoAdapter(Context context,List<AppsList> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getItemCount() {
        // A null list passed to the constructor makes this throw as soon as the RecyclerView asks
        // for the count.
        return data.size();
    }

    @Override
    public void onBindViewHolder(@NonNull FirstScreenCrossPromoHolder holder, int position) {


        holder.tvCrossPromoFirst.setText(data.get(position).getAppName());

        // load the app icon from its URL, resized to 280x280
        RequestCreator load = Picasso.get().load(data.get(position).getIconUrl());
        load.resize(280, 280);
        // Picasso fills the view asynchronously. Starting a new request into the same ImageView
        // replaces any earlier one, so a recycled row does not end up with a previous icon.
        load.into(holder.imageCrossPromoFirst);

    }

    @NonNull
    @Override
    public FirstScreenCrossPromoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The parent is passed so its layout params apply to the row, but attachToRoot is false
        // because the RecyclerView adds the view itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_firstscreen_crosspromo, parent, false);
        return new FirstScreenCrossPromoHolder(view);
    }

    public class FirstScreenCrossPromoHolder extends RecyclerView.ViewHolder {

        public ImageView imageCrossPromoFirst;
        public TextView tvCrossPromoFirst;

        public FirstScreenCrossPromoHolder(@NonNull View itemView) {
            super(itemView);

            // The lookups are done once per holder and not on every bind.
            imageCrossPromoFirst = itemView.findViewById(R.id.imageCrossPromoFirst);
            tvCrossPromoFirst = itemView.findViewById(R.id.tvCrossPromoFirst);

        }
    }
}
