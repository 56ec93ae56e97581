/*
 * Pairs a required action_type number with an optional RankInfo.
 */
package com.wellavio.android.model

data class FeedAction(var action_type: Long,
                      var show_rank: RankInfo?)
