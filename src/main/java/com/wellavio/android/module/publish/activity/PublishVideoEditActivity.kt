/*
 * Lets the user scrub through a video to choose a cover frame, shows a looping preview, and then
 * hands a draft to PublishActivity. onCreate reads the video's metadata, sizes the preview, fills
 * the cover picker and builds the VEEditor on a dedicated HandlerThread. Every later editor call
 * goes through mWorkHandler as MSG_PLAY, MSG_PAUSE or MSG_SEEK, so editor work happens on that one
 * thread. The picker's touch callbacks set touchReleased and store the chosen position in time.
 * The editor setup and onCoverGenerated each check the other's flag, so whichever finishes second
 * dismisses the loading dialog and enables the next button.
 */
package com.wellavio.android.module.publish.activity

import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.wellavio.android.auto.PersonService_Proxy
import com.wellavio.android.common.callback.EventTracker
import com.wellavio.android.common.callback.LogDataCache
import com.wellavio.android.common.ui.BaseActivity
import com.wellavio.android.common.ui.LoadingDialog
import com.wellavio.android.common.ui.ToastManager
import com.wellavio.android.common.utils.FileUtils2
import com.wellavio.android.common.utils.image.FastBlur
import com.wellavio.android.model.data.publish.PublishDraft
import com.wellavio.android.model.data.publish.PublishVideo
import com.wellavio.android.module.concurrent.MainThreadHelper
import com.wellavio.android.module.publish.R
import com.wellavio.android.module.publish.draft.PublishDraftStore
import com.wellavio.android.module.publish.view.ChooseVideoCoverView
import com.wellavio.android.moblog.LogDataWrapper
import com.ss.android.vesdk.VEEditor
import com.ss.android.vesdk.VEException
import com.ss.android.vesdk.VEFrameAvailableListener
import com.ss.android.vesdk.d
import com.ss.android.vesdk.i
import kotlinx.android.synthetic.main.activity_camera_edit.*
import org.json.JSONObject
import java.io.FileOutputStream
import java.io.IOException
import java.nio.ByteBuffer

/**
 * Acts as the cover picker's CoverTouchListener, so scroll and touch events on the thumbnail strip
 * drive seeking and playback here.
 */
class PublishVideoEditActivity : BaseActivity(), ChooseVideoCoverView.CoverTouchListener {
    private var veEditor: VEEditor? = null
    private lateinit var baseActivity: BaseActivity
    private lateinit var handlerThread: HandlerThread
    private lateinit var mWorkHandler: Handler

    /**
     * Becomes true once the picker calls onCoverGenerated. It is read by the editor setup's
     * main-thread callback and by onCoverGenerated, so the UI is finished only after both the
     * cover and the editor are ready.
     */
    @Volatile
    var mCoverGenerated = false
    var isFromSplash: Boolean = false
    var isFromWebviewDetail: Boolean = false
    private var loadingDialog: LoadingDialog? = null
    /**
     * The position chosen on touch up, computed as veEditor.d() times the picker percent.
     * startPlayback seeks to it, the next button captures the frame at it, and reportCoverPosition
     * turns it into a percent.
     */
    private var time = 0
    var topicId: Long? = null
    var topicTitle: String? = null
    /**
     * False while the user scrolls or holds the picker. It is written on the main thread and read
     * on the worker thread in the 4101 listener. Editor setup also sets it true, so together with
     * mCoverGenerated it signals readiness.
     */
    @Volatile
    private var touchReleased = false

    private lateinit var mVideoData: PublishVideo

    override fun getLayoutId(): Int = R.layout.activity_camera_edit

    // Fit the preview into the screen width and the screen height minus 187dp, keeping the video's aspect ratio
    private fun adjustPreviewSize() {
        val layoutParams = sv_preview.layoutParams
        val screenWidth = com.ss.android.ttve.utils.a_2.a(this)
        val maxHeight = (com.ss.android.ttve.utils.a_2.b(this) - com.ss.android.ttve.utils.a_2.a(this, 187.0F)).toInt()
        // Compares aspect ratios. For a 720x1280 video (0.5625) on a 1080-wide screen with
        // maxHeight 1600 (0.675), the video is narrower, so the height becomes 1600 and the width
        // 1600*720/1280 = 900.
        if (mVideoData.width * 1.0F / mVideoData.height < screenWidth * 1.0F / maxHeight) {
            layoutParams.height = maxHeight
            layoutParams.width = (maxHeight * 1.0F * mVideoData.width / mVideoData.height).toInt()
        } else {
            layoutParams.width = screenWidth
            layoutParams.height = (screenWidth * 1.0F * mVideoData.height / mVideoData.width).toInt()
        }
        sv_preview.setLayoutParams(layoutParams)
    }

