/*
 * Shows one followed-user row and handles its actions. bind fills the avatar, the name and the
 * follow/unfollow button pair from a User. Clicks are dispatched by view id: row taps open the
 * profile, and button taps call follow or unfollow. Both actions hide both buttons on the current
 * user's own row and send logged-out users to login with the target id and position. When a call
 * succeeds, the buttons are swapped on the main thread, the fixed list service is notified and a
 * tracking event is sent. Unfollow asks for confirmation first.
 */
package com.wellavio.android.module.person.view.subscribetopic

import android.app.Activity
import android.content.DialogInterface
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.facebook.drawee.view.SimpleDraweeView
import com.wellavio.android.auto.FixedListServiceDelegate_Proxy
import com.wellavio.android.auto.LoginService_Proxy
import com.wellavio.android.common.AppContext
import com.wellavio.android.common.callback.EventTracker
import com.wellavio.android.common.callback.LogDataCache
import com.wellavio.android.common.ui.ToastManager
import com.wellavio.android.common.ui.binding.ImageLoader
import com.wellavio.android.common.ui.dialog.AlertDialogBuilder
import com.wellavio.android.life.basefeed.util.FeedUtils
import com.wellavio.android.module.concurrent.MainThreadHelper
import com.wellavio.android.moblog.LogDataWrapper
import com.wellavio.android.model.thrift.pack_user.User
import com.wellavio.android.module.person.PersonService
import com.wellavio.android.module.person.R
import com.wellavio.android.tcache.callback.DataCallback

import logging.core.Logger2

import org.json.JSONObject

