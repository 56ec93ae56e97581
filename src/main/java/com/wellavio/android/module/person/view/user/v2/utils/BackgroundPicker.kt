/*
 * Chains the avatar picker into a profile background update. pickBackground builds a String-typed
 * AvatarPicker whose result is the uploaded image's uris. PickerResultCallback turns a successful
 * upload into a saveUserInfo request carrying that uri, and SaveUserCallback reports the saved
 * user's back_ground image. One LoadingDialog is shared along the whole chain: it is relabelled
 * from uploading to saving and dismissed on the UI thread when a step fails or the save finishes.
 * The picker is returned to the caller, which holds the later openAvatar step.
 */
package com.wellavio.android.module.person.view.user.v2.utils

import android.app.Activity
import android.support.v4.app.Fragment
import com.wellavio.android.auto.PersonService_Proxy
import com.wellavio.android.common.ui.LoadingDialog
import com.wellavio.android.life.basefeed.util.FeedUtils
import com.wellavio.android.life.core.util.DebugFlags
import com.wellavio.android.model.Image
import com.wellavio.android.model.thrift.pack_user.User
import com.wellavio.android.tcache.callback.DataCallback

class BackgroundPicker() {

    interface BackgroundCallback {
        fun onResult(success: Boolean, image: Image?, code: Int, message: String?)
    }

    companion object BackgroundSaver {

        /**
         * The width is the display width and the height is 210 dp in pixels; picking starts
         * immediately.
         */
        fun pickBackground(fragment: Fragment, activity: Activity, callback: BackgroundCallback): AvatarPicker<String> {
            var progressDialog = LoadingDialog(activity)
            // A touch outside dismisses the dialog, so each later dismiss first checks isShowing.
            progressDialog.setCanceledOnTouchOutside(true)
            val picker: AvatarPicker<String> =
                AvatarPicker<String>(fragment, activity, activity.windowManager.defaultDisplay.width,
                FeedUtils.dpToPx(210F), String::class.java, progressDialog,
                    PickerResultCallback(progressDialog, callback)
                )
            picker.pickAvatar()
            return picker
        }

        private fun saveBackground(bgUri: String?, callback: BackgroundCallback, progressDialog: LoadingDialog) {
            // Only the background field is sent, and only when an uri was returned.
            var params: HashMap<String, String> = object : HashMap<String, String>() {
                init {
                    bgUri?.let {
                        put("back_ground_uri", it)
                    }
                }
            }
            // From here on, result delivery and dismissing the dialog belong to SaveUserCallback.
            val saveUserCallback = SaveUserCallback(progressDialog, callback)
            PersonService_Proxy.INSTANCHE.saveUserInfo(saveUserCallback, params)
        }

        private class PickerResultCallback :AvatarPicker.AvatarPickerCallback<String> {
            private var progressDialog: LoadingDialog? = null

            private var callback: BackgroundCallback? = null

            constructor(progressDialog: LoadingDialog, callback: BackgroundCallback) {
                this.progressDialog =progressDialog
                this.callback = callback
            }

            override fun onResult(success: Boolean, uri: String?, code: Int, message: String?) {
                // On success the dialog is relabelled for the save step and stays up until
                // SaveUserCallback dismisses it.
                if (success) {
                    DebugFlags.runOnUiThread(Runnable {
                        progressDialog?.setMessage("正在保存")
                        progressDialog?.show()
                    })
                    saveBackground(uri, callback!!, progressDialog!!)
                } else {
                    // On failure the caller is told on the UI thread, with no image and with the
                    // uploader's code and message.
                    DebugFlags.runOnUiThread(Runnable {
                        if (progressDialog?.isShowing!!) {
                            progressDialog?.dismiss()
                        }
                        callback?.onResult(false, null, code, message)
                    })
                    if (progressDialog?.isShowing!!) {
                        progressDialog?.dismiss()
                    }
                }
            }
        }

        private class SaveUserCallback : DataCallback<User> {
            private var progressDialog: LoadingDialog? = null

            private var callback: BackgroundCallback? = null

            constructor(progressDialog: LoadingDialog, callback: BackgroundCallback) {
                this.progressDialog =progressDialog
                this.callback = callback
            }


            /**
             * Dismisses the dialog on the UI thread, then reports the saved user's back_ground
             * image with code 0.
             */
            override fun onSuccess(user: User, vararg params: Any?) {
                DebugFlags.runOnUiThread(Runnable {
                    if (progressDialog?.isShowing!!) {
                        progressDialog?.dismiss()
                    }
                    callback?.onResult(true, user.back_ground, 0, null)
                })
            }

            /**
             * Save errors pass on the service's code and message and send no image.
             */
            override fun onError(code: Int, errorMsg: String, vararg params: Any?) {
                DebugFlags.runOnUiThread(Runnable {
                    if (progressDialog?.isShowing!!) {
                        progressDialog?.dismiss()
                    }
                    callback?.onResult(false, null, code, errorMsg)
                })
            }
        }
    }


}
