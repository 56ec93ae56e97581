/*
 * Stand-in for the device's native part of Fresco 1.10.0 (served): Bitmaps loads libimagepipeline.so,
 * which can't load on the JVM. This one does the same work with the Bitmap API, for the members the
 * pipeline calls on this Android version (ArtBitmapFactory, BasePostprocessor; pinning is for Dalvik).
 * The build drops Fresco's own copy of this class (scripts/android.sh).
 */
package com.facebook.imagepipeline.nativecode;

import android.graphics.Bitmap;

import com.facebook.common.internal.Preconditions;

import java.nio.ByteBuffer;

/** Bitmap helpers of the image pipeline. */
public class Bitmaps {

    /** Gives a pooled bitmap the size and config asked for (it must hold enough bytes). */
    public static void reconfigureBitmap(Bitmap bitmap, int width, int height, Bitmap.Config bitmapConfig) {
        bitmap.reconfigure(width, height, bitmapConfig);
    }

    /** Copies the pixels of src into dest, of the same size and config. */
    public static void copyBitmap(Bitmap dest, Bitmap src) {
        Preconditions.checkArgument(src.getConfig() == dest.getConfig());
        Preconditions.checkArgument(dest.isMutable());
        Preconditions.checkArgument(dest.getWidth() == src.getWidth());
        Preconditions.checkArgument(dest.getHeight() == src.getHeight());
        ByteBuffer pixels = ByteBuffer.allocate(src.getByteCount());
        src.copyPixelsToBuffer(pixels);
        pixels.rewind();
        dest.copyPixelsFromBuffer(pixels);
    }
}
