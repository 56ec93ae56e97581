/*
 * Forwards onSlideableViewDraw to every registered listener. The collection is created on the
 * first non-null addListener call. Null listeners are ignored on both add and remove, and a remove
 * before any add does nothing.
 */
package com.wellavio.android.common.ui.slide;

public class SlideDrawListenerList implements ExtendedSlideDrawListener {

    private com.bytedance.common.utility.collection.c<SlideableViewDrawListener> listeners;

    @Override
    public void onSlideableViewDraw() {
        // Until the first addListener call, no collection exists and nothing is notified.
        if (listeners != null) {
            for (SlideableViewDrawListener listener : listeners) {
                listener.onSlideableViewDraw();
            }
        }
    }

    public void addListener(SlideableViewDrawListener listener) {
        if (listener == null) {
            return;
        }

        if (listeners == null) {
            listeners = new com.bytedance.common.utility.collection.c<>();
        }
        listeners.a(listener);
    }

    public void removeListener(SlideableViewDrawListener listener) {
        if (listener == null || listeners == null) {
            return;
        }

        listeners.b(listener);
    }

}
