/*
 * Holds nullable feq_limit, start_timestamp and end_timestamp values; nothing here reads or checks
 * them.
 */
package com.wellavio.android.module.splash.model

public data class StrategyBean(
    val feq_limit: Int?,
    val start_timestamp: Long?,
    val end_timestamp: Long?
)
