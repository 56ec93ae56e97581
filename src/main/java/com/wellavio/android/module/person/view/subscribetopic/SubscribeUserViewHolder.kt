/*
 * Row holder for one user in a follow list. It binds the avatar, the name and a follow or unfollow
 * button, and routes taps to opening the profile, following, or unfollowing after a confirmation
 * dialog. Follow actions go through PersonService with Logger2 callbacks whose results are pushed
 * to the main thread. There the buttons flip, the following count changes by one and is mirrored
 * into a hosting SubscribeActivity, and an analytics event is logged. Signed-out users are sent to
 * login instead, and the signed-in user's own row has both buttons hidden.
 */
package com.wellavio.android.module.person.view.subscribetopic

import android.app.Activity
import android.content.Context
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
import com.wellavio.android.common.utils.ImageUrlUtils
import com.wellavio.android.life.basefeed.util.FeedUtils
import com.wellavio.android.model.thrift.pack_user.User
import com.wellavio.android.module.concurrent.MainThreadHelper
import com.wellavio.android.module.person.PersonService
import com.wellavio.android.module.person.R
import com.wellavio.android.module.person.view.subscribetopic.v2.SubscribeActivity
import com.wellavio.android.moblog.LogDataWrapper
import com.wellavio.android.tcache.callback.Logger2
import org.json.JSONObject

class SubscribeUserViewHolder(private val activity: Activity, private val fragment: Fragment, view: View) : BaseViewHolder<User>(view) {
    private var user: User? = null
    /**
     * Holds the signed-in user's id. It is read at construction and read again on each follow or
     * unfollow, and bind compares row ids against its string form.
     */
    private var myUserId: Long = 0
    /**
     * 48dp converted to pixels, used as both width and height when resizing avatar URLs.
     */
    private var avatarSize: Int = 0

    /**
     * Views are looked up lazily, and !! throws if the inflated layout lacks the id. init touches
     * itemFollow and itemUnfollow, so those two resolve at construction.
     */
    private val itemImage: SimpleDraweeView by lazy {
        itemView.findViewById<SimpleDraweeView>(R.id.following_head)!!
    }


    private val itemName: TextView by lazy {
        itemView.findViewById<TextView>(R.id.following_name)!!
    }


    private val itemFollow: View by lazy {
        itemView.findViewById<View>(R.id.rl_follow)!!
    }

    private val itemUnfollow: RelativeLayout by lazy {
        itemView.findViewById<RelativeLayout>(R.id.rl_unfollow)!!
    }

    init {
        myUserId = PersonService.INSTANCHE.getMyUserId()
        // Each view gets its own UserClickListener, and onClick dispatches on the clicked view's
        // id, so one class serves the row, the follow button and the unfollow button.
        itemView.setOnClickListener(UserClickListener())
        itemFollow.setOnClickListener(UserClickListener())
        itemUnfollow.setOnClickListener(UserClickListener())
        this.avatarSize = FeedUtils.dpToPx(48f)
    }

    fun getActivity(): Activity {
        return this.activity
    }

    fun getFragment(): Fragment {
        return this.fragment
    }

