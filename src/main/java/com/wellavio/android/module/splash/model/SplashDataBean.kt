/*
 * Splash entry data whose fields are all nullable, so callers must handle missing keys.
 */
package com.wellavio.android.module.splash.model

data class SplashDataBean(
    val id: String?,
    val strategy: StrategyBean?,
    val scheme: String?,
    val uri: String?,
    val show_time: Int?
)
