package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

/**
 * Stand-in for MPAndroidChart (not served by the registry): the entries of one bar series, drawn
 * in its colour, or top to bottom from a start to an end colour when a gradient is given.
 */
public class BarDataSet extends DataSet<BarEntry> implements IBarDataSet {

    private int[] gradient;

    public BarDataSet(List<BarEntry> values, String label) {
        super(values, label);
    }

    /** The start and end colour, or null when the bars are drawn in their plain colour. */
    public int[] getGradientColor() {
        return gradient;
    }

    public void setGradientColor(int startColor, int endColor) {
        gradient = new int[]{startColor, endColor};
    }
}
