/*
 * Concrete footer view holder with untyped items; it only passes the view and presenter to
 * BaseViewHolder.
 */
package com.wellavio.android.module.detail.comment3;

import android.view.View;

import com.wellavio.android.module.detail.DetailPresenter;

public final class FooterViewHolder2 extends BaseViewHolder<Object> {

    public FooterViewHolder2(View itemView, DetailPresenter presenter) {
        super(itemView, presenter);
    }
}
