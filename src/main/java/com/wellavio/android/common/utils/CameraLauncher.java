/*
 * Starts the system image-capture activity and tells it to write the photo to savedPath/filename.
 * Failure is reported as a user-facing message instead of being thrown.
 */
package com.wellavio.android.common.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.wellavio.android.common.R;

import java.io.File;

public class CameraLauncher {
    /**
     * @param activity 必须
     * @param fragment 可以为空
     * @param REQUEST_CAPTURE
     * @param savedPath
     * @param filename
     * @return error msg,正常开启相机时为null
     */
    public static String startCamera(Activity activity, Fragment fragment, int REQUEST_CAPTURE, String savedPath, String filename) {
        // Without mounted external storage, no capture is attempted and activity supplies the
        // error text, so activity must be non-null on this path.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File path = new File(savedPath);
            if (!path.exists())
                path.mkdirs();
            // With EXTRA_OUTPUT set, the camera app writes the full-size photo to this file Uri
            // instead of returning a thumbnail.
            Uri uri = Uri.fromFile(new File(path, filename));
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            try {
                // The fragment is preferred, so the result arrives in its onActivityResult with
                // REQUEST_CAPTURE.
                if (fragment != null)
                    fragment.startActivityForResult(intent, REQUEST_CAPTURE);
                else if (activity != null)
                    activity.startActivityForResult(intent, REQUEST_CAPTURE);
                else return "内部错误";
            } catch (Exception e) {
                // Any exception from starting the activity is reported as the permission message.
                return "请授予相机权限";
            }
            return null;
        } else {
            return activity.getString(R.string.photo_error_no_sdcard);
        }
    }
}
