/*
 * Small view helpers: one sets a view's top margin for status-bar layout, and one converts dp to
 * pixels using the application's display metrics.
 */
package com.wellavio.android.common.utils

import android.app.Activity
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import com.bytedance.ies.uikit.util.StatusBarUtils
import com.wellavio.android.common.AppContext

object ViewUtils {

    fun setViewTopMargin(activity: Activity, isFullScreen: Boolean, view: View?) {
        view?.let {
            // A null view, or one whose params are not MarginLayoutParams, is left untouched.
            if (it.layoutParams is ViewGroup.MarginLayoutParams) {
                val layoutParams = it.layoutParams as ViewGroup.MarginLayoutParams
                if (isFullScreen) {
                    layoutParams.topMargin = 0
                } else {
                    // Outside full screen, the view is pushed below the status bar by the bar's
                    // height.
                    layoutParams.topMargin = StatusBarUtils.getStatusBarHeight(activity)
                }
                // Assigning layoutParams again makes the view lay out with the new margin.
                it.layoutParams = layoutParams
            }
        }
    }

    fun dpToPx(value: Float): Int {
        // The conversion truncates: 1.5 dp at density 3.0 gives 4.5, which is returned as 4.
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            value,
            AppContext.getAppContext().resources.displayMetrics
        ).toInt()
    }
}
