/*
 * Pairs a presenter, which a view attaches to and detaches from, with the callbacks it answers for
 * loading a topic and for following or unfollowing it. Each action has its own success and failure
 * callback.
 */
package com.wellavio.android.module.topic.view.TopicDetail

import com.wellavio.android.model.ModelResult
import com.wellavio.android.model.TopicDetail

/** The topic detail screen and its presenter: load the topic, follow and unfollow it. */
interface TopicDetailContract {
    interface Presenter {
        fun attachView(view: ViewContract)

        fun detachView()

        fun loadTopicInfo()

        fun subscribeTopic()

        fun unsubscribeTopic()
    }

    interface ViewContract {
        fun onTopicInfoLoadedSuccess(topicDetail: TopicDetail?)

        fun onTopicInfoLoadedFail(s: String?, modelResult: ModelResult<*>?)

        fun onTopicSubscribeSuccess()

        fun onTopicSubscribeFail(s: String?, integer: Int?)

        fun onTopicUnSubscribeSuccess()

        fun onTopicUnSubscribeFail(s: String?, integer: Int?)
    }
}
