/*
 * Robolectric tests of the editor's tools: flip, back and up navigation, effects with their
 * progress dialog, the filter table and the overlay picker. Each test opens the editor on a 50 by
 * 40 bitmap with one red pixel at (0, 0), so a flip shows in where that pixel lands. The photo is
 * read back from the ivFrame image view.
 */
package com.raltetec.tatoos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.raltetec.piercing.photo.editor.R;
import com.raltetec.tatoos.storage.AppStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowProgressDialog;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class EditorToolsTest {

    /**
     * Requires the frame to hold a BitmapDrawable. A frame with no drawable at all would throw
     * here instead of returning null.
     */
    private static Bitmap shown(BlendEditorActivity editor) {
        return ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.ivFrame)).getDrawable()).getBitmap();
    }

    /**
     * Native graphics mode is needed so that getPixel reads real pixel data.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void flipMirrorsTheShownPhotoAndTheOriginal() {
        BlendEditorActivity editor = Editors.withBitmap(50, 40).get();
        editor.findViewById(R.id.ivFlip).performClick();
        // Mirroring a 50-wide bitmap moves the red pixel from x = 0 to x = 49. x = 0 then holds a
        // pixel that was never set, which is transparent in a fresh ARGB_8888 bitmap.
        assertEquals(Color.RED, shown(editor).getPixel(49, 0));
        assertEquals(Color.TRANSPARENT, shown(editor).getPixel(0, 0));

        // Clearing the effects goes back to the stored original, so the red pixel still being at
        // 49 proves the flip reached the original too.
        editor.buttonClicked(editor.findViewById(R.id.effect_none));
        assertEquals(Color.RED, shown(editor).getPixel(49, 0));
    }

    @Test
    public void flipDoesNothingWhileNoPhotoIsShown() {
        // With no stored bitmap and no extras, the editor opens with nothing to show.
        AppStorage.bitmap = null;
        BlendEditorActivity editor = Robolectric.buildActivity(BlendEditorActivity.class).setup().get();
        editor.findViewById(R.id.ivFlip).performClick();
        assertNull(shown(editor));
    }

    @Test
    public void backAndUpCloseTheOpenPanelThenLeave() {
        BlendEditorActivity editor = Editors.withBitmap(50, 40).get();
        View effects = editor.findViewById(R.id.scrollEffects);
        editor.findViewById(R.id.ivEffects).performClick();
        assertEquals(View.VISIBLE, effects.getVisibility());

        editor.onBackPressed();
        assertEquals(View.GONE, effects.getVisibility());
        assertFalse(editor.isFinishing());

        editor.findViewById(R.id.ivSticker).performClick();
        shadowOf(editor).clickMenuItem(android.R.id.home);
        assertEquals(View.GONE, editor.findViewById(R.id.ll_bottomview).getVisibility());
        assertFalse(editor.isFinishing());

        shadowOf(editor).clickMenuItem(android.R.id.home);
        assertTrue(editor.isFinishing());
    }

    @Test
    public void effectIsAppliedUnderAProgressDialogAndNoneRestores() {
        BlendEditorActivity editor = Editors.withBitmap(50, 40).get();
        editor.findViewById(R.id.ivEffects).performClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.scrollEffects).getVisibility());

        editor.findViewById(R.id.e_sepia).performClick();
        // Right after the click, the dialog is showing and the frame already holds a new bitmap of
        // the original width, separate from the stored one.
        assertTrue(ShadowProgressDialog.getLatestDialog().isShowing());
        assertEquals("Applying Effect", shadowOf((ProgressDialog) ShadowProgressDialog.getLatestDialog()).getMessage());
        assertNotSame(AppStorage.bitmap, shown(editor));
        assertEquals(50, shown(editor).getWidth());

        // Advancing the main looper by a second lets the dialog's later dismissal run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());

        editor.findViewById(R.id.effect_none).performClick();
        // None shows the stored instance itself again, not a copy.
        assertSame(AppStorage.bitmap, shown(editor));
    }

    @Test
    public void eachEffectHasItsOwnFilter() {
        Set<Class<?>> filters = new HashSet<>();
        for (EffectFilters.EffectType type : EffectFilters.EffectType.values()) {
            filters.add(EffectFilters.createFilter(RuntimeEnvironment.getApplication(), type).getClass());
        }
        // Eighteen values must give eighteen classes. Two effects sharing a filter class,
        // including a value that falls to the vignette default, would lower the count.
        assertEquals(18, filters.size());
    }

    @Test
    public void overlayIsLaidOverThePhotoAndNoneRemovesIt() {
        BlendEditorActivity editor = Editors.withBitmap(50, 40).get();
        editor.findViewById(R.id.ivOverlay).performClick();
        RecyclerView overlays = editor.findViewById(R.id.mRecycleview);
        // Idling lets the RecyclerView lay out its children before they are counted and clicked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, overlays.getVisibility());
        assertEquals(6, overlays.getAdapter().getItemCount());

        ImageView overlay = editor.findViewById(R.id.bgOverlay);
        // Positions map directly to overlays: position 2 gives ol2, and position 0 is the entry
        // that removes the overlay.
        overlays.getChildAt(2).performClick();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals(R.drawable.ol2, shadowOf(overlay.getDrawable()).getCreatedFromResId());
        assertEquals(editor.findViewById(R.id.ivFrame).getMeasuredHeight(), overlay.getLayoutParams().height);

        overlays.getChildAt(0).performClick();
        assertEquals(View.GONE, overlay.getVisibility());
    }
}
