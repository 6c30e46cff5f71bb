package com.github.mikephil.charting.data;

/**
 * Stand-in for MPAndroidChart (not served by the registry): the data of a pie chart.
 */
public class PieData extends ChartData<PieDataSet> {

    public PieData(PieDataSet dataSet) {
        dataSets.add(dataSet);
        notifyDataChanged();
    }
}
