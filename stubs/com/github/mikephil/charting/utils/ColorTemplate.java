package com.github.mikephil.charting.utils;

import android.graphics.Color;

/**
 * Stand-in for MPAndroidChart (not served by the registry): two sets of distinct colours for the
 * slices of a pie.
 */
public class ColorTemplate {

    public static final int[] COLORFUL_COLORS = {
            Color.rgb(229, 57, 53), Color.rgb(30, 136, 229), Color.rgb(67, 160, 71),
            Color.rgb(251, 140, 0), Color.rgb(142, 36, 170)
    };

    public static final int[] JOYFUL_COLORS = {
            Color.rgb(236, 64, 122), Color.rgb(255, 202, 40), Color.rgb(38, 198, 218),
            Color.rgb(156, 204, 101), Color.rgb(255, 112, 67)
    };
}
