/*
 * Recolors a NumberPicker's selection divider by writing its private field through reflection,
 * then redraws the picker.
 */
package com.we.vpn.app.util;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.NumberPicker;

import java.lang.reflect.Field;

public class PickerTheme {
    /**
     * Paints the picker's selection divider in color, such as "#00ffffff". The divider has no
     * public setter, so its field is set directly.
     */
    public static void applyColor(NumberPicker picker, String color) {
        try {
            // If the field is absent on this platform version, the error is logged and the picker
            // keeps its divider.
            Field divider = NumberPicker.class.getDeclaredField("mSelectionDivider");
            divider.setAccessible(true);
            divider.set(picker, new ColorDrawable(Color.parseColor(color)));
            picker.invalidate();
        } catch (NoSuchFieldException | IllegalAccessException e) {
            AppLog.log("picker divider: " + e);
        }
    }
}
