/*
 * A bare RecyclerView holder that wraps a view and adds nothing.
 */
package com.wellavio.android.life.basefeed.view

import android.support.v7.widget.RecyclerView
import android.view.View

class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view)
