/*
 * Generic RecyclerView holder base: it keeps the ClientItem passed to bindItem for subclasses to
 * read, holds the presenter they forward actions to, and offers attachListeners and bind as empty
 * hooks.
 */
package com.wellavio.android.module.detail.comment3

import android.support.v7.widget.RecyclerView
import android.view.View
import com.wellavio.android.model.ClientItem
import com.wellavio.android.module.detail.DetailPresenter

open class BaseViewHolder<T>(itemView: View, protected val listener: DetailPresenter?) : RecyclerView.ViewHolder(itemView) {

    protected var item: ClientItem? = null
        private set

    open fun bindItem(item: ClientItem?) {
        this.item = item
    }

    open fun attachListeners() {
    }

    open fun bind(data: T, position: Int) {
    }

    companion object
}
