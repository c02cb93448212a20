/*
 * Shows sticker images in six groups and reports the one the user taps. onCreateView inflates the
 * layout, wires the six group buttons to onClick and starts on group 1. onClick swaps the grid's
 * adapter to the tapped group's array, stores the group number in selectedGroup and shows only
 * that group's marker. The grid's item handler reads the resource id at the tapped position from
 * the array that matches selectedGroup, hands it to the listener if one is set, and removes the
 * fragment. The back button, and the back key once the fragment has resumed, also remove it but
 * report nothing.
 */
package com.evnonex.android.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pippostercollage.android.R;

import app.adapter.GridAdapter;

/**
 * Handles the six group buttons' clicks itself, so every button shares one onClick that tells them
 * apart by view id.
 */
public class StickerFragment extends Fragment implements View.OnClickListener {
    
    /**
     * Assigned in onCreateView, so they are null until the view has been created; each has this
     * fragment as its click listener.
     */
    public ImageView groupButton1;
    public ImageView groupButton2;
    public ImageView groupButton3;
    public ImageView groupButton4;
    public ImageView groupButton5;
    public ImageView groupButton6;
    /**
     * Shows the stickers of the current group; its adapter is replaced on each group change, and
     * the item handler assumes it shows the array that selectedGroup names.
     */
    public GridView gridView;
    /**
     * Receives the chosen resource id; it may stay null, in which case a tap only closes the
     * fragment.
     */
    public OnStickerSelectedListener listener;
    /**
     * Indicators for the group buttons; onCreateView and onClick leave exactly one of the six
     * visible, the one matching selectedGroup.
     */
    public View markerGroup1, markerGroup2, markerGroup3, markerGroup4, markerGroup5, markerGroup6;
    
    /**
     * Group 1, 16 drawable resource ids; the item handler uses the tapped grid position as a
     * direct index into this array, so it and the adapter built from it must stay in step.
     */
    public int birthdayIds[] = new int[] {
            R.drawable.birthday01, R.drawable.birthday02, R.drawable.birthday03, R.drawable.birthday04,
            R.drawable.birthday05, R.drawable.birthday06, R.drawable.birthday07, R.drawable.birthday08,
            R.drawable.birthday09, R.drawable.birthday10, R.drawable.birthday11, R.drawable.birthday12,
            R.drawable.birthday13, R.drawable.birthday14, R.drawable.birthday15, R.drawable.birthday16
    };
    
    /**
     * Group 2, 22 ids, paired with stickerGroup2 and markerGroup2 in onClick and with the second
     * branch of the item handler.
     */
    public int doodleIds[] = new int[] {
            R.drawable.doodle01, R.drawable.doodle02, R.drawable.doodle03, R.drawable.doodle04, R.drawable.doodle05,
            R.drawable.doodle06, R.drawable.doodle07, R.drawable.doodle08, R.drawable.doodle09, R.drawable.doodle10,
            R.drawable.doodle11, R.drawable.doodle12, R.drawable.doodle13, R.drawable.doodle14, R.drawable.doodle15,
            R.drawable.doodle16, R.drawable.doodle17, R.drawable.doodle18, R.drawable.doodle19, R.drawable.doodle20,
            R.drawable.doodle21, R.drawable.doodle22
    };
    
    /**
     * Group 3, 22 ids, paired with stickerGroup3 and markerGroup3.
     */
    public int emotionIds[] = new int[] {
            R.drawable.emotion01, R.drawable.emotion02, R.drawable.emotion03, R.drawable.emotion04,
            R.drawable.emotion05, R.drawable.emotion06, R.drawable.emotion07, R.drawable.emotion08,
            R.drawable.emotion09, R.drawable.emotion10, R.drawable.emotion11, R.drawable.emotion12,
            R.drawable.emotion13, R.drawable.emotion14, R.drawable.emotion15, R.drawable.emotion16,
            R.drawable.emotion17, R.drawable.emotion18, R.drawable.emotion19, R.drawable.emotion20,
            R.drawable.emotion21, R.drawable.emotion22
    };
    
    /**
     * Group 4, 18 ids, paired with stickerGroup4 and markerGroup4.
     */
    public int loveIds[] = new int[] {
            R.drawable.love01, R.drawable.love02, R.drawable.love03, R.drawable.love04, R.drawable.love05,
            R.drawable.love06, R.drawable.love07, R.drawable.love08, R.drawable.love09, R.drawable.love10,
            R.drawable.love11, R.drawable.love12, R.drawable.love13, R.drawable.love14, R.drawable.love15,
            R.drawable.love16, R.drawable.love17, R.drawable.love18

    };
    
