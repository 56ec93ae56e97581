/*
 * A blocking FIFO queue whose add refuses an element while an equal one is still waiting, tracked
 * in a companion set.
 */
package com.wellavio.android.common.widget.touchtileimageview.drawable;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

@SuppressWarnings("serial")
class SetBlockingQueue<T> extends LinkedBlockingQueue<T> {
    private volatile Set<T> set = new HashSet<>();

    @Override
    public boolean add(T paramE) {
        synchronized (set) {
            if (set.contains(paramE)) {
                return false;
            }
            set.add(paramE);
            return super.add(paramE);
        }
    }

    @Override
    public T take() throws InterruptedException {
        // This blocks until an element exists. Removing it from the set afterwards lets an equal
        // element be added again.
        T elem = super.take();
        synchronized (set) {
            set.remove(elem);
        }
        return elem;
    }
}