    /**
     * Called from the follow button with a non-empty id. toLong throws NumberFormatException if
     * the id is not numeric.
     */
    fun follow(userId: String) {
        this.myUserId = PersonService.INSTANCHE.getMyUserId()
        // On the user's own row, hide both buttons and send no request.
        if (this.user?.id == this.myUserId.toString()) {
            this.itemFollow.visibility = View.INVISIBLE
            this.itemUnfollow.visibility = View.INVISIBLE
        } else {
            if (PersonService.INSTANCHE.isLogin()) {
                PersonService.INSTANCHE.follow(userId.toLong(), object : Logger2<Long>() {

                    // On success, on the main thread: show unfollow, add one to the count read
                    // from PersonService (5 becomes 6), write it to the activity and back to the
                    // service, refresh the tabs, then log the follow event.
                    override fun logEntry(l: Long?, vararg params: Any) {
                        MainThreadHelper.runOnMainThread(Runnable {
                            getFollowView(this@SubscribeUserViewHolder).visibility = View.INVISIBLE
                            getUnfollowView(this@SubscribeUserViewHolder).visibility = View.VISIBLE
                            if (getActivity() is SubscribeActivity) {
                                val temp = PersonService.INSTANCHE.getFollowingCount() + 1
                                (getActivity() as SubscribeActivity).userCount = temp
                                PersonService.INSTANCHE.setFollowingCount(temp)
                                (getActivity() as SubscribeActivity).updateTabs()
                                // Called with 2 here and 3 on unfollow. On follow this call only
                                // runs when the host is a SubscribeActivity.
                                FixedListServiceDelegate_Proxy.INSTANCE.notifyItemChanged(userId.toLong(), 2)
                            }
                            setFollowState(this@SubscribeUserViewHolder, true)
                        })
                    }

                    override fun log(code: Int, message: String?, vararg params: Any) {
                        // Failures always go to ErrorToastRunnable on the main thread, whether or
                        // not the app is in the foreground.
                        MainThreadHelper.runOnMainThread(ErrorToastRunnable(code, message))
                    }
                })
            } else {
                // When signed out, open login with request code 21 (22 for unfollow), passing the
                // target userId and this row's position.
                val bundle = Bundle()
                bundle.putLong("userId", userId.toLong())
                bundle.putInt("position", getPosition())
                LoginService_Proxy.INSTANCE.goToLoginActivity(this.fragment, 21, bundle, "click_user_follow", "follow_list", "following_list")
            }
        }
    }

    /**
     * Same checks as follow, but the request is sent only after the user confirms in a dialog; the
     * negative button does nothing.
     */
    fun unfollow(userId: String) {
        this.myUserId = PersonService.INSTANCHE.getMyUserId()
        if (this.user?.id == this.myUserId.toString()) {
            this.itemFollow.visibility = View.INVISIBLE
            this.itemUnfollow.visibility = View.INVISIBLE
        } else {
            if (PersonService.INSTANCHE.isLogin()) {
                AlertDialogBuilder(this.activity, R.style.CustomAlertDialog)
                        .setMessage(this.activity.getString(R.string.ensure_unfollow_user_tip))
                        .setPositiveButton(R.string.ensure_not_follow) { _, _ ->
                            PersonService.INSTANCHE.cancelFollow(userId.toLong(), object : Logger2<Long>() {

                                // Success mirrors follow in reverse: show follow, subtract one
                                // from the service count (6 becomes 5), refresh the tabs and log a
                                // cancel event. Here notifyItemChanged runs for any host, not only
                                // SubscribeActivity.
                                override fun logEntry(l: Long?, vararg params: Any) {
                                    MainThreadHelper.runOnMainThread(Runnable {
                                        getFollowView(this@SubscribeUserViewHolder).visibility = View.VISIBLE
                                        getUnfollowView(this@SubscribeUserViewHolder).visibility = View.INVISIBLE
                                        FixedListServiceDelegate_Proxy.INSTANCE.notifyItemChanged(userId.toLong(), 3)
                                        if (getActivity() is SubscribeActivity) {
                                            val temp = PersonService.INSTANCHE.getFollowingCount() - 1
                                            (getActivity() as SubscribeActivity).userCount = temp
                                            PersonService.INSTANCHE.setFollowingCount(temp)
                                            (getActivity() as SubscribeActivity).updateTabs()
                                        }
                                        setFollowState(this@SubscribeUserViewHolder, false)
                                    })
                                }

                                override fun log(code: Int, message: String?, vararg params: Any) {
                                    // A failure shows the server message as a centered toast only
                                    // while the app is in the foreground; otherwise nothing is
                                    // shown.
                                    if (AppContext.getInstance().isForeground()) {
                                        MainThreadHelper.runOnMainThread(Runnable {
                                            ToastManager.showCentered(getActivity(), message)
                                        })
                                    }
                                }
                            })
                        }
                        .setNegativeButton(R.string.cancel_not_follow, null)
                        .show()
            } else {
                val bundle = Bundle()
                bundle.putLong("userId", userId.toLong())
                bundle.putInt("position", getPosition())
                LoginService_Proxy.INSTANCE.goToLoginActivity(this.fragment, 22, bundle, "click_user_follow", "follow_list", "following_list")
            }
        }
    }

