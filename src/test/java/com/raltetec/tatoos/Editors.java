/*
 * Test helpers that open the editor in the two ways the app does. One goes through the real
 * launcher with a picked file URI, the other places a bitmap in AppStorage. writePng makes input
 * photos, and idleUntil polls the main looper for work that finishes later.
 */
package com.raltetec.tatoos;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import com.raltetec.tatoos.storage.AppStorage;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * Opens the editor as the app does, for the tests and for StartApp.
 */
public class Editors {

    public static File writePng(File file, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(40, 120, 200));
        // A single red pixel at (0, 0) marks the orientation on an even blue fill.
        bitmap.setPixel(0, 0, Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Starts the launcher, answers its photo request with the file and opens the editor it starts. */
    public static BlendEditorActivity fromLauncher(File photo) {
        Activity launcher = Robolectric.setupActivity(MainActivity.class);
        // The launcher's onCreate has already sent its GET_CONTENT request. Receiving a result for
        // that same intent runs onActivityResult, which starts the editor.
        Intent request = shadowOf(launcher).getNextStartedActivityForResult().intent;
        shadowOf(launcher).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent editor = shadowOf(launcher).getNextStartedActivity();
        return Robolectric.buildActivity(BlendEditorActivity.class, editor).setup().get();
    }

    /** Opens the editor on a bitmap handed over in AppStorage, with no extras. */
    public static ActivityController<BlendEditorActivity> withBitmap(int width, int height) {
        AppStorage.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        AppStorage.bitmap.setPixel(0, 0, Color.RED);
        return Robolectric.buildActivity(BlendEditorActivity.class).setup();
    }

    public static void idleUntil(Callable<Boolean> done) throws Exception {
        // Polls at most 200 times with 20 ms between polls, about four seconds, then stops without
        // failing. The caller's asserts report the failure.
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A final idle runs anything posted in the same step that met the condition.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
