/*
 * Base holder whose bind receives one nullable list item to show.
 */
package com.wellavio.android.module.person.view.subscribetopic

import android.support.v7.widget.RecyclerView
import android.view.View

abstract class BaseViewHolder<out T>(view: View) : RecyclerView.ViewHolder(view) {
    abstract fun bind(item: @UnsafeVariance T?)
}
