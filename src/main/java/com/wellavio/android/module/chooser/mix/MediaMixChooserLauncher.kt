/*
 * Starts MediaMixChooserActivity, but first makes sure READ_EXTERNAL_STORAGE is granted.
 * startWithPermissionCheck launches at once when the permission is already held. Otherwise, on a
 * BaseActivity host, it registers a PermissionResultCallback that keeps every launch argument and
 * then asks the system for the permission. When the result arrives, the callback either relaunches
 * through the companion start on the shared instance or shows a centered toast, and then
 * unregisters itself. Every path that opens the chooser ends in launchChooserActivity, which turns
 * the arguments into Intent extras.
 */
package com.wellavio.android.module.chooser.mix

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import logging.core.Logger2
import com.wellavio.android.common.ui.BaseActivity
import com.wellavio.android.common.ui.ToastManager
import com.wellavio.android.moblog.LogDataWrapper

class MediaMixChooserLauncher private constructor() {
    /**
     * Keeps a copy of all launch arguments, because the permission dialog answers later and the
     * chooser must open with the same values the caller passed.
     */
    private class PermissionResultCallback(private val activity: Activity,
                                           private val pathSuffix: String,
                                           private val wrapper: LogDataWrapper?,
                                           private val maxImageSelectCount: Int?,
                                           private val maxVideoSelectCount: Int?,
                                           private val withCamera: Boolean?,
                                           private val selectedFiles: Array<String>?,
                                           private val filterSelected: Boolean?,
                                           private val fromWebviewDetail: Boolean,
                                           private val fromPublish: Boolean) : BaseActivity.PermissionResultCallback {

        override fun onPermissionsResult(permissions: Array<String>, grantResults: IntArray) {
            // Only a result for exactly one permission, READ_EXTERNAL_STORAGE, is handled. Any
            // other result returns before the unregister step, so this callback stays registered.
            if (permissions.size != 1 || permissions[0] != Manifest.permission.READ_EXTERNAL_STORAGE) {
                return
            }

            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                start(MediaMixChooserLauncher.instance, activity, pathSuffix, wrapper, maxImageSelectCount, maxVideoSelectCount, withCamera, selectedFiles, filterSelected, fromWebviewDetail, fromPublish)
            } else {
                // After a denial this returns false when the system will no longer show the
                // dialog. The toast therefore appears only in that case, and an ordinary denial
                // ends without a message.
                val shouldShowRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                if (!shouldShowRequestPermissionRationale) {
                    Logger2.tag("MediaMixChooserActivity").debug("start MediaMixChooserActivity request permission refuse")
                    ToastManager.showCentered(activity, "请允许存储空间权限")
                }
            }
            (activity as BaseActivity).removePermissionResultCallback(this)
        }
    }

    /**
     * Builds and fires the Intent. It is reached from the granted branch of
     * startWithPermissionCheck and from the callback, through the companion start.
     */
    private fun launchChooserActivity(
        activity: Activity,
        pathSuffix: String,
        wrapper: LogDataWrapper?,
        maxImageSelectCount: Int?,
        maxVideoSelectCount: Int?,
        withCamera: Boolean?,
        selectedFiles: Array<String>?,
        filterSelected: Boolean?,
        fromWebviewDetail: Boolean,
        fromPublish: Boolean) {
        Logger2.tag("MediaMixChooserActivity").debug("start MediaMixChooserActivity"
                + " pathSuffix = " + pathSuffix
                + " | maxImageSelectCount = " + maxImageSelectCount
                + " | maxVideoSelectCount = " + maxVideoSelectCount
                + " | withCamera = " + withCamera
                + " | selectedFiles = " + selectedFiles
                + " | filterSelected = " + filterSelected)
        val intent = Intent(activity, MediaMixChooserActivity::class.java)
        intent.putExtra("media_path_suffix", pathSuffix)
        // A null optional argument leaves its key out of the Intent entirely. The receiving
        // activity then sees the key as missing, not as null.
        if (wrapper != null) {
            intent.putExtra("intent_mob_constant", wrapper)
        }
        if (maxImageSelectCount != null) {
            intent.putExtra("media_max_image_select_count", maxImageSelectCount)
        }
        if (maxVideoSelectCount != null) {
            intent.putExtra("media_max_video_select_count", maxVideoSelectCount)
        }
        if (withCamera != null) {
            intent.putExtra("media_with_camera", withCamera)
        }

        if (selectedFiles != null) {
            intent.putExtra("media_select_list", selectedFiles)
        }

        if (filterSelected != null) {
            intent.putExtra("media_filter_selected", filterSelected)
        }
        // The two origin flags are non-null and are always written.
        intent.putExtra("is_from_webview_detail", fromWebviewDetail)
        intent.putExtra("is_from_publish", fromPublish)
        activity.startActivity(intent)
    }

    /**
     * permission depend on activity
     */
    fun startWithPermissionCheck(
        activity: Activity,
        pathSuffix: String,
        wrapper: LogDataWrapper?,
        maxImageSelectCount: Int?,
        maxVideoSelectCount: Int?,
        withCamera: Boolean?,
        selectedFiles: Array<String>?,
        filterSelected: Boolean?,
        fromWebviewDetail: Boolean,
        fromPublish: Boolean) {

        val hasPermission = ContextCompat.checkSelfPermission(activity,
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
        // When the host is not a BaseActivity, there is nowhere to receive the permission result,
        // so only a warning is logged and no chooser opens.
        if (!hasPermission) {
            if (activity is BaseActivity) {
                val callback =
                    PermissionResultCallback(
                        activity,
                        pathSuffix, wrapper, maxImageSelectCount, maxVideoSelectCount, withCamera, selectedFiles, filterSelected, fromWebviewDetail, fromPublish)
                Logger2.tag("MediaMixChooserActivity").debug("start MediaMixChooserActivity request permission")
                activity.registerPermissionsResultCallback(callback)
                // The result comes back through the registered callback and not through this
                // request code. The callback filters results by permission name only.
                ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), 0)
            } else {
                Logger2.tag("MediaMixChooserActivity").warn("start MediaMixChooserActivity but activity isn't BaseActivity")
            }
        } else {
            launchChooserActivity(activity, pathSuffix, wrapper, maxImageSelectCount, maxVideoSelectCount, withCamera, selectedFiles, filterSelected, fromWebviewDetail, fromPublish)
        }
    }

    companion object {
        /**
         * Single shared launcher that the permission callback uses to resume the launch.
         */
        val instance: MediaMixChooserLauncher = MediaMixChooserLauncher()
        fun start(
            launcher: MediaMixChooserLauncher,
            activity: Activity,
            pathSuffix: String,
            wrapper: LogDataWrapper?,
            maxImageSelectCount: Int?,
            maxVideoSelectCount: Int?,
            withCamera: Boolean?,
            selectedFiles: Array<String>?,
            filterSelected: Boolean?,
            fromWebviewDetail: Boolean,
            fromPublish: Boolean) {
            launcher.launchChooserActivity(activity, pathSuffix, wrapper, maxImageSelectCount, maxVideoSelectCount, withCamera, selectedFiles, filterSelected, fromWebviewDetail, fromPublish)
        }
    }

}
