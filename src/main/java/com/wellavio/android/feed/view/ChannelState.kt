/*
 * Holds one channel's feed item list and its saved list position, both nullable.
 */
package com.wellavio.android.feed.view

import com.wellavio.android.life.basefeed.FeedWrapper

data class ChannelState(
    var mList: List<FeedWrapper>?,
    var mListPosition: ListPosition?
)
