/* Stand-in for the internal media manager library (not served): only the members this app calls. */
package com.ss.android.socialbase.mediamanager;

import android.graphics.BitmapFactory;
import android.util.Pair;

public final class ImageUtils {
    private ImageUtils() {
    }

    /** Width and height read from the file's header (0, 0 when it cannot be read). */
    public static Pair<Integer, Integer> getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        if (path != null) {
            BitmapFactory.decodeFile(path, options);
        }
        return new Pair<>(Math.max(0, options.outWidth), Math.max(0, options.outHeight));
    }
}
