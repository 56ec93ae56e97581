/*
 * A wrap-content dialog placed along the top-right of the activity window whose action container
 * passes clicks to one listener. onCreate runs on the first show and setupWindow binds the
 * listener only then, so setClickListener must come before showAt. showAt shows the dialog and
 * then rewrites its window attributes to place it; dismiss drops the stored listener.
 */
package com.wellavio.android.life.basefeed.widget

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import com.bytedance.common.utility.k
import com.wellavio.android.life.basefeed.R

/**
 * 右上角操作弹窗
 */
class DeleteClickDialog(private val activity: Activity) : Dialog(activity) {

    /**
     * Null means the container gets no click listener when setupWindow binds it.
     */
    private var clickListener: View.OnClickListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_delete_click_dialog)
        setupWindow()
    }

    /**
     * 配置Window 宽和高设置对话框宽高，匹配对话框内容
     */
    private fun setupWindow() {
        val layoutParam = window!!.attributes
        layoutParam.width = ViewGroup.LayoutParams.WRAP_CONTENT
        layoutParam.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window!!.attributes = layoutParam

        window?.decorView?.setPadding(0, 0, 0, 0)
        window?.decorView?.layoutParams?.width = WindowManager.LayoutParams.WRAP_CONTENT
        window?.setBackgroundDrawableResource(R.color.transparent)
        // Binds whatever listener is stored at this moment; a later setClickListener call does not
        // reach the view.
        findViewById<LinearLayout>(R.id.action_container)!!.setOnClickListener(clickListener)
    }

    fun setClickListener(clickListener: View.OnClickListener): DeleteClickDialog {
        this.clickListener = clickListener
        return this
    }

    fun showAt(x: Int, y: Int) {
        super.show()
        window!!.attributes = window!!.attributes.apply {
            width = WindowManager.LayoutParams.WRAP_CONTENT
            height = WindowManager.LayoutParams.WRAP_CONTENT
            gravity = Gravity.TOP or Gravity.RIGHT
            val statusHeight = k.e(activity)
            val padding = k.b(activity, 12f).toInt()
            // 非全屏时减去状态栏高度
            val tempY = if ((activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN) != WindowManager.LayoutParams.FLAG_FULLSCREEN) y - statusHeight else y
            // Example, not full screen with statusHeight 60: y 300 gives tempY 240, kept as is; y
            // 50 gives tempY -10, which is raised to 60.
            val maxY = if (tempY < statusHeight) statusHeight else tempY
            // With RIGHT gravity this x is an inset from the right edge.
            this.x = padding
            this.y = maxY
        }
    }

    override fun dismiss() {
        super.dismiss()
        clickListener = null
    }
}
