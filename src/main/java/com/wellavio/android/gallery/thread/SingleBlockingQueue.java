/*
 * Holds at most one element: a capacity-one ArrayBlockingQueue whose insert methods first clear
 * any queued element, so a consumer taking from it receives only the most recently inserted value.
 */
package com.wellavio.android.gallery.thread;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

public class SingleBlockingQueue<E> extends ArrayBlockingQueue<E> {

    public SingleBlockingQueue() {
        super(1);
    }


    @Override
    public boolean offer(E object) {
        clear();
        return super.offer(object);
    }

    @Override
    public void put(E object) throws InterruptedException {
        clear();
        super.put(object);
    }

    @Override
    public boolean offer(E object, long timeout, TimeUnit unit)
            throws InterruptedException {
        clear();
        return super.offer(object, timeout, unit);
    }
}
