/*
 * Pairs a status code, message and time with a TopicDetailResponse that may be null.
 */
package com.wellavio.android.module.topic.view.TopicDetail.model

data class TopicDetailResponseWrapper(
    val status_code: Int,
    val status_message: String,
    val time: Long,
    val data: TopicDetailResponse?
)
