/*
 * Pairs a SearchTrendingResponse payload with an integer status code, a status message and a Long
 * time.
 */
package com.wellavio.android.model.thrift.search

data class SearchTrendingResponseWrapper(
    val status_code : Int,
    val status_message : String,
    val time : Long,
    val data : SearchTrendingResponse
)
