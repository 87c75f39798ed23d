/*
 * Covers saving from the editor and showing the result. A successful save must hide the editing
 * frame and panel and write a numbered PNG into the app's folder on external storage. It must also
 * open ViewCreatedImage with that file's path. A failed write must only show a toast. The result
 * screen is also checked on its own with a file made by writePng.
 */
package com.raltetec.tatoos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.raltetec.piercing.photo.editor.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SaveTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void saveWritesASnapshotAndOpensTheResult() throws Exception {
        final BlendEditorActivity editor = Editors.withBitmap(50, 40).get();
        editor.addStickerFromAsset("tatoos/rings/ring1.png", "ring1.png");
        // A sticker in edit mode and an open effects panel are set up so the test can check that
        // the save clears both.
        editor.findViewById(R.id.ivEffects).performClick();
        View sticker = ReflectionHelpers.<java.util.List<View>>getField(editor, "stickerViews").get(0);

        shadowOf(editor).clickMenuItem(R.id.save);
        assertFalse(ReflectionHelpers.<Boolean>getField(sticker, "inEdit"));
        assertEquals(View.GONE, editor.findViewById(R.id.scrollEffects).getVisibility());
        // Saving finishes later, so the test waits until an activity has been started.
        Editors.idleUntil(() -> shadowOf(editor).peekNextStartedActivity() != null);

        Intent result = shadowOf(editor).getNextStartedActivity();
        assertEquals(ViewCreatedImage.class.getName(), result.getComponent().getClassName());
        assertEquals("No", result.getStringExtra("isfrom_gallery"));
        File saved = new File(result.getStringExtra("imageUri"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Piercing Photo Editor"), saved.getParentFile());
        assertTrue(saved.getName().matches("BlendChristmas\\d+\\.png"));

        // Every PNG file begins with the byte 0x89 followed by PNG. ISO-8859-1 turns each byte
        // into one char unchanged.
        assertEquals("\u0089PNG", new String(Files.readAllBytes(saved.toPath()), 0, 4, StandardCharsets.ISO_8859_1));
        Bitmap snapshot = BitmapFactory.decodeFile(saved.getPath());
        View main = editor.findViewById(R.id.rlMain);
        // The snapshot has the rlMain layout's laid-out size, not the size of the 50 by 40 photo.
        assertEquals(main.getWidth(), snapshot.getWidth());
        assertEquals(main.getHeight(), snapshot.getHeight());
    }

    @Test
    public void aFailedWriteOpensNoResult() throws Exception {
        final BlendEditorActivity editor = Editors.withBitmap(50, 40).get();
        // A file stands where the app's folder should be, so the image cannot be written.
        Environment.getExternalStorageDirectory().mkdirs();
        new File(Environment.getExternalStorageDirectory(), "Piercing Photo Editor").createNewFile();

        shadowOf(editor).clickMenuItem(R.id.save);
        // Waits for the toast instead of an activity, because a failed save starts none.
        Editors.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertNull(shadowOf(editor).getNextStartedActivity());
        assertEquals("Image could not be saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resultShowsTheSavedImage() throws Exception {
        File saved = Editors.writePng(folder.newFile("saved.png"), 30, 20);
        ViewCreatedImage result = Robolectric.buildActivity(ViewCreatedImage.class,
                new Intent().putExtra("imageUri", saved.getPath())).setup().get();
        ImageView image = result.findViewById(R.id.ivCreated);
        // A width of 30 shows that the file at the extra's path was decoded and set.
        assertEquals(30, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }
}
