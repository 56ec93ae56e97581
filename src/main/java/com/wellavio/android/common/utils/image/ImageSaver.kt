/*
 * Saves a bitmap as a WebP file at quality 100 under a random UUID name, then registers it with
 * the device's media index. saveBitmap writes to a subfolder of the public Pictures directory,
 * named after the app label, when external storage is mounted, and to the app's private files
 * directory otherwise. It reports the absolute path through SaveCallback and then calls
 * insertIntoGallery. On Android 10 and later that method scans the file; on older releases it
 * updates or inserts a MediaStore row and sends a scan broadcast.
 */
package com.wellavio.android.common.utils.image

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import java.io.File
import java.io.FileOutputStream
import java.util.UUID

object ImageSaver {

    interface SaveCallback {
        fun onSaved(imagePath: String)
        fun onError(error: String)
    }

    /**
     * Runs synchronously on the calling thread. A null bitmap ends in onError and nothing is
     * written. onSaved fires before the gallery registration, so the caller gets the path before
     * the file is indexed.
     */
    fun saveBitmap(context: Context, bitmap: Bitmap?, saveCallback: SaveCallback) {
        if (bitmap == null) {
            saveCallback.onError("图片不存在")
            return
        }

        var appDir = File(context.filesDir.absolutePath + File.separator)
        //如果SD可用则存到SD卡里
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            val saveDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            appDir = File(saveDir.absolutePath + File.separator + getAppName(context))
        }

        // mkdir creates only the last path level, and its return value is not checked.
        if (!appDir.exists()) {
            appDir.mkdir()
        }
        // A random UUID name makes a clash with an existing file unlikely; the delete below still
        // clears one if it exists.
        val fileName = UUID.randomUUID().toString() + ".webp";
        val file = File(appDir.absolutePath, fileName)
        if (file.exists()) {
            file.delete()
        }
        // use closes the stream when the block ends, including when compress or the callback
        // throws.
        FileOutputStream(file).use { fos ->
            bitmap.compress(Bitmap.CompressFormat.WEBP, 100, fos)
            fos.flush()
            saveCallback.onSaved(file.absolutePath);
            insertIntoGallery(context, file)
        }
    }

    private fun insertIntoGallery(context: Context, file: File) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android 10+ rejects writes of the _data column: the media scanner indexes the file.
            MediaScannerConnection.scanFile(context, arrayOf(file.absolutePath), arrayOf("image/webp"), null)
            return
        }
        // Before Android 10 the row is keyed by the file path in the DATA column. update matches
        // an existing row for this path, and insert runs only when no row matched, so saving the
        // same path again does not add a second entry.
        val values = ContentValues(6)
        values.put(MediaStore.Images.Media.TITLE, file.name)
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.name)
        values.put(MediaStore.Images.Media.DATA, file.path)
        // MediaStore dates are in seconds, hence the division by 1000.
        values.put(MediaStore.Images.Media.DATE_MODIFIED, System.currentTimeMillis() / 1000)
        values.put(MediaStore.Images.Media.SIZE, file.length())
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png")
        val updated = context.contentResolver.update(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            values,
            MediaStore.Images.Media.DATA + "=?",
            arrayOf<String>(file.absolutePath)
        )
        if (updated == 0) {
            context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        }
        context.sendBroadcast(
            Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.parse(file.parent)
            )
        )
    }

    /**
     * Returns the application label from PackageManager, or a fixed fallback string when the
     * package info is not found or the label is null. The result names the Pictures subfolder in
     * saveBitmap.
     */
    fun getAppName(context: Context): String {
        val mContext = context.applicationContext
        // 唯一的标志
        val packageName = mContext.packageName

        //用来管理手机的APP
        val pm = mContext.packageManager
        var applicationInfo: ApplicationInfo? = null
        try {
            applicationInfo = pm.getApplicationInfo(packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        if (applicationInfo == null) {
            return "新草"
        }
        val applicationName = pm.getApplicationLabel(
            applicationInfo)?.toString() ?: return "新草"
        return applicationName
    }
}
