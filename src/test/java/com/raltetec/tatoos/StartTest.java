/*
 * Checks the ways the editor gets its photo: a file picked through the launcher, a missing file,
 * and a bitmap handed over in AppStorage. It also checks that the app's storage folder is created.
 */
package com.raltetec.tatoos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.raltetec.piercing.photo.editor.R;
import com.raltetec.tatoos.storage.AppStorage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void pickedPhotoOpensScaledInTheEditor() throws Exception {
        final BlendEditorActivity editor = Editors.fromLauncher(Editors.writePng(folder.newFile("photo.png"), 1280, 960));
        final ImageView frame = editor.findViewById(R.id.ivFrame);
        // The picked photo loads later, so the frame has no drawable until it arrives.
        Editors.idleUntil(() -> frame.getDrawable() != null);

        Bitmap shown = ((BitmapDrawable) frame.getDrawable()).getBitmap();
        // A 1280 by 960 file must be shown at 640 by 480, half in each side with the 4:3 ratio
        // kept, and with the progress bar hidden.
        assertEquals(640, shown.getWidth());
        assertEquals(480, shown.getHeight());
        assertEquals(View.GONE, editor.findViewById(R.id.progressbar).getVisibility());
    }

    @Test
    public void missingPhotoSaysFileNotFound() throws Exception {
        Editors.fromLauncher(new File(folder.getRoot(), "missing.png"));
        // The URI names a file that was never written, and the editor must report this with a
        // toast.
        Editors.idleUntil(() -> "File Not Found".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("File Not Found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editorWithoutExtrasShowsTheStoredBitmap() {
        BlendEditorActivity editor = Editors.withBitmap(50, 40).get();
        ImageView frame = editor.findViewById(R.id.ivFrame);
        // assertSame means the editor shows the stored instance itself, not a copy.
        assertSame(AppStorage.bitmap, ((BitmapDrawable) frame.getDrawable()).getBitmap());
    }

    @Test
    public void appDirectoryIsMadeUnderTheAppName() {
        String path = AppStorage.getAppDirectory(RuntimeEnvironment.getApplication());
        // Asking for the folder must also create it.
        assertTrue(new File(path).isDirectory());
        assertEquals("Piercing Photo Editor", new File(path).getName());
    }
}
