/* Stand-in for the internal utility library (not served): only the members this app calls. */
package com.bytedance.common.utility.collection;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * A set of weakly held items (a collected item drops out by itself): a() adds, b() removes.
 * Iteration walks a snapshot, so items may be added or removed meanwhile.
 */
public class c<E> implements Iterable<E> {
    private final Map<E, Boolean> items = new WeakHashMap<>();

    public synchronized void a(E item) {
        if (item != null) {
            items.put(item, Boolean.TRUE);
        }
    }

    public synchronized void b(E item) {
        if (item != null) {
            items.remove(item);
        }
    }

    @Override
    public synchronized Iterator<E> iterator() {
        List<E> snapshot = new ArrayList<>(items.keySet());
        return snapshot.iterator();
    }
}
