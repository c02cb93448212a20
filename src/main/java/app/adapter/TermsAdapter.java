/*
 * Shows a list of TitledIcon entries as rows with a title and an icon in a ListView-style widget.
 * getView inflates the row layout only when no recycled view is passed, and it caches the two
 * child views in a TermsHolder stored as the view tag. It fills them from getItem, which reads
 * straight from the list given to the constructor; the count follows that list's size.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.TitledIcon;

import com.pippostercollage.android.R;

import java.util.List;

public class TermsAdapter extends android.widget.BaseAdapter {

    public LayoutInflater inflater;
    public List<TitledIcon> items;

    public TermsAdapter(final Context context, final List<TitledIcon> items) {
        inflater = LayoutInflater.from(context);
        this.items = items;
    }

    
    @Override
    public View getView(final int position, final View view, final ViewGroup parent) {
        TermsHolder holder;
        View result = view;
        if (view == null) {
            result = inflater.inflate(R.layout.termsandpolicy, null);
            holder = new TermsHolder(result);
            result.setTag(holder);
        } else {
            // The cast relies on the recycled view having been built in the branch above, where
            // its tag is set to a TermsHolder.
            holder = (TermsHolder) result.getTag();
        }
        holder.titleView.setText(getItem(position).getTitle());
        holder.iconView.setImageResource(getItem(position).getIconRes());
        return result;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public TitledIcon getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public class TermsHolder {
        public TextView titleView;
        public ImageView iconView;

        public TermsHolder(final View view) {
            titleView = (TextView) view.findViewById(R.id.itemNav_txt);
            iconView = (ImageView) view.findViewById(R.id.policyview);
        }
    }
}
