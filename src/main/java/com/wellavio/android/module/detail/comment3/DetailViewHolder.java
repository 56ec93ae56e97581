/*
 * Concrete view holder for detail rows with untyped items; it only hands the view and presenter to
 * BaseViewHolder.
 */
package com.wellavio.android.module.detail.comment3;

import android.view.View;

import com.wellavio.android.module.detail.DetailPresenter;

public final class DetailViewHolder extends BaseViewHolder<Object> {

    public DetailViewHolder(View itemView, DetailPresenter presenter) {
        super(itemView, presenter);
    }
}
