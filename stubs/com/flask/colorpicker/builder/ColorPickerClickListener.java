package com.flask.colorpicker.builder;

import android.content.DialogInterface;

/**
 * Small replacement, written from its callers, for the colour picker library, which is not
 * served: told of the chosen colour, and all the colours offered, when OK is pressed.
 */
public interface ColorPickerClickListener {
    void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
