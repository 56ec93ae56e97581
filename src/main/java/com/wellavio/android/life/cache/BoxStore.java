/*
 * Holds one Box per entity class and a process-wide instance built from the application context.
 * getInstance creates that instance lazily with double-checked locking; the constructor also
 * assigns it, so any later build() replaces the shared instance. getBox creates each Box at most
 * once per class, under a lock on the map, and only for classes that have a generated entity
 * helper.
 */
package com.wellavio.android.life.cache;

import android.content.Context;
import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BoxStore {

    private Context context;
    private int cacheSize = 500;
    private final Map<Class, Box> boxes = new ConcurrentHashMap<>();
    ///单例
    private static BoxStore instance;

    private BoxStore(Builder builder) {
        this.context = builder.context;
        this.cacheSize = builder.maxSizeBytes;
        instance = this;
    }

    public static BoxStore getInstance(Context context) {
        if (instance == null) {
            synchronized (BoxStore.class) {
                // A null context fails only while no instance exists; once one is set, the
                // argument is not read.
                if (context == null) {
                    throw new RuntimeException("BoxStore getSingleton but context is null");
                }
                if (instance == null) {
                    instance = builder().withContext(context.getApplicationContext()).build();
                }
            }
        }
        return instance;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Returns null when no <SimpleName>_EntityHelper class exists. maxSizeByte applies only on the
     * call that creates the box; later calls return the stored Box whatever size they pass.
     */
    public <T> Box<T> getBox(Class<T> tClass, int maxSizeByte) {
        Box t = boxes.get(tClass);
        if (t == null) {
            Class meta = EntityUtils.getHelperClass(tClass);
            if (meta != null) {
                // Checks again inside the lock so that two threads that both missed create only
                // one Box.
                synchronized (boxes) {
                    t = boxes.get(tClass);
                    if (t == null) {
                        t = createBox(tClass, maxSizeByte);
                        boxes.put(tClass, t);
                    }
                }
            }
        }
        return t;
    }

    protected <T> Box<T> createBox(Class<T> tClass, int maxSizeByte) {
        return new Box<T>(this, tClass, context, maxSizeByte);
    }


    public static class Builder {

        private String name = "";
        private Context context;
        /**
         * Default of 10 * 1024 * 1024 = 10485760 bytes; the constructor copies it into cacheSize.
         */
        private int maxSizeBytes = 10 * 1024 * 1024;//10MB


        public Builder withContext(Context context) {
            // Keeps the application-wide context rather than the one passed; a null argument
            // throws here.
            this.context = context.getApplicationContext();
            return this;
        }


        public BoxStore build() {
            if (context == null) {
                throw new RuntimeException("Context is null");
            }
            // An empty name falls back to the package name.
            if (TextUtils.isEmpty(name)) {
                this.name = context.getPackageName();
            }
            return new BoxStore(this);
        }
    }
}
