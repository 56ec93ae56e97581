/*
 * Immutable event holding a nullable listKey, a required videoKey, vPosition and the hasComplete
 * flag.
 */
package com.wellavio.android.model.event

data class VideoDetailBackEvent(val listKey: String?, val videoKey: String, val vPosition: Int, val hasComplete: Boolean)
