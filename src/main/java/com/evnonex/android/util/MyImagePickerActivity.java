package com.evnonex.android.util;

import android.app.FragmentTransaction;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.evnonex.android.fragments.MyImagePickerGalaryFolderListFragment;
import com.pippostercollage.android.R;

/**
 * Picks one photo for an editor (started for a result). It shows the albums of the media store;
 * tapping an album shows its photos, and tapping a photo finishes with RESULT_OK and the photo's
 * file path in the extra "NewImagePath" (set by MyImagePickerGalleryFragment). Back from the
 * photos returns to the albums; Back from the albums cancels.
 */
public class MyImagePickerActivity extends AppCompatActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_image_picker);
		setTitle("Album");

		MyImagePickerGalaryFolderListFragment folderList = new MyImagePickerGalaryFolderListFragment();
		// The gallery fragment that a tapped album opens sets this action bar's title.
		folderList.actionBar = getSupportActionBar();
		FragmentTransaction t = getFragmentManager().beginTransaction();
		t.replace(R.id.fragmentHolder, folderList, "folder_list").commit();
	}
}
