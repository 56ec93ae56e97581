/*
 * A TouchTileImageView that owns a MultiDraweeHolder and forwards its window attach and detach
 * events, including temporary detaches, to every holder added through springBack. This lets those
 * Drawee holders follow the view's lifecycle.
 */
package com.wellavio.android.gallery.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.common.internal.Objects;
import com.facebook.drawee.interfaces.DraweeHierarchy;
import com.facebook.drawee.view.DraweeHolder;
import com.facebook.drawee.view.MultiDraweeHolder;
import com.wellavio.android.common.widget.touchtileimageview.TouchTileImageView;

public class DraweeImageViewTouch extends TouchTileImageView {
    /**
     * Created in init, after the superclass constructor has run.
     */
    private MultiDraweeHolder<DraweeHierarchy> holder;

    public DraweeImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }

    private void init() {
        this.holder = new MultiDraweeHolder<DraweeHierarchy>();
    }

    public void springBack(DraweeHolder<DraweeHierarchy> dh) {
        // Holders are only ever added; nothing in this class removes them.
        this.holder.add(dh);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // onAttach() runs on attach and when a temporary detach ends; onDetach() runs on detach and
        // when a temporary detach starts, so the two calls stay paired across the lifecycle.
        this.holder.onAttach();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.holder.onDetach();
    }

    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        this.holder.onDetach();
    }

    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
        this.holder.onAttach();
    }

    @Override
    public String toString() {
        // The null check covers a call made before init has assigned the holder, such as one
        // during the superclass constructor.
        return Objects.toStringHelper(this).add("holder", this.holder != null?this.holder.toString():"<no holder set>").toString();
    }
}
