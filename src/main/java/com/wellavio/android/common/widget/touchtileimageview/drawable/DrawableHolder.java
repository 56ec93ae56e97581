/*
 * Forwards drawing, alpha, colour filter, opacity and intrinsic size straight to the wrapped
 * drawable and copies every bounds change onto it, so the holder and the wrapped drawable always
 * share one rectangle. The holder registers itself as the wrapped drawable's callback, so
 * invalidate and schedule requests from the wrapped drawable come back through invalidateSelf,
 * scheduleSelf and unscheduleSelf to whatever callback the holder has.
 */
package com.wellavio.android.common.widget.touchtileimageview.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

/**
 * Wraps a drawable for the view's drawable stack. The wrapped drawable is laid out at its
 * intrinsic size; its invalidations are passed on to this holder's callback (the view).
 */
public class DrawableHolder<T extends Drawable> extends Drawable implements Drawable.Callback {

    private final T wrapped;

    public DrawableHolder(T wrapped) {
        this.wrapped = wrapped;
        // With no intrinsic size (a colour reports -1) the bounds stay empty and the owner must
        // size the holder. Otherwise setBounds runs onBoundsChange, so the wrapped drawable is
        // sized as well.
        int w = wrapped.getIntrinsicWidth();
        int h = wrapped.getIntrinsicHeight();
        if (w > 0 && h > 0) {
            setBounds(0, 0, w, h);
        }
        // This replaces any callback the wrapped drawable had before.
        wrapped.setCallback(this);
    }

    public T getWrapped() {
        return wrapped;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        wrapped.setBounds(bounds);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        wrapped.draw(canvas);
    }

    @Override
    public void setAlpha(int alpha) {
        wrapped.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        wrapped.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return wrapped.getOpacity();
    }

    @Override
    public int getIntrinsicWidth() {
        return wrapped.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return wrapped.getIntrinsicHeight();
    }

    @Override
    public void invalidateDrawable(@NonNull Drawable who) {
        // The who argument is ignored, because this holder only ever receives requests from its
        // one wrapped drawable.
        invalidateSelf();
    }

    @Override
    public void scheduleDrawable(@NonNull Drawable who, @NonNull Runnable what, long when) {
        scheduleSelf(what, when);
    }

    @Override
    public void unscheduleDrawable(@NonNull Drawable who, @NonNull Runnable what) {
        unscheduleSelf(what);
    }
}
