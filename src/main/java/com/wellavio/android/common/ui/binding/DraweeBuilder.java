/*
 * Wraps a Fresco controller builder so callers can preset auto-play, an old controller and a
 * listener before handing it to ImageLoader.display. Auto-play and the old controller are written
 * to the wrapped builder at once. The listener is held here until build() attaches it.
 */
package com.wellavio.android.common.ui.binding;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeControllerBuilder;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;

public class DraweeBuilder {
    private AbstractDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
    private ControllerListener listener;
    private boolean animate;

    public static DraweeBuilder create() {
        return new DraweeBuilder();
    }

    private DraweeBuilder() {

    }

    /**
     * Returns the same wrapped builder on every call, so later setters on it or on this object
     * still affect it. A null listener clears any listener set on the builder earlier.
     */
    public AbstractDraweeControllerBuilder build() {
        builder.setControllerListener(listener);
        return builder;
    }

    public DraweeBuilder setAnimate(boolean animate) {
        this.animate = animate;
        builder.setAutoPlayAnimations(animate);
        return this;
    }

    public boolean isAnimate() {
        return animate;
    }

    public DraweeBuilder setControllerListener(ControllerListener listener) {
        this.listener = listener;
        return this;
    }

    public DraweeBuilder setOldController(DraweeController oldController) {
        builder.setOldController(oldController);
        return this;
    }
}
