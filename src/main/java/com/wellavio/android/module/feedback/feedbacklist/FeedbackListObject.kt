/*
 * Result handed to the list screen: message, required default item, nullable entries.
 */
package com.wellavio.android.module.feedback.feedbacklist

data class FeedbackListObject(val message: String, val default_item: DefaultItem, val data: MutableList<Data>?)
