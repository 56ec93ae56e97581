/*
 * A single shared instance launches the media picker screens and keeps the caller's callback and
 * file suffix in its own fields. Each select method starts a chooser screen and stores the
 * callback. That screen later fetches the callback through getChooserCallback and clears it with
 * removeChooserCallback when it is destroyed. Because there is only one instance, a second launch
 * replaces the callback stored by the first.
 */
package com.wellavio.android.module.chooser;

import android.app.Activity;
import android.os.Environment;

import com.wellavio.android.auto.autochooser.ChooserCallback;
import com.wellavio.android.moblog.LogDataWrapper;
import com.wellavio.android.module.chooser.crop.CropChooserActivity;
import com.wellavio.android.module.chooser.mix.MediaMixChooserLauncher;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 对外的图片选择调用接口
 */
public enum ChooserService {

    INSTANCE;

    /**
     * Set only by selectImagesNoGifWithCamera and selectSingleForCrop, and read by getPicturePath.
     */
    private String mSuffix;
    /**
     * These bounds of 0 and Integer.MAX_VALUE admit any video length, and this class has no setter
     * that changes them.
     */
    private int mMinVideoDuration = 0;
    private int mMaxVIdeoDuration = Integer.MAX_VALUE;
    private ChooserCallback mCallback;

    public int getMinVideoDuration() {
        return mMinVideoDuration;
    }

    public int getMaxVideoDuration() {
        return mMaxVIdeoDuration;
    }

    public ChooserCallback getChooserCallback() {
        return mCallback;
    }

    public void removeChooserCallback() {
        mCallback = null;
    }

    public void selectImagesNoGifWithCamera(Activity activity, int maxSelectCount, String suffix, ChooserCallback callback,
                                            String[] selectedItems, boolean filterSelected) {
        // The launch happens before the callback is stored. This still works because starting an
        // activity only queues the new screen, and its onCreate reads the callback later on the
        // main thread.
        MediaChooserActivity.startMediaChooser(activity, 2, 1,
                maxSelectCount, true, selectedItems, filterSelected);
        mCallback = callback;
        mSuffix = suffix;
    }

    public void select(WeakReference<Activity> activityRef ,String scene, int chooserType, int selectType, boolean withCamera,
                       String[] selectedItems, boolean filterSelected, LogDataWrapper logDataWrapper,
                       ChooserCallback callback, boolean onlyImage, boolean needDeleteCacheAfterTaskCompleted) {
        // The callback is stored first, then the launcher receives whatever activityRef holds,
        // which is null once that activity has been collected.
        mCallback = callback;
        MediaMixChooserLauncher.Companion.getInstance().startWithPermissionCheck(activityRef.get(), scene, logDataWrapper, chooserType,
                selectType, withCamera, selectedItems, filterSelected, onlyImage, needDeleteCacheAfterTaskCompleted);

    }

    public void selectSingleForCrop(final Activity activity, int maxSelectCount, String suffix, ChooserCallback callback, String[] selectedItems, boolean filterSelected) {

        CropChooserActivity.Companion.checkPermissionAndStart(activity, 2,
                1, maxSelectCount, true, selectedItems, filterSelected);
        mCallback = callback;
        mSuffix = suffix;

    }

    public void selectVideo(Activity activity, ChooserCallback callback) {
        // The max select count of 1 lets at most one video be picked, and no preselected items are
        // passed.
        MediaChooserActivity.startMediaChooser(activity, 4, 0, 1, true, null, false);
        mCallback = callback;
    }

    public String getPicturePath() {
        // Joins the public DCIM directory and the stored suffix with a separator, so a suffix of
        // "app" gives the DCIM path followed by /app.
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + mSuffix;
    }
}
