/*
 * Holds a nullable, mutable TopicDetail, which TopicDetailResponseWrapper carries as its optional
 * data field.
 */
package com.wellavio.android.module.topic.view.TopicDetail.model

import com.wellavio.android.model.TopicDetail

data class TopicDetailResponse(
    var detail: TopicDetail?
)