class FollowingViewHolder(val activity: Activity, val fragment: Fragment, view: View) :
    BaseViewHolder<User>(view) {

    private val tag : String = "FansViewHolder"

    private val itemImage : SimpleDraweeView by lazy { itemView.findViewById<SimpleDraweeView>(R.id.following_head)!! }

    private val itemName : TextView by lazy { itemView.findViewById<TextView>(R.id.following_name)!! }

    /**
     * followView and unfollowView are resolved in init, when the listeners are set, so a layout
     * lacking either id throws at construction.
     */
    private val followView : View by lazy { itemView.findViewById<View>(R.id.rl_follow) as View }

    private val unfollowView : RelativeLayout by lazy { itemView.findViewById<View>(R.id.rl_unfollow) as RelativeLayout }

    /**
     * Set by bind. Before the first bind, button taps do nothing and row taps pass a null id to
     * openProfile.
     */
    private var user : User? = null

    /**
     * Read at construction and refreshed only in follow and unfollow; bind compares against
     * whichever value was read last.
     */
    private var myUserId = PersonService.INSTANCHE.myUserId

    private val avatarSize =  FeedUtils.dpToPx(48f)


    init {
        // Every listener dispatches on v.id, so taps on the row are handled only when itemView
        // carries the rl_root_view id.
        itemView.setOnClickListener(ItemClickListener())
        followView.setOnClickListener(ItemClickListener())
        unfollowView.setOnClickListener(ItemClickListener())
    }

    inner class ItemClickListener : View.OnClickListener {

        override fun onClick(v: View) {
            when (v.id) {
                R.id.rl_root_view -> {
                    PersonService.INSTANCHE.openProfile(LogDataCache.getLogData(fragment), activity, user?.id, -1)
                }

                R.id.rl_follow -> {
                    // A null or empty id skips the action, so taps before bind do nothing.
                    user?.id?.takeIf {
                        it.isNotEmpty()
                    }?.run {
                        follow(this)
                    }

                }
                R.id.rl_unfollow -> {
                    user?.id?.takeIf {
                        it.isNotEmpty()
                    }?.run {
                        unfollow(this)
                    }
                }
            }

        }
    }


    fun follow(userId: String) {
        myUserId = PersonService.INSTANCHE.myUserId
        // The numeric myUserId is compared as text; for example, myUserId 42 matches a user id of
        // "42".
        val isMyself = user?.id == myUserId.toString()
        Logger2.tag(tag).info("doFollow isMyself: $isMyself")
        if (isMyself) {
            followView.visibility = View.INVISIBLE
            unfollowView.visibility = View.INVISIBLE
            return
        }
        if (PersonService.INSTANCHE.isLogin) {
            // userId.toLong() throws NumberFormatException for a non-numeric id.
            PersonService.INSTANCHE.follow(userId.toLong(), object :
                DataCallback<Long> {
                override fun onSuccess(data: Long?, vararg params: Any?) {
                    // View changes are posted through MainThreadHelper whatever thread the
                    // callback runs on.
                    MainThreadHelper.runOnMainThread(Runnable {
                        followView.visibility = View.INVISIBLE
                        unfollowView.visibility = View.VISIBLE
                        FixedListServiceDelegate_Proxy.INSTANCE
                            .notifyItemChanged(userId.toLong(),2)
                        logFollowEvent(true)
                    })
                }

                override fun onError(code: Int, message: String?, vararg params: Any?) {
                    // Follow failures are reported through ErrorLogger on the main thread.
                    MainThreadHelper.runOnMainThread(ErrorLogRunnable(code, message))
                }
            })
        } else {
            // Not logged in: open login, passing the pending follow target
            val bundle = Bundle()
            bundle.putLong("userId", userId.toLong())

            bundle.putInt("position",  position)

            // Uses request code 21; unfollow sends the same bundle keys with 22.
            LoginService_Proxy.INSTANCE.goToLoginActivity(fragment,21, bundle,"click_user_follow","follower_list","follower_list")

        }

    }



    fun unfollow(userId: String) {
        myUserId = PersonService.INSTANCHE.myUserId
        // Same self-check as follow: the user's own row hides both buttons and nothing is sent.
        val isMyself = user?.id == myUserId.toString()
        Logger2.tag(tag).info("doFollow isMyself: $isMyself")
        if (isMyself) {
            followView.visibility = View.INVISIBLE
            unfollowView.visibility = View.INVISIBLE
            return
        }
        if (PersonService.INSTANCHE.isLogin) {
            // The cancel request is sent only from the dialog's positive button; the negative
            // button has no listener and just closes the dialog.
            AlertDialogBuilder(activity, R.style.CustomAlertDialog)
                .setMessage(activity.getString(R.string.ensure_unfollow_user_tip))
                .setPositiveButton(R.string.ensure_not_follow, object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        PersonService.INSTANCHE.cancelFollow(userId.toLong(), object : DataCallback<Long> {

                            override fun onSuccess(data: Long?, vararg params: Any?) {
                                MainThreadHelper.runOnMainThread(Runnable {
                                    followView.visibility = View.VISIBLE
                                    unfollowView.visibility = View.INVISIBLE
                                    FixedListServiceDelegate_Proxy.INSTANCE
                                        .notifyItemChanged(userId.toLong(),3)
                                    logFollowEvent(false)
                                })
                            }

                            override fun onError(code: Int,message: String?, vararg params: Any?) {
                                // Unfollow failures show a centered toast only in debug builds and
                                // only for a non-blank message; otherwise nothing is shown.
                                MainThreadHelper.runOnMainThread(Runnable {
                                    if(AppContext.getInstance().isDebug ){
                                        message?.takeIf {
                                            it.isNotBlank()
                                        }?.run {
                                            ToastManager.showCentered(activity, message)
                                        }
                                    }
                                })
                            }
                        })
                    }
                })
                .setNegativeButton(R.string.cancel_not_follow, null)
                .show()
        } else {
            val bundle = Bundle()
            bundle.putLong("userId", userId.toLong())
            bundle.putInt("position", position)
            LoginService_Proxy.INSTANCE.goToLoginActivity(fragment,22, bundle,"click_user_follow","follower_list","follower_list")
        }

    }

    override fun bind(item: User?) {
        user = item
        // A null avatar falls back to the bundled default image.
        if (user?.avatar != null) {
            ImageLoader.loadImage(itemImage, user?.avatar)
        } else {
            itemImage.setImageURI(Uri.parse("res://" + activity.packageName + "/" + R.drawable.ic_default_avatar))
            Logger2.tag(tag).warn("bind head is null for user: " + user?.id)
        }

        itemName.text = user?.screen_name
        // The user's own row shows neither button; otherwise is_following picks one. For example,
        // a null item compares unequal and has no is_following, so it shows the follow button.
        if (user?.id != myUserId.toString()) {
            if (user?.is_following == true) {

                followView.visibility = View.INVISIBLE
                unfollowView.visibility = View.VISIBLE
            } else {

                followView.visibility = View.VISIBLE
                unfollowView.visibility = View.INVISIBLE
            }
        } else {
            followView.visibility = View.INVISIBLE
            unfollowView.visibility = View.INVISIBLE
        }
    }

    /**
     * Builds tracking params from the fragment's cached log data plus the bound user. It returns
     * without sending when the fragment has no log data, and any Exception is printed and
     * swallowed.
     */
    private fun logFollowEvent(isFollow : Boolean) {
        try {
            val params = JSONObject()
            val data = LogDataCache.getLogData(fragment)
                ?: return
            val wrapper : LogDataWrapper = data
            params.put("scene_name", LogDataCache.getSource())
            // Optional page fields are added only when non-null, so absent ones leave no key.
            wrapper.from_page?.let  {
                params.put("from_page", it)
            }
            wrapper.from_page_type?.let  {
                params.put("from_page_type", it)
            }

            wrapper.page?.let  {
                params.put("page", it)
            }
            wrapper.page_type?.let  {
                params.put("page_type", it)
            }
            params.put("log_pb", LogDataCache.getChannel())
            // org.json removes a key when put is given null, so a missing id or level drops
            // author_id or user_level.
            params.put("author_id", user?.id)
            params.put("user_level", user?.level)
            // Sends user_follow after a follow and user_follow_cancel after an unfollow.
            if (isFollow) {
                EventTracker.getInstance().onEvent("user_follow",params)
            } else {
                EventTracker.getInstance().onEvent("user_follow_cancel", params)
            }


        } catch (e : Exception) {
            e.printStackTrace()
        }
    }


}
