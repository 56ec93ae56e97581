package com.wellavio.android.common.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Opens the system camera to take one picture into dir/fileName; the result comes back to the
 * fragment (or the activity) with the request code.
 */
public class CameraUtils {

    /** Returns null when the camera was started, otherwise a message to show. */
    public static String openCamera(Activity activity, Fragment fragment, int requestCode, String dir, String fileName) {
        if (activity == null) {
            return "无法打开相机";
        }
        File folder = new File(dir);
        if (!folder.exists() && !folder.mkdirs()) {
            return "无法创建照片目录";
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = new File(folder, fileName);
        // From Android 7 a file link may not leave the app, so the camera gets a content link from
        // the app's FileProvider, with leave to write to it.
        Uri output = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file)
                : Uri.fromFile(file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                activity.startActivityForResult(intent, requestCode);
            }
        } catch (ActivityNotFoundException e) {
            return "没有可用的相机";
        }
        return null;
    }
}
