package com.flask.colorpicker;

/**
 * Small replacement, written from its callers, for the colour picker library, which is not
 * served: told of each colour tapped in the picker.
 */
public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}
