package com.wellavio.android.model.event

/**
 * web页面finish或不finish事件
 */
data class WebPageFinishEvent(val isPageFinish: Boolean)
