package com.github.mikephil.charting.data;

import java.util.ArrayList;

/** Stand-in for the chart library: the bars of one series, its label and its colours. */
public class BarDataSet {

    final ArrayList<BarEntry> entries;
    final String label;
    int[] colors = {0xFF1565C0};

    public BarDataSet(ArrayList<BarEntry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public void setColors(int[] colors) {
        this.colors = colors;
    }
}
