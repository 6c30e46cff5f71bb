package com.github.mikephil.charting.formatter;

/**
 * Stand-in for MPAndroidChart (not served by the registry): turns a value into the text written
 * on a chart or an axis. The code overrides getFormattedValue; by itself it writes whole numbers
 * without decimals and others with one.
 */
public class ValueFormatter {

    public String getFormattedValue(float value) {
        if (value == Math.rint(value)) {
            return String.valueOf((long) value);
        }
        return String.format(java.util.Locale.US, "%.1f", value);
    }
}
