package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for MPAndroidChart (not served by the registry): what every data set keeps, its
 * entries, label, colours, value formatter and whether its values are written on the chart.
 */
public class DataSet<T extends Entry> {

    private List<T> values;
    private String label;
    private int[] colors = {Color.rgb(140, 180, 230)};
    private ValueFormatter valueFormatter = new ValueFormatter();
    private boolean drawValues = true;

    public DataSet(List<T> values, String label) {
        setValues(values);
        this.label = label;
    }

    public List<T> getValues() {
        return values;
    }

    public void setValues(List<T> values) {
        this.values = values == null ? new ArrayList<T>() : values;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setColor(int color) {
        colors = new int[]{color};
    }

    public void setColors(int[] colors) {
        this.colors = colors;
    }

    /** The colour of the entry at index; the colours repeat when there are fewer than entries. */
    public int getColor(int index) {
        return colors[index % colors.length];
    }

    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public void setValueFormatter(ValueFormatter valueFormatter) {
        this.valueFormatter = valueFormatter;
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }

    public void setDrawValues(boolean drawValues) {
        this.drawValues = drawValues;
    }

    /** Entries carry no icons in this stand-in, so there is nothing to turn on or off. */
    public void setDrawIcons(boolean drawIcons) {
    }
}