    /**
     * The dialog is dismissed only while the activity and its views are still valid. Result -1 is
     * RESULT_OK, and finish closes this screen after PublishActivity starts.
     */
    private fun goToPublish() {
        if ((loadingDialog != null) && (!isFinishing()) && (isViewValid())) {
            loadingDialog!!.dismiss()
        }
        val publishIntent = Intent(this, PublishActivity::class.java)
        // The current time in milliseconds, turned into a string, serves as the draft's id.
        publishIntent.putExtra("publish_draft", PublishDraft("" + System.currentTimeMillis(), 0, 1,
                video = mVideoData,
                topicId = topicId,
                topicTitle = topicTitle,
                logDataWrapper = intent.getParcelableExtra<LogDataWrapper>("intent_mob_constant"),
                scene = LogDataCache.getSource() ?: "",
                isFromWebviewDetail = isFromWebviewDetail,
                price = null))
        publishIntent.putExtra("is_from_splash", isFromSplash)
        startActivity(publishIntent)
        setResult(-1)
        finish()
    }

    /**
     * Runs on the worker thread. It seeks back to time, then queues MSG_PLAY again after d()/7 ms,
     * so it repeats until something removes MSG_PLAY. For example, if d() returns 7000, it
     * re-seeks every 1000 ms.
     */
    private fun startPlayback() {
        if (veEditor != null) {
            veEditor!!.a(time, VEEditor.SEEK_MODE.EDITOR_SEEK_FLAG_LastSeek)
            mWorkHandler.sendEmptyMessageDelayed(1, (veEditor!!.d() / 7).toLong())
        }
    }

    /**
     * The lambda reports result 0, RESULT_CANCELED, and finishes, but only when
     * PublishDraftStore.confirmExit invokes it.
     */
    private fun onBack() {
        PublishDraftStore.confirmExit(null, false, this) {
            setResult(0)
            this.finish()
        }
    }

