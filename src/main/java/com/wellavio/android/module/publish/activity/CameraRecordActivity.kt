/*
 * Runs a full-screen video capture screen. It asks for camera and microphone permission before
 * launching, drives a VERecorder bound to sv_preview, and lets the user cycle filters, switch
 * cameras and tap to focus. A touch on the record button toggles between startRecording and
 * stopRecording, while timerHandler counts down a 180-second limit and a user stop under 5 seconds
 * is refused. After the recorder returns a video and thumbnail path on a worker thread,
 * showPreview switches to sv_replay, where a SimplePlayer loops the clip. Confirm hands a
 * PublishVideo and the incoming topic extras to PublishVideoEditActivity, and cancel returns to
 * the live camera through PublishDraftStore.confirmExit.
 */
package com.wellavio.android.module.publish.activity

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.view.MotionEvent
import android.view.SurfaceHolder
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView

import com.bytedance.common.utility.k
import com.wellavio.android.auto.PersonService_Proxy
import com.wellavio.android.common.callback.EventTracker
import com.wellavio.android.common.ui.BaseActivity
import com.wellavio.android.common.ui.ToastManager
import com.wellavio.android.common.utils.FileUtils2
import com.wellavio.android.model.data.publish.PublishVideo
import com.wellavio.android.module.concurrent.MainThreadHelper
import com.wellavio.android.module.publish.R
import com.wellavio.android.module.publish.draft.PublishDraftStore
import com.wellavio.android.common.ui.LoadingDialog
import com.wellavio.android.moblog.LogDataWrapper
import com.ss.android.medialib.player.SimplePlayer
import com.ss.android.vesdk.VEAudioEncodeSettings
import com.ss.android.vesdk.VECameraSettings
import com.ss.android.vesdk.VECameraSettings.CAMERA_FACING_ID
import com.ss.android.vesdk.VECameraSettings.CAMERA_TYPE
import com.ss.android.vesdk.VEException
import com.ss.android.vesdk.VERecorder
import com.ss.android.vesdk.VEVideoEncodeSettings

import kotlinx.android.synthetic.main.activity_camera_record.*

import kotlin.math.abs
import kotlin.properties.Delegates

import b.a.a_2

import org.json.JSONObject

class CameraRecordActivity : BaseActivity() {

  /**
   * Drives the switch icon. It starts from cameraFacing in setupClickListeners and is flipped on
   * every switch tap, separately from any state held inside the recorder.
   */
  private var frontCamera: Boolean = true
  /**
   * videoPath and thumbPath stay empty until a save succeeds. They are then set from the recorder
   * result on the worker thread and read by the replay surface and the confirm button.
   */
  private var videoPath: String = ""
  private var thumbPath: String = ""
  /**
   * These three values are reset together in onStart each time the activity becomes visible.
   */
  private var startTimeMillis = 0L
  private var resumeTimeMillis = 0L
  private var pausedDuration = 0L
  /**
   * Elapsed milliseconds since recordStartTime, refreshed on every countdown tick.
   */
  private var videoTime = 0L
  private var listId = 0
  /**
   * Set in startRecording and cleared in stopRecording. handleRecordTouch and onBackPressed branch
   * on it.
   */
  private var recording = false
  private var recordStartTime = 0L
  private lateinit var cameraDisplay: VERecorder
  private lateinit var encodeSettings: VEVideoEncodeSettings
  private var standAloneShot = false
  /**
   * Passed into the camera settings in initRecorder and used to pick the first switch icon.
   */
  private var cameraFacing = CAMERA_FACING_ID.FACING_BACK
  private var progressDialog: LoadingDialog? = null
  private var previewShown = false
  /**
   * A single animator reused across recordings. toggleRedDot reconfigures and starts it, or
   * cancels it.
   */
  private val redDotAnimator = ObjectAnimator()
  /**
   * While set, stopRecording returns at once, so overlapping stop requests are ignored.
   */
  private var saving = false

