/*
 * A singleton entry point for gallery screens. One method opens the image gallery with its images,
 * source images, focus points, start position and animation listener. Two overloads open the crop
 * screen for a result, one from an activity and one from a support fragment. Each method passes
 * its arguments unchanged to the target's static starter.
 */
package com.wellavio.android.gallery;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.wellavio.android.gallery.crop.CropImageActivity;
import com.wellavio.android.model.FocusPoint;
import com.wellavio.android.model.IGalleryAnimListener;
import com.wellavio.android.model.Image;

import java.util.ArrayList;

public enum GalleryService {
    INSTANCE;

    public void goToGalleryActivity(Activity activity, Bundle bundle, ArrayList<Image> images,
            ArrayList<Image> sourceImage, ArrayList<FocusPoint> focusPointsMap,
            int position, IGalleryAnimListener.Stub galleryAnimListener){
        ImageGalleryActivity.startImageGalleryActivity(activity, bundle, images, sourceImage, focusPointsMap, position, galleryAnimListener);
    }

    /**
     * The requestCode is what identifies the crop result when it comes back to the caller. The
     * output size, paths, button text and background flag go through as given.
     */
    public void goToCropImageActivityForResult(Activity activity, int requestCode, int outputWidth, int outputHeight,
            String inputPath, String outputPath, String button, boolean needSelectBg) {
        CropImageActivity.Companion.startFromActivity(activity,requestCode,outputWidth, outputHeight, inputPath, outputPath, button, needSelectBg);
    }

    public void goToCropImageActivityForResult(Fragment fragment, int requestCode, int outputWidth, int outputHeight,
            String inputPath, String outputPath, String button, boolean needSelectBg) {
        // Same parameters as the overload above, but started from a support-library fragment
        // instead of an activity.
        CropImageActivity.Companion.startFromFragment(fragment,requestCode,outputWidth, outputHeight, inputPath, outputPath, button, needSelectBg);
    }
}
