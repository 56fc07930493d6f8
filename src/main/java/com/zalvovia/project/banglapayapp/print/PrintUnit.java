/*
 * Builds a white canvas, stamps bitmaps onto it, and converts the used part of it into one ESC/POS
 * raster command of 1-bit pixels. Calls must come in this order: initCanvas(), then initPaint(),
 * then drawImage() for each image, and last printDraw() or printPng(). drawImage() records the
 * lowest bottom edge drawn so far in length. Both output methods crop the canvas to width by
 * getLength() rows.
 */
package com.zalvovia.project.banglapayapp.print;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class PrintUnit {

    public Canvas canvas = null;
    public Paint paint = null;
    public int width;
    public Bitmap bm = null;
    /**
     * Lowest bottom edge drawn so far, in pixels; getLength() adds a 20 px margin, so a 300 px
     * image drawn at y 0 gives 320 rows.
     */
    public float length = 0;

    public int getLength() {
        return (int) length + 20;
    }

    public void initCanvas(int nWidth) {
        // The canvas is ten times as tall as it is wide (350 gives 3500 px) and filled with white;
        // getLength() must stay within that height, or the crops in printDraw() and printPng()
        // throw IllegalArgumentException.
        bm = Bitmap.createBitmap(nWidth, nWidth * 10, Bitmap.Config.ARGB_4444);
        canvas = new Canvas(bm);
        canvas.drawColor(Color.WHITE);
        width = nWidth;
        // Integer division drops the remainder, so pixels after the last full byte, such as the
        // last 6 of 350, are never read.
        bitbuf = new byte[width / 8];
    }

    public void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
    }


    /**
     * @param x       x轴 起点
     * @param y       y轴 起点
     */
    public void drawImage(float x, float y, Bitmap mBitmap) {
        try {
            canvas.drawBitmap(mBitmap, x, y, null);
            // length only grows, so a later image that ends higher up does not shrink the printed
            // area.
            if (length < y + mBitmap.getHeight()) {
                length = y + mBitmap.getHeight();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // One row of packed 1-bit pixels, 8 pixels per byte
    public byte[] bitbuf = null;

    public void printPng() {
        File Path = new File("/mnt/sdcard/0.png");
        Bitmap bmp = Bitmap.createBitmap(bm, 0, 0, width, getLength());

        try {

            FileOutputStream bmpFile = new FileOutputStream(Path);
            // PNG is lossless, so the quality value 50 has no effect on the output.
            bmp.compress(Bitmap.CompressFormat.PNG, 50, bmpFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

    }

    public byte[] printDraw() {

        Bitmap mBitmap = Bitmap.createBitmap(bm, 0, 0, width, getLength());

        // GS v 0 raster bit image header: mode, width in bytes, height in dots
        byte[] bt = new byte[(width / 8 * (getLength())) + 8];
        bt[0] = 0x1d;
        bt[1] = 0x76;
        bt[2] = 0x30;
        bt[3] = 0;
        bt[4] = (byte) (width / 8);
        bt[5] = 0;
        // Height is written low byte first: 320 gives 64, then 1.
        bt[6] = (byte) (getLength() % 256);
        bt[7] = (byte) (getLength() / 256);
        // index starts at the last header byte because each write below pre-increments it, so the
        // first data byte lands in bt[8].
        int index = 7;
        int i, j;
        for (i = 0; i < getLength(); i++) {
            for (j = 0; j < width / 8; j++) {

                // any non-white pixel is printed as black
                int n0 = mBitmap.getPixel(j * 8 + 0, i) == Color.WHITE ? 0 : 1;
                int n1 = mBitmap.getPixel(j * 8 + 1, i) == Color.WHITE ? 0 : 1;
                int n2 = mBitmap.getPixel(j * 8 + 2, i) == Color.WHITE ? 0 : 1;
                int n3 = mBitmap.getPixel(j * 8 + 3, i) == Color.WHITE ? 0 : 1;
                int n4 = mBitmap.getPixel(j * 8 + 4, i) == Color.WHITE ? 0 : 1;
                int n5 = mBitmap.getPixel(j * 8 + 5, i) == Color.WHITE ? 0 : 1;
                int n6 = mBitmap.getPixel(j * 8 + 6, i) == Color.WHITE ? 0 : 1;
                int n7 = mBitmap.getPixel(j * 8 + 7, i) == Color.WHITE ? 0 : 1;
                // The leftmost pixel becomes the top bit, so a group of one black pixel followed
                // by seven white ones gives 128.
                int grey0 = n0 * 128 + n1 * 64 + n2 * 32 + n3 * 16 + n4 * 8 + n5 * 4 + n6 * 2 + n7;
                bitbuf[j] = (byte) grey0;
            }

            for (int k = 0; k < width / 8; k++) {
                bt[++index] = bitbuf[k];
            }
        }

        return bt;

    }

}