  /**
   * Message 100 is the countdown tick. For example, at 37.2 s elapsed the integer division gives
   * 37, so it shows "143s" and re-posts itself in 500 ms. At 181.0 s the result is -1, so the
   * label keeps "0s" and ticks stop. showPreview also posts its delayed runnable here, so
   * onDestroy clearing this handler covers both.
   */
  private val timerHandler = object : Handler() {
    override fun handleMessage(msg: Message) {
      msg?.run {
        if (what == 100) {
          // Only the first tick finds the indicator hidden, so the red dot is started once per
          // recording.
          if (ll_recording_index.visibility != View.VISIBLE) {
            ll_recording_index.visibility = View.VISIBLE
            toggleRedDot(true)
          }
          val dura = 180L - (System.currentTimeMillis() - recordStartTime) / 1000
          if (dura >= 0) {
            tv_record_time.text = String.format("%s", dura.toString() + "s")
            sendEmptyMessageDelayed(100, 500)
          }
          videoTime = System.currentTimeMillis() - recordStartTime
        }
      }
    }
  }

  lateinit var veCameraSetting: VECameraSettings

  /**
   * The callback fires on assignment, not on the initial 0. filterNames and filterCodes, declared
   * below, are therefore initialised before it runs. An out-of-range index is ignored. A valid one
   * flashes the name over 2 s, updates the label and hands the path built from filterCodes at the
   * same index to the recorder.
   */
  private var filterPosition by Delegates.observable(0) { _, oldValue, newValue ->
    if (filterNames.size <= 0 || newValue < 0 || filterNames.size <= newValue) {
      return@observable
    }
    ll_anim_filter.visibility = View.VISIBLE
    tv_filter_name.text = filterNames[newValue]
    ObjectAnimator.ofFloat(ll_anim_filter, "alpha", 0f, 1f, 0f).apply { duration = 2000 }.start()
    tv_filter.text = filterNames[newValue]
    cameraDisplay.a(FileUtils2.getFilterPath(filterCodes[newValue]), 1f)

  }

  /**
   * filterNames and filterCodes are parallel arrays indexed by filterPosition and must keep the
   * same length. The click handler cycles through filterNames.size.
   */
  private val filterNames = arrayOf(
    "滤镜",
    "新草",
    "白瓷",
    "拍立得",
    "日系",
    "清纯",
    "非凡",
    "纯净",
    "薄荷",
    "日光",
    "破晓",
    "知秋"
  )
  private val filterCodes = arrayOf(
    "",
    "29085",
    "29971",
    "28267",
    "29074",
    "29075",
    "29076",
    "29087",
    "31526",
    "29083",
    "29079",
    "29082"
  )

