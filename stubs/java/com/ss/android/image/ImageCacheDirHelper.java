/* Stand-in for the internal image library's cache-dir helper (not served): only the members this app calls. */
package com.ss.android.image;

import android.content.Context;

import java.io.File;

/** The app's image copy directory: <external or internal cache>/images, created on demand. */
public class ImageCacheDirHelper {
    private final Context context;

    public ImageCacheDirHelper(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public String getCacheDirPath() {
        File base = context.getExternalCacheDir();
        if (base == null) {
            base = context.getCacheDir();
        }
        File dir = new File(base, "images");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
