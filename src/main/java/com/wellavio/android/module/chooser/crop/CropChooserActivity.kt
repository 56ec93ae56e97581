/*
 * Reuses MediaChooserActivity but puts CropChooserFragment into media_container. The fragment
 * receives the launch extras as its arguments and uses the same result listener. The companion's
 * checkPermissionAndStart is the entry point. If READ_EXTERNAL_STORAGE is granted, it starts the
 * chooser at once. Otherwise it requests the permission, and on a BaseActivity it first registers
 * a callback that starts the chooser on grant and then unregisters itself. The callback is kept in
 * the static sCallback so that it can remove itself later.
 */
package com.wellavio.android.module.chooser.crop

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import com.wellavio.android.common.ui.BaseActivity
import com.wellavio.android.common.ui.ToastManager
import com.wellavio.android.module.choose.R
import com.wellavio.android.module.chooser.MediaChooserActivity

/**
 * 沿用媒体选择页，以 CropChooserFragment 展示媒体列表。
 */
class CropChooserActivity : MediaChooserActivity() {
    /**
     * The arguments come from the launching intent, so the fragment sees the keys written by
     * startChooser. The result callback is set before the transaction commits.
     */
    override fun initMediaFragment() {
        mediaFragment = CropChooserFragment()
        if (intent != null) {
            mediaFragment.arguments = intent.extras
        }
        mediaFragment.setResultCallback(mediaListListener)

        //替换fragment
        val fragmentManager = supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        // replace is used rather than add, so only this fragment occupies media_container.
        transaction.replace(R.id.media_container, mediaFragment)
        transaction.commit()
    }


    companion object {
        /**
         * Shared across calls. Each call that needs the permission overwrites it, and the callback
         * removes whatever is stored here at the moment it runs.
         */
        private var sCallback: BaseActivity.PermissionResultCallback? = null

        fun checkPermissionAndStart(
            activity: Activity, chooserType: Int, selectType: Int, maxSelectCount: Int,
            continueSetAvatar: Boolean, selectList: Array<String>?, forceSingleMode: Boolean
        ) {
            val hasPermission = ContextCompat.checkSelfPermission(
                activity,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
            if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                // For any other Activity the permission is still requested, but nothing starts the
                // chooser afterwards; the caller must invoke this again.
                if (activity is BaseActivity) {
                    sCallback = object :
                        BaseActivity.PermissionResultCallback {
                        override fun onPermissionsResult(
                            permissions: Array<String>,
                            grantResults: IntArray
                        ) {
                            // Only a result for exactly this single permission is acted on. Any
                            // other result leaves the callback registered.
                            if (permissions.size == 1 && Manifest.permission.READ_EXTERNAL_STORAGE == permissions[0]) {
                                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                                    startChooser(
                                        activity,
                                        chooserType,
                                        selectType,
                                        maxSelectCount,
                                        continueSetAvatar,
                                        selectList,
                                        forceSingleMode
                                    )
                                } else if (!ActivityCompat.shouldShowRequestPermissionRationale(
                                        activity,
                                        Manifest.permission.READ_EXTERNAL_STORAGE
                                    )
                                ) {
                                    ToastManager.showCentered(activity, "请允许存储空间权限")
                                }
                                (activity as BaseActivity).removePermissionResultCallback(
                                    sCallback
                                )
                            }
                        }
                    }
                    activity.registerPermissionsResultCallback(
                        sCallback
                    )
                }
                // Request code 0 is not checked anywhere; the callback filters by permission name
                // instead.
                ActivityCompat.requestPermissions(
                    activity, arrayOf(
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    ), 0
                )
            } else {
                startChooser(
                    activity,
                    chooserType,
                    selectType,
                    maxSelectCount,
                    continueSetAvatar,
                    selectList,
                    forceSingleMode
                )
            }
        }

        private fun startChooser(
            activity: Activity, chooserType: Int, selectType: Int, maxSelectCount: Int,
            continueSetAvatar: Boolean, selectList: Array<String>?, forceSingleMode: Boolean
        ) {
            val intent = Intent(activity, CropChooserActivity::class.java)
            intent.putExtra("media_chooser_type", chooserType)
            intent.putExtra("media_choose_select_type", selectType)
            intent.putExtra("media_max_select_count", maxSelectCount)
            // continueSetAvatar is stored under media_with_camera and, below, forceSingleMode
            // under media_filter_selected. The fragment reads these as its arguments in
            // initMediaFragment.
            intent.putExtra("media_with_camera", continueSetAvatar)
            // A null list is left out, so the extra is absent rather than null.
            if (selectList != null) {
                intent.putExtra("media_select_list", selectList)
            }
            intent.putExtra("media_filter_selected", forceSingleMode)
            // Started without expecting a result. The fragment reports its selection through
            // ChooserService's callback instead.
            activity.startActivity(intent)
        }
    }
}
