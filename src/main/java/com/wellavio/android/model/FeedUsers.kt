/*
 * Pairs an optional title with an optional list of LiteUser entries.
 */
package com.wellavio.android.model

data class FeedUsers(var title: String?, var users: List<LiteUser>?)
