package com.github.mikephil.charting.data;

import java.util.List;

/**
 * Stand-in for MPAndroidChart (not served by the registry): the slices of one pie, coloured in
 * turn by the data set's colours.
 */
public class PieDataSet extends DataSet<PieEntry> {

    public PieDataSet(List<PieEntry> values, String label) {
        super(values, label);
    }

    /** Values are written inside their slices, so there are no value lines to colour. */
    public void setUsingSliceColorAsValueLineColor(boolean usingSliceColor) {
    }
}
