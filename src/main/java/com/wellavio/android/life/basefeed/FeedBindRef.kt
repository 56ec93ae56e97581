/*
 * Pairs a video model with the feed item wrapper it was bound from.
 */
package com.wellavio.android.life.basefeed

import com.wellavio.android.model.LifeVideo

data class FeedBindRef(val data: LifeVideo, val wrapper: FeedItemWrapper)