    /**
     * Group 5, 22 ids, paired with stickerGroup5 and markerGroup5.
     */
    public int textStickerIds[] = new int[] {
            R.drawable.text_sticker01, R.drawable.text_sticker02, R.drawable.text_sticker03, R.drawable.text_sticker04,
            R.drawable.text_sticker05, R.drawable.text_sticker06, R.drawable.text_sticker07, R.drawable.text_sticker08,
            R.drawable.text_sticker09, R.drawable.text_sticker10, R.drawable.text_sticker11, R.drawable.text_sticker12,
            R.drawable.text_sticker13, R.drawable.text_sticker14, R.drawable.text_sticker15, R.drawable.text_sticker16,
            R.drawable.text_sticker17, R.drawable.text_sticker18, R.drawable.text_sticker19, R.drawable.text_sticker20,
            R.drawable.text_sticker21, R.drawable.text_sticker22
    };
    
    /**
     * Group 6, 22 ids, paired with stickerGroup6 and markerGroup6; adding a group means a new
     * array, button, marker, onClick case and item-handler branch.
     */
    public int weddingIds[] = new int[] {
            R.drawable.wedding01, R.drawable.wedding02, R.drawable.wedding03, R.drawable.wedding04, R.drawable.wedding05,
            R.drawable.wedding06, R.drawable.wedding07, R.drawable.wedding08, R.drawable.wedding09, R.drawable.wedding10,
            R.drawable.wedding11, R.drawable.wedding12, R.drawable.wedding13, R.drawable.wedding14, R.drawable.wedding15,
            R.drawable.wedding16, R.drawable.wedding17, R.drawable.wedding18, R.drawable.wedding19, R.drawable.wedding20,
            R.drawable.wedding21, R.drawable.wedding22

    };
    
    /**
     * Names the array the grid shows, 1 to 6; it starts at 1 to match the birthday adapter and
     * visible first marker that onCreateView sets up. Example: after a tap on stickerGroup4 it is
     * 4, so grid position 17 yields loveIds[17], the last of the 18 love stickers.
     */
    public int selectedGroup = 1;
    
    /**
     * Called with the drawable resource id of the tapped sticker, just before the fragment removes
     * itself.
     */
    public interface OnStickerSelectedListener {
        void onStickerSelected(int resId);
    }

    /**
     * The name some editors implement; it is an OnStickerSelectedListener, so setListener takes
     * it.
     */
    public interface StickerListener extends OnStickerSelectedListener {
    }
    
    /**
     * Replaces any earlier listener; null is accepted, since the item handler checks for null
     * before calling.
     */
    public void setListener(OnStickerSelectedListener listener) {
        this.listener = listener;
    }
    
