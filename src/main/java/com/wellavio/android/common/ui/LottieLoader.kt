/*
 * Loads Lottie compositions from assets, caches them by asset path, and applies them to
 * LottieAnimationView instances with images read from the lottie/ folder. loadAnimation and
 * playAnimation use a cached composition directly and otherwise start an asset load whose listener
 * applies the result and fills the cache. playAnimation also swaps visibility so the Lottie view
 * shows only while it plays and its paired view returns when it ends. preloadIcons warms the cache
 * for four tab icons.
 */
package com.wellavio.android.common.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.OnCompositionLoadedListener
import com.wellavio.android.common.AppContext

object LottieLoader{

    /**
     * Not synchronized; entries are added by the load listeners and never removed, and a null
     * result caches nothing, so the next call loads again.
     */
    private val compositionCache = HashMap<String, LottieComposition>()

    fun preloadIcons() {
        // With a null view the listener only caches; loadAnimation with a null view always starts
        // a new load, even on a cache hit.
        loadAnimation(null, "lottie/home_select.json")
        loadAnimation(null, "lottie/home_unselect.json")
        loadAnimation(null, "lottie/profile_select.json")
        loadAnimation(null, "lottie/profile_unselect.json")
    }

    fun loadAnimation(view: LottieAnimationView?, animAsset: String) {
        val composition = compositionCache[animAsset]
        // Loading is skipped only when both a cached composition and a view are present.
        if (composition != null && view != null) {
            view.setImageAssetsFolder("lottie/")
            view.setComposition(composition)
        } else {
            // The global context is used because the view may be null.
            LottieComposition.Factory.fromAssetFileName(AppContext.getGlobalContext(), animAsset, CompositionListener(animAsset, view))
        }
    }

    fun playAnimation(view: View, lottieView: LottieAnimationView, animAsset: String) {
        if (lottieView.isAnimating()) {
            // Stops a running animation before the composition is replaced and restarted.
            lottieView.cancelAnimation()
        }
        val composition = compositionCache[animAsset]
        if (composition != null) {
            lottieView.setImageAssetsFolder("lottie/")
            lottieView.setComposition(composition)
        } else {
            LottieComposition.Factory.fromAssetFileName(view.context, animAsset, ViewCompositionListener(view, animAsset, lottieView))
        }
        // Rewinding to 0 makes each call play from the start.
        lottieView.setProgress(0f)
        // A new listener is added on every call to playAnimation.
        lottieView.addAnimatorListener(VisibilityAnimatorListener(view,lottieView))
        lottieView.playAnimation()
    }

    class CompositionListener(private val animAsset: String, private val view: LottieAnimationView?) : OnCompositionLoadedListener {
        override fun onCompositionLoaded(composition: LottieComposition?) {
            // A null composition leaves the view unchanged and the cache unfilled.
            if (composition != null) {
                view?.setImageAssetsFolder("lottie/")
                view?.setComposition(composition)
                compositionCache.put(animAsset, composition)
            }
        }
    }


    /**
     * Same as CompositionListener but for a non-null Lottie view created through playAnimation.
     */
    class ViewCompositionListener(private val view: View, private val animAsset: String, private val lottieView: LottieAnimationView): OnCompositionLoadedListener{
        override fun onCompositionLoaded(composition: LottieComposition?) {
            if (composition != null) {
                lottieView.setImageAssetsFolder("lottie/")
                lottieView.setComposition(composition)
                compositionCache.put(animAsset, composition)
            }
        }
    }

    class VisibilityAnimatorListener(private val view:View, private val lottieView: LottieAnimationView):AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            // At the end the paired view returns and the Lottie view is hidden with GONE so it
            // takes no layout space.
            view.visibility = View.VISIBLE
            lottieView.visibility = View.GONE
            super.onAnimationEnd(animation)
        }

        override fun onAnimationStart(animator: Animator) {
            // At the start the Lottie view takes the place of the paired view.
            lottieView.visibility = View.VISIBLE
            view.visibility = View.GONE
            super.onAnimationStart(animator)
        }
    }

}
