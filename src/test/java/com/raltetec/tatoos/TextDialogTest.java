/*
 * Robolectric tests of the editor's text tool. Each test opens a BlendEditorActivity over a 50×40
 * bitmap, taps the text button and keeps the dialog that appears, then drives its views by click
 * and reads back the EditText's typeface, gravity, size and colour. The helpers style, gravity and
 * pickColour use the dialog and text fields, so they work only after openTheTextTool has run. The
 * main looper is idled after clicks so that queued work runs before the test reads results.
 */
package com.raltetec.tatoos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.raltetec.piercing.photo.editor.R;
import com.raltetec.tatoos.widget.StickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyTypeface;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TextDialogTest {

    private BlendEditorActivity editor;
    private Dialog dialog;
    private EditText text;

    @Before
    public void openTheTextTool() {
        editor = Editors.withBitmap(50, 40).get();
        editor.findViewById(R.id.ivText).performClick();
        // Idling runs whatever the click queued on the main looper, so getLatestDialog sees the
        // dialog as it stands afterwards.
        shadowOf(Looper.getMainLooper()).idle();
        dialog = ShadowDialog.getLatestDialog();
        text = dialog.findViewById(R.id.tatootext);
    }

    private int style(int button) {
        dialog.findViewById(button).performClick();
        return text.getTypeface().getStyle();
    }

    private int gravity(int button) {
        dialog.findViewById(button).performClick();
        // The mask keeps only the horizontal part, including the relative-direction bit, so
        // START|TOP (0x00800033) masks to 0x00800003, which is START.
        return text.getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK;
    }

    private void pickColour(int position, int button) {
        dialog.findViewById(R.id.imgtextcolor).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // In the stub picker, selecting a row records it as the choice the positive button hands
        // on, and calls its colour-selected listener if one is set.
        picker.getListView().performItemClick(null, position, position);
        picker.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void textIsAddedAsAStickerOnOk() {
        ViewGroup main = editor.findViewById(R.id.rlMain);
        int children = main.getChildCount();
        dialog.findViewById(R.id.llokbutton).performClick();
        // With the text still empty, OK only shows a toast and leaves the dialog open.
        assertEquals("Please write text.", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        text.setText("Hello");
        dialog.findViewById(R.id.llokbutton).performClick();
        assertFalse(dialog.isShowing());
        ImageView textButton = editor.findViewById(R.id.ivText);
        assertEquals(R.drawable.textsunelected, shadowOf(textButton.getDrawable()).getCreatedFromResId());
        // The sticker is appended after the children counted before the click, so index children
        // is its slot.
        StickerView sticker = (StickerView) main.getChildAt(children);
        Bitmap bitmap = ReflectionHelpers.getField(sticker, "bitmap");
        // The bitmap is expected to match the dialog's imglayout area, not the editor's image.
        View canvas = dialog.findViewById(R.id.imglayout);
        assertEquals(canvas.getWidth(), bitmap.getWidth());
        assertEquals(canvas.getHeight(), bitmap.getHeight());
        assertSame(sticker, ReflectionHelpers.getField(editor, "selectedSticker"));

        editor.findViewById(R.id.ivText).performClick();
        // Cancelling a reopened dialog must close it without adding a second sticker.
        ShadowDialog.getLatestDialog().findViewById(R.id.llcancelbutton).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(children + 1, main.getChildCount());
    }

    @Test
    public void fontStyleAlignmentSizeAndColourApplyToTheText() {
        ((Spinner) dialog.findViewById(R.id.buttonchange)).setSelection(1);
        // Idling lets the spinner's selection callback run before the typeface is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The shadow keeps the font description the typeface was made from, here an asset path.
        ShadowLegacyTypeface font = Shadow.extract(text.getTypeface());
        assertEquals("fonts/2DejaVuSerif.ttf", font.getFontDescription().getFamilyName());

        assertEquals(Typeface.BOLD, style(R.id.textstypebold));
        assertEquals(Typeface.ITALIC, style(R.id.textstypeitalik));
        assertEquals(Typeface.BOLD_ITALIC, style(R.id.textstypebolditalik));
        assertEquals(Typeface.NORMAL, style(R.id.textstypenormal));

        assertEquals(Gravity.START, gravity(R.id.alignleft));
        assertEquals(Gravity.CENTER_HORIZONTAL, gravity(R.id.acenter));
        assertEquals(Gravity.END, gravity(R.id.aright));

        ((SeekBar) dialog.findViewById(R.id.seekbarbrightness)).setProgress(40);
        // Progress 40 reads back as a text size of 40.
        assertEquals(40f, text.getTextSize(), 0.01f);

        // Row 0 of the stub picker holds the initial colour passed to it; confirming it is
        // expected to give white.
        pickColour(0, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Color.WHITE, text.getCurrentTextColor());
        // Row 3 is tapped before cancelling, yet the text must still be white after the negative
        // button.
        pickColour(3, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Color.WHITE, text.getCurrentTextColor());
    }
}
