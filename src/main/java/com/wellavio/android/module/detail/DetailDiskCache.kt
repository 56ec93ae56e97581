/*
 * Keeps string values on disk in an LRU cache under the app's external cache directory, in a
 * "detail_cache" folder, through a lazily created singleton. Callers get the instance with
 * getInstance and then store or read one string per key; any error is caught and passed to a_2.a
 * instead of being thrown.
 */
package com.wellavio.android.module.detail

import b.a.a_2
import com.bytedance.common.utility.a.c
import com.wellavio.android.common.AppContext
import java.io.File
import java.io.IOException

class DetailDiskCache @Throws(IOException::class) private constructor() {
    companion object {
        private var instance: DetailDiskCache? = null
        /**
         * 1024 * 1024 * 10 = 10,485,760 bytes; past this size DiskLruCache drops the least
         * recently used entries.
         */
        val maxCacheBytes = 1024 * 1024 * 10.toLong()
        private val defaultLimit = 100L

        @Synchronized
        @Throws(IOException::class)
        fun getInstance(): DetailDiskCache{
            if(instance == null){
                instance = DetailDiskCache()
            }
            return instance!!
        }
    }

    private var diskCache: com.jakewharton.disklrucache.DiskLruCache? = null

    init {
        // DiskLruCache uses the c.b value as the app version and discards stored entries when it
        // differs from the recorded one. The value count of 1 means each key holds a single value
        // at index 0. A null external cache directory makes construction throw.
        this.diskCache = com.jakewharton.disklrucache.DiskLruCache.open(File(AppContext.getApplicationContext().externalCacheDir!!.getAbsolutePath() + "/" + "detail_cache"), c.b(AppContext.getApplicationContext(), "SS_VERSION_CODE"), 1, maxCacheBytes)
    }

    fun putString(key: String, value: String) {
        try {
            if (diskCache != null) {
                // edit returns null while another edit of the same key is open, and then the write
                // is silently skipped.
                var editor = diskCache!!.edit(key)
                if (editor != null) {
                    editor.set(0, value)
                    editor.commit()
                }
            }
        }catch (e:Exception){
            a_2.a(e)
        }
    }

    fun getString(key: String):String?{
        try {
            if(diskCache != null){
                // A missing key gives null, and a rejected key format ends in null through the
                // catch.
                var knoop = diskCache!!.get(key)
                if(knoop != null){
                    return knoop.getString(0)
                }
            }
            return null
        }catch (e:Exception){
            a_2.a(e)
            return null
        }
    }
}
