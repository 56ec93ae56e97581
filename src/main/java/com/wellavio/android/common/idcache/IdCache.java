/*
 * Keeps IdEntry values in a TreeMap ordered by sequence number and answers lookups on it under the
 * instance lock. The comparator treats two entries as the same only when their keys are equal and
 * otherwise orders them by sequence. A lookup therefore walks the tree by sequence and stops at an
 * entry whose key matches.
 */
package com.wellavio.android.common.idcache;

import com.bytedance.common.utility.Logger;

import java.util.Comparator;
import java.util.TreeMap;

public class IdCache {
    private final TreeMap<IdEntry, IdEntry> sortedIds;
    private final int maxSize;

    public IdCache(int maxSize) {
        // Nulls sort after every entry. For distinct keys the comparator never returns 0, so two
        // entries with equal sequence but different keys both stay in the map, with the first
        // argument ordered first.
        this.sortedIds = new TreeMap(new Comparator<IdEntry>() {
            public int compare(IdEntry o1, IdEntry o2) {
                if (o1 == null) {
                    return 1;
                } else if (o2 == null) {
                    return -1;
                } else if (o1.equals(o2)) {
                    return 0;
                } else {
                    return o1.sequence > o2.sequence ? 1 : -1;
                }
            }
        });
        this.maxSize = maxSize;
    }

    public synchronized boolean containsId(IdEntry idEntry) {
        if (idEntry == null) {
            return false;
        } else {
            boolean isidExist = this.sortedIds.containsKey(idEntry);
            if (Logger.debug()) {
                Logger.d("IdCache", "isidExist : " + isidExist);
            }
            return isidExist;
        }
    }

    public synchronized IdEntry getId(IdEntry idEntry) {
        IdEntry id = null;

        if (idEntry == null) {
            return null;
        }

        // Any exception from the lookup, including one raised while comparing, is printed and null
        // is returned.
        try {
            id = sortedIds.get(idEntry);
            if(Logger.debug() && id != null) {
                Logger.d("IdCache", "getId : " + id.toString());
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        return id;
    }

    /**
     * IdEntry is a non-static inner class, so each entry is created through an IdCache instance.
     * Equality and hash use only key, while sequence decides position in the tree.
     */
    public class IdEntry {
        public Long key;
        public long sequence;

        @Override
        public boolean equals(Object o) {
            if (o instanceof IdEntry && (o != null)) {
                return this.key.equals(((IdEntry) o).key);
            }
            return super.equals(o);
        }

        @Override
        public int hashCode() {
            return this.key.hashCode();
        }

        @Override
        public String toString() {
            return this.key + "|" + String.valueOf(this.sequence);
        }
    }
}
