package com.wellavio.android.model.event

/**
 * Posted after the channel list was reloaded (on login, true; on logout, false), so the home
 * screen rebuilds its channel tabs.
 */
data class ChannelListChangedEvent(val isLogin: Boolean)
