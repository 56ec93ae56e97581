/*
 * A frame layout that previews a video through a VEEditor drawing into a SurfaceView, with a cover
 * image, a blurred backdrop and play/pause icons layered on top. Call setPreviewSize before
 * startVideo, because startVideo sizes the surface and cover from the clamped width and height
 * that setPreviewSize stores. startVideo creates the editor, registers the video and the optional
 * audio, and listens for event 4098 to show the play icon and cover again. A WeakHandler message
 * hides the pause icon one second after a tap on the surface. d destroys the editor and clears the
 * field, after which every editor?. call does nothing.
 */
package com.wellavio.android.module.publish.view

import android.content.Context
import android.net.Uri
import android.os.Message
import android.util.AttributeSet
import android.view.Gravity
import android.view.SurfaceView
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.bytedance.common.utility.collection.WeakHandler
import com.bytedance.ies.uikit.base.AbsActivity
import com.wellavio.android.common.ui.ToastManager
import com.wellavio.android.module.concurrent.MainThreadHelper
import com.wellavio.android.module.publish.R
import com.ss.android.ttve.utils.a_2
import com.ss.android.vesdk.VEEditor

class VideoPreviewView(mContext: Context, set: AttributeSet? = null)
    : FrameLayout(mContext, set, 0), WeakHandler.a_2, com.bytedance.ies.uikit.base.e {

    companion object {
        private const val MSG_HIDE_ICON = 0
    }

    /**
     * Created at the end of initView. The click listeners set up earlier reach it only when
     * tapped, which is after construction has finished.
     */
    private lateinit var handler: WeakHandler
    private var editor: VEEditor? = null
    private var width: Int = 0
    private var height: Int = 0

    /**
     * Fires for the delayed MSG_HIDE_ICON sent by a surface tap and hides the pause icon. Any
     * other message code is ignored.
     */
    override fun handleMsg(message: Message?) {
        if (message != null && message.what == MSG_HIDE_ICON) {
            this.findViewById<ImageView>(R.id.ic_pause)!!.visibility = View.GONE
        }
    }

    override fun c() {
    }

    // Releases the editor.
    override fun d() {
        // The pending hide is cancelled first, so no message is delivered after the editor has
        // been released.
        handler.removeMessages(MSG_HIDE_ICON)
        editor?.destroy()
        editor = null
    }

    init {
        initView()
    }

    fun initView() {
        (context as? AbsActivity)?.registerLifeCycleMonitor(this)
        FrameLayout.inflate(this.context, R.layout.view_video_preview, this)
        // A play tap cancels any pending hide and hides both icons and the cover, leaving the
        // surface visible.
        this.findViewById<ImageView>(R.id.ic_play)!!.setOnClickListener {
            handler.removeMessages(MSG_HIDE_ICON)
            it.visibility = View.GONE
            editor?.b()
            this.findViewById<ImageView>(R.id.cover)!!.visibility = View.GONE
            this.findViewById<ImageView>(R.id.ic_pause)!!.visibility = View.GONE
        }
        // A pause tap swaps the icons: the pause icon is hidden and the play icon is shown.
        this.findViewById<ImageView>(R.id.ic_pause)!!.setOnClickListener {
            handler.removeMessages(MSG_HIDE_ICON)
            it.visibility = View.GONE
            editor?.c()
            this.findViewById<ImageView>(R.id.ic_play)!!.visibility = View.VISIBLE

        }
        handler = WeakHandler(this)
    }

    fun setPreviewSize(w: Int, h: Int) {
        width = w
        height = h
        // The preview size is limited to the screen size
        if (width > a_2.a(context)) {
            width = a_2.a(context)
        }
        if (height > a_2.b(context)) {
            height = a_2.b(context)
        }
        val params = this.findViewById<ImageView>(R.id.blur)!!.layoutParams
        // The blur view takes the unclamped w and h, while the clamped fields feed only
        // startVideo. For example, w=2000 with a_2.a at 1080 stores width 1080, but the blur view
        // stays 2000 wide.
        params.width = w
        params.height = h
        this.findViewById<ImageView>(R.id.blur)!!.layoutParams = params
        invalidate()
    }

    fun setCoverAndBlur(coverPath: String?, blurPath: String?, width: Int, height: Int) {
        if (blurPath != null) {
            // The blur view is sized from these arguments, which replaces any layout params set
            // earlier by setPreviewSize.
            this.findViewById<ImageView>(R.id.blur)!!.layoutParams = FrameLayout.LayoutParams(width, height)
            this.findViewById<ImageView>(R.id.blur)!!.setImageURI(Uri.parse("file://" + blurPath))
            this.findViewById<ImageView>(R.id.blur)!!.visibility = View.VISIBLE
        }
        if (coverPath != null) {
            this.findViewById<ImageView>(R.id.cover)!!.setImageURI(Uri.parse("file://" + coverPath))
        }
    }

    fun startVideo(videoPath: String, audioPath: String?) {
        this.findViewById<SurfaceView>(R.id.surface)!!.setOnClickListener {
            handler.removeMessages(MSG_HIDE_ICON)
            // A gone play icon marks the playing state. A tap then shows the pause icon for 1000
            // ms, and a repeat tap restarts that delay because the earlier message was removed.
            if (this.findViewById<ImageView>(R.id.ic_play)!!.visibility == View.GONE) {
                this.findViewById<ImageView>(R.id.ic_pause)!!.visibility = View.VISIBLE
                handler.sendEmptyMessageDelayed(MSG_HIDE_ICON, 1000)
            }
        }
        this.findViewById<ImageView>(R.id.ic_play)!!.visibility = View.VISIBLE
        val params = this.findViewById<SurfaceView>(R.id.surface)!!.layoutParams as FrameLayout.LayoutParams
        params.width = width
        params.height = height
        params.gravity = Gravity.CENTER
        this.findViewById<SurfaceView>(R.id.surface)!!.layoutParams = params
        // The cover reuses the surface's params object, so it gets the same size and centred
        // gravity.
        this.findViewById<ImageView>(R.id.cover)!!.layoutParams = params
        // getExternalFilesDir can return null, for example when external storage is unavailable,
        // and the !! then throws.
        val editor = VEEditor(context.getExternalFilesDir(null)!!.absolutePath, this.findViewById<SurfaceView>(R.id.surface))
        this.editor = editor
        val files = ArrayList<String>()
        var audioFiles : Array<String>? = null
        // audioFiles stays null when there is no audio path.
        audioPath?.let {
            audioFiles = arrayOf(it)
        }
        files.add(videoPath)
        // Any nonzero result is treated as failure: a toast is shown, the editor is destroyed and
        // the field is cleared, and the method returns before the listener is attached.
        if (editor.a(files.toTypedArray(), null, audioFiles, VEEditor.VIDEO_RATIO.VIDEO_OUT_RATIO_ORIGINAL) != 0) {
            ToastManager.showResId(context, R.string.video_path_invalid)
            editor.destroy()
            this.editor = null
            return
        }

        // On event 4098 the play icon and the cover are shown again
        editor.a(com.ss.android.vesdk.d { what, _, _, _ ->
            if (what == 4098) {
                // The editor callback may come off the main thread, so only the view changes are
                // posted through MainThreadHelper.
                handler.removeMessages(MSG_HIDE_ICON)
                MainThreadHelper.runOnMainThread {
                    this.findViewById<ImageView>(R.id.ic_play)!!.visibility = View.VISIBLE
                    this.findViewById<ImageView>(R.id.cover)!!.visibility = View.VISIBLE
                }
            }
        })
        editor.a(false)
        editor.a()
        editor.a(0, VEEditor.SEEK_MODE.EDITOR_SEEK_FLAG_OnGoing)

    }

    // Pauses playback.
    override fun b() {
        // Unlike a pause tap, this leaves the icons as they are.
        editor?.c()
    }
    override fun a() {
        // Only the play icon is restored here; the cover and the pause icon keep their current
        // visibility.
        this.findViewById<ImageView>(R.id.ic_play)!!.visibility = View.VISIBLE
    }
}
