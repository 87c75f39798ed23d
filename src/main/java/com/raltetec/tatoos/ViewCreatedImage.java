/*
 * Decodes the file whose path arrives in the "imageUri" extra and shows it in the layout's image
 * view. The value is read as a plain file path, not parsed as a URI.
 */
package com.raltetec.tatoos;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import com.raltetec.piercing.photo.editor.R;

/**
 * Result screen. It shows the saved image file named by the "imageUri" extra.
 */
public class ViewCreatedImage extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.viewcreatedimage);
        ((ImageView) findViewById(R.id.ivCreated)).setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("imageUri")));
    }
}
