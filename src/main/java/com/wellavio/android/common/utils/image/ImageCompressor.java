package com.wellavio.android.common.utils.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.wellavio.android.common.AppContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageCompressor {

    private static final int MAX_SIDE = 1920;
    private static final int QUALITY = 80;

    /**
     * Writes a JPEG copy scaled by ratio, with its longer side at most 1920 px, into the cache dir
     * and returns its path. The original path comes back when the file cannot be decoded or
     * written, so callers can always upload the result.
     */
    public static String compressImage(String filePath, float ratio) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return filePath;
        }
        float scale = ratio;
        int longSide = Math.max(bounds.outWidth, bounds.outHeight);
        if (longSide * scale > MAX_SIDE) {
            scale = (float) MAX_SIDE / longSide;
        }
        // Decode at the power-of-two size just above the target, then scale exactly.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (longSide / (options.inSampleSize * 2) >= longSide * scale) {
            options.inSampleSize *= 2;
        }
        Bitmap decoded = BitmapFactory.decodeFile(filePath, options);
        if (decoded == null) {
            return filePath;
        }
        int width = Math.max(1, Math.round(bounds.outWidth * scale));
        int height = Math.max(1, Math.round(bounds.outHeight * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(decoded, width, height, true);
        File out = new File(AppContext.getContext().getCacheDir(), "compress_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            scaled.compress(Bitmap.CompressFormat.JPEG, QUALITY, stream);
            return out.getAbsolutePath();
        } catch (IOException e) {
            return filePath;
        } finally {
            if (scaled != decoded) {
                scaled.recycle();
            }
            decoded.recycle();
        }
    }
}
