/*
 * Routes clicks on the profile screen to the matching action and runs each action against the
 * state held by UserFragment. Most actions log the click, then open another screen through a
 * service proxy; some first clear a badge and report the click. Follow and unfollow call
 * PersonService, switch to the main thread in their callbacks, flip is_following on the fragment's
 * user, redraw the buttons and refetch the user through UserRepository. Logged-out users are sent
 * to login instead, with a bundle holding the target userId.
 */
package com.wellavio.android.module.person.view.user.v2.user.profile

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.wellavio.android.auto.EnumMessageService_Proxy
import com.wellavio.android.auto.EnumPushManage_Proxy
import com.wellavio.android.auto.LoginService_Proxy
import com.wellavio.android.auto.MainService_Proxy
import com.wellavio.android.auto.SettingService_Proxy
import com.wellavio.android.common.AppContext
import com.wellavio.android.common.callback.LogDataCache
import com.wellavio.android.common.settings.SettingsKeys
import com.wellavio.android.common.ui.dialog.AlertDialogBuilder
import com.wellavio.android.common.ui.ToastManager
import com.wellavio.android.common.utils.ImageUrlUtils
import com.wellavio.android.common.utils.image.LargeImageDialog
import com.wellavio.android.module.concurrent.MainThreadHelper
import com.wellavio.android.module.person.PersonService
import com.wellavio.android.module.person.R
import com.wellavio.android.module.person.view.user.v2.UserActivity
import com.wellavio.android.module.person.view.user.v2.user.repository.UserRepository
import com.wellavio.android.moblog.LogDataWrapper
import com.wellavio.android.model.Image
import com.wellavio.android.tcache.callback.RequestCallback
import logging.core.Logger2

class UserClickHandler(val fragment: UserFragment) : View.OnClickListener {


    override fun onClick(v: View?) {

        // A null view gives a null id, which falls to the empty else branch; person_tips and
        // zoom_image_view both open the background dialog.
        var id = v?.id
        when (id) {
            R.id.iv_back -> {
                fragment.activity!!.finish()

            }
            R.id.face_image -> {
                onAvatarClick()
            }
            R.id.zoom_image_view -> {
                onBackgroundClick()
            }
            R.id.rl_follow -> {
                onFollowClick()

            }
            R.id.rl_unfollow -> {
                onCancelFollowClick()

            }
            R.id.change_profile -> {
                onChangeProfileClick()
            }
            R.id.iv_setting -> {
                onSettingClick()

                return
            }

            R.id.iv_message -> {
                onMessageClick()
            }
            R.id.rl_person_follow -> {

                onTopicListClick()
            }
            R.id.rl_person_favorite -> {

                onFavoriteClick()
            }
            R.id.rl_person_fans -> {

                onFansClick()
            }
            R.id.publish_blank -> {
                onPublishClick()
            }
            R.id.person_tips -> {
                onBackgroundClick()
            }
            else -> {

            }
        }

    }

    /**
     * The most recent background dialog, replaced on each background click; only this class can
     * set it.
     */
    var dialog: BackgroundDialog? = null
        private set

    fun onAvatarClick() {
        Logger2.forTag(fragment.LOG_TAG).info("onClickAvatar")
        // Both viewer actions need the loaded user; before it arrives the click only logs a
        // warning.
        if (fragment.user == null) {
            Logger2.forTag(fragment.LOG_TAG).warn("curUser is null")
            return
        }
        fragment.trackEvent("stay_tab", null)

        fragment.user?.let { curUser ->
            if (fragment.isSelf && curUser.is_default_avatar) {
                onChangeProfileClick()
                return
            }

            (curUser.large_avatar ?: curUser.avatar)?.let { avatar ->
                LargeImageDialog(fragment.activity).show(avatar)
                    .show()
            }
        }
    }

