package com.wellavio.android.life.basefeed

/** The feed list's cell wrapper and cell action handler under the names most callers use. */
typealias FeedWrapper = FeedItemWrapper

typealias FeedActionHandler = FeedItemOperations.FeedActionHandler
