/*
 * Holds an optional placeholder string and an optional list of top trending strings.
 */
package com.wellavio.android.model.thrift.search

data class SearchTrendingResponse(
    val placeholder : String?,
    val top_trending : List<String>?
)