    /**
     * Message.obtain takes a message from the shared pool. Routing every call through mWorkHandler
     * keeps editor access on the single worker thread, in the order the calls were sent.
     */
    private fun sendWorkMessage(what: Int, obj: Any?) {
        val msg: Message = Message.obtain()
        msg.what = what
        msg.obj = obj
        mWorkHandler.sendMessage(msg)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        baseActivity = this
        // This thread owns veEditor. It is started before the handler is bound to its looper,
        // because the looper exists only after start.
        handlerThread = HandlerThread("videoEdit")
        handlerThread.start()
        mWorkHandler = object : Handler(handlerThread.looper) {
            override fun handleMessage(msg: Message) {
                when (msg.what) {
                    MSG_PLAY -> startPlayback()
                    MSG_PAUSE -> if(veEditor != null) veEditor!!.c()
                    // Ignored unless obj is a boxed Int and the editor exists.
                    MSG_SEEK -> if(msg.obj is Int && veEditor != null) veEditor!!.a(msg.obj as Int, VEEditor.SEEK_MODE.EDITOR_SEEK_FLAG_OnGoing)
                }
            }
        }
        // The default of 0 means topicId is 0, not null, when the extra is absent.
        topicId = intent.getLongExtra(KEY_TOPIC_ID, 0L)
        topicTitle = intent.getStringExtra(KEY_TOPIC_TITLE)
        // Throws if the video extra is missing. mWorkHandler is already set by this point, so
        // onDestroy can still post to it.
        mVideoData = intent.getParcelableExtra(KEY_VIDEO_DATA)!!
        isFromWebviewDetail = intent.getBooleanExtra("is_from_webview_detail", false)
        isFromSplash = intent.getBooleanExtra("is_from_splash", false)
        val metadataRetriever = MediaMetadataRetriever()
        try {
            // On failure the activity finishes before any editor is created; onDestroy then finds
            // veEditor null.
            metadataRetriever.setDataSource(mVideoData.videoPath)
        } catch (e: Exception) {
            b.a.a_2.a("PublishVideoEdit").a(e)
            ToastManager.showCentered(this, "播放文件加载失败")
            finish()
            return
        }
        // Each !! throws if the retriever has no value for that key. The values come back as
        // strings and are parsed here.
        mVideoData.width = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)!!.toInt()
        mVideoData.height = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)!!.toInt()
        mVideoData.rotation = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)!!.toInt()
        mVideoData.duration = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)!!.toDouble()
        // Rotated videos report width and height the other way round
        if ((mVideoData.rotation == 90) || (mVideoData.rotation == 270)) {
            val temp = mVideoData.width
            mVideoData.width = mVideoData.height
            mVideoData.height = temp
        }
        adjustPreviewSize()

        choose_video_cover_view.setOnScrollListener(this)
        // Deferred with post so the adapter is built on a later main-loop pass, after the picker
        // is laid out and getOneThumbWidth can be read. A LinearLayoutManager orientation of 0 is
        // HORIZONTAL.
        choose_video_cover_view.post({
            val adapter: ChooseVideoCoverView.ThumbAdapter = ChooseVideoCoverView.ThumbAdapter(choose_video_cover_view.getOneThumbWidth().toInt(), choose_video_cover_view.getOneThumbWidth().toInt(), mVideoData.videoPath, mVideoData.duration.toInt(), this)
            choose_video_cover_view.setLayoutManager(LinearLayoutManager(this, 0, false))
            choose_video_cover_view.setAdapter(adapter)
        })
        iv_back.setOnClickListener({ onBack() })

        mWorkHandler.post {
            try {
                // Built on the worker thread, so every later editor call must also go through
                // mWorkHandler.
                veEditor = VEEditor(getExternalFilesDir(null)!!.absolutePath, sv_preview)
                val errorCode = veEditor!!.a(arrayOf(mVideoData.videoPath), null, mVideoData.audioPath?.let { arrayOf(it) }, VEEditor.VIDEO_RATIO.VIDEO_OUT_RATIO_ORIGINAL)
                // A nonzero code from the setup call aborts with a toast and finishes the
                // activity.
                if (errorCode != 0) {
                    b.a.a_2.a("PublishVideoEdit").d("publishVideoEdit init error $errorCode")
                    ToastManager.showCentered(this@PublishVideoEditActivity, "暂不支持该格式的文件")
                    finish()
                    return@post
                }
                // On editor code 4101 restart playback unless the user is touching the cover picker
                veEditor!!.a(object : d {
                    override fun a(pErrorType: Int, pErrorValue: Int, pArg1: Float, pArg2: String?) {
                        if (pErrorType == 4101 && touchReleased) veEditor!!.b()
                    }
                })
                veEditor!!.a(true)
                veEditor!!.a()
                veEditor!!.a(0, 0, 0F)
                // Marks the editor as ready for onCoverGenerated. It also lets the 4101 listener
                // act before the user first touches the picker.
                touchReleased = true
                // The preview is shown as soon as the editor is ready. If the cover is not ready
                // yet, onCoverGenerated later dismisses the dialog and attaches nextClickListener.
                MainThreadHelper.runOnMainThread(Runnable {
                    fl_preview.visibility = View.VISIBLE
                    if (mCoverGenerated) {
                        if (loadingDialog != null && loadingDialog!!.isShowing()) {
                            loadingDialog!!.dismiss()
                            ll_cover.visibility = View.VISIBLE
                        }
                        btn_next.setOnClickListener(nextClickListener)
                    }
                })
            } catch (e: VEException) {
                b.a.a_2.a("PublishVideoEdit").a(e)
                veEditor?.destroy()
                finish()
            }
        }
        // Unless both flags are already set, a non-cancelable loading dialog blocks the screen
        // until onCoverGenerated or the editor setup dismisses it.
        if (mCoverGenerated && touchReleased) {
            startPlayback()
            fl_preview.visibility = View.VISIBLE
            ll_cover.visibility = View.VISIBLE
        } else {
            loadingDialog = LoadingDialog(this)
            loadingDialog!!.setMessage("封面生成中...")
            loadingDialog!!.setCancelable(false)
            loadingDialog!!.show()
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops pending play, pause and seek messages. Destroy is posted after them, so it runs on
        // the worker thread once any running message ends, and quitSafely then stops the thread.
        mWorkHandler.removeCallbacksAndMessages(null)
        mWorkHandler.post {
            veEditor?.destroy()
            handlerThread.quitSafely()
        }
    }

    override fun onPause() {
        super.onPause()
        // Removing MSG_PLAY first stops the re-seek loop, so the pause is not undone by a queued
        // play.
        mWorkHandler.removeMessages(MSG_PLAY)
        sendWorkMessage(MSG_PAUSE, null)
    }

    override fun onBackPressed() {
        onBack()
    }

    override fun onScroll(percent: Float) {
        touchReleased = false
        // Seeks with the OnGoing flag while dragging, to d() times percent; before the editor
        // exists, scrolls do nothing.
        if (veEditor != null) sendWorkMessage(MSG_SEEK, (veEditor!!.d() * percent).toInt())
    }

    override fun onTouchUp(percent: Float) {
        touchReleased = true
        // time stays unchanged if the editor is not ready, so playback restarts at the old
        // position.
        if (veEditor != null) time = (veEditor!!.d() * percent).toInt()
        sendWorkMessage(MSG_PLAY, null)
    }

    override fun onTouchDown(percent: Float) {
        touchReleased = false
        // Only MSG_PLAY is removed, so the pause just sent still runs.
        sendWorkMessage(MSG_PAUSE, null)
        mWorkHandler.removeMessages(MSG_PLAY)
    }

    /**
     * Pauses and stops the loop, the same way as onTouchDown.
     */
    override fun onClickRecycler() {
        touchReleased = false
        sendWorkMessage(MSG_PAUSE, null)
        mWorkHandler.removeMessages(MSG_PLAY)
    }

    override fun onCoverGenerated() {
        MainThreadHelper.runOnMainThread(Runnable {
            // Only the first call starts the playback loop; later calls just re-check the dialog.
            if (!mCoverGenerated) sendWorkMessage(MSG_PLAY, null)
            mCoverGenerated = true
            // Requires touchReleased, so the UI is finished here only if the editor setup already
            // ran; otherwise its callback does it.
            if (loadingDialog != null && loadingDialog!!.isShowing() && touchReleased) {
                loadingDialog!!.dismiss()
                fl_preview.visibility = View.VISIBLE
                ll_cover.visibility = View.VISIBLE
                btn_next.setOnClickListener(nextClickListener)
            }
        })
    }

    /**
     * Any exception is printed and swallowed, so a failed event cannot block leaving for the
     * publish screen.
     */
    private fun reportCoverPosition(position: Int) {
        try {
            var jsonObject: JSONObject = JSONObject()
            jsonObject.put("item_type", "video")
            jsonObject.put("cover_position", position)
            var user = PersonService_Proxy.INSTANCHE.mySelf()
            if (user != null) jsonObject.put("user_level", user.level)
            EventTracker.getInstance().onEvent("publish_edit", jsonObject)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private val nextClickListener = View.OnClickListener {
        // Detaches itself at once so repeated taps cannot start a second capture.
        btn_next.setOnClickListener(null)
        val seek = intArrayOf(time)
        Thread {
            i.a(mVideoData.videoPath, seek, object : VEFrameAvailableListener {
                // Copies the received pixels into an ARGB_8888 bitmap. It writes the cover JPEG
                // and then a copy blurred with radius 7, both at quality 90, into the picture
                // cache, with millisecond-stamped names.
                override fun a(bb: ByteBuffer, width: Int, height: Int, type: Int): Boolean {
                    try {
                        val bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                        if (bmp != null) {
                            bmp.copyPixelsFromBuffer(ByteBuffer.wrap(bb.array()))
                            val file = FileUtils2.pictureCacheDir + System.currentTimeMillis() + "cover.jpg"
                            FileOutputStream(file).use { stream ->
                                bmp.compress(Bitmap.CompressFormat.JPEG, 90, stream)
                            }
                            mVideoData.cover = file

                            val fileBlur = FileUtils2.pictureCacheDir + System.currentTimeMillis() + "cover_blur.jpg"
                            FileOutputStream(fileBlur).use { stream ->
                                FastBlur.blur(bmp, 7).compress(Bitmap.CompressFormat.JPEG, 90, stream)
                            }
                            mVideoData.blur = fileBlur
                        }
                    } catch (e: OutOfMemoryError) {
                        // On OutOfMemoryError or IOException, cover or blur may stay unset, but
                        // the flow still goes on to the publish screen.
                        b.a.a_2.a("PublishVideoEdit").a(e)
                    } catch (e: IOException) {
                        b.a.a_2.a("PublishVideoEdit").a(e)
                    }
                    // Runs on the main thread. The reported position is a percent: a time of 3000
                    // with d() returning 12000 gives 25.
                    MainThreadHelper.runOnMainThread(Runnable {
                        goToPublish()
                        veEditor?.let {
                            reportCoverPosition((time * 1.0f / it.d() * 100).toInt())
                        }
                    })
                    return true
                }
            })
        }.start()
        // Shown right after the capture thread starts; goToPublish dismisses it.
        loadingDialog = LoadingDialog(this)
        loadingDialog!!.setCancelable(false)
        loadingDialog!!.show()
    }


    /**
     * The MSG values must match the when branches in the work handler. The literal 1 in
     * startPlayback equals MSG_PLAY, and the webview-detail key equals the literal read in
     * onCreate.
     */
    companion object {
        const val BUNDLE_IS_FROM_WEBVIEW_DETAIL: String = "is_from_webview_detail"
        const val KEY_TOPIC_ID: String = "topic_id"
        const val KEY_TOPIC_TITLE = "topic_title"
        const val KEY_VIDEO_DATA = "video_data"
        const val MSG_PAUSE = 2
        const val MSG_PLAY: Int = 1
        const val MSG_SEEK = 3
        const val TAG: String = "PublishVideoEdit"
    }
}
