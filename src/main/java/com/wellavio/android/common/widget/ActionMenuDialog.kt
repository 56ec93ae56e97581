/*
 * Shows a small popup row of text actions near a screen point, built from label and click-listener
 * pairs that callers queue with addAction. Actions must be added before the first show, because
 * the labels are only read in onCreate, and onCreate runs inside super.show() at the start of
 * showAtPosition. onCreate builds one TextView per label, with dividers between them, and sums
 * their widths into contentWidth. showAtPosition then uses contentWidth to center the window on x,
 * clamping it to a left padding and below the status bar. dismiss empties both queued lists.
 */
package com.wellavio.android.common.widget

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import com.bytedance.common.utility.k
import com.wellavio.android.common.R

class ActionMenuDialog(private val activity: Activity) : Dialog(activity) {

    private var actionContainer: LinearLayout? = null
    private var arrowView: View? = null
    /**
     * Parallel to clickListeners: index i of each list forms one action, and addAction keeps the
     * two lists the same length.
     */
    private val actions = ArrayList<String>()
    private val clickListeners = ArrayList<View.OnClickListener>()
    /**
     * Selects white text and dividers with the layout's default drawables when true, and
     * greyish_brown text with light drawables when false.
     */
    private var darkTheme = true
    /**
     * Sum of every item and divider width added in buildContentView, read by showAtPosition to
     * center the row on x.
     */
    private var contentWidth = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val view = buildContentView()
        this.setContentView(view)
        // This must run after setContentView, because a view inflated with a null parent has no
        // layoutParams until it is attached.
        setupWindow(view)
    }

    private fun setupWindow(view: View) {
        // Zero decor padding and a transparent window background leave only the inflated layout's
        // own background visible.
        window?.decorView?.setPadding(0, 0, 0, 0)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        val attrs = view.layoutParams
        attrs.width = WindowManager.LayoutParams.WRAP_CONTENT
        attrs.height = WindowManager.LayoutParams.WRAP_CONTENT
        view.layoutParams = attrs
    }

    private fun buildContentView(): View {
        val view = LayoutInflater.from(activity).inflate(R.layout.layout_long_click_dialog, null)
        this.actionContainer = view.findViewById<View>(R.id.action_container) as LinearLayout
        this.arrowView = view.findViewById(R.id.down_arrow)

        // For three actions this adds three TextViews and two dividers, so contentWidth becomes
        // three k.b(activity, 58f) values plus two k.b(activity, 0.5f) values.
        for (i in actions.indices) {
            val text = actions[i]
            val tv = TextView(activity)
            val tvWidth = k.b(activity, 58f).toInt()
            contentWidth += tvWidth
            val tvParams = LinearLayout.LayoutParams(tvWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
            tv.layoutParams = tvParams
            tv.gravity = Gravity.CENTER
            tv.text = text
            if (darkTheme) {
                tv.setTextColor(activity.resources.getColor(android.R.color.white))
            } else {
                tv.setTextColor(activity.resources.getColor(R.color.greyish_brown))
            }
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
            tv.setBackgroundColor(activity.resources.getColor(android.R.color.transparent))
            // Relies on addAction having stored a listener at the same index as the label.
            tv.setOnClickListener(clickListeners[i])

            // Divider between adjacent actions
            if (i != 0) {
                // The divider is added before this item's TextView, so it sits between the
                // previous item and this one.
                val line = View(activity)
                if (darkTheme) {
                    line.setBackgroundColor(activity.resources.getColor(android.R.color.white))
                } else {
                    line.setBackgroundColor(activity.resources.getColor(R.color.greyish_brown))
                }
                val lineWidth = k.b(activity, 0.5f).toInt()
                contentWidth += lineWidth
                val lineParams = LinearLayout.LayoutParams(lineWidth, k.b(activity, 12f).toInt())
                line.layoutParams = lineParams
                actionContainer?.addView(line)
            }
            actionContainer?.addView(tv)
        }

        // Only the light variant swaps in its own container and arrow drawables.
        if (!darkTheme) {
            actionContainer?.background = activity.getDrawable(R.drawable.bg_long_click_dialog_light)
            arrowView?.background = activity.getDrawable(R.drawable.ic_down_arrow_light)
        }
        return view
    }

    /**
     * Returns the dialog itself so calls can be chained before showing it.
     */
    fun addAction(action: String, clickListener: View.OnClickListener): ActionMenuDialog {
        this.actions.add(action)
        this.clickListeners.add(clickListener)
        return this
    }

    fun showAtPosition(x: Int, y: Int) {
        // Showing first triggers onCreate, which fills contentWidth before it is read below.
        super.show()
        val attributes = window!!.attributes
        attributes.width = ViewGroup.LayoutParams.WRAP_CONTENT
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT
        attributes.gravity = Gravity.TOP or Gravity.LEFT
        // Clears only the dim flag, so the screen behind the popup is not darkened.
        attributes.flags = attributes.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND.inv()
        val statusBarHeight = k.e(activity)

        var xPos = if (x >= 0) x else 0
        var yPos = y - k.b(activity, 52f).toInt()

        // The status bar height is subtracted only when the activity window is not fullscreen.
        if (activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN != WindowManager.LayoutParams.FLAG_FULLSCREEN) {
            yPos -= statusBarHeight
        }

        val padding = k.b(activity, 15f).toInt()
        // For example, with x = 40 and contentWidth = 120, xPos becomes -20, and the check below
        // raises it to padding.
        xPos -= contentWidth / 2

        if (xPos < padding) {
            xPos = padding
        }

        // The popup's top edge is never placed above the status bar height.
        if (yPos < statusBarHeight) {
            yPos = statusBarHeight
        }

        attributes.x = xPos
        attributes.y = yPos
        window!!.attributes = attributes
    }

    override fun dismiss() {
        super.dismiss()
        actions.clear()
        clickListeners.clear()
    }
}
