/*
 * Fixed content and date pair that every FeedbackListObject carries as default_item.
 */
package com.wellavio.android.module.feedback.feedbacklist

import java.util.Date

data class DefaultItem(val content: String, val pub_date: Date)
