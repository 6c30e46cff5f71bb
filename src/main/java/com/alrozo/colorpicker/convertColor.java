package com.alrozo.colorpicker;

import android.graphics.Color;

/**
 * Makes a colour darker or lighter by moving each of its red, green and blue parts the given
 * percentage of the way to black or to white. Alpha is kept.
 */
public class convertColor {

    public static int darken(int color, int percent) {
        return mix(color, 0, percent);
    }

    public static int lighten(int color, int percent) {
        return mix(color, 255, percent);
    }

    private static int mix(int color, int target, int percent) {
        return Color.argb(Color.alpha(color),
                Color.red(color) + (target - Color.red(color)) * percent / 100,
                Color.green(color) + (target - Color.green(color)) * percent / 100,
                Color.blue(color) + (target - Color.blue(color)) * percent / 100);
    }
}
