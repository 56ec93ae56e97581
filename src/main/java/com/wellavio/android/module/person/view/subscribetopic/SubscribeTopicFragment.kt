/*
 * List fragment showing the topics a user subscribes to, built on AbsFixFragment with a
 * TopicPageLoader for paging and a TopicViewHolderFactory for rows. Each time items arrive, it
 * refreshes the following and topic counts on a hosting SubscribeActivity so its tabs stay
 * current. The empty-list text depends on network state and on whether the listed user is the
 * signed-in one.
 */
package com.wellavio.android.module.person.view.subscribetopic

import android.content.Context
import com.wellavio.android.auto.PersonService_Proxy
import com.wellavio.android.model.thrift.pack_topic.Topic
import com.wellavio.android.module.person.PersonService
import com.wellavio.android.module.person.R
import com.wellavio.android.module.person.view.fixpage.AbsFixFragment
import com.wellavio.android.module.person.view.subscribetopic.v2.SubscribeActivity
import com.ss.android.socialbase.basenetwork.utils.NetworkUtils

class SubscribeTopicFragment: AbsFixFragment<Topic>() {
    override fun createPresenter(userId: Long): BaseListPresenter<Topic> {
        return TopicPageLoader(this.activity!!, userId)
    }

    /**
     * The counts are re-read from PersonService after every page rather than taken from the list,
     * so the tabs show the service's totals even when only part of the list is loaded.
     */
    override fun addItems(list: MutableList<out Topic>?) {
        super.addItems(list)
        val activity = this.activity
        if (activity is SubscribeActivity) {
            activity.userCount = PersonService.INSTANCHE.getFollowingCount()
            activity.topicCount = PersonService.INSTANCHE.getFollowTopicCount()
            activity.updateTabs()
        }
    }

    override fun createListAdapter(): BaseListAdapter<BaseViewHolder<Topic>, Topic> {
        return TopicViewHolderFactory(this.activity!!)
    }

    override fun getEmptyTextRes():Int{
        // This check runs first, so when NetworkUtils.b returns false, the network message wins
        // over both subscribe messages.
        if (!NetworkUtils.b(this.activity as Context?)) {
            return  R.string.network_available_error
        }
        val activity = this.activity
        return if (activity is SubscribeActivity) {
            // The signed-in user's own list gets the self wording and someone else's list gets the
            // custom one. Any host other than SubscribeActivity falls back to person_empty_res.
            if (activity.userId == PersonService_Proxy.INSTANCHE.getMyUserId()) {
                R.string.person_subscribe_topic_empty

            } else {
                R.string.person_subscribe_topic_empty_custom
            }
        } else R.string.person_empty_res
    }
}