    override fun bind(item: User?) {
        this.user = item
        val avatar = this.user?.avatar
        if (avatar != null) {
            ImageLoader.bindImage(this.itemImage, ImageUrlUtils.resizeImageUrls(avatar, this.avatarSize, this.avatarSize))
        } else {
            this.itemImage.setImageURI(Uri.parse("res://" + this.activity.packageName + "/" + R.drawable.ic_default_avatar))
        }
        this.itemName.text = this.user?.screen_name
        // A row whose id differs from myUserId shows exactly one button, chosen by is_following.
        // With a null item the id check passes but let is skipped, so the buttons keep whatever
        // visibility the previous bind set.
        if (this.user?.id != myUserId.toString()) {
            this.user?.let {
                if (it.is_following) {
                    this.itemFollow.visibility = View.INVISIBLE
                    this.itemUnfollow.visibility = View.VISIBLE
                } else {
                    this.itemFollow.visibility = View.VISIBLE
                    this.itemUnfollow.visibility = View.INVISIBLE
                }
            }

        } else {
            this.itemFollow.visibility = View.INVISIBLE
            this.itemUnfollow.visibility = View.INVISIBLE
        }
    }

    /**
     * Builds analytics params from LogDataCache for the fragment, and sends nothing when no data
     * is cached for it. Optional page fields are added only when non-null. Any exception is
     * printed and not rethrown.
     */
    private fun logFollowEvent(isFollow: Boolean) {
        val logDataWrapper: LogDataWrapper?
        try {
            val jsonObject = JSONObject()
            logDataWrapper = LogDataCache.getLogData(this.fragment)
            if (logDataWrapper == null) {
                return
            }
            jsonObject.put("scene_name", LogDataCache.getSource())
            if (logDataWrapper.from_page != null) {
                jsonObject.put("from_page", logDataWrapper.from_page)
            }
            if (logDataWrapper.from_page_type != null) {
                jsonObject.put("from_page_type", logDataWrapper.from_page_type)
            }
            if (logDataWrapper.page != null) {
                jsonObject.put("page", logDataWrapper.page)
            }
            if (logDataWrapper.page_type != null) {
                jsonObject.put("page_type", logDataWrapper.page_type)
            }
            jsonObject.put("log_pb", LogDataCache.getChannel())
            // org.json removes the key when put is given null, so a missing user leaves author_id
            // out.
            jsonObject.put("author_id", this.user?.id)
            jsonObject.put("user_level", this.user?.level)
            // The event is user_follow on follow and user_follow_cancel on unfollow.
            if (isFollow) {
                EventTracker.getInstance().onEvent("user_follow", jsonObject)
            } else {
                EventTracker.getInstance().onEvent("user_follow_cancel", jsonObject)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    inner class UserClickListener : View.OnClickListener {

        override fun onClick(view: View) {
            when (view.id) {
                // A row tap is matched on R.id.rl_root_view and opens the bound user's profile. If
                // the row's view has another id, the tap matches no branch.
                R.id.rl_root_view -> PersonService.INSTANCHE.openProfile(LogDataCache.getLogData(getFragment()), getActivity() as Context, getUser(this@SubscribeUserViewHolder)?.id, -1)
                R.id.rl_follow -> {
                    val id = getUser(this@SubscribeUserViewHolder)?.id
                    // Null or empty ids are ignored, so a tap before the first bind does nothing.
                    if (id != null && id.isNotEmpty()) {
                        follow(id)
                    }
                }

                R.id.rl_unfollow -> {
                    val id = getUser(this@SubscribeUserViewHolder)?.id
                    if (id != null && id.isNotEmpty()) {
                        unfollow(id)
                    }
                }
            }
        }
    }

    private fun getUser(holder: SubscribeUserViewHolder): User?{
        return holder.user
    }

    /**
     * Only records the analytics event through logFollowEvent; the callers set button visibility
     * themselves.
     */
    private fun setFollowState(holder: SubscribeUserViewHolder, isFollow: Boolean){
        return holder.logFollowEvent(isFollow)
    }

    /**
     * Accessors that let the callback objects reach this holder's private views.
     */
    private fun getFollowView(holder: SubscribeUserViewHolder): View{
        return holder.itemFollow
    }

    private fun getUnfollowView(holder: SubscribeUserViewHolder): RelativeLayout{
        return holder.itemUnfollow
    }

}
