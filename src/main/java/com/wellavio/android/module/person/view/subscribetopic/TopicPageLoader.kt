/*
 * Paging presenter for a user's subscribed topics: clearData empties PersonService's topic cache,
 * and fetchPage requests the page at pageCursor, with results delivered through a FixPageCallback
 * tied to this presenter.
 */
package com.wellavio.android.module.person.view.subscribetopic

import android.app.Activity
import com.wellavio.android.model.thrift.pack_topic.Topic
import com.wellavio.android.module.person.PersonService
import com.wellavio.android.module.person.view.fixpage.FixPageCallback

class TopicPageLoader(override val activity: Activity, override val userId: Long): BaseListPresenter<Topic>(activity, userId) {


    override fun clearData(userId: Long) {
        PersonService.INSTANCHE.clearTopics()
    }

    override fun fetchPage(count: Long, userId: Long, lastRequestFrom: Int) {
        PersonService.INSTANCHE.getUserTopics(pageCursor, userId, object : FixPageCallback<Topic>(activity, this, lastRequestFrom) {

        })
    }
}
