/* Stand-in for the internal utility library com.bytedance.common.utility (not served): bitmap helpers, only the members this app calls. */
package com.bytedance.common.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Bitmap helpers. */
public final class b_2 {
    private b_2() {
    }

    /** Deletes the file at path; false when it was not there or could not be removed. */
    public static boolean a(String path) {
        return path != null && new File(path).delete();
    }

    /** Writes the bitmap as a JPEG to dir/name (creating dir); false on any failure. */
    public static boolean a(Bitmap bitmap, String dir, String name) {
        if (bitmap == null || dir == null || name == null) {
            return false;
        }
        File folder = new File(dir);
        if (!folder.exists() && !folder.mkdirs()) {
            return false;
        }
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                return false;
            }
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Decodes the file at path, sampled down so it fits maxWidth x maxHeight; null on failure. */
    public static Bitmap a(String path, int maxWidth, int maxHeight, Bitmap.Config config) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        int sample = 1;
        while (maxWidth > 0 && maxHeight > 0
                && (bounds.outWidth / (sample * 2) >= maxWidth || bounds.outHeight / (sample * 2) >= maxHeight)) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        options.inPreferredConfig = config;
        return BitmapFactory.decodeFile(path, options);
    }

    /** Scales the bitmap down until its JPEG encoding fits maxBytes; null for a null bitmap. */
    public static Bitmap a(Bitmap bitmap, long maxBytes) {
        if (bitmap == null) {
            return null;
        }
        Bitmap current = bitmap;
        while (jpegSize(current) > maxBytes && current.getWidth() > 8 && current.getHeight() > 8) {
            current = Bitmap.createScaledBitmap(current, current.getWidth() * 4 / 5, current.getHeight() * 4 / 5, true);
        }
        return current;
    }

    private static int jpegSize(Bitmap bitmap) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.size();
    }
}
