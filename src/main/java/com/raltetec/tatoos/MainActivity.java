/*
 * Asks for any image through ACTION_GET_CONTENT as soon as it is created. It then passes the
 * picked content URI to the blend editor as a string extra.
 */
package com.raltetec.tatoos;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Launcher. It asks the system for a photo and opens the editor with it.
 */
public class MainActivity extends Activity {

    private static final int PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            Intent intent = new Intent(this, BlendEditorActivity.class);
            intent.putExtra("imageUri", data.getData().toString());
            intent.putExtra("isfromBlend", false);
            startActivity(intent);
        }
        // The launcher finishes whether the pick succeeded or was cancelled, so leaving the editor
        // does not come back here.
        finish();
    }
}
