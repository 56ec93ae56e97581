/*
 * Shows a user's fans list by handing the shared fixed-page list fragment a FansPresenter and a
 * FansAdapter, both built from the host activity. It also picks the empty-state text from a
 * network check and from whose list is shown, and it stores log data for the fragment when none is
 * cached.
 */
package com.wellavio.android.module.person.view.fans

import android.content.Intent
import android.os.Bundle
import com.wellavio.android.auto.PersonService_Proxy
import com.wellavio.android.common.callback.LogDataCache
import com.wellavio.android.moblog.LogDataWrapper
import com.wellavio.android.model.thrift.pack_user.User
import com.wellavio.android.module.person.R
import com.wellavio.android.module.person.view.fixpage.AbsFixFragment
import com.wellavio.android.module.person.view.subscribetopic.BaseListAdapter
import com.wellavio.android.module.person.view.subscribetopic.BaseListPresenter
import com.wellavio.android.module.person.view.subscribetopic.BaseViewHolder
import com.wellavio.android.module.person.view.subscribetopic.FansAdapter
import com.wellavio.android.module.person.view.subscribetopic.FansPresenter
import com.ss.android.socialbase.basenetwork.utils.NetworkUtils

class FansFragment : AbsFixFragment<User>() {


    /**
     * The userId passed in has already been resolved by the base fragment; activity!! throws if
     * the fragment is detached.
     */
    override fun createPresenter(userId: Long): BaseListPresenter<User> {
        return FansPresenter(activity!!, userId)
    }

    override fun createListAdapter(): BaseListAdapter<BaseViewHolder<User>, User> {
        return FansAdapter(activity!!, this)
    }

    override fun getEmptyTextRes(): Int {
        // When this check fails, the network error text wins over any user-specific empty message.
        if (!NetworkUtils.b(activity)) {//无网络，提示网络异常，
            return R.string.network_available_error
        }
        var activity = activity
        // Outside a FansActivity there is no activity userId to compare against, so the generic
        // empty text is used.
        if (activity !is FansActivity) {
            return R.string.person_empty_res
        } else {
            var a = activity as FansActivity
            if (a != null) {
                // Compares the activity's userId, not this fragment's resolved userId, with the
                // current user's id; for example, extra 42 and own id 42 give person_fans_empty,
                // while own id 7 gives person_fans_empty_custom.
                return if (a.userId == PersonService_Proxy.INSTANCHE.getMyUserId()) R.string.person_fans_empty else R.string.person_fans_empty_custom
            } else {
                return R.string.person_empty_res
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Only stores log data when none is cached for this fragment, so an existing entry is kept
        // rather than overwritten.
        if (LogDataCache.getLogData(this) == null) {
            LogDataCache.putLogData(this, LogDataWrapper("follower_list", "profile", "follower_list", "user_update"))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

    }

}
