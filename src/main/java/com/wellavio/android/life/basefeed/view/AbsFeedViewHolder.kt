package com.wellavio.android.life.basefeed.view

/** The feed row holder under the name the list fragment uses. */
typealias AbsFeedViewHolder = BaseFeedViewHolder
