package com.flask.colorpicker;

/**
 * Small replacement, written from its callers, for the colour picker library, which is not
 * served: only the wheel types that the callers name.
 */
public class ColorPickerView {

    /**
     * The library's WHEEL_TYPE also has CIRCLE; this stub offers only FLOWER.
     */
    public enum WHEEL_TYPE {
        FLOWER
    }
}
