package com.wellavio.android.module.detail

import b.a.a_2
import com.bytedance.common.utility.a.c
import com.wellavio.android.common.AppContext
import java.io.File
import java.io.IOException

class DetailDiskCache @Throws(IOException::class) private constructor() {
    companion object {
        private var instance: DetailDiskCache? = null
        val maxCacheBytes = 1024 * 1024 * 10.toLong()
        private val defaultLimit = 100L

        @Synchronized
        @Throws(IOException::class)
        fun getOrCreate(): DetailDiskCache{
            if(instance == null){
                instance = DetailDiskCache()
            }
            return instance!!
        }
    }

    private var diskCache: com.a.a.a_2? = null

    init {
        this.diskCache = com.a.a.a_2.a(File(AppContext.getApplicationContext().externalCacheDir.getAbsolutePath() + "/" + "detail_cache"), c.b(AppContext.getApplicationContext(), "SS_VERSION_CODE"), 1, maxCacheBytes)
    }

    fun putString(key: String, value: String) {
        try {
            if (diskCache != null) {
                var editor = diskCache!!.b(key)
                if (editor != null) {
                    editor.a(0, value)
                    editor.a()
                }
            }
        }catch (e:Exception){
            a_2.a(e)
        }
    }

    fun getString(key: String):String?{
        try {
            if(diskCache != null){
                var knoop = diskCache!!.a(key)
                if(knoop != null){
                    return knoop.b(0)
                }
            }
            return null
        }catch (e:Exception){
            a_2.a(e)
            return null
        }
    }
}
