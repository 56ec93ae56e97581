/*
 * Backs a share screen: it closes the screen, opens the community page and saves a snapshot of a
 * view as a PNG. savePicture copies the view's drawing cache to a bitmap and hands it to
 * SaveBitmapTask, which writes the file, registers it with MediaStore and then reports back on the
 * main thread. closeListener is the only shared state; setView and clearView manage it, and it is
 * read both by close and by the save task when it finishes.
 */
package com.wellavio.android.feed.presenter

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import b.a.a_2
import com.bytedance.common.utility.b.e
import com.wellavio.android.auto.MainService_Proxy
import com.wellavio.android.common.AppContext
import com.wellavio.android.feed.callbacks.FeedCallbacks
import com.wellavio.android.module.concurrent.MainThreadHelper
import java.io.File
import java.io.FileOutputStream
import java.util.UUID

class SharePresenter {

    companion object
    /**
     * Read on the main thread after a save, so clearing it with clearView before the save ends
     * means no onSaveFinished call is made.
     */
    private var closeListener: FeedCallbacks.CloseListener? = null

    fun close(){

        closeListener?.onClose()
    }

    fun openCommunity(activity: Activity){
        val intent = Intent()
        // The "tag" extra set to "community" is the only data passed to startMainActivity.
        intent.putExtra("tag","community")
        MainService_Proxy.INSTANCE.startMainActivity(activity,intent)
    }
  
  /**
   * Nothing happens without an app context. The drawing cache stays enabled until SaveBitmapTask
   * turns it off on the main thread, and createBitmap copies it so the task owns its own bitmap.
   */
  fun savePicture(view: View){
      AppContext.getContext()?.let { context->
          try {
            view.isDrawingCacheEnabled = true
            view.buildDrawingCache()
            val bitmap = Bitmap.createBitmap(view.drawingCache)
            bitmap?.let { bmp->
                e(SaveBitmapTask(bmp,view,context,this,view),"savePicture",false).start()
            }
          } catch (e: Exception) {
              a_2.a("CommunityRankPresenter").a(e)
          }
      }
  }

    private fun insertToMediaStore(context: Context, file: File){
        val values = ContentValues(6)
        values.put(MediaStore.Images.Media.TITLE, file.getName())
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName())
        values.put(MediaStore.Images.ImageColumns.DATA, file.getPath())
        // MediaStore wants seconds, so 1234567 ms becomes 1234.
        values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, System.currentTimeMillis() / 1000)
        values.put(MediaStore.Images.ImageColumns.SIZE, file.length())
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/png")
        val count = context.contentResolver.update(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                values, MediaStore.Images.ImageColumns.DATA + "=?",
                arrayOf<String>(file.absolutePath))
        // Update first so a row that already exists for this path is reused; a new row is inserted
        // only when no row matched.
        if (count == 0) {
            context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        }

        // The scan broadcast is for the parent directory, not for the file itself.
        context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(file.parent)))
    }

    private class SaveBitmapTask(private val bitmap: Bitmap, private val view: View, private val context: Context, private val presenter: SharePresenter, private val hostView: View) : Runnable {

        override fun run() {

            val file: File
            // The public Pictures folder is used only when external storage is emulated and
            // mounted; otherwise the file goes to the app's private files directory.
            if (Environment.isExternalStorageEmulated() && Environment
                            .getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                val pictures = Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).absolutePath
                file = File(pictures + File.separator + UUID.randomUUID() + ".png")
            } else {
                file = File(context.filesDir.absolutePath + File.separator + UUID.randomUUID() + ".png")
            }

            // With a random UUID name a clash is unlikely, but any existing file is deleted so the
            // write starts empty.
            if (file.exists()) {
                file.delete()

            }

            try {
            FileOutputStream(file).use { fos ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
                fos.flush()
                    //通知系统相册刷新
                presenter.insertToMediaStore(context,file)
                    // The view and the listener are touched on the main thread because run
                    // executes wherever the task was started.
                    MainThreadHelper.runOnMainThread {
                        view.isDrawingCacheEnabled = false
                        presenter.closeListener?.onSaveFinished()
                    }
            }
            } catch (e: Exception) {
                a_2.a("CommunityRankPresenter").a(e)
                MainThreadHelper.runOnMainThread {
                    view.isDrawingCacheEnabled = false
                }
            }

        }
    }
    fun setView(view: FeedCallbacks.CloseListener){
        this.closeListener = view
    }
    fun clearView() {
        this.closeListener = null
    }


}