    fun onBackgroundClick() {
        Logger2.forTag(fragment.LOG_TAG).info("onClickBackground")
        if (fragment.user == null) {
            Logger2.forTag(fragment.LOG_TAG).warn("curUser is null")
            return
        }
        fragment.trackEvent("stay_tab", null)
        fragment.user?.let { curUser ->
            val bg = curUser.back_ground
            // Screen size is used only to resize a custom background; the bundled default is shown
            // unsized.
            val photoWidth =
                fragment.activity!!.windowManager.defaultDisplay.width
            val photoHeight =
                fragment.activity!!.windowManager.defaultDisplay.height

            if (bg == null || TextUtils.isEmpty(bg.uri)) {
                // No custom background: show the bundled default one
                val resize = "res://" + fragment.activity!!
                    .packageName + "/" + R.drawable.default_user_bg
                dialog = BackgroundDialog(fragment)
                if (dialog != null) {
                    dialog?.show(Image(0, 0, resize, null, false, false))?.show()
                }
            } else {
                dialog = BackgroundDialog(fragment)
                if ((dialog) != null) {
                    dialog?.show(ImageUrlUtils.resizeImageUrls(bg, photoWidth, photoHeight))?.show()
                }
            }
        }
    }

    fun onChangeProfileClick() {
        Logger2.forTag(fragment.LOG_TAG).info("onClickChangeProfile")
        val changeProfileBadge = fragment.changeProfileBadge
        // Only a visible badge is hidden, reported and stored as false under showProfileRedBadge;
        // the edit screen opens in every case.
        if (changeProfileBadge != null && changeProfileBadge.visibility == View.VISIBLE) {
            fragment.changeProfileBadge?.visibility = View.INVISIBLE

            EnumPushManage_Proxy.INSTANCE.clickChangeProfile()
            SettingService_Proxy.INSTANCE.setLocalSettingValue(fragment.activity,
                SettingsKeys.showProfileRedBadge, false)
        }
        // Page is profile inside UserActivity, else myself; the two source fields come from the
        // activity's cached log data and are null when none is cached; tab 0 maps to user_update
        // and any other tab to user_published.
        LoginService_Proxy.INSTANCE.goToModifyMySelfActivity(fragment,
            fragment.requestCodeEdit,
            LogDataWrapper(if (fragment.activity is UserActivity) "profile" else "myself",
                LogDataCache.getLogData(fragment.activity!!)?.from_page,
                if (fragment.currentTab == 0) "user_update" else "user_published",
                LogDataCache.getLogData(fragment.activity!!)?.from_page_type
            )
        )
    }

    fun onSettingClick() {
        Logger2.forTag(fragment.LOG_TAG).info("onClickSetting")
        SettingService_Proxy.INSTANCE.goToSettingActivity(fragment.activity)
        // Navigation happens first; the badge is then hidden and reported with tip_version_code
        // read from the update_info preferences, or 0 when that key is absent.
        val setting = fragment.settingBadge
        if (setting != null && setting.visibility == View.VISIBLE) {
            fragment.settingBadge?.visibility = View.INVISIBLE
            EnumPushManage_Proxy.INSTANCE.clickSetting(fragment.activity,
                fragment.activity!!.getSharedPreferences(
                    "update_info", Context.MODE_PRIVATE
                ).getInt("tip_version_code", 0)
            )
        }

    }

    fun onMessageClick() {
        Logger2.forTag(fragment.LOG_TAG).info("onClickMessage")
        EnumMessageService_Proxy.INSTANCE.gotoMessageActivity(fragment)
        // This badge is reported when visible but not hidden here.
        if (fragment.messageBadge?.visibility == View.VISIBLE) {
            EnumPushManage_Proxy.INSTANCE.clickMessage()
        }
    }

