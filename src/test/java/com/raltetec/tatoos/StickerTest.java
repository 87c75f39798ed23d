/*
 * Tests stickers through the editor: picking one from a category panel, a missing asset, and the
 * select, raise, drag, delete and handle gestures. Touches are sent to the rlMain layout rather
 * than to a sticker, so the layout's child order decides which sticker sees them first, as on a
 * device. NATIVE graphics mode gives real bitmaps and matrices for the pixel and scale checks.
 */
package com.raltetec.tatoos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.raltetec.piercing.photo.editor.R;
import com.raltetec.tatoos.widget.StickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerTest {

    private static boolean inEdit(View sticker) {
        return ReflectionHelpers.getField(sticker, "inEdit");
    }

    private static void touch(ViewGroup layout, int action, float x, float y) {
        // Down time and event time are both set to now, and the trailing 0 is the meta state.
        layout.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
    }

    @Test
    public void stickerFromACategoryIsAddedSelected() {
        BlendEditorActivity editor = Editors.withBitmap(50, 40).get();
        editor.findViewById(R.id.ivSticker).performClick();
        RecyclerView categories = editor.findViewById(R.id.rv_sticker);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.ll_bottomview).getVisibility());
        // Two categories are expected, one for each thumbnail in the category assets.
        assertEquals(2, categories.getChildCount());

        View panel = editor.findViewById(R.id.ll_fullview);
        View rings = categories.getChildAt(0).findViewById(R.id.img_display);
        // Tapping the same category toggles its panel: open, then closed, then open again.
        rings.performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        rings.performClick();
        assertEquals(View.GONE, panel.getVisibility());

        rings.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GridView stickers = editor.findViewById(R.id.gridStickers);
        assertEquals(2, stickers.getCount());
        // Picking the second sticker closes the panel and adds the sticker as rlMain's last child,
        // drawn on top and already in edit mode.
        stickers.performItemClick(stickers.getChildAt(1), 1, 1);
        assertEquals(View.GONE, panel.getVisibility());

        ViewGroup main = editor.findViewById(R.id.rlMain);
        StickerView sticker = (StickerView) main.getChildAt(main.getChildCount() - 1);
        Bitmap bitmap = ReflectionHelpers.getField(sticker, "bitmap");
        assertEquals(0xFFB0BEC5, bitmap.getPixel(50, 50));
        assertTrue(inEdit(sticker));
    }

    @Test
    public void stickerThatCannotBeOpenedIsNotAdded() {
        BlendEditorActivity editor = Editors.withBitmap(50, 40).get();
        ViewGroup main = editor.findViewById(R.id.rlMain);
        int children = main.getChildCount();
        // This asset does not exist, so the editor shows a toast and the child count stays the
        // same.
        editor.addStickerFromAsset("tatoos/rings/none.png", "none.png");
        assertEquals("Please try another sticker", ShadowToast.getTextOfLatestToast());
        assertEquals(children, main.getChildCount());
    }

    @Test
    public void stickersAreSelectedMovedAndDeletedByTouch() {
        BlendEditorActivity editor = Editors.withBitmap(50, 40).get();
        editor.addStickerFromAsset("tatoos/rings/ring1.png", "ring1.png");
        editor.addStickerFromAsset("tatoos/studs/stud1.png", "stud1.png");
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup main = editor.findViewById(R.id.rlMain);
        List<View> stickerViews = ReflectionHelpers.getField(editor, "stickerViews");
        View first = stickerViews.get(0);
        View second = stickerViews.get(1);
        float x = main.getWidth() / 2f;
        float y = main.getHeight() / 2f;

        // The second lies on top: dragging at the centre moves it off the first.
        touch(main, MotionEvent.ACTION_DOWN, x, y);
        touch(main, MotionEvent.ACTION_MOVE, x + 100, y);
        touch(main, MotionEvent.ACTION_UP, x + 100, y);
        assertTrue(inEdit(second));

        // The second sticker has moved 100 pixels right, so the centre now hits only the first.
        // The first enters edit mode, the second leaves it, and the first moves to the end of
        // stickerViews, the topmost place.
        touch(main, MotionEvent.ACTION_DOWN, x, y);
        touch(main, MotionEvent.ACTION_UP, x, y);
        assertTrue(inEdit(first));
        assertFalse(inEdit(second));
        assertSame(first, stickerViews.get(1));

        // The delete control sits on the first sticker's top left corner.
        touch(main, MotionEvent.ACTION_DOWN, x - 50, y - 50);
        // The down alone deletes the sticker, removing it from both the layout and the list.
        assertEquals(-1, main.indexOfChild(first));
        assertEquals(1, stickerViews.size());

        // The handle on the bottom right corner scales the bitmap about its centre.
        touch(main, MotionEvent.ACTION_DOWN, x + 100, y);
        touch(main, MotionEvent.ACTION_UP, x + 100, y);
        assertTrue(inEdit(second));
        // Worked trace: the second sticker's centre is (x + 100, y), so its handle is 50 right and
        // 50 down from it. Moving to 25 right and 25 down halves the distance from 70.7 to 35.4
        // and keeps the 45 degree angle, so the matrix scales lengths by 0.5.
        touch(main, MotionEvent.ACTION_DOWN, x + 150, y + 50);
        touch(main, MotionEvent.ACTION_MOVE, x + 125, y + 25);
        touch(main, MotionEvent.ACTION_UP, x + 125, y + 25);
        assertEquals(0.5f, ReflectionHelpers.<Matrix>getField(second, "matrix").mapRadius(1f), 0.01f);

        // A touch at (5, 5) misses every sticker and must take the second one out of edit mode.
        touch(main, MotionEvent.ACTION_DOWN, 5, 5);
        assertFalse(inEdit(second));
    }
}