  companion object {
    // Launches with request code 1 when both permissions are already held. Otherwise it requests
    // the missing ones with request code 0 and launches from a callback once they are granted. The
    // callback is registered only when the caller is a BaseActivity, so any other caller gets the
    // permission prompt but no launch afterwards.
    fun start(
      from: Activity,
      ldw: LogDataWrapper?,
      topicId: Long,
      topicTitle: String,
      isFromWebviewDetail: Boolean
    ) {
      val intent = Intent(from, CameraRecordActivity::class.java)
      val permissions = ArrayList<String>()
      if (ContextCompat.checkSelfPermission(from, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
        permissions.add(Manifest.permission.CAMERA)
      }
      if (ContextCompat.checkSelfPermission(from, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
        permissions.add(Manifest.permission.RECORD_AUDIO)
      }
      if (permissions.size > 0) {
        if (from is BaseActivity) {
          val cb = object : BaseActivity.PermissionResultCallback {
            override fun onPermissionsResult(perms: Array<String>, grantResults: IntArray) {
              // Results for any other permission request are ignored; the array must match the
              // requested permissions exactly and in order.
              if (permissions.size != perms.size) {
                return
              }
              for (i in perms.indices) {
                if (permissions[i] != perms[i]) {
                  return
                }
              }
              // -1 is PackageManager.PERMISSION_DENIED. A toast is shown only for denied
              // permissions for which the system reports that no rationale should be shown.
              if (grantResults.contains(-1)) {
                val denied =
                  grantResults.indices.filter {
                    grantResults[it] != 0 && !ActivityCompat.shouldShowRequestPermissionRationale(
                      from,
                      permissions[it]
                    )
                  }
                denied.forEach {
                  ToastManager.showCentered(
                    from,
                    if (Manifest.permission.CAMERA == permissions[it]) "请允许相机权限" else "请允许麦克风权限"
                  )
                }
              } else {
                intent?.apply {
                  if (ldw != null) {
                    putExtra("intent_mob_constant", ldw)
                  }
                  putExtra("topic_id", topicId)
                  putExtra("topic_title", topicTitle)
                  putExtra("is_from_webview_detail", isFromWebviewDetail)
                }
                from.startActivityForResult(intent, 1)
              }
              (from as BaseActivity).removePermissionResultCallback(this)
            }
          }
          from.registerPermissionsResultCallback(cb)

        }
        ActivityCompat.requestPermissions(from, permissions.toTypedArray(), 0)
      } else {
        // Same extras as the granted path in the callback, so both routes start the screen
        // identically.
        intent?.apply {
          if (ldw != null) {
            putExtra("intent_mob_constant", ldw)
          }
          putExtra("topic_id", topicId)
          putExtra("topic_title", topicTitle)
          putExtra("is_from_webview_detail", isFromWebviewDetail)
        }
        from.startActivityForResult(intent, 1)
      }
    }
  }


  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
  }

  /**
   * When on, alpha runs 1 → 0 → 1 each second, linearly and without end. When off, the animator is
   * just cancelled, and setControlsVisible hides the indicator right after.
   */
  private fun toggleRedDot(flag: Boolean) {
    if (flag) {
      redDotAnimator.setFloatValues(1.0f, 0.0f, 1.0f)
      redDotAnimator.setPropertyName("alpha")
      redDotAnimator.setTarget(iv_red_dot)
      redDotAnimator.duration = 1000
      redDotAnimator.interpolator = LinearInterpolator()
      redDotAnimator.repeatCount = ValueAnimator.INFINITE
      redDotAnimator.start()
    } else {
      redDotAnimator.cancel()
    }
  }

  override fun getLayoutId(): Int = R.layout.activity_camera_record

  /**
   * initRecorder runs before the listener setup because cameraDisplay is lateinit and is used by
   * the filter, switch, cancel and focus handlers.
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // FLAG_KEEP_SCREEN_ON keeps the display awake for the whole screen.
    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    listId = intent.getIntExtra("list_id", 0)
    standAloneShot = intent.getBooleanExtra("extra_is_stand_alone_shot", false)
    initRecorder()
    setupClickListeners()
    setupPreviewTouch()
  }


  override fun onStart() {
    super.onStart()
    startTimeMillis = System.currentTimeMillis()
    resumeTimeMillis = System.currentTimeMillis()
    pausedDuration = 0
  }

  override fun onStop() {
    super.onStop()
  }

  private fun setupClickListeners() {
    iv_close.setOnClickListener {
      setResult(Activity.RESULT_CANCELED)
      finish()
    }
    ll_filter.setOnClickListener {
      // Wraps with modulo, so with 12 names a tap at position 11 returns to 0.
      filterPosition = (filterPosition + 1) % filterNames.size
      pulseView(it)
    }
    //ll_camera_switch
    frontCamera = (cameraFacing == CAMERA_FACING_ID.FACING_FRONT)
    iv_camera_switch.setImageResource(if (frontCamera) R.drawable.ic_camera_front else R.drawable.ic_camera_back)
    ll_camera_switch.setOnClickListener {
      frontCamera = !frontCamera
      iv_camera_switch.setImageResource(if (frontCamera) R.drawable.ic_camera_front else R.drawable.ic_camera_back)
      // A failure of the recorder call is reported in a toast and not rethrown, so the screen
      // stays open.
      try {
        cameraDisplay.d()
      } catch (e: Exception) {
        ToastManager.showCentered(this, "摄像头打开失败")
        a_2.a("CameraRecordActivity").d("changeCamera fail ${e.message}")
      }
      pulseView(it)
    }

    //iv_record
    iv_record.setOnTouchListener { v, event ->
      when (event.action) {
        MotionEvent.ACTION_DOWN -> return@setOnTouchListener true
        MotionEvent.ACTION_UP -> {
          handleRecordTouch()
          return@setOnTouchListener true
        }
        else -> return@setOnTouchListener false
      }
    }
    iv_preview_cancel.setOnClickListener {
      // The block runs only if confirmExit invokes it. It restores the live surface and record
      // controls and drops the replay views.
      PublishDraftStore.confirmExit(null, false, this@CameraRecordActivity) {
        cameraDisplay.b()
        if (sv_replay.visibility == View.VISIBLE) {
          sv_preview.visibility = View.VISIBLE
          sv_replay.visibility = View.GONE
          layout_replay.visibility = View.GONE
        }
        fl_preview.visibility = View.GONE
        rl_media_fetcher.visibility = View.VISIBLE

      }
    }

    iv_preview_confirm.setOnClickListener {
      // The listener removes itself first, so a second tap cannot start the editor twice.
      it.setOnClickListener(null)
      reportPublishing()
      val editIntent = Intent(this, PublishVideoEditActivity::class.java)
      editIntent.putExtra("video_data", PublishVideo(videoPath, thumbPath))
      val logData = intent.getParcelableExtra<LogDataWrapper>("intent_mob_constant")
      // The topic extras are forwarded only when the log data extra is present on the incoming
      // intent.
      if (logData != null) {
        editIntent.putExtra("intent_mob_constant", logData)
        editIntent.putExtra("topic_id", intent.getLongExtra("topic_id", 0L))
        editIntent.putExtra("topic_title", intent.getStringExtra("topic_title"))
        editIntent.putExtra("is_from_webview_detail", intent.getBooleanExtra("is_from_webview_detail", false))
      }
      startActivity(editIntent)
      setResult(Activity.RESULT_OK)
      finish()
    }

    hideSystemUi()
    setupReplaySurface()
    // Sizes both surfaces for a 576x1024 portrait source.
    resetSurfaceMargin(sv_preview, 576, 1024)
  }

  /**
   * Sends a "publishing" event with the chosen filter under key "0". Position 0 is reported with a
   * fixed label instead of filterNames[0]. The user level is added only when mySelf returns a
   * user. Exceptions are printed and swallowed so confirm still proceeds.
   */
  private fun reportPublishing() {
    try {
      val jo = JSONObject()
      jo.put("item_type", "video")
      val publishBeautifyJo = JSONObject()
      if (filterPosition == 0) {
        publishBeautifyJo.put("0", "原图")
      } else {
        publishBeautifyJo.put("0", filterNames[filterPosition])
      }
      jo.put("publish_beautify", publishBeautifyJo)
      val selfUser = PersonService_Proxy.INSTANCHE.mySelf()
      selfUser?.let { jo.put("user_level", selfUser.level) }
      EventTracker.getInstance().onEvent("publishing", jo)
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

  /**
   * surfaceDestroyed releases the player and sets firstCreate, so a fresh SimplePlayer is built on
   * the next surfaceCreated. prepare reads the current paths, which are set before showPreview
   * makes sv_replay visible. surfaceChanged relies on surfaceCreated having assigned the lateinit
   * player.
   */
  private fun setupReplaySurface() {
    sv_replay.holder.addCallback(object : SurfaceHolder.Callback {
      var firstCreate = true
      lateinit var player: SimplePlayer
      override fun surfaceCreated(holder: SurfaceHolder) {
        if (firstCreate) {
          player = SimplePlayer()
          firstCreate = false
        }
        player.prepare(videoPath, thumbPath)
        player.setEffectConfig(null)
        player.setLoop(true)
      }

      override fun surfaceChanged(
        holder: SurfaceHolder,
        format: Int,
        width: Int,
        height: Int
      ) {
        player.start(holder.surface, width, height)
      }

      override fun surfaceDestroyed(holder: SurfaceHolder) {
        player.stop()
        player.release()
        firstCreate = true
      }
    })
  }

  /**
   * Both buttons stay disabled while they fade in and slide apart over 250 ms. showPreview
   * re-enables them after the same 250 ms delay.
   */
  private fun animatePreviewButtons() {
    iv_preview_cancel.isEnabled = false
    iv_preview_confirm.isEnabled = false
    ObjectAnimator.ofFloat(iv_preview_confirm, "alpha", 0f, 1f)
      .setDuration(250L)
      .start()
    ObjectAnimator.ofFloat(iv_preview_confirm, "translationX", 0f, k.b(this, 84.5f))
      .setDuration(250L)
      .start()
    ObjectAnimator.ofFloat(iv_preview_cancel, "alpha", 0f, 1f)
      .setDuration(250L)
      .start()
    ObjectAnimator.ofFloat(iv_preview_cancel, "translationX", 0f, k.b(this, -84.5f))
      .setDuration(250L)
      .start()

  }

  /**
   * Must run on the main thread because it touches views; stopRecording posts it through
   * MainThreadHelper. The live surface is hidden only after 250 ms, matching the button animation.
   */
  private fun showPreview() {
    previewShown = false
    fl_preview.visibility = View.VISIBLE
    sv_replay.visibility = View.VISIBLE
    layout_replay.visibility = View.VISIBLE
    timerHandler.postDelayed({
      sv_preview.visibility = View.GONE
      iv_preview_cancel.bringToFront()
      iv_preview_cancel.isEnabled = true
      iv_preview_confirm.bringToFront()
      iv_preview_confirm.isEnabled = true
    }, 250L)
    rl_media_fetcher.visibility = View.GONE
    animatePreviewButtons()
  }

  /**
   * Sets no flags directly. It reapplies immersive-sticky fullscreen whenever a visibility change
   * leaves the navigation bar shown. Calling it again from onWindowFocusChanged replaces the
   * listener.
   */
  private fun hideSystemUi() {
    val decorView = window.decorView
    decorView?.setOnSystemUiVisibilityChangeListener { visibility ->
      if ((visibility and View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
        decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            or View.SYSTEM_UI_FLAG_FULLSCREEN
            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) // hide nav bar
      }
    }
  }

  override fun onWindowFocusChanged(hasFocus: Boolean) {
    super.onWindowFocusChanged(hasFocus)
    hideSystemUi()
  }

  /**
   * The parameter shadows the recording field. Passing true hides the close, filter, switch and
   * selection controls. Passing false also stops the red dot, hides the indicator and resets
   * iv_record.
   */
  private fun setControlsVisible(recording: Boolean) {
    tv_video_selection.visibility = if (recording) View.GONE else View.VISIBLE
    iv_close.visibility = if (recording) View.GONE else View.VISIBLE
    ll_filter.visibility = if (recording) View.GONE else View.VISIBLE
    ll_camera_switch.visibility = if (recording) View.GONE else View.VISIBLE
    if (!recording) {
      toggleRedDot(false)
      ll_recording_index.visibility = View.GONE
      iv_record.reset()
    }
  }

  /**
   * Reset surfaceviewing or textureviewing's margin to center the crop
   *
   * @param surfaceViewOrTextureView aims to be adjust
   * @param currentWidth origine surfaceviewing or textureviewing width
   * @param currentHeight origine surfaceviewing or textureviewing height
   */
  fun resetSurfaceMargin(surfaceViewOrTextureView: View, currentWidth: Int, currentHeight: Int) {
    val screenHeight = k.b(this)
    val screenWidth = k.a(this)
    val params: FrameLayout.LayoutParams
    val params1: FrameLayout.LayoutParams
    params1 = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT)
    // Taller than 16:9 with a portrait source: fit the height and centre horizontally. With
    // screenWidth 1080 and screenHeight 2340, 21060 > 17280, so width = 576*2340/1024 = 1316 and
    // leftMargin = (1080-1316)/2 = -118, cropping the sides. At 1080x1920, 17280 is not greater,
    // so width 1080, height 1920 and topMargin 0.
    if (screenHeight * 9 > screenWidth * 16 && currentWidth < currentHeight) {
      params1.width = currentWidth * screenHeight / currentHeight
      params1.height = screenHeight
      params1.leftMargin = (screenWidth - params1.width) / 2
      params1.topMargin = 0

    } else {
      params1.width = screenWidth
      params1.height = currentHeight * screenWidth / currentWidth
      params1.topMargin = (screenHeight - params1.height) / 2
      // A negative top margin is clamped to 0, so an over-tall result extends past the bottom edge
      // instead of being centred.
      params1.topMargin = if (params1.topMargin >= 0) params1.topMargin else 0
      params1.leftMargin = 0
    }
    params1.marginStart = params1.leftMargin
    surfaceViewOrTextureView.layoutParams = params1
    // sv_replay gets the same size and margins so the replayed clip lines up with the live
    // preview. The cast requires its parent to be a FrameLayout.
    params = sv_replay.layoutParams as FrameLayout.LayoutParams
    params.width = params1.width
    params.height = params1.height
    params.leftMargin = params1.leftMargin
    params.topMargin = params1.topMargin
    params.marginStart = params1.leftMargin
    sv_replay.layoutParams = params
  }

  private fun handleRecordTouch() {
    if (recording) stopRecording(true) else startRecording()
  }

  private fun startRecording() {
    recording = true
    setControlsVisible(true)
    // 180000 ms matches the 180 s countdown in timerHandler. When iv_record's animation ends,
    // stopRecording(true) runs as if the user had stopped.
    iv_record.setMaxDuration(180000L)
    iv_record.startRecording(object : Animator.AnimatorListener {
      override fun onAnimationRepeat(animation: Animator) {
      }

      override fun onAnimationEnd(animation: Animator) {
        stopRecording(true)
      }

      override fun onAnimationCancel(animation: Animator) {

      }

      override fun onAnimationStart(animation: Animator) {
      }
    })
    cameraDisplay.a(1f)
    recordStartTime = System.currentTimeMillis()
    // The first tick comes after 250 ms and then repeats every 500 ms.
    timerHandler.sendEmptyMessageDelayed(100, 250)


  }

  /**
   * videoSized is true for a user or time-limit stop, which enforces the minimum length, shows the
   * dialog and fetches the result for preview. False, from onPause or back, skips all three. For
   * example, a tap at 3.2 s shows the toast and returns with recording still true, so the next tap
   * tries again.
   */
  private fun stopRecording(videoSized: Boolean) {
    if (saving) {
      return
    }
    if (recording) {
      //校验录制时长，小于5s提示 ”视频最短支持5秒钟"
      if (videoSized && (System.currentTimeMillis() - recordStartTime < 5 * 1000)) {
        ToastManager.showCentered(this, "视频最短支持5秒钟")
        return
      }
      saving = true
      if (videoSized) {
        iv_record.isEnabled = false
      }
      // Pending ticks are removed before the controls reset, so a late tick cannot re-show the
      // indicator.
      timerHandler.removeMessages(100)
      setControlsVisible(false)
      cameraDisplay.a()
      recording = false
      if (videoSized) {
        // The dialog is in the field before the thread starts, so the thread always dismisses it.
        progressDialog = LoadingDialog(this).apply {
          setMessage("视频合成中")
          setCanceledOnTouchOutside(false)
          show()
        }
        // The result is fetched on a worker thread. Index 0 is stored as the video path and index
        // 1 as the thumbnail. On a VEException the dialog is dismissed, no preview appears and the
        // previous paths stay.
        Thread(Runnable {
          try {
            val videoResult = cameraDisplay.c()
            progressDialog?.dismiss()
            videoPath = videoResult[0]
            thumbPath = videoResult[1]
            MainThreadHelper.runOnMainThread(Runnable {
              showPreview()
            })
          } catch (e: VEException) {
            progressDialog?.dismiss()
            e.printStackTrace()
          }
        }).start()
        iv_record.isEnabled = true
      }
      saving = false
    }
  }

  private fun initRecorder() {
    // The !! makes onCreate throw if getExternalFilesDir returns null.
    val path = getExternalFilesDir(null)!!.absolutePath
    cameraDisplay = VERecorder(path, this, sv_preview)
    encodeSettings =
      VEVideoEncodeSettings.Builder().a(30).a(false).build()
    veCameraSetting =
      VECameraSettings.Builder().a(cameraFacing).a(CAMERA_TYPE.TYPE1).build()
    cameraDisplay.a(veCameraSetting, encodeSettings, VEAudioEncodeSettings(), 0, 0)
  }

  override fun setupImmersion() {
    window.setFlags(
      WindowManager.LayoutParams.FLAG_FULLSCREEN,
      WindowManager.LayoutParams.FLAG_FULLSCREEN
    )
  }

  override fun onResume() {
    super.onResume()
    cameraDisplay.onResume()
  }

  override fun onPause() {
    super.onPause()
    // Ends the recording state without saving or showing a preview.
    stopRecording(false)
    cameraDisplay.b()
  }

  override fun onDestroy() {
    super.onDestroy()
    cameraDisplay.onDestroy()
    // Drops pending countdown ticks and the delayed showPreview runnable so neither touches views
    // after destroy.
    timerHandler.removeCallbacksAndMessages(null)
  }

  /**
   * While recording, back ends the recording and stays on this screen. With the preview shown, it
   * goes through the cancel button so confirmExit still applies. Otherwise it falls back to the
   * default behaviour.
   */
  override fun onBackPressed() {
    if (recording) {
      stopRecording(false)
      cameraDisplay.b()
    } else if (fl_preview.visibility == View.VISIBLE) {
      iv_preview_cancel.performClick()
    } else {
      super.onBackPressed()
    }
  }

  /**
   * Tells a tap from a drag using the system touch slop. On a tap it passes the touch coordinates
   * to the recorder and draws a focus ring on the decor view. Returning true for every event keeps
   * the whole gesture coming to this listener.
   */
  private class FocusTouchListener(private val activity: CameraRecordActivity) : View.OnTouchListener {
    private var downX = 0f
    private var downY = 0f
    /**
     * Set once the finger strays touchSlop pixels or more on either axis since ACTION_DOWN, and
     * cleared on the next ACTION_DOWN.
     */
    private var moved = false
    private val touchSlop: Int = ViewConfiguration.get(activity).scaledTouchSlop
    /**
     * One ImageView is created lazily and reused for every tap.
     */
    private val circleView: ImageView by lazy {
      ImageView(activity).apply {
        setImageResource(R.drawable.ic_record_focus)
      }
    }
    private val decorGroup = activity.window.decorView as ViewGroup
    private var pulseAnimator = AnimatorSet()

    override fun onTouch(v: View, event: MotionEvent): Boolean {
      if (event.action == MotionEvent.ACTION_DOWN) {
        downX = event.x
        downY = event.y
        moved = false
      } else if (event.action == MotionEvent.ACTION_MOVE) {
        if (abs(event.x - downX) >= touchSlop || abs(event.y - downY) >= touchSlop) {
          moved = true
        }
      } else if (event.action == MotionEvent.ACTION_UP) {
        if (!moved) {
          activity.cameraDisplay.a(event.x, event.y)
          // A ring still showing from an earlier tap is removed and its animator replaced before
          // the new one starts.
          if (circleView.parent != null) {
            decorGroup.removeView(circleView)
            pulseAnimator.cancel()
            pulseAnimator = AnimatorSet()
          }
          val size = k.b(activity, 60.0f).toInt()
          decorGroup.addView(circleView, FrameLayout.LayoutParams(size, size))
          // Offsets by half the size so the ring is centred on the touch point.
          circleView.x = event.x - size / 2
          circleView.y = event.y - size / 2
          pulseAnimator.playTogether(
            ObjectAnimator.ofFloat(circleView, "scaleX", 2f, 1f),
            ObjectAnimator.ofFloat(circleView, "scaleY", 2f, 1f)
          )
          pulseAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {

            }

            // The ring is detached when its shrink from 2x to 1x finishes.
            override fun onAnimationEnd(animation: Animator) {
              decorGroup.removeView(circleView)
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationStart(animation: Animator) {
            }
          })
          pulseAnimator.start()
        }
      }
      return true
    }
  }


  private fun setupPreviewTouch() {
    sv_preview.setOnTouchListener(FocusTouchListener(this))
  }

  /**
   * Shrinks the view to 90% and back over 250 ms as tap feedback; a null view is ignored.
   */
  private fun pulseView(v: View?) {
    if (v != null) {
      val animX = ObjectAnimator.ofFloat(v, "scaleX", 1f, 0.9f, 1f)
      val animY = ObjectAnimator.ofFloat(v, "scaleY", 1f, 0.9f, 1f)
      AnimatorSet().apply {
        duration = 250
        playTogether(animX, animY)
        start()
      }
    }
  }


}
