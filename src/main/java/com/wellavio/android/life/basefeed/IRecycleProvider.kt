package com.wellavio.android.life.basefeed

import android.support.v7.widget.RecyclerView

/** A feed page as the list's video controller sees it: its list and the full-screen switch. */
interface IRecycleProvider {
    fun getRecyclerView(): RecyclerView?

    fun enterFullScreen()

    fun exitFullScreen()
}
