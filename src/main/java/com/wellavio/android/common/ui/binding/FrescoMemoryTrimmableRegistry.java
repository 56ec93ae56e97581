/*
 * Process-wide registry that Fresco can hand memory-trimmable objects to. One lazily created
 * instance collects them in its listeners collection, and null arguments to register or unregister
 * are ignored.
 */
package com.wellavio.android.common.ui.binding;

import com.facebook.common.memory.MemoryTrimmable;

public class FrescoMemoryTrimmableRegistry implements com.facebook.common.memory.MemoryTrimmableRegistry {
    private static FrescoMemoryTrimmableRegistry instance;
    private com.bytedance.common.utility.collection.c<MemoryTrimmable> listeners = new com.bytedance.common.utility.collection.c<>();

    /**
     * Synchronized on the class so that concurrent first calls still create only one instance.
     */
    public static synchronized FrescoMemoryTrimmableRegistry getInstance() {
        if (instance == null) {
            instance = new FrescoMemoryTrimmableRegistry();
        }
        return instance;
    }

    private FrescoMemoryTrimmableRegistry() {
    }

    @Override
    public void registerMemoryTrimmable(MemoryTrimmable memoryTrimmable) {
        if (memoryTrimmable != null) {
            listeners.a(memoryTrimmable);
        }
    }

    @Override
    public void unregisterMemoryTrimmable(MemoryTrimmable memoryTrimmable) {
        if (memoryTrimmable != null) {
            listeners.b(memoryTrimmable);
        }
    }
}
