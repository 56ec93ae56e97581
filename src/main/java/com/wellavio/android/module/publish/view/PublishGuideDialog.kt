/*
 * Shows a guide dialog whose button closes it and then starts publishing with the topic, log data
 * and public/anonymous flags passed in. initViews runs from onCreate after the layout is set, so
 * its findViewById calls find the inflated views. It stretches the window to full width, centres
 * it on a transparent background and, on tall screens, fixes the guide's height and blocks touches
 * on it. Tapping outside the dialog cancels it.
 */
package com.wellavio.android.module.publish.view

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.ScrollView
import com.bytedance.common.utility.k
import com.wellavio.android.common.ui.BaseActivity
import com.wellavio.android.moblog.LogDataWrapper
import com.wellavio.android.module.publish.R
import com.wellavio.android.module.publish.draft.PublishLauncher

class PublishGuideDialog(private val mContext: BaseActivity,
                         private var type: Int,
                         private val topicId: Long,
                         private val topicTitle: String,
                         private val logData: LogDataWrapper?,
                         private val isPublic: Boolean,
                         private val isAnonymous: Boolean)
    : Dialog(mContext) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.dialog_publish)
        initViews()
    }

    private fun initViews() {
        val screenWidth = k.a(mContext)
        val screenHeight = k.b(mContext)

        // On tall screens the guide gets a fixed height and does not scroll
        if (screenHeight / screenWidth >= 2 && screenHeight >= k.b(mContext, 700f)) {
            findViewById<ScrollView>(R.id.sv_publish_guide)!!.apply {
                layoutParams.height = k.b(mContext, 584f).toInt()
            }
            findViewById<ScrollView>(R.id.sv_publish_guide)!!.setOnTouchListener(ConsumeTouchListener)
        }

        findViewById<Button>(R.id.btn_publish_guide)!!.setOnClickListener {
            // Dismissing first closes the guide before the publish flow opens over the activity.
            dismiss()
            PublishLauncher.startPublish(mContext,
                    topicId,
                    topicTitle,
                    logData,
                    isPublic,
                    isAnonymous)
        }

        setCanceledOnTouchOutside(true)
        // The window exists once onCreate has set the content view, so the !! here does not throw
        // in that path.
        val window = window!!
        val layoutParams = window.attributes
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // The attributes must be assigned back to the window for the new width and height to take
        // effect.
        window.attributes = layoutParams
        window.setGravity(Gravity.CENTER)
        // Clearing the decor padding and the background drops the default dialog frame, so
        // MATCH_PARENT really reaches the screen edges.
        window.decorView.setPadding(0, 0, 0, 0)
        window.setBackgroundDrawableResource(android.R.color.transparent)
    }
}
