package com.wellavio.android.module.detail

import android.content.Context
import android.support.design.widget.CoordinatorLayout
import android.view.View

import com.bytedance.common.utility.k
import com.wellavio.android.auto.VideoService_Proxy

/**
 * Sizes the video area from the bottom edge of the detail app bar, with a 16:9 height for
 * screenWidth as the lower limit. On each move of the app bar it sends the new video size to
 * VideoService_Proxy. It also sets the child's height, the cover's height and width, and the blur
 * background's height and width. For example, with screenWidth 1080 and widthRatio 0.75, minBottom
 * is 607.5. A bottom of 800 gives a video size of 600 by 800. A bottom of 500 is clamped, which
 * gives a child height of 607 and a cover width of 455.
 */
class VideoBehavior(context: Context?, widthRatio: Float) : CoordinatorLayout.Behavior<View>() {
    private var blurBgView: View? = null
    private var coverView: View? = null
    private var screenWidth: Float = 0f
    private var widthRatio: Float = 0f
    private var minBottom = 0f

    init {
        // Whatever k.a(context) returns becomes screenWidth. Both minBottom and the blur width are
        // derived from it.
        screenWidth = k.a(context).toFloat()
        this.widthRatio = widthRatio
        minBottom = screenWidth * 9 / 16
    }

    override fun layoutDependsOn(parent: CoordinatorLayout, child: View, dependency: View): Boolean {
        // Caches the cover and blur views from the child. Only the view with id detail_app_bar is
        // treated as a dependency.
        coverView = child.findViewById(R.id.video_cover)
        blurBgView = child.findViewById(R.id.video_blur_bg)
        return dependency.id == R.id.detail_app_bar
    }

    override fun onDependentViewChanged(parent: CoordinatorLayout, child: View, dependency: View): Boolean {
        // At exactly minBottom the else branch passes the same values, because minBottom equals 9
        // * screenWidth / 16.
        if (dependency.bottom > minBottom) {
            VideoService_Proxy.INSTANCE.adjustVideoSize(dependency.bottom * widthRatio, dependency.bottom.toFloat(), screenWidth)
        } else {
            VideoService_Proxy.INSTANCE.adjustVideoSize(9f * screenWidth/16 * widthRatio, 9f * screenWidth / 16, screenWidth)
        }
        // Clamps the layout at the 16:9 height. The cover keeps the widthRatio proportion, and the
        // blur background always spans the full screenWidth.
        if (dependency.bottom - minBottom >= 0) {
            var layoutParams  = child.layoutParams
            layoutParams.height = dependency.bottom
            child.layoutParams = layoutParams
            if (coverView != null) {
                layoutParams  = coverView!!.layoutParams
                layoutParams.height = dependency.bottom
                layoutParams.width = (dependency.bottom * widthRatio).toInt()
                coverView!!.layoutParams = layoutParams
            }
            if (blurBgView != null) {
                layoutParams  = blurBgView!!.layoutParams
                layoutParams.height = dependency.bottom
                layoutParams.width = screenWidth.toInt()
                blurBgView!!.layoutParams = layoutParams
            }
        } else {
            var layoutParams  = child.layoutParams
            // Fractions are truncated by toInt, so 607.5 becomes 607.
            layoutParams.height = (9f * screenWidth / 16).toInt()
            child.layoutParams = layoutParams
            if (coverView != null) {
                layoutParams  = coverView!!.layoutParams
                layoutParams.height = (9f * screenWidth / 16).toInt()
                layoutParams.width = (9f * screenWidth / 16 * widthRatio).toInt()
                coverView!!.layoutParams = layoutParams
            }
            if (blurBgView != null) {
                layoutParams  = blurBgView!!.layoutParams
                layoutParams.height = (9f * screenWidth / 16).toInt()
                layoutParams.width = screenWidth.toInt()
                blurBgView!!.layoutParams = layoutParams
            }
        }
        // Returning true tells CoordinatorLayout that the child's size changed.
        return true
    }

}
