/*
 * Stand-in for the device's native part of Fresco 1.10.0 (served): NativeBlurFilter blurs in
 * libimagepipeline.so, which can't load on the JVM. This one does the same box blur in Java, for the
 * member IterativeBoxBlurPostProcessor calls (the video detail's blurred background).
 * The build drops Fresco's own copy of this class (scripts/android.sh).
 */
package com.facebook.imagepipeline.nativecode;

import android.graphics.Bitmap;

import com.facebook.common.internal.Preconditions;

/** Blurs a bitmap in place. */
public class NativeBlurFilter {

    /** Runs a box blur of the given radius over the rows, then the columns, iterations times. */
    public static void iterativeBoxBlur(Bitmap bitmap, int iterations, int blurRadius) {
        Preconditions.checkNotNull(bitmap);
        Preconditions.checkArgument(iterations > 0);
        Preconditions.checkArgument(blurRadius > 0);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        int[] line = new int[Math.max(width, height)];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < iterations; i++) {
            for (int y = 0; y < height; y++) {
                blurLine(pixels, line, y * width, 1, width, blurRadius);
            }
            for (int x = 0; x < width; x++) {
                blurLine(pixels, line, x, width, height, blurRadius);
            }
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    /** Each of the n pixels from start, step apart, becomes the mean of it and radius neighbours each side (edges repeat). */
    private static void blurLine(int[] pixels, int[] line, int start, int step, int n, int radius) {
        int size = 2 * radius + 1;
        int[] sum = new int[4];
        for (int k = -radius; k <= radius; k++) {
            add(sum, pixels[start + clamp(k, n) * step], 1);
        }
        for (int i = 0; i < n; i++) {
            line[i] = (sum[0] / size) << 24 | (sum[1] / size) << 16 | (sum[2] / size) << 8 | sum[3] / size;
            add(sum, pixels[start + clamp(i - radius, n) * step], -1);
            add(sum, pixels[start + clamp(i + radius + 1, n) * step], 1);
        }
        for (int i = 0; i < n; i++) {
            pixels[start + i * step] = line[i];
        }
    }

    private static void add(int[] sum, int pixel, int sign) {
        sum[0] += sign * (pixel >>> 24);
        sum[1] += sign * (pixel >> 16 & 0xff);
        sum[2] += sign * (pixel >> 8 & 0xff);
        sum[3] += sign * (pixel & 0xff);
    }

    private static int clamp(int i, int n) {
        return Math.max(0, Math.min(n - 1, i));
    }
}