    @Override
    public void onClick(View v) {
        // Matches the tapped button's id; a view with any other id matches no case and changes
        // nothing. Each case must set selectedGroup and the adapter together, or a tap would read
        // from a different array than the one shown.
        switch (v.getId()) {
            case R.id.stickerGroup1:
                selectedGroup = 1;
                gridView.setAdapter(new GridAdapter(birthdayIds, getActivity()));
                markerGroup1.setVisibility(View.VISIBLE);
                markerGroup2.setVisibility(View.GONE);
                markerGroup3.setVisibility(View.GONE);
                markerGroup4.setVisibility(View.GONE);
                markerGroup5.setVisibility(View.GONE);
                markerGroup6.setVisibility(View.GONE);
                break;
            case R.id.stickerGroup2:
                selectedGroup = 2;
                gridView.setAdapter(new GridAdapter(doodleIds, getActivity()));
                markerGroup1.setVisibility(View.GONE);
                markerGroup2.setVisibility(View.VISIBLE);
                markerGroup3.setVisibility(View.GONE);
                markerGroup4.setVisibility(View.GONE);
                markerGroup5.setVisibility(View.GONE);
                markerGroup6.setVisibility(View.GONE);
                break;
            case R.id.stickerGroup3:
                selectedGroup = 3;
                gridView.setAdapter(new GridAdapter(emotionIds, getActivity()));
                markerGroup1.setVisibility(View.GONE);
                markerGroup2.setVisibility(View.GONE);
                markerGroup3.setVisibility(View.VISIBLE);
                markerGroup4.setVisibility(View.GONE);
                markerGroup5.setVisibility(View.GONE);
                markerGroup6.setVisibility(View.GONE);
                break;
            case R.id.stickerGroup4:
                selectedGroup = 4;
                gridView.setAdapter(new GridAdapter(loveIds, getActivity()));
                markerGroup1.setVisibility(View.GONE);
                markerGroup2.setVisibility(View.GONE);
                markerGroup3.setVisibility(View.GONE);
                markerGroup4.setVisibility(View.VISIBLE);
                markerGroup5.setVisibility(View.GONE);
                markerGroup6.setVisibility(View.GONE);
                break;
            case R.id.stickerGroup5:
                selectedGroup = 5;
                gridView.setAdapter(new GridAdapter(textStickerIds, getActivity()));
                markerGroup1.setVisibility(View.GONE);
                markerGroup2.setVisibility(View.GONE);
                markerGroup3.setVisibility(View.GONE);
                markerGroup4.setVisibility(View.GONE);
                markerGroup5.setVisibility(View.VISIBLE);
                markerGroup6.setVisibility(View.GONE);
                break;
            
            case R.id.stickerGroup6:
                selectedGroup = 6;
                gridView.setAdapter(new GridAdapter(weddingIds, getActivity()));
                markerGroup1.setVisibility(View.GONE);
                markerGroup2.setVisibility(View.GONE);
                markerGroup3.setVisibility(View.GONE);
                markerGroup4.setVisibility(View.GONE);
                markerGroup5.setVisibility(View.GONE);
                markerGroup6.setVisibility(View.VISIBLE);
                break;
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final View view = inflater.inflate(R.layout.sticker_fragment_layout, container, false);
        
        gridView = (GridView) view.findViewById(R.id.stickerGridView);
        // Starts on group 1, matching the initial value of selectedGroup.
        gridView.setAdapter(new GridAdapter(birthdayIds, getActivity()));
        
        groupButton1 = (ImageView) view.findViewById(R.id.stickerGroup1);
        groupButton2 = (ImageView) view.findViewById(R.id.stickerGroup2);
        groupButton3 = (ImageView) view.findViewById(R.id.stickerGroup3);
        groupButton4 = (ImageView) view.findViewById(R.id.stickerGroup4);
        groupButton5 = (ImageView) view.findViewById(R.id.stickerGroup5);
        groupButton6 = (ImageView) view.findViewById(R.id.stickerGroup6);
        
        // All six share this fragment's onClick, which tells them apart by view id.
        groupButton1.setOnClickListener(this);
        groupButton2.setOnClickListener(this);
        groupButton3.setOnClickListener(this);
        groupButton4.setOnClickListener(this);
        groupButton5.setOnClickListener(this);
        groupButton6.setOnClickListener(this);
        
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stays 0 only if selectedGroup holds a value outside 1 to 6, and that 0 is then
                // what the listener receives.
                int stickerId = 0;
                if (selectedGroup == 1) {
                    stickerId = birthdayIds[position];
                }
                if (selectedGroup == 2) {
                    stickerId = doodleIds[position];
                }
                if (selectedGroup == 3) {
                    stickerId = emotionIds[position];
                }
                if (selectedGroup == 4) {
                    stickerId = loveIds[position];
                }
                if (selectedGroup == 5) {
                    stickerId = textStickerIds[position];
                }
                if (selectedGroup == 6) {
                    stickerId = weddingIds[position];
                }
                // With no listener the tap still closes the fragment, but the choice is not passed
                // on.
                if (listener != null) {
                    listener.onStickerSelected(stickerId);
                }
                // Removes this fragment through the activity's fragment manager once the choice is
                // reported; getActivity() must return the attached activity here.
                getActivity().getFragmentManager().beginTransaction().remove(StickerFragment.this).commit();
            }
        });
        
        ImageButton imgButtonBack = (ImageButton) view.findViewById(R.id.imgButtonBack);
        imgButtonBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                 // Closes without calling the listener, so the caller gets no sticker.
                 getActivity().getFragmentManager().beginTransaction().remove(StickerFragment.this).commit();
			}
		});
        TextView titleActionBar = (TextView) view.findViewById(R.id.titleActionBar);
        titleActionBar.setText("Select a Sticker");
        LinearLayout buttonTick = (LinearLayout) view.findViewById(R.id.buttonTick);
        // The tick button is hidden because a tap in the grid already completes the choice.
        buttonTick.setVisibility(View.GONE);

        
        // Looked up here, before any group tap can reach onClick, which sets their visibility.
        markerGroup1 = view.findViewById(R.id.markerGroup1);
        markerGroup2 = view.findViewById(R.id.markerGroup2);
        markerGroup3 = view.findViewById(R.id.markerGroup3);
        markerGroup4 = view.findViewById(R.id.markerGroup4);
        markerGroup5 = view.findViewById(R.id.markerGroup5);
        markerGroup6 = view.findViewById(R.id.markerGroup6);
        // Initial state matches group 1, as selectedGroup and the first adapter do.
        markerGroup1.setVisibility(View.VISIBLE);
        markerGroup2.setVisibility(View.GONE);
        markerGroup3.setVisibility(View.GONE);
        markerGroup4.setVisibility(View.GONE);
        markerGroup5.setVisibility(View.GONE);
        markerGroup6.setVisibility(View.GONE);
        
        return view;
    }
    
    @Override
    public void onResume() {
    	 
    	super.onResume();
        // The root view must be focusable in touch mode and hold focus to receive key events;
        // otherwise the key listener below would not see the back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                                // Acts only on the key's release; the press returns false.
                                // Returning true marks the release as handled.
                                if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK ) {
                                	Log.i("Fragment...", "back press");
                                	 getActivity().getFragmentManager().beginTransaction().remove(StickerFragment.this).commit();
                                    return true;
                                }
                                return false;
                        }
             });
}
}
