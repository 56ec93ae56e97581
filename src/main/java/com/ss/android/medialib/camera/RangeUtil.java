/*
 * Clamps an int into an inclusive range, testing the upper bound first.
 */
package com.ss.android.medialib.camera;

public class RangeUtil {
    public static int clamp(int x, int min, int max) {
        if (x > max) return max;
        if (x < min) return min;
        return x;
    }
}
