/*
 * Works on a flat ARGB int array. blurLine runs over every row, then over every column, and keeps
 * a running sum per channel, so each pixel costs the same few steps whatever the radius. The
 * result is a new ARGB_8888 bitmap, and the source is recycled.
 */
package com.galtavel.codes.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that blurs the loaded image with a box blur of the given radius (in
 * pixels), run once across the rows and once down the columns. Edge pixels are repeated.
 */
public class BlurTransformation implements Transformation {

    private final int radius;

    public BlurTransformation(Context context, int radius) {
        // A radius below 1 is raised to 1, so the window is always at least three pixels wide.
        this.radius = Math.max(1, radius);
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);

        // One scratch array sized for the longer side serves both passes. blurLine writes its
        // results there first, so the sums still read unblurred neighbours.
        int[] buffer = new int[Math.max(width, height)];
        for (int y = 0; y < height; y++) {
            blurLine(pixels, y * width, 1, width, buffer);
        }
        for (int x = 0; x < width; x++) {
            blurLine(pixels, x, width, height, buffer);
        }

        Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, width, 0, 0, width, height);
        source.recycle();
        return blurred;
    }

    // Averages each pixel of one row or column with its radius neighbours on both sides.
    private void blurLine(int[] pixels, int start, int step, int length, int[] buffer) {
        // For example, radius 2 gives a window of 5. At i = 0 of a line holding 10, 20, 30 and so
        // on, the clamped indexes −2..2 read 10, 10, 10, 20, 30, so the first output is 80 / 5 =
        // 16.
        int window = 2 * radius + 1;
        long a = 0, r = 0, g = 0, b = 0;
        for (int i = -radius; i <= radius; i++) {
            int p = pixels[start + clamp(i, length) * step];
            a += p >>> 24; r += (p >> 16) & 0xFF; g += (p >> 8) & 0xFF; b += p & 0xFF;
        }
        for (int i = 0; i < length; i++) {
            buffer[i] = (int) (a / window) << 24 | (int) (r / window) << 16
                    | (int) (g / window) << 8 | (int) (b / window);
            // After pixel i is written the window slides: the pixel at i − radius leaves and the
            // one at i + radius + 1 enters, both clamped to the ends of the line.
            int out = pixels[start + clamp(i - radius, length) * step];
            int in = pixels[start + clamp(i + radius + 1, length) * step];
            a += (in >>> 24) - (out >>> 24);
            r += ((in >> 16) & 0xFF) - ((out >> 16) & 0xFF);
            g += ((in >> 8) & 0xFF) - ((out >> 8) & 0xFF);
            b += (in & 0xFF) - (out & 0xFF);
        }
        for (int i = 0; i < length; i++) {
            pixels[start + i * step] = buffer[i];
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }

    @Override
    public String key() {
        return "blur(" + radius + ")";
    }
}
