package com.wellavio.android.common.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.wellavio.android.common.widget.touchtileimageview.TouchTileImageView;

/**
 * Touch image view that forwards window attach and detach events to a drawee holder.
 */
public class DraweeImageViewTouch extends TouchTileImageView {

    private com.facebook.drawee.view.c<com.facebook.drawee.c.c> draweeHolder;

    public DraweeImageViewTouch(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    private void init() {
        draweeHolder = new com.facebook.drawee.view.c<>();
    }

    public void setController(com.facebook.drawee.view.b_2<com.facebook.drawee.c.c> draweeController) {
        draweeHolder.a(draweeController);
    }

    /**
     * draweeHolder.a() runs here and after a temporary detach. draweeHolder.b() runs on detach and
     * at the start of a temporary detach. The two must stay paired.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        draweeHolder.a();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        draweeHolder.b();
    }

    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        draweeHolder.b();
    }

    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
        draweeHolder.a();
    }

    @Override
    public String toString() {
        return com.facebook.common.internal.g.a(this)
                .a("holder", draweeHolder != null ? draweeHolder.toString() : "<no holder set>")
                .toString();
    }
}
