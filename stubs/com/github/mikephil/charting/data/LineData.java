package com.github.mikephil.charting.data;

/**
 * Stand-in for MPAndroidChart (not served by the registry): the data of a line chart.
 */
public class LineData extends ChartData<LineDataSet> {

    public LineData(LineDataSet dataSet) {
        dataSets.add(dataSet);
        notifyDataChanged();
    }
}
