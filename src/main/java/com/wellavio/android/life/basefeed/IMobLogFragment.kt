package com.wellavio.android.life.basefeed

import com.wellavio.android.model.ClientItem

/** A feed page that names its channel for the logs and logs the menu actions of its items. */
interface IMobLogFragment {
    fun getChannelType(): String

    fun getEventName(): String

    fun logItemEvent(item: ClientItem)
}
