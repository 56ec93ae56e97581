/*
 * Measures and clears the app's on-disk caches through a lazily created singleton that keeps the
 * first Context passed to getInstance. getCacheSize walks the internal files, internal cache,
 * external cache and external frescoImages directories recursively, and turns the byte total into
 * a localized megabyte string. clearCache empties Fresco's memory and disk caches, then deletes
 * the files in three of those directories that were last modified before the current time.
 */
package com.wellavio.android.module.settings.cache

import android.content.Context
import com.facebook.drawee.backends.pipeline.Fresco
import com.wellavio.android.module.settings.R
import java.io.File

class CacheManager {

    /**
     * Sums lengths depth-first; a null or non-directory argument yields 0, and each subdirectory
     * adds its own length() plus its contents.
     */
    private fun getDirSize(dir: File?): Long {
        var size: Long = 0
        if (dir != null && dir.isDirectory) {
            dir.listFiles().forEach {
                if (it.isFile) {
                    size += it.length()
                } else if (it.isDirectory) {
                    size += (it.length() + getDirSize(it))
                }
            }
        }
        return size
    }

    fun getCacheSize(): String {
        val filesDir = appContext?.filesDir
        val cacheDir = appContext?.cacheDir
        val externalCacheDir = appContext?.externalCacheDir
        val external = appContext?.getExternalFilesDir("frescoImages")

        //本地缓存文档的大小，app内部缓存，app的外部缓存
        var size: Long = 0
        size += getDirSize(filesDir)
        size += getDirSize(cacheDir)
        size += getDirSize(externalCacheDir)
        size += getDirSize(external)

        // A zero total skips formatSize and returns the fixed "0KB" text instead of the formatted
        // resource string.
        return if (size > 0) formatSize(size).toString() else "0KB"
    }

    fun formatSize(size: Long): String? {
        // Rounds to whole megabytes with %.0f, so 5,242,880 bytes gives "5M", while anything from
        // 1 byte up to just under 1 MB shows as "1M".
        var fileSize: String = when {
            size <= 0 -> String.format("%.0fM", 0.0)
            size >= 1024 * 1024 -> String.format("%.0fM", size / (1024 * 1024.0f))
            else -> String.format("%.0fM", 1.0)
        }
        return appContext?.getString(R.string.cur_cache_size_fmt)?.let {
            String.format(it, fileSize)
        }
    }

    fun clearCache() {
        clearFrescoCaches()
        deleteOldCacheFiles()
    }

    private fun clearFrescoCaches() {
        val imagePipeline = Fresco.getImagePipeline()
        imagePipeline.clearMemoryCaches()
        imagePipeline.clearDiskCaches()
        imagePipeline.clearCaches()
    }

    private fun deleteOldCacheFiles() {
        deleteFilesOlderThan(appContext?.filesDir, System.currentTimeMillis())
        deleteFilesOlderThan(appContext?.cacheDir, System.currentTimeMillis())
        deleteFilesOlderThan(appContext?.externalCacheDir, System.currentTimeMillis())
    }

    private fun deleteFilesOlderThan(directory: File?, thresholdTimestamp: Long): Int {
        var numDeleted = 0
        if (directory?.isDirectory == true) {
            try {
                // A subdirectory's children are deleted first, so the subdirectory itself can then
                // be removed if it is also older. The count includes files deleted at every depth,
                // and an exception ends the scan of the current directory.
                directory.listFiles().forEach {
                    if (it.isDirectory) {
                        numDeleted += deleteFilesOlderThan(it, thresholdTimestamp)
                    }
                    if (it.lastModified() < thresholdTimestamp) {
                        if (it.delete()) {
                            ++numDeleted
                        }
                    }
                }
            } catch (eX: Exception) {
                eX.printStackTrace()
            }
        }
        return numDeleted
    }

    companion object {
        private var instance: CacheManager? = null
        private var appContext: Context? = null

        @Synchronized
        fun getInstance(context: Context): CacheManager {
            // Later calls return the existing instance and ignore their context argument.
            if (instance == null) {
                appContext = context
                instance = CacheManager()
            }
            return instance!!
        }
    }
}
