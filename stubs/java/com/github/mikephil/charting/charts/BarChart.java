/*
 * Draws the given BarData and an optional description at the top; animateY runs the bars' growth
 * phase from 0 to 1, redrawing on each animation step.
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.data.BarData;

/** Stand-in for the chart library's bar chart: draws its BarData, growing the bars when animated. */
public class BarChart extends View {

    private BarData data;
    private String description = "";
    private float phase = 1f;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(14 * getResources().getDisplayMetrics().density);
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public void setDescription(String description) {
        this.description = description;
        invalidate();
    }

    public void animateY(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(a -> {
            phase = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data != null) data.draw(canvas, getWidth(), getHeight(), phase, paint);
        if (!description.isEmpty()) canvas.drawText(description, getWidth() / 2f, paint.getTextSize(), paint);
    }
}
