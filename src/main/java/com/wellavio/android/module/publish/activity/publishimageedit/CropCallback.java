/*
 * Receives BitmapCropTask's result: the cropped bitmap with its offset and size, or the error.
 */
package com.wellavio.android.module.publish.activity.publishimageedit;

import android.graphics.Bitmap;

public interface CropCallback {
    void onCropped(Bitmap cropped, int l, int t, int w, int h);

    void onCropFailed(Throwable e);
}
