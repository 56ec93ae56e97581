/*
 * An activity base that wraps its content view in a SlideFrameLayout, so the user can drag the
 * screen sideways to reveal the activity beneath it and close this one. Every setContentView call
 * goes through wrapWithSlideLayout, which registers this activity as the panel slide listener.
 * onPanelSlide then draws the previous activity's content, shifted, behind the panel, and posts
 * finishRunnable once the panel is fully open. The previous activity is looked up through
 * ActivityStackHelper and cached, and a lifecycle monitor on it triggers a fresh lookup or turns
 * sliding off.
 */
package com.wellavio.android.common.ui.slide;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.bytedance.common.utility.Logger;
import com.bytedance.ies.uikit.base.AbsActivity;
import com.bytedance.ies.uikit.base.e;
import com.wellavio.android.common.ActivityStackHelper;
import com.wellavio.android.common.R;
import com.wellavio.android.common.ui.ActivityTransitions;
import com.wellavio.android.common.ui.BaseActivity;

public abstract class SlideActivity extends BaseActivity implements SlideFrameLayout.PanelSlideListener, ExtendedSlideDrawListener {

    public static final boolean ENABLE = true;

    private SlideFrameLayout slideLayout;

    private SlideDrawListenerList drawListeners;

    private boolean           slideable                = true;
    /**
     * Pixel shift of the previous activity's content when a drag starts, set to minus one third of
     * the screen width (for example -360 on a 1080-pixel-wide display).
     */
    private float             slideOffset;
    private boolean           followPreviousActivity   = true;
    /**
     * True only while the reported offset lies strictly between 0 and 1; finish() is ignored in
     * that state.
     */
    private boolean           sliding                  = false;
    /**
     * Cleared after a lookup returns null. Nothing here sets it back to true, so one failed lookup
     * stops all later ones.
     */
    private boolean           canFindPreviousActivity  = true;
    /**
     * True when the last reported offset reached 1; continueSettling uses it to post the finish
     * again.
     */
    boolean                   fullyOpened              = false;
    /**
     * Set by finishBySlide so that applyExitTransition uses transition type 3 instead of
     * getTransitionType().
     */
    protected boolean         finishingBySlide         = false;
    public interface SlideFinishListener {

        /**
         * Called when an activity is slided out
         *
         * @return true if this event has been consumed
         */
        boolean consumeSlideFinish();
    }

    /**
     * Optional hook: if consumeSlideFinish returns true, the activity is not finished after a full
     * slide.
     */
    SlideFinishListener slideFinishListener;

    /**
     * Posted on the slide layout after a full slide. It returns early if the activity is already
     * finishing, then lets slideFinishListener veto the finish, and otherwise calls finishBySlide.
     */
    private Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            fullyOpened = false;
            if (isFinishing()) {
                return;
            }

            if (slideFinishListener != null && slideFinishListener.consumeSlideFinish()) {
                return;
            }

