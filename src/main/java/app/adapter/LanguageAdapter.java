/*
 * Binds a list of language names and flag drawables to RecyclerView rows that each have a radio
 * button, and turns a click into a saved language choice. A click records the adapter position,
 * unchecks the previously clicked button and maps the position through languageCodes. It then
 * stores flags and the code in default SharedPreferences via AdRevenueTracker and applies the
 * locale to the context's resources. The constructor reads the stored code under the same
 * "languageToLoad" key, defaulting to "en".
 */
package app.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.AdRevenueTracker;

import com.pippostercollage.android.R;

public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageHolder> {

    public String[] names;
    public TypedArray flags;
    /**
     * A row is bound checked only when its position equals this value; -1 matches no row, so every
     * row starts unchecked.
     */
    public int selectedPosition = -1; // no selection by default

    public RadioButton selectedButton = null;
public SharedPreferences prefs;
    /**
     * Indexed by adapter position, so its order must match the order of names and flags; for
     * example, clicking row 2 picks "ru".
     */
    public String[] languageCodes = {"en", "zh", "ru", "fr", "es", "ar", "ja", "de", "ko", "pt", "it", "in", "nl"};

    public String languageCode;
   public Context context ;
public AdRevenueTracker prefsHelper;

    public LanguageAdapter(String[] names, TypedArray flags,Context mContext) {
        this.names = names;
        this.flags = flags;
        this.context = mContext;
        prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        languageCode = prefs.getString("languageToLoad", "en");
prefsHelper = new AdRevenueTracker(context);

    }

    @Override
    public LanguageHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.language_row, viewGroup, false);
        return new LanguageHolder(view);
    }

    @Override
    public void onBindViewHolder(final LanguageHolder holder, final int position) {
        holder.titleView.setText(names[position]);
        holder.flagView.setImageDrawable(flags.getDrawable(position));
        // Rebinding resets the check state from selectedPosition, since a recycled holder may
        // still show another row's state.
        holder.radioButton.setChecked(position == selectedPosition);
        holder.radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // getAdapterPosition is read at click time instead of using the bound position, so
                // the value follows any shift of rows after binding.
                selectedPosition = holder.getAdapterPosition();

if(selectedButton != null) {
    selectedButton.setChecked(false);
}
selectedButton = holder.radioButton;
languageCode = languageCodes[holder.getAdapterPosition()];
                Log.e("TAG",languageCode+holder.getAdapterPosition());
                // Both position keys receive the same value, and the locale is applied only after
                // the code has been stored.
                prefsHelper.saveBoolean("langnew", true,context);
                prefsHelper.saveInt("radiobtnpositionlang",holder.getAdapterPosition(),context);
                prefsHelper.saveInt("radiobtnposition",holder.getAdapterPosition(),context);
                prefsHelper.saveString("languageToLoad", languageCode,context);
                prefsHelper.setLocale(languageCode);

            }
        });
    }

    @Override
    public int getItemCount() {
        return names.length;
    }

    public class LanguageHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public RadioButton radioButton;
        public ImageView flagView;

        public LanguageHolder(final View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.language_name);
            radioButton = (RadioButton) itemView.findViewById(R.id.radio_button);
             RelativeLayout flaglay = (RelativeLayout) itemView.findViewById(R.id.flag_layout);
            flagView = ( ImageView) itemView.findViewById(R.id.img_flag);
        }
    }
}
