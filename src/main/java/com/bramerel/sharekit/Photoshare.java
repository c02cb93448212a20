package com.bramerel.sharekit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.pippostercollage.android.R;

import java.io.InputStream;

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
            showImage();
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

    /** Decodes the saved image (content:// or file://) into the view; an unreadable one shows nothing. */
    public void showImage() {
        try {
            InputStream in = getContentResolver().openInputStream(imageUri);
            try {
                imageView.setImageBitmap(BitmapFactory.decodeStream(in));
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log.e("Photoshare", "cannot read " + imageUri, e);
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
