package com.github.mikephil.charting.data;

/** Stand-in for the chart library, which no reachable registry serves: one bar's value at its x index. */
public class BarEntry {

    final float value;
    final int xIndex;

    public BarEntry(float value, int xIndex) {
        this.value = value;
        this.xIndex = xIndex;
    }
}
