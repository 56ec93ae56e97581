/*
 * Touch image view that hosts a Fresco MultiDraweeHolder and passes window attach and detach
 * events to it, so holders added through setController follow the view's attachment. Normal attach
 * and the end of a temporary detach both attach the holder. Normal detach and the start of a
 * temporary detach both detach it.
 */
package com.wellavio.android.common.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.wellavio.android.common.widget.touchtileimageview.TouchTileImageView;

public class DraweeImageViewTouch extends TouchTileImageView {

    private com.facebook.drawee.view.MultiDraweeHolder<com.facebook.drawee.interfaces.DraweeHierarchy> draweeHolder;

    public DraweeImageViewTouch(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    private void init() {
        // Created in the constructor, so draweeHolder is non-null for all later calls.
        draweeHolder = new com.facebook.drawee.view.MultiDraweeHolder<>();
    }

    /**
     * Each call adds another holder and keeps the earlier ones.
     */
    public void setController(com.facebook.drawee.view.DraweeHolder<com.facebook.drawee.interfaces.DraweeHierarchy> draweeController) {
        draweeHolder.add(draweeController);
    }

    /**
     * draweeHolder.onAttach() runs here and after a temporary detach. draweeHolder.onDetach() runs on detach and
     * at the start of a temporary detach. The two must stay paired.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        draweeHolder.onAttach();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        draweeHolder.onDetach();
    }

    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        draweeHolder.onDetach();
    }

    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
        draweeHolder.onAttach();
    }

    @Override
    public String toString() {
        return com.facebook.common.internal.Objects.toStringHelper(this)
                .add("holder", draweeHolder != null ? draweeHolder.toString() : "<no holder set>")
                .toString();
    }
}
