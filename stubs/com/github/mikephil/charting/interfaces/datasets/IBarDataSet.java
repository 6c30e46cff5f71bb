package com.github.mikephil.charting.interfaces.datasets;

/**
 * Stand-in for MPAndroidChart (not served by the registry): the type the code lists bar series
 * under when it builds a BarData. BarDataSet is its one kind.
 */
public interface IBarDataSet {
}
