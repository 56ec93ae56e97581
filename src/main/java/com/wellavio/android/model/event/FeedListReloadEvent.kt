/*
 * Carries listKey and actionType; presenterHashCode is a var, mutable after construction.
 */
package com.wellavio.android.model.event

data class FeedListReloadEvent(val listKey: String, val actionType: Int,
                               var presenterHashCode: Int)
