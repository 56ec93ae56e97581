package com.wellavio.android.module.videolog;

import java.util.LinkedList;

/**
 * A first-in first-out queue that holds at most maxSize elements: offering one more drops the
 * oldest.
 */
public class FixSizedFIFOQueue<E> extends LinkedList<E> {
    private final int maxSize;

    public FixSizedFIFOQueue(int maxSize) {
        this.maxSize = maxSize;
    }

    @Override
    public boolean offer(E e) {
        while (size() >= maxSize && !isEmpty()) {
            poll();
        }
        return super.offer(e);
    }
}
