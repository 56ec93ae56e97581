/*
 * Routes log records into the Mars xlog writer. The companion loads the native libraries, and each
 * instance's init opens the file appender, picks the log directory and registers an object that
 * lists the written .xlog files. After that, a maps each Android log level to the matching xlog
 * call and appends any throwable's stack trace to the message.
 */
package com.wellavio.android.common.log

import android.os.Environment
import b.a.a_2
import com.bytedance.article.common.a.f.b_2
import com.bytedance.article.common.a.f.d
import com.wellavio.android.common.AppContext
import com.wellavio.android.common.utils.AppUtils
import com.tencent.mars.xlog.Log
import com.tencent.mars.xlog.Xlog
import java.io.File

class XlogPrinter : a_2.b_2() {

    companion object {
        /**
         * Runs when the class is first loaded, before any instance init calls into Xlog, and loads
         * stlport_shared before marsxlog.
         */
        init {
            System.loadLibrary("stlport_shared")
            System.loadLibrary("marsxlog")

        }
    }


    init {
        val context = AppContext.getContext()

        // Internal files dir by default, switched to the external cache dir only when external
        // storage is emulated and mounted; if that dir is unavailable the internal path stays.
        var log_path = context.getFilesDir().absolutePath
        if (Environment.isExternalStorageEmulated() && Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED)
        ) {
            log_path = context.externalCacheDir?.absolutePath ?: log_path
        }

        // The cache dir always stays in internal storage, whatever log_path becomes.
        var cache_path = context.filesDir

        // Debug and release builds differ only in the first argument passed to appenderOpen.
        if (AppUtils.isDebug(context)) {
            Xlog.appenderOpen(
                0,
                0,
                cache_path.toString() + "/xlog_cache",
                "$log_path/xlog",
                "life_log",
                ""
            )
        } else {
            Xlog.appenderOpen(
                2,
                0,
                cache_path.toString() + "/xlog_cache",
                "$log_path/xlog",
                "life_log",
                ""
            )
        }

        // Keeps records out of the console, so they go only to the files.
        Xlog.setConsoleLogOpen(false)

        // Must follow appenderOpen, because it routes the static Log calls in a to the native
        // writer.
        Log.setLogImp(Xlog())

        b_2.a("upload_life_log", object : d {

            override fun a(): List<String> {
                val fileList = ArrayList<String>()

                // Built from the same log_path as the appender's log dir, so the list matches
                // where files are written.
                val xlogFolderFile = File(log_path + "/xlog")
                val folderFile: File? =
                    if (xlogFolderFile.exists() && xlogFolderFile.canRead() && xlogFolderFile.isDirectory) {
                        xlogFolderFile
                    } else {
                        null
                    }

                val fileArray = folderFile?.listFiles()
                if (fileArray != null && fileArray.isNotEmpty()) {
                    fileArray.forEach {
                        // The match is exact and case-sensitive; files in xlog_cache are never
                        // listed because they sit in another directory.
                        if (it.extension.equals("xlog")) {
                            fileList.add(it.absolutePath)
                        }
                    }
                }
                return fileList
            }

            override fun c(): Boolean {
                return true
            }

            override fun b(): Boolean {
                return true
            }

            override fun a(s: String?, upload: Boolean) {

            }

            override fun a(s: String?) {

            }

            override fun d(): Boolean {
                return false
            }

        })

    }

    /**
     * Levels outside VERBOSE through ASSERT fall through the when and are dropped; ASSERT goes to
     * Log.f.
     */
    override fun a(level: Int, tag: String?, message: String, error: Throwable?) {
        // An exception goes into the log after the message, with its type and stack trace.
        val message = if (error == null) message else message + "\n" + android.util.Log.getStackTraceString(error)
        when (level) {
            android.util.Log.VERBOSE -> {
                // Any throwable from a write is swallowed, so logging never fails the caller.
                try {
                    com.tencent.mars.xlog.Log.v(tag, message)
                } catch (t: Throwable) {
                }

            }
            android.util.Log.DEBUG -> {
                try {
                    com.tencent.mars.xlog.Log.d(tag,message)
                } catch (t: Throwable) {
                }

            }
            android.util.Log.INFO -> {
                try {
                    com.tencent.mars.xlog.Log.i(tag, message)
                } catch (t: Throwable) {
                }

            }
            android.util.Log.WARN -> {
                try {
                    com.tencent.mars.xlog.Log.w(tag, message)
                } catch (t: Throwable) {
                }

            }
            android.util.Log.ERROR -> {
                try {
                    com.tencent.mars.xlog.Log.e(tag, message)
                }catch (t: Throwable) {
                }

            }
            android.util.Log.ASSERT-> {
                try {
                    com.tencent.mars.xlog.Log.f(tag, message)
                }catch (t: Throwable) {
                }
            }
        }
    }

}
