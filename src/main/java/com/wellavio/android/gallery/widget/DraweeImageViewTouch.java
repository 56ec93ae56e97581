package com.wellavio.android.gallery.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.common.internal.g;
import com.facebook.drawee.view.b_2;
import com.facebook.drawee.view.c;
import com.wellavio.android.common.widget.touchtileimageview.TouchTileImageView;

public class DraweeImageViewTouch extends TouchTileImageView {
    private c<com.facebook.drawee.c.c> holder;

    public DraweeImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }

    /**
     * One holder per view, created in the constructor and kept for the view's life.
     */
    private void init() {
        this.holder = new c<com.facebook.drawee.c.c>();
    }

    public void springBack(b_2<com.facebook.drawee.c.c> dh) {
        this.holder.a(dh);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // a() runs on attach and when a temporary detach ends; b() runs on detach and when a
        // temporary detach starts, so the two calls stay paired across the lifecycle.
        this.holder.a();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.holder.b();
    }

    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        this.holder.b();
    }

    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
        this.holder.a();
    }

    @Override
    public String toString() {
        return g.a(this).a("holder", this.holder != null?this.holder.toString():"<no holder set>").toString();
    }
}
