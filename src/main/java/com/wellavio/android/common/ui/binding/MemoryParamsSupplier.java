/*
 * Supplies Fresco's bitmap memory cache limits, recomputed from the app's memory class on every
 * get(). getMaxCacheSize picks the total size, and createParams derives the entry count and the
 * eviction-queue size from it.
 */
package com.wellavio.android.common.ui.binding;

import android.app.ActivityManager;
import android.os.Build;

import com.facebook.common.internal.Supplier;
import com.facebook.imagepipeline.cache.MemoryCacheParams;

public class MemoryParamsSupplier implements Supplier<MemoryCacheParams> {
    private ActivityManager activityManager;

    public MemoryParamsSupplier(ActivityManager activityManager) {
        this.activityManager = activityManager;
    }

    @Override
    public MemoryCacheParams get() {
        return this.createParams();
    }

    public MemoryCacheParams createParams() {
        int maxSize = this.getMaxCacheSize();
        int maxSizeL = maxSize;
        int maxEntries;

        // On API 21 and up the cache gets 128 entries and an eviction queue of size/12; below
        // that, 256 entries and size/8. With a 256 MB memory class the total is 64 MB, so on API
        // 21+ the queue is 67108864/12 = 5592405 bytes.
        if (Build.VERSION.SDK_INT >= 21) {
            maxEntries = 128;

            maxSizeL = maxSize / 12;
        } else {
            int maxSizeLow = maxSize / 8;

            maxEntries = 256;

            maxSizeL = maxSizeLow;
        }

        return new MemoryCacheParams(maxSize, maxEntries, maxSizeL, Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    // 计算图片缓存大小，返回数据以字节为单位。
    private int getMaxCacheSize() {
        int memory = this.activityManager.getMemoryClass() * 1024 * 1024;
        memory = Math.min(memory, Integer.MAX_VALUE);

        if (memory < 32 * 1024 * 1024) {
            return 4 * 1024 * 1024;
        } else if (memory < 64 * 1024 * 1024) {
            return 6 * 1024 * 1024;
        } else {
            //分配可用内存的1/4作为Image缓存
            return memory / 4;
        }
    }
}
