/* Stand-in for the internal media manager library (not served): only the members this app calls. */
package com.ss.android.socialbase.mediamanager;

import android.util.Pair;

public final class MediaFileUtils {
    private MediaFileUtils() {
    }

    /** Width and height of an image file (0, 0 when it cannot be read). */
    public static Pair<Integer, Integer> getMediaSize(String path) {
        return ImageUtils.getImageSize(path);
    }
}
