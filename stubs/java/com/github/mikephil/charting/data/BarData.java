package com.github.mikephil.charting.data;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;

/** Stand-in for the chart library: the x labels and the series of a bar chart, and how they are drawn. */
public class BarData {

    private final ArrayList<String> xVals;
    private final BarDataSet dataSet;

    public BarData(ArrayList<String> xVals, BarDataSet dataSet) {
        this.xVals = xVals;
        this.dataSet = dataSet;
    }

    /** Draws the bars scaled to the tallest, each with its label and value below it; phase grows 0..1. */
    public void draw(Canvas canvas, int width, int height, float phase, Paint paint) {
        float max = 1;
        for (BarEntry e : dataSet.entries) max = Math.max(max, e.value);
        float slot = width / (float) Math.max(1, xVals.size());
        float textSize = paint.getTextSize();
        float chartHeight = height - 2 * textSize - 8;
        for (BarEntry e : dataSet.entries) {
            float left = e.xIndex * slot + slot / 4, right = left + slot / 2;
            float top = chartHeight - chartHeight * e.value / max * phase;
            paint.setColor(dataSet.colors[e.xIndex % dataSet.colors.length]);
            canvas.drawRect(left, top, right, chartHeight, paint);
            paint.setColor(0xFF212121);
            String label = e.xIndex < xVals.size() ? xVals.get(e.xIndex) : "";
            canvas.drawText(label, left + slot / 4, chartHeight + textSize + 4, paint);
            canvas.drawText(String.valueOf((int) e.value), left + slot / 4, height - 4, paint);
        }
    }
}
