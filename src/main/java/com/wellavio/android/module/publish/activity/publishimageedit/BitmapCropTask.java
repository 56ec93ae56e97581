/*
 * Crops a bitmap off the main thread to the part of a crop rectangle that lies inside a target
 * rectangle, then reports through a CropCallback. The background step, crop, checks its inputs,
 * computes pixel offsets and size, and makes the cut; a failure is returned as a Throwable instead
 * of being thrown. onPostExecute passes that value to deliverResult, which calls onCropped or
 * onCropFailed. The offsets, size and cropped bitmap are kept in fields so that deliverResult can
 * read what crop wrote.
 */
package com.wellavio.android.module.publish.activity.publishimageedit;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.wellavio.android.common.widget.Bounds;

public class BitmapCropTask extends AsyncTask<Void, Void, Throwable> {

    Bounds cropRect = null;
    Bitmap sourceBitmap = null;
    Bounds targetRect = null;
    int offsetX;
    int offsetY;
    int width;
    int height;
    Bitmap croppedBitmap = null;
    CropCallback callback = null;

    public BitmapCropTask(Bounds cropRect, Bitmap sourceBitmap, Bounds targetRect, CropCallback callback) {
        this.cropRect = cropRect;
        this.sourceBitmap = sourceBitmap;
        this.callback = callback;
        this.targetRect = targetRect;
    }

    @Override
    protected Throwable doInBackground(Void... params) {
        return crop(params);
    }

    @Override
    protected void onPostExecute(Throwable e) {
        deliverResult(e);
    }

    protected Throwable crop(Void... params) {
        if (sourceBitmap == null) {
            return new NullPointerException("ViewBitmap is null");
        }

        if (sourceBitmap.isRecycled()) {
            return new NullPointerException("ViewBitmap is recycled");
        }

        if (cropRect == null) {
            return new NullPointerException("CurrentImageRect is empty");
        }


        // Offsets into the source bitmap are measured from the target's top-left corner and
        // clamped at zero: with target left 10, crop left 30 gives offsetX 20, while crop left 5
        // gives 0.
        if (cropRect.getLeft() <= targetRect.getLeft()) {
            offsetX = 0;
        } else {
            offsetX = cropRect.getLeft() - targetRect.getLeft();
        }
        if (cropRect.getTop() <= targetRect.getTop()) {
            offsetY = 0;
        } else {
            offsetY = cropRect.getTop() - targetRect.getTop();
        }

        // The width runs to the smaller of the two right edges: crop right 230 and target right
        // 110 with offsetX 20 give 110 - (20 + 10) = 80.
        int actualRight = cropRect.getWidth() + cropRect.getLeft();
        int maxRight = targetRect.getWidth() + targetRect.getLeft();
        if (actualRight <= maxRight) {
            width = actualRight - (offsetX + targetRect.getLeft());
        } else {
            width = maxRight - (offsetX + targetRect.getLeft());
        }

        int actualBottom = cropRect.getHeight() + cropRect.getTop();
        int maxBottom = targetRect.getHeight() + targetRect.getTop();
        if (actualBottom <= maxBottom) {
            height = actualBottom - (offsetY + targetRect.getTop());
        } else {
            height = maxBottom - (offsetY + targetRect.getTop());
        }

        // Rectangles that do not overlap leave width or height at zero or below, which
        // createBitmap rejects; that error is caught here and later reaches onCropFailed.
        try {
            croppedBitmap = Bitmap.createBitmap(sourceBitmap
                    , offsetX
                    , offsetY
                    , width
                    , height);
        } catch (Throwable e) {
            return e;
        }

        return null;
    }

    protected void deliverResult(Throwable e) {

        if (callback == null) {
            return;
        }

        if (e == null) {
            callback.onCropped(croppedBitmap, offsetX, offsetY, width, height);
        } else {
            callback.onCropFailed(e);
        }
    }

}
