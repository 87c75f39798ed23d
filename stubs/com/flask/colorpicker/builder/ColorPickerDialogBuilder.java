/*
 * Unlike the library, which shows a colour wheel, this stub builds a single-choice list, and
 * density sets the number of entries.
 */
package com.flask.colorpicker.builder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;

/**
 * Small replacement, written from its callers, for the colour picker library, which is not
 * served: a dialog that lists `density` colours, the initial one first and then hues spread
 * around the colour wheel, and hands the chosen one to the positive button's listener.
 */
public class ColorPickerDialogBuilder {

    private final AlertDialog.Builder builder;
    private int initialColor;
    private int density = 10;
    private int selected;
    private Integer[] colors;
    private OnColorSelectedListener colorSelectedListener;

    private ColorPickerDialogBuilder(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    public static ColorPickerDialogBuilder with(Context context) {
        return new ColorPickerDialogBuilder(context);
    }

    public ColorPickerDialogBuilder setTitle(String title) {
        builder.setTitle(title);
        return this;
    }

    public ColorPickerDialogBuilder initialColor(int color) {
        initialColor = color;
        return this;
    }

    /**
     * The wheel type is ignored here; the library uses it to choose the wheel's renderer.
     */
    public ColorPickerDialogBuilder wheelType(ColorPickerView.WHEEL_TYPE wheelType) {
        return this;
    }

    public ColorPickerDialogBuilder density(int density) {
        this.density = density;
        return this;
    }

    public ColorPickerDialogBuilder setOnColorSelectedListener(OnColorSelectedListener listener) {
        colorSelectedListener = listener;
        return this;
    }

    public ColorPickerDialogBuilder setPositiveButton(String text, final ColorPickerClickListener listener) {
        builder.setPositiveButton(text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onClick(dialog, colors[selected], colors);
            }
        });
        return this;
    }

    public ColorPickerDialogBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(text, listener);
        return this;
    }

    public AlertDialog build() {
        colors = new Integer[density];
        CharSequence[] labels = new CharSequence[density];
        for (int i = 0; i < density; i++) {
            colors[i] = i == 0 ? initialColor : Color.HSVToColor(new float[]{360f * (i - 1) / (density - 1), 1f, 1f});
            SpannableString label = new SpannableString("\u25A0 " + String.format("#%06X", colors[i] & 0xFFFFFF));
            label.setSpan(new ForegroundColorSpan(colors[i]), 0, 1, 0);
            labels[i] = label;
        }
        builder.setSingleChoiceItems(labels, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selected = which;
                if (colorSelectedListener != null) {
                    colorSelectedListener.onColorSelected(colors[which]);
                }
            }
        });
        return builder.create();
    }
}
