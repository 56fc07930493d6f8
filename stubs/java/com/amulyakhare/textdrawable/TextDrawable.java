/*
 * Draws a filled, anti-aliased circle in one colour with the text centred in white bold at half
 * the circle's size; a null text draws nothing.
 */
package com.amulyakhare.textdrawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for the TextDrawable library, which no reachable registry serves: a round badge of one
 * colour with its text drawn in white at the centre. Only the members the app calls.
 */
public class TextDrawable extends Drawable {

    private final String text;
    private final Paint circle = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint letters = new Paint(Paint.ANTI_ALIAS_FLAG);

    private TextDrawable(String text, int color) {
        this.text = text == null ? "" : text;
        circle.setColor(color);
        letters.setColor(0xFFFFFFFF);
        letters.setTextAlign(Paint.Align.CENTER);
        letters.setFakeBoldText(true);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        public TextDrawable buildRound(String text, int color) {
            return new TextDrawable(text, color);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        Rect r = getBounds();
        float radius = Math.min(r.width(), r.height()) / 2f;
        canvas.drawCircle(r.exactCenterX(), r.exactCenterY(), radius, circle);
        letters.setTextSize(radius);
        canvas.drawText(text, r.exactCenterX(), r.exactCenterY() - (letters.descent() + letters.ascent()) / 2, letters);
    }

    @Override
    public void setAlpha(int alpha) {
        circle.setAlpha(alpha);
        letters.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        circle.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
