/*
 * Pairs an optional list of LiteUser entries with one required LiteUser.
 */
package com.wellavio.android.model

data class TimelineFollowUserList (
    var users: List<LiteUser>?,
    var user: LiteUser
)
