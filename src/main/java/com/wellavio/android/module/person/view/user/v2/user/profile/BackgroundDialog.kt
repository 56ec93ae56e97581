/*
 * Shows a full-size profile background and, on the user's own profile, offers a button to replace
 * it. The button clears the change-profile badge if it is showing, starts a background pick
 * through BackgroundPicker, keeps the returned holder in resultHolder and closes the dialog at
 * once. The pick result arrives later in a callback that updates the fragment's views and user
 * object, so it does not depend on the dialog still being open.
 */
package com.wellavio.android.module.person.view.user.v2.user.profile

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.wellavio.android.auto.EnumPushManage_Proxy
import com.wellavio.android.auto.SettingService_Proxy
import com.wellavio.android.common.AppContext
import com.wellavio.android.common.settings.SettingsKeys
import com.wellavio.android.common.ui.ToastManager
import com.wellavio.android.common.ui.binding.ImageLoader
import com.wellavio.android.common.utils.ImageUrlUtils
import com.wellavio.android.common.utils.image.LargeImageDialog
import com.wellavio.android.model.Image
import com.wellavio.android.module.person.R
import com.wellavio.android.module.person.view.user.v2.utils.AvatarPicker
import com.wellavio.android.module.person.view.user.v2.utils.BackgroundPicker
import logging.core.Logger2

class BackgroundDialog(val fragment: UserFragment) : LargeImageDialog(fragment.activity) {
    /**
     * Overwritten with whatever pickBackground returns each time the change button is clicked.
     */
    var resultHolder: AvatarPicker<String>? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only the profile's owner gets the change button; for anyone else it is hidden with GONE
        // so it takes no space. Both branches use !!, so the layout from getLayoutId must contain
        // dialog_change_profile.
        if (fragment.isSelf) {
            findViewById<TextView>(R.id.dialog_change_profile)!!.visibility = View.VISIBLE
            findViewById<TextView>(R.id.dialog_change_profile)!!.setOnClickListener(object : View.OnClickListener {

                override fun onClick(v: View?) {
                    Logger2.forTag(fragment.LOG_TAG).info("onClickDialogChangeProfile")

                    val changeProfileBadge = fragment.changeProfileBadge
                    // The badge is hidden, the click reported and false stored under
                    // showProfileRedBadge only while the badge is visible, so a second click does
                    // not report again.
                    if (changeProfileBadge != null && changeProfileBadge.visibility == View.VISIBLE) {
                        fragment.changeProfileBadge?.visibility = View.INVISIBLE
                        EnumPushManage_Proxy.INSTANCE.clickChangeProfile()
                        SettingService_Proxy.INSTANCE.setLocalSettingValue(fragment.activity, SettingsKeys.showProfileRedBadge, false)
                    }
                    resultHolder = BackgroundPicker.BackgroundSaver
                        .pickBackground(fragment,
                            fragment.activity!!,
                            object : BackgroundPicker.BackgroundCallback {

                                override fun onResult(result: Boolean,
                                    backGround: Image?,
                                    error: Int,
                                    errMsg: String?) {
                                    if (result) {
                                        run {
                                            // The image is resized to the view's current width and
                                            // height; the user's back_ground is replaced only when
                                            // zoomImageView exists.
                                            val view = fragment.zoomImageView
                                            if (backGround != null && view != null) {
                                                ImageLoader.loadImage(view,
                                                    ImageUrlUtils.resizeImageUrls(backGround,
                                                        view.width, view.height))
                                                fragment.user?.back_ground = backGround
                                            }

                                        }

                                        run {
                                            // The title bar backdrop gets the same image, sized to
                                            // its own bounds.
                                            val view = fragment.titleBarBg
                                            if (backGround != null && view != null) {
                                                ImageLoader.loadImage(view,
                                                    ImageUrlUtils.resizeImageUrls(backGround, view.width, view.height))
                                            }

                                        }

                                    } else {
                                        // A null or empty errMsg shows the generic upload error; a
                                        // non-blank one is shown only if server messages are
                                        // allowed. A whitespace-only errMsg such as " " passes
                                        // isEmpty but fails the blank check, so no toast appears.
                                        if (TextUtils.isEmpty(errMsg)) {
                                            ToastManager.showResId(fragment.activity!!,
                                                R.string.is_uploading_error)
                                        } else if (AppContext.getInstance()
                                                .canShowServerMessage() && !errMsg.isNullOrBlank()) {
                                            ToastManager.showCentered(fragment.activity!!, errMsg)
                                        }
                                    }
                                }
                            })

                    // Dismissing right after starting the pick works because the callback writes
                    // only to the fragment's views.
                    dismiss()
                }
            })
        } else {
            findViewById<TextView>(R.id.dialog_change_profile)!!.visibility = View.GONE
        }

    }

    /**
     * Replaces the base dialog's layout with one that also holds the change-profile button.
     */
    override fun getLayoutId(): Int {
        return R.layout.user_bg_dialog_large_image
    }
}
