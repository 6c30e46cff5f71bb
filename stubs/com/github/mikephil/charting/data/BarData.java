package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

/**
 * Stand-in for MPAndroidChart (not served by the registry): the data of a bar chart. The code
 * lists its bar series as IBarDataSet, whose one kind is BarDataSet.
 */
public class BarData extends ChartData<BarDataSet> {

    public BarData(List<IBarDataSet> sets) {
        for (IBarDataSet set : sets) {
            dataSets.add((BarDataSet) set);
        }
        notifyDataChanged();
    }
}
