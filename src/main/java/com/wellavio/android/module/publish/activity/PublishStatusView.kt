/*
 * A status card for one publish draft that shows its thumbnail, an upload progress panel or a
 * failure panel, and retry and cancel actions. The init block stores index, status and draft,
 * inflates item_publish_status into this layout, applies the status, loads the thumbnail and wires
 * the buttons. That order matters because the synthetic child references exist only after
 * inflation. Callers push later progress through updateStatus. Retry and cancel hand the draft to
 * PublishManager.
 */
package com.wellavio.android.module.publish.activity

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout

import com.bytedance.common.utility.NetworkUtils
import com.wellavio.android.common.ui.ToastManager
import com.wellavio.android.model.data.publish.PublishDraft
import com.wellavio.android.module.publish.R
import com.wellavio.android.module.publish.upload.PublishManager
import kotlinx.android.synthetic.main.item_publish_status.view.*

class PublishStatusView(index: Int, status: Int, draft: PublishDraft, context: Context, attrs: AttributeSet?,
    defStyleAttr: Int, defStyleRes: Int) : RelativeLayout(context, attrs, defStyleAttr, defStyleRes) {

  val TAG = "PublishStatusView"
  var index: Int
  var status: Int
  var draft: PublishDraft

  // One listener instance is shared by all three failure-panel controls.
  private var clickListener: OnClickListener? = null

  constructor(index: Int, status: Int, draft: PublishDraft, context: Context) : this(index, status, draft, context, null) {}

  constructor(index: Int, status: Int, draft: PublishDraft, context: Context, attrs: AttributeSet?): this(index, status,
          draft, context, attrs, 0) {}

  constructor(index: Int, status: Int, draft: PublishDraft, context: Context, attrs: AttributeSet?, defStyleAttr: Int):
          this(index, status, draft, context, attrs, defStyleAttr, 0) {}

  // Init blocks run in declaration order, so clickListener is already null here and the assignment
  // made in bindClickListeners is not overwritten.
  init {
    this.index = index
    this.status = status
    this.draft = draft

    init()
    loadThumbnail()
    bindClickListeners()
  }

  private fun init() {
    val inflater = LayoutInflater.from(context)
    inflater.inflate(R.layout.item_publish_status, this, true)
    this.setBackgroundResource(R.drawable.bg_publish_status)

    updateStatus(draft.progress, status)

  }

  private fun loadThumbnail() {
    // type 1 is a video draft, anything else is an image draft
    if(1 == draft.type) {
      var video = draft.video
      if(video == null) return

      // With no video or no cover, the thumbnail keeps its layout visibility.
      var cover = video.cover ?: return

      // Values containing "/" are treated as local paths and given the file scheme; others are
      // passed as they are.
      if(cover.contains("/"))
        publish_thumb.setImageURI("file://" + cover)
      else
        publish_thumb.setImageURI(cover)
      publish_thumb.visibility = View.VISIBLE
    } else {
      var image = draft.images?.firstOrNull() ?: return
      var cover = when {
        !TextUtils.isEmpty(image.processPath) -> image.processPath
        !TextUtils.isEmpty(image.filePath) -> image.filePath
        else -> null
      } ?: return
      if(TextUtils.isEmpty(cover)) return

      if (cover.contains("/"))
        publish_thumb.setImageURI("file://" + cover)
      else
        publish_thumb.setImageURI(cover)
      publish_thumb.visibility = View.VISIBLE
    }
  }

  // Statuses other than 1, 3 and 5 leave both panels and the bar unchanged.
  fun updateStatus(progress: Int, status: Int) {
    // statuses 1 and 5 show the progress panel, 3 shows the failure panel
    when (status) {
      1, 5 -> {
        publishing.visibility = View.VISIBLE
        publish_fail.visibility = View.GONE
        progressbar.progress = progress

        Log.d("Avery", "progress bar" + progressbar.progress)
      }

      3 -> {
        publishing.visibility = View.GONE
        publish_fail.visibility = View.VISIBLE
        // Clearing the bar means a retried upload starts from zero.
        progressbar.progress = 0
      }
    }
  }

  private fun bindClickListeners() {
    clickListener = OnClickListener {
      // The failure text and the retry button both lead to retryUpload.
      when (it.id) {
        R.id.tv_publish_fail ->{ retryUpload()}
        R.id.retry_publish_fail ->{ retryUpload()}
        R.id.cancel_publish_fail -> { cancelUpload() }
      }
    }
    tv_publish_fail.setOnClickListener(clickListener)
    retry_publish_fail.setOnClickListener(clickListener)
    cancel_publish_fail.setOnClickListener(clickListener)
  }

  private fun retryUpload() {
    // If this NetworkUtils check fails, a toast is shown and the draft is not resubmitted.
    if (!NetworkUtils.c(context)) {
      ToastManager.showResId(context, R.string.network_available_error)
    } else {
      // This passes the application context rather than the view's own context.
      PublishManager.publish(this.context.applicationContext, draft, true)
    }
  }

  private fun cancelUpload() {
    PublishManager.cancelDraft(this.context.applicationContext, draft)
  }
}