            finishBySlide();
        }
    };

    @Override
    public void setContentView(int layoutResID) {
        // Inflates with a null parent so the view can be wrapped before it reaches the window; as
        // a result, layout params on the XML root are not applied.
        setContentView(getLayoutInflater().inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(wrapWithSlideLayout(view));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(wrapWithSlideLayout(view), params);
    }

    /**
     * Wrap content view with a SlideFrameLayout
     */
    private View wrapWithSlideLayout(View contentView) {
        // Keeps the unwrapped view for subclasses, even when no slide layout is created.
        this.contentView = contentView;
        // Sliding needs an activity beneath this one. Once slideable is turned off here, this
        // method never turns it back on.
        if (slideable && getPreviousPair() == null) {
            slideable = false;
        }

        if (!slideable) {
            return contentView;
        }

        slideOffset = getResources().getDisplayMetrics().widthPixels * -0.33333334f;

        // Detaches the old layout when setContentView runs again, so the replaced layout stops
        // reporting slides to this activity.
        if (slideLayout != null) {
            slideLayout.removePanelSlideListener(this);
            slideLayout = null;
        }

        // Content that is already a SlideFrameLayout is used directly instead of being nested
        // inside a new one.
        if (contentView instanceof SlideFrameLayout) {
            slideLayout = (SlideFrameLayout) contentView;
        } else {
            slideLayout = new SlideFrameLayout(this);
            // This fixed id is what getRootViewId returns once the content is wrapped.
            slideLayout.setId(R.id.activity_slide_layout);
            SlideFrameLayout.LayoutParams lp = new SlideFrameLayout.LayoutParams(
                    SlideFrameLayout.LayoutParams.MATCH_PARENT,
                    SlideFrameLayout.LayoutParams.MATCH_PARENT
            );
            slideLayout.addView(contentView, lp);
        }

        slideLayout.setSlideable(slideable);
        slideLayout.addPanelSlideListener(this);
        return slideLayout;
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        // At an offset of 0 or less, the previous content is cleared. Between 0 and 1 it is
        // shifted by this.slideOffset * (1 - offset), for example -360 * 0.75 = -270 pixels at a
        // quarter slide, moving toward 0 as the drag goes on. At 1 it is drawn unshifted and the
        // finish is scheduled.
        fullyOpened = slideOffset >= 1.f;
        if (slideOffset <= 0.f) {
            sliding = false;
            drawPreviousActivity(null, 0F);
        } else if (slideOffset < 1f) {
            sliding = true;
            drawPreviousActivity(getPreviousPair(), this.slideOffset * (1 - slideOffset));
        } else {
            sliding = false;
            drawPreviousActivity(getPreviousPair(), 0F);

            // Remove extra child views, keeping only the first one
            int childCount = slideLayout.getChildCount();
            if (childCount >= 2)
                slideLayout.removeViews(1, childCount - 1);

            // Posting defers the finish to a later pass of the message loop; continueSettling may
            // remove it and post it again.
            slideLayout.post(finishRunnable);
        }
    }

    @Override
    public void continueSettling(final View slidingPanel, final boolean deferSettle) {
        // When settling continues after a full open and is not deferred, the pending finish is
        // removed before being posted again, so only one copy stays queued.
        if (fullyOpened && !deferSettle) {
            fullyOpened = false;
            slideLayout.removeCallbacks(finishRunnable);
            slideLayout.post(finishRunnable);
        }
    }

    @Override
    public void finish() {
        // Keeps a finish request from closing the activity while the user is still dragging it.
        if (this.sliding) {
            return;
        }

        super.finish();
    }

    /**
     * On API 21 and above, clears any window return transition, then closes the activity through
     * onBackPressed. Any Throwable thrown on the way is swallowed.
     */
    public void finishWithoutTransition() {
        try {
            Window window = getWindow();
            if (window != null && Build.VERSION.SDK_INT >= 21) {
                if (window.getReturnTransition() != null) {
                    window.setReturnTransition(null);
                }
            }

            onBackPressed();
        } catch (Throwable ignored) {
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregisters the monitor from the previous activity so it no longer calls back into this
        // destroyed one.
        releasePreviousActivity();
    }

    @Override
    protected void applyExitTransition() {
        int transitionType = this.finishingBySlide ? 3 : getTransitionType();
        ActivityTransitions.overrideExitTransition(this, transitionType);
    }

    protected void finishBySlide() {
        finishingBySlide = true;
        finishWithoutTransition();
    }

    //----------------------------------------------------------------------------------------
    //
    //  Settings
    //
    //----------------------------------------------------------------------------------------

    public boolean isSlideable() {
        return slideable;
    }

    /** Hook for subclasses, run before onCreate (the window and extras are not set up yet). */
    protected void initBeforeCreate() {
    }

    /**
     * Before the content is wrapped, only the flag is stored, and wrapWithSlideLayout reads it
     * later.
     */
    public void setSlideable(boolean slideable) {
        this.slideable = slideable;
        if (slideLayout != null) {
            slideLayout.setSlideable(slideable);
        }
    }

    /**
     * Does nothing until the content has been wrapped; after that it forces sliding on before
     * setting the edge size.
     */
    public void setSlideValidEdgeSize(int edgeSize) {
        if (slideLayout == null) {
            return;
        }

        if (!this.slideable) {
            setSlideable(true);
        }

        slideLayout.setEdgeSize(edgeSize);
    }

    public void setOnSlideFinishListener(SlideFinishListener listener) {
        slideFinishListener = listener;
    }

    public SlideFrameLayout getSlideFrameLayout() {
        return slideLayout;
    }

    /**
     * When false, drawPreviousActivity always uses a translation of 0.
     */
    public void setPreviousActivitySlideFollow(boolean followPrevious) {
        followPreviousActivity = followPrevious;
    }

    public void resetSlideState() {
        if (slideLayout != null)
            slideLayout.resetSlideState();
    }

    //----------------------------------------------------------------------------------------
    //
    //  Draw previous activity
    //
    //----------------------------------------------------------------------------------------

    private Pair<View, Activity> getPreviousPair() {
        // Pairs the previous activity's android.R.id.content view, which may itself be null, with
        // that activity. Returns null when no previous activity is found.
        Activity activity = findPreviousActivity();
        if (activity != null) {
            View previousView = activity.findViewById(android.R.id.content);
            return Pair.create(previousView, activity);
        }
        return null;
    }

    private Activity findPreviousActivity() {
        Activity previousActivity = this.previousActivity;
        // A cached activity that is finishing is dropped, so a fresh lookup can replace it.
        if (previousActivity != null && previousActivity.isFinishing()) {
            previousActivity = null;
            this.previousActivity = null;
        }

        if (previousActivity == null && this.canFindPreviousActivity) {
            previousActivity = ActivityStackHelper.getPreviousActivity(this);
            this.previousActivity = previousActivity;
            if (previousActivity == null) {
                canFindPreviousActivity = false;
            }

            // previousLifeCycleMonitor's d() calls onPreviousActivityDestroyed;
            // releasePreviousActivity unregisters it again.
            if (previousActivity instanceof AbsActivity) {
                ((AbsActivity) previousActivity).registerLifeCycleMonitor(previousLifeCycleMonitor);
            }
        }

        return previousActivity;
    }

    private void drawPreviousActivity(Pair<View, Activity> previousPair, float translationX) {
        // Does nothing before the content is wrapped. A null pair passes null content and a null
        // background to the layout.
        if (slideLayout == null) {
            return;
        }

        if (!followPreviousActivity) {
            translationX = 0F;
        }

        View masterContent = null;
        Drawable windowBg = null;
        if (previousPair != null) {
            masterContent = previousPair.first;
            Activity masterActivity = previousPair.second;
            // A previous activity that implements the listener interface is notified before its
            // content is drawn under this panel.
            if (masterContent != null && masterActivity instanceof SlideableViewDrawListener) {
                ((SlideableViewDrawListener) masterActivity).onSlideableViewDraw();
            }

            if (masterActivity != null) {
                // The background drawn behind the slid content is taken from the previous
                // activity's decor view.
                windowBg = masterActivity.getWindow().getDecorView().getBackground();
            }
        }
        slideLayout.updatePreviousContent(masterContent, translationX, windowBg);
    }

    //----------------------------------------------------------------------------------------
    //
    //  Life cycle related methods
    //
    //----------------------------------------------------------------------------------------

    private Activity            previousActivity;
    /**
     * Its only override, d(), forwards to onPreviousActivityDestroyed.
     */
    private e previousLifeCycleMonitor = new e.a_2() {

        @Override
        public void d() {
            onPreviousActivityDestroyed();
        }
    };

    /**
     * Releases the old previous activity and looks for a new one. If none is found, it turns
     * sliding off for good, because canFindPreviousActivity stays false.
     */
    void onPreviousActivityDestroyed() {
        if (Logger.debug()) {
            Logger.d("SlideActivity", "onPreviousActivityDestroyed(), previous activity destroy. Current activity = "
                    + this.getLocalClassName() + " Previous activity = "
                    + (this.previousActivity != null ? this.previousActivity.getLocalClassName() : ""));
        }

        releasePreviousActivity();

        previousActivity = findPreviousActivity();
        if (Logger.debug()) {
            Logger.d("SlideActivity", "try to find previous activity = "
                    + (this.previousActivity != null ? this.previousActivity.getLocalClassName() : "null"));
        }

        if (previousActivity == null) {
            canFindPreviousActivity = false;
            setSlideable(false);
        }
    }

    /**
     * The listener list is created lazily on first registration.
     */
    public void registerOnSlideDrawListener(SlideableViewDrawListener listener) {
        if (drawListeners == null) {
            drawListeners = new SlideDrawListenerList();
        }
        drawListeners.addListener(listener);
    }

    public void unregisterOnSlideDrawListener(SlideableViewDrawListener listener) {
        if (drawListeners == null) {
            drawListeners = new SlideDrawListenerList();
        }

        drawListeners.removeListener(listener);
    }

    /**
     * Called by a SlideActivity above this one while it draws this activity's content; it forwards
     * to the registered listeners.
     */
    @Override
    public void onSlideableViewDraw() {
        if (drawListeners != null) {
            drawListeners.onSlideableViewDraw();
        }
    }

    private void releasePreviousActivity() {
        if (previousActivity instanceof AbsActivity) {
            ((AbsActivity) previousActivity).unregisterLifeCycleMonitor(previousLifeCycleMonitor);
        }

        previousActivity = null;
    }

    /**
     * Once the content is wrapped, reports the slide layout's id as the root view.
     */
    @Override
    public int getRootViewId() {
        if (slideLayout != null) {
            return R.id.activity_slide_layout;
        }

        return super.getRootViewId();
    }

    /**
     * The view last passed to setContentView, before any wrapping.
     */
    protected View contentView;
}
