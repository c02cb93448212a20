package com.bramerel.sharekit;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.pippostercollage.android.R;

/**
 * Share screen. The editors start it for a result after saving, with the saved image's Uri as the
 * intent data (content:// from the media store, or file:// before Android 10). It shows the image;
 * Share hands it to other apps with ACTION_SEND (image/*, EXTRA_STREAM) through the system chooser,
 * and Back returns to the editor.
 */
public class Photoshare extends Activity implements View.OnClickListener {

    public Uri imageUri;
    public ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photoshare);
        imageUri = getIntent().getData();
        imageView = (ImageView) findViewById(R.id.photoshare_image);
        if (imageUri != null) {
            imageView.setImageURI(imageUri);
        }
        findViewById(R.id.photoshare_back).setOnClickListener(this);
        findViewById(R.id.photoshare_share).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.photoshare_share) {
            shareImage();
        } else if (id == R.id.photoshare_back) {
            finish();
        }
    }

    /** Sends the image to the app the user picks in the chooser. */
    public void shareImage() {
        if (imageUri == null) {
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("image/*");
        send.putExtra(Intent.EXTRA_STREAM, imageUri);
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(send, getString(R.string.share_via)));
    }
}