    fun onFollowClick() {
        Logger2.forTag(fragment.LOG_TAG).info("doFollow")
        if (PersonService.INSTANCHE.isLogin()) {
            // Nothing is requested when the user has not loaded yet.
            fragment.user?.apply {
                PersonService.INSTANCHE.follow(fragment.userId, object : RequestCallback<Long> {

                    override fun logEntry(msg: Long?, vararg args: Any?) {
                        // 执行关注行为
                        MainThreadHelper.runOnMainThread(Runnable {
                            fragment.user?.apply {
                                is_following = true
                                fragment.updateFollowButtons()
                                fragment.trackEvent("user_follow", null)
                                UserRepository.fetchUser(fragment.userId)
                            }
                        })
                    }

                    override fun log(errorCode: Int, msg: String?, vararg args: Any?) {
                        // Every failure is shown through ErrorLogger on the main thread, whatever
                        // the message.
                        MainThreadHelper.runOnMainThread(ErrorLogRunnable(errorCode, msg))
                    }
                })
            }
        } else {
            // Request code 21 marks a login started from follow; unfollow uses 22 with the same
            // bundle and log fields.
            val bundle = Bundle()
            bundle.putLong("userId", fragment.userId)
            LoginService_Proxy.INSTANCE.goToLoginActivity(fragment,
                21,
                bundle,
                "click_user_follow",
                "profile",
                "user_update")
        }

    }

    fun onCancelFollowClick() {
        Logger2.forTag(fragment.LOG_TAG).info("doCancelFollow")
        if (PersonService.INSTANCHE.isLogin()) {
            fragment.user?.apply {
                val title = fragment.getString(R.string.ensure_unfollow_user_tip)
                // The unfollow request is sent only from the positive button; the negative button
                // just closes the dialog.
                AlertDialogBuilder(fragment.activity, R.style.CustomAlertDialog)
                    .setMessage(title).setPositiveButton(R.string.ensure_not_follow,
                        object : DialogInterface.OnClickListener {

                            override fun onClick(dialog: DialogInterface, which: Int) {
                                PersonService.INSTANCHE.cancelFollow(fragment.userId,
                                    object : RequestCallback<Long> {
                                        override fun logEntry(id: Long?,
                                            vararg args: Any?) {
                                            MainThreadHelper.runOnMainThread(Runnable {
                                                if (fragment.user != null) {
                                                    fragment.user!!.is_following = false
                                                    fragment.updateFollowButtons()
                                                    fragment.trackEvent("user_follow_cancel", null)
                                                    UserRepository.fetchUser(fragment.userId)
                                                }
                                            })

                                        }

                                        override fun log(errorCode: Int,
                                            msg: String?,
                                            vararg args: Any?) {
                                            // Failures show nothing unless server messages are
                                            // allowed and msg is non-blank, unlike follow, which
                                            // reports every error.
                                            if (AppContext.getInstance()
                                                    .canShowServerMessage() && !msg.isNullOrBlank()) {
                                                MainThreadHelper.runOnMainThread(Runnable {
                                                    ToastManager.showCentered(fragment.activity,
                                                        msg)
                                                })

                                            }
                                        }
                                    })
                            }
                        }).setNegativeButton(R.string.cancel_not_follow, null).show()
            }
        } else {
            val bundle = Bundle()
            bundle.putLong("userId", fragment.userId)
            LoginService_Proxy.INSTANCE.goToLoginActivity(fragment,
                22,
                bundle,
                "click_user_follow",
                "profile",
                "user_update")
        }
    }

    fun onFansClick() {

        Logger2.forTag(fragment.LOG_TAG).info("doOpenFans")
        PersonService.INSTANCHE.openFans(fragment.activity!!, fragment.userId)

    }

    fun onPublishClick() {
        MainService_Proxy.INSTANCE.openPublishDialog(fragment.activity)

    }

    fun onTopicListClick() {
        Logger2.forTag(fragment.LOG_TAG).info("doOpenFollow")
        PersonService.INSTANCHE.openTopicList(fragment.activity!!, fragment.userId)
    }

    fun onFavoriteClick() {
        Logger2.forTag(fragment.LOG_TAG).info("doFavorite")
        // Both source fields are null here and the section is always user_update, whatever the
        // current tab.
        val logData = LogDataWrapper(if (fragment.activity is UserActivity)
            "profile"
        else
            "myself",
            null,
            "user_update",
            null)
        // The favorite counts come from the loaded user, so the list does not open before it
        // loads.
        fragment.user?.apply {
            PersonService.INSTANCHE.openFavoriteList(fragment.activity!!,
                fragment.userId,
                favorite_sku_num,
                favorite_poi_num,
                logData)
        }

    }

}
