/*
 * Runs the real start path without a device. The launcher receives the photo named by the photo
 * system property, and the editor loads it. The test prints the action bar title and the photo's
 * size, or the latest toast when nothing loaded. It then draws the window's decor view into a
 * bitmap and writes it as a PNG under target, relative to the working directory.
 */
package com.raltetec.tatoos;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.raltetec.piercing.photo.editor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app from its launcher with the photo named by -Dphoto (see README), prints what the
 * editor shows and writes a picture of its screen to target/editor.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Without -Dphoto, System.getProperty returns null and new File(null) throws.
        final BlendEditorActivity editor = Editors.fromLauncher(new File(System.getProperty("photo")));
        // Loading counts as done once the progress bar is gone, or after idleUntil's four seconds
        // or so.
        Editors.idleUntil(() -> editor.findViewById(R.id.progressbar).getVisibility() == View.GONE);

        System.out.println("Title: " + editor.getSupportActionBar().getTitle());
        ImageView frame = editor.findViewById(R.id.ivFrame);
        if (frame.getDrawable() != null) {
            Bitmap photo = ((BitmapDrawable) frame.getDrawable()).getBitmap();
            System.out.println("Photo: " + photo.getWidth() + "x" + photo.getHeight());
        } else {
            System.out.println("Photo: none (" + ShadowToast.getTextOfLatestToast() + ")");
        }

        View screen = editor.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        File file = new File("target/editor.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + file.getAbsolutePath());
    }
}
