/*
 * Carries only a list key string as a comparable value.
 */
package com.wellavio.android.model.event

data class FeedListClearedEvent(val listKey: String)
