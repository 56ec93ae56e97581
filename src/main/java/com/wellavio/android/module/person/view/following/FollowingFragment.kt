/*
 * Shows the users a given user follows by plugging FollowingPageLoader as the presenter and
 * FollowingAdapter as the adapter into the AbsFixFragment list base. Once its activity exists it
 * tags itself with log data. After each batch of items, it copies the service's following and
 * topic totals into a hosting SubscribeActivity and clears the loader's refresh flag.
 */
package com.wellavio.android.module.person.view.following

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.wellavio.android.auto.PersonService_Proxy
import com.wellavio.android.common.callback.LogDataCache
import com.wellavio.android.model.thrift.pack_user.User
import com.wellavio.android.module.person.PersonService
import com.wellavio.android.module.person.R
import com.wellavio.android.module.person.view.fixpage.AbsFixFragment
import com.wellavio.android.module.person.view.subscribetopic.BaseListAdapter
import com.wellavio.android.module.person.view.subscribetopic.BaseListPresenter
import com.wellavio.android.module.person.view.subscribetopic.BaseViewHolder
import com.wellavio.android.module.person.view.subscribetopic.FollowingAdapter
import com.wellavio.android.module.person.view.subscribetopic.FollowingPageLoader
import com.wellavio.android.module.person.view.subscribetopic.v2.SubscribeActivity
import com.wellavio.android.moblog.LogDataWrapper
import com.ss.android.socialbase.basenetwork.utils.NetworkUtils

class FollowingFragment : AbsFixFragment<User>() {
    /**
     * The loader and adapter both take the host activity, so the casts need the fragment to be
     * attached when the base class calls these.
     */
    override fun createPresenter(uid: Long): BaseListPresenter<User> {
        return FollowingPageLoader(activity as Activity, uid)
    }

    override fun createListAdapter(): BaseListAdapter<BaseViewHolder<User>, User> {
        return FollowingAdapter(activity as Activity, this)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Log data is only filled when none is cached for this fragment, so a wrapper put earlier
        // is kept. The page is myself when userId matches the signed-in user, and profile
        // otherwise.
        if (LogDataCache.getLogData(this) == null) {
            LogDataCache.putLogData(this, LogDataWrapper("follow_list",
                    if (userId == PersonService.INSTANCHE.myUserId) "myself" else "profile",
                    "following_list", "user_update"))
        }
    }
    /**
     * Runs after the base adds a batch; a SubscribeActivity host gets its counts replaced by the
     * service totals, not counted from items.
     */
    override fun addItems(items: MutableList<out User>?) {
        super.addItems(items)
        if (activity is SubscribeActivity)
        {
            (activity as SubscribeActivity).userCount = PersonService.INSTANCHE.followingCount
            (activity as SubscribeActivity).topicCount = PersonService.INSTANCHE.followTopicCount
            (activity as SubscribeActivity).updateTabs()
        }
        // Cleared after every batch, whatever the host activity is.
        FollowingPageLoader.setNeedRefresh(false)
    }


    override fun getEmptyTextRes(): Int {
        // Checked in order: this network text wins over the host-specific texts, which win over
        // the generic empty text.
        if (!NetworkUtils.b(activity as Context)) {
            return R.string.network_available_error
        }

        if (activity is SubscribeActivity) {
            return if (((activity as SubscribeActivity).userId == PersonService_Proxy.INSTANCHE.getMyUserId()))
                R.string.person_following_empty
            else
                R.string.person_following_empty_custom
        }

        return R.string.person_empty_res
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }




}
