/*
 * Response envelope carrying status, time, type, schema and title fields, plus an optional
 * FixedResponse payload that may be null.
 */
package com.wellavio.android.module.fixedlist_common.model

data class FixedDataWrapper(
        val status_code: Int,
        val status_message: String,
        val time: Long,
        val data: FixedResponse?,
        val type: Int,
        val schema: String,
        val title: String
)
