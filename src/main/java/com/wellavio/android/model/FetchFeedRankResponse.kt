/*
 * Holds a rank number plus a flag saying whether to display it.
 */
package com.wellavio.android.model

data class FetchFeedRankResponse(
    var rank: Int,
    var show_rank: Boolean
)
