/*
 * Footer row holder that shows the bound string in tv_footer. The cast at construction throws if
 * the view is missing, so the field is non-null afterwards.
 */
package com.wellavio.android.module.detail.comment3

import android.view.View
import android.widget.TextView
import com.wellavio.android.module.detail.DetailPresenter
import com.wellavio.android.module.detail.R

class FooterViewHolder(itemView: View, listener: DetailPresenter?) : BaseViewHolder<String>(itemView, listener) {
    private var footerView: TextView? = itemView.findViewById<View>(R.id.tv_footer) as TextView

    override fun bind(data: String, position: Int) {
        super.bind(data, position)
        footerView?.text = data
    }
}
