/*
 * Shows stacked popups at the bottom of an activity's content FrameLayout, each loading an image
 * from a URL and leaving after three seconds. show queues a popup in pendingViews while another is
 * still entering (currentView set), and otherwise pushes visible popups up and animates the new
 * one in. When an entry ends the view joins visibleViews, schedules its own exit and pulls the
 * next pending view in, so queued popups enter one at a time in FIFO order. The activity is held
 * weakly, and adding or removing views is skipped once it is gone or destroyed.
 */
package com.wellavio.android.common.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams
import android.widget.FrameLayout
import com.bytedance.common.utility.k
import com.facebook.drawee.view.SimpleDraweeView
import com.wellavio.android.common.R
import com.wellavio.android.common.ui.binding.ImageLoader
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList

class FavourPopupManager(activity: Activity, stepDp: Int) {

    companion object {
        private const val TAG = "k"
    }

    /**
     * Used as the final translationY of each popup's timed exit slide.
     */
    val screenHeight: Float = k.b(activity).toFloat()

    private val activityRef: WeakReference<Activity> = WeakReference(activity)
    /**
     * Amount, from k.b with 68, by which a visible popup moves up when a newer one arrives.
     */
    private val topMargin = k.b(activity, 68f)
    /**
     * Amount a popup rises as it enters; stepDp is added to the base of 30 before k.b.
     */
    private val stepOffset = k.b(activity, (30 + stepDp).toFloat())

    /**
     * Copy-on-write lists let loops and animation callbacks change them while another loop
     * iterates.
     */
    private val visibleViews = CopyOnWriteArrayList<View>()
    private val pendingViews = CopyOnWriteArrayList<View>()
    /**
     * Non-null only while an entry animation runs; show checks it to decide whether to queue.
     */
    private var currentView: View? = null

    fun show(url: String, onClickListener: View.OnClickListener) {
        val view = createPopupView(url, onClickListener)
        if (view != null) {
            if (currentView != null) {
                // Waits here until the entering view's end callback starts it.
                pendingViews.add(view)
            } else if (visibleViews.size > 0) {
                for (item in visibleViews) {
                    // The oldest view gets the largest position; with two visible, the first gets
                    // 2 and is animated out, the second gets 1 and slides up by topMargin.
                    slideView(item, visibleViews.size - visibleViews.indexOf(item))
                }
                animateIn(view)
            } else {
                animateIn(view)
            }

        }


    }

    fun setCurrentView(view: View?) {
        // Lets callers set or clear the queueing state; null makes the next show animate in at
        // once.
        this.currentView = view
    }

    fun getVisibleViews(): CopyOnWriteArrayList<View> {
        return visibleViews
    }

    fun getPendingViews(): CopyOnWriteArrayList<View> {
        return pendingViews
    }

    private fun createPopupView(url: String, listener: View.OnClickListener): View? {
        // Null once the activity is collected, and show then drops the popup.
        val ctx = activityRef.get() ?: return null
        val view: View = LayoutInflater.from(ctx).inflate(R.layout.common_favour_popup_windows, null)
        view.setOnClickListener(listener)
        ImageLoader.displayUrl(view.findViewById<SimpleDraweeView>(R.id.favour_icon), url)
        view.layoutParams =
            FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM)
        return view
    }

    private fun findContentLayout(): FrameLayout? {
        val ctx = activityRef.get() ?: return null
        if (ctx.isDestroyed) return null
        return ctx.window?.decorView?.findViewById<View>(android.R.id.content) as FrameLayout
    }

    private fun animateIn(view: View) {
        // When no layout is found the view is not attached, but the animations and timer still run
        // on it.
        findContentLayout()?.addView(view)
        currentView = view
        // Rises by stepOffset from its current offset while fading in, both over 300 ms.
        val translationY = ObjectAnimator.ofFloat(view, "translationY", view.translationY, view.translationY - stepOffset)
        translationY.duration = 300
        translationY.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // Cleared before the next pending view starts so that animateIn can set it again.
                currentView = null
                visibleViews.add(view)
                // After 3000 ms the popup leaves visibleViews, slides to screenHeight while fading
                // out, then is detached.
                view.postDelayed({
                    visibleViews.remove(view)
                    val translationY1 = ObjectAnimator.ofFloat(view, "translationY", view.translationY, screenHeight)
                    val alpha = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f)
                    alpha.duration = 300
                    translationY1.duration = 300
                    translationY1.addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            findContentLayout()?.removeView(view)
                        }
                    })
                    val animatorSet = AnimatorSet()
                    animatorSet.play(translationY1).with(alpha)
                    animatorSet.start()
                }, 3000)

                if (pendingViews.size > 0) {
                    // The view that just entered moves up one slot before the next pending popup
                    // enters below it.
                    slideView(view, 1)
                    val newTargetView = pendingViews.removeAt(0)
                    animateIn(newTargetView)
                }
            }
        })
        val alpha = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f)
        alpha.duration = 300
        val animatorSet = AnimatorSet()
        animatorSet.play(translationY).with(alpha)
        animatorSet.start()

    }

    private fun slideView(view: View, position: Int) {
        // A position above 1 means a newer popup sits below this one, so the view is removed
        // rather than slid.
        if (position > 1) {
            animateOut(view)
            return
        }

        val translationY = ObjectAnimator.ofFloat(view, "translationY", view.translationY, view.translationY - topMargin)
        translationY.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // While popups are still queued the slide repeats with position + 1, which removes
                // this view through animateOut; with an empty queue it stays one slot up.
                if (pendingViews.size > 0) {
                    slideView(view, position + 1)
                }
            }
        })
        translationY.duration = 300
        translationY.start()

    }

    private fun animateOut(view: View) {
        // Taken out of visibleViews first so later show calls do not slide it again.
        visibleViews.remove(view)
        val translationY = ObjectAnimator.ofFloat(view, "translationY", view.translationY, view.translationY - topMargin)
        translationY.duration = 300
        translationY.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                findContentLayout()?.removeView(view)
            }
        })
        val alpha = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f)
        alpha.duration = 300
        val animatorSet = AnimatorSet()
        animatorSet.play(translationY).with(alpha)
        animatorSet.start()
    }

}
