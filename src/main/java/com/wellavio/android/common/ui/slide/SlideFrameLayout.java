/*
 * Lets the user drag the layout's first child to the right and, in the strip it uncovers, draws
 * the previous screen's content and a shadow. The touch handlers pass events to a ViewDragHelper.
 * Its DragCallback keeps the panel between 0 and the layout width, reports each move through
 * dispatchSlide, and on release settles the panel fully open or back at rest. computeScroll then
 * drives the settle frame by frame and reports each step to the listeners. dispatchDraw reads the
 * state set by updatePreviousContent, and resetSlideState clears it.
 */
package com.wellavio.android.common.ui.slide;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds an activity's content so it can be dragged right from the left edge. The previous
 * activity's content (given through updatePreviousContent) is drawn beneath at its translation.
 * Listeners hear the slide offset (0 at rest, 1 fully slid out) and each settling step.
 */
public class SlideFrameLayout extends FrameLayout {

    public interface PanelSlideListener {
        /**
         * slideOffset is the panel's left edge divided by the layout width, clamped to 0..1; a
         * left of 540 in a 1080-px layout gives 0.5.
         */
        void onPanelSlide(View panel, float slideOffset);

        /** Called on each settling step; deferSettle is true while settling goes on. */
        void continueSettling(View slidingPanel, boolean deferSettle);
    }

    /**
     * These sizes are in dp and are turned into pixels with the display density; 24 dp at density
     * 3 is 72 px.
     */
    private static final int DEFAULT_EDGE_DP = 24;
    private static final int MIN_FLING_VELOCITY_DP = 400;
    private static final int SHADOW_WIDTH_DP = 12;

    private final ViewDragHelper dragHelper;
    private final List<PanelSlideListener> listeners = new ArrayList<>();
    private final GradientDrawable shadow;
    private final float density;
    /**
     * When false, touches go to the plain FrameLayout handling, tryCaptureView refuses the panel
     * and the drag range is 0.
     */
    private boolean slideable = true;
    private int edgeSize;
    /**
     * Cached first child; getSlidingPanel looks it up again once it is detached or moved to
     * another parent.
     */
    private View slidingPanel;
    private float slideOffset;

    /**
     * These three fields are set only through updatePreviousContent and are painted only while the
     * panel's left edge is above 0.
     */
    private View previousContent;
    private float previousTranslationX;
    private Drawable previousWindowBg;

    public SlideFrameLayout(Context context) {
        this(context, null);
    }

    public SlideFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        edgeSize = (int) (DEFAULT_EDGE_DP * density);
        dragHelper = ViewDragHelper.create(this, 1f, new DragCallback());
        dragHelper.setMinVelocity(MIN_FLING_VELOCITY_DP * density);
        dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
        shadow = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
                new int[]{0x33000000, Color.TRANSPARENT});
        setWillNotDraw(false);
    }

    public void setSlideable(boolean slideable) {
        this.slideable = slideable;
    }

    public boolean isSlideable() {
        return slideable;
    }

    /** Width in pixels of the left strip where a drag may start. */
    public void setEdgeSize(int edgeSize) {
        this.edgeSize = edgeSize;
    }

    public void addPanelSlideListener(PanelSlideListener listener) {
        // Null and duplicate listeners are ignored, so a listener added twice still hears each
        // event once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removePanelSlideListener(PanelSlideListener listener) {
        listeners.remove(listener);
    }

    /** Puts the content back at rest and forgets the previous content. */
    public void resetSlideState() {
        // Aborting first stops any settle in progress, so the panel is not moved again after being
        // put back.
        dragHelper.abort();
        View panel = getSlidingPanel();
        if (panel != null) {
            // Offsetting by minus the current left brings it to 0; a left of 300 gets an offset of
            // -300.
            panel.offsetLeftAndRight(-panel.getLeft());
        }
        slideOffset = 0f;
        updatePreviousContent(null, 0f, null);
    }

    /** The content to draw beneath the sliding panel, its x translation and window background. */
    public void updatePreviousContent(View content, float translationX, Drawable windowBg) {
        previousContent = content;
        previousTranslationX = translationX;
        previousWindowBg = windowBg;
        invalidate();
    }

    private View getSlidingPanel() {
        // Falls back to child 0, or to null when the layout is empty; callers treat null as "not
        // slideable".
        if (slidingPanel == null || slidingPanel.getParent() != this) {
            slidingPanel = getChildCount() > 0 ? getChildAt(0) : null;
        }
        return slidingPanel;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!slideable || getSlidingPanel() == null) {
            return super.onInterceptTouchEvent(ev);
        }
        // A down outside the left strip while the panel is at rest goes to the children. With a
        // 72-px strip, a down at x=200 is not intercepted. The same down while the panel is
        // mid-slide still reaches the helper, so a moving panel can be caught.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && ev.getX() > edgeSize
                && getSlidingPanel().getLeft() == 0) {
            dragHelper.cancel();
            return super.onInterceptTouchEvent(ev);
        }
        try {
            // A RuntimeException from the helper makes this event not intercepted instead of
            // ending the app.
            return dragHelper.shouldInterceptTouchEvent(ev);
        } catch (RuntimeException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!slideable || getSlidingPanel() == null) {
            return super.onTouchEvent(ev);
        }
        try {
            dragHelper.processTouchEvent(ev);
        } catch (RuntimeException e) {
            return false;
        }
        // Returning true keeps this view receiving the rest of the gesture.
        return true;
    }

    @Override
    public void computeScroll() {
        View panel = getSlidingPanel();
        // Moves the settling panel one step; the result is true while more frames are needed, so
        // another frame is posted.
        boolean settling = dragHelper.continueSettling(true);
        if (settling) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
        // Listeners also hear every later frame while the panel rests away from 0 (for example
        // fully open at the width), with deferSettle false.
        if (panel != null && (settling || panel.getLeft() != 0)) {
            // Listeners are called on a copy of the list, so a listener may remove itself during
            // the callback.
            for (PanelSlideListener listener : new ArrayList<>(listeners)) {
                listener.continueSettling(panel, settling);
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        View panel = getSlidingPanel();
        int left = panel != null ? panel.getLeft() : 0;
        if (left > 0) {
            int save = canvas.save();
            // The clip limits the previous content to the strip from 0 to the panel's left edge.
            canvas.clipRect(0, 0, left, getHeight());
            if (previousWindowBg != null) {
                // The window background fills the whole layout first; the previous content is
                // drawn over it at its own x translation.
                previousWindowBg.setBounds(0, 0, getWidth(), getHeight());
                previousWindowBg.draw(canvas);
            }
            if (previousContent != null) {
                canvas.translate(previousTranslationX, 0);
                previousContent.draw(canvas);
            }
            // Restoring drops the clip and translation before the shadow is drawn.
            canvas.restoreToCount(save);
            int shadowWidth = (int) (SHADOW_WIDTH_DP * density);
            // The shadow is a 12-dp band ending at the panel edge; at density 3 and a left of 300
            // it spans 264 to 300.
            shadow.setBounds(left - shadowWidth, 0, left, getHeight());
            shadow.draw(canvas);
        }
        // The children draw last, so the panel covers everything right of its edge.
        super.dispatchDraw(canvas);
    }

    private void dispatchSlide(View panel) {
        int width = getWidth();
        // For a width of 1080 and a left of 270 this gives 0.25; a width of 0, before layout,
        // gives 0 and avoids a division by zero.
        slideOffset = width > 0 ? Math.max(0f, Math.min(1f, panel.getLeft() / (float) width)) : 0f;
        for (PanelSlideListener listener : new ArrayList<>(listeners)) {
            listener.onPanelSlide(panel, slideOffset);
        }
        // Redraws so dispatchDraw repaints the uncovered strip at the new edge.
        invalidate();
    }

    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only the first child can be captured, and only while sliding is allowed.
            return slideable && child == getSlidingPanel();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // The panel stops at 0 on the left and at the full width on the right.
            return Math.max(0, Math.min(left, getWidth()));
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // Returning the current top locks vertical movement.
            return child.getTop();
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // A nonzero range is what lets the helper begin a horizontal drag.
            return slideable ? getWidth() : 0;
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            dispatchSlide(changedView);
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int width = getWidth();
            // Any rightward fling opens and any leftward fling closes. With no velocity, the
            // position decides: in a 1080-px layout a left of 600 opens to 1080 and 500 returns to
            // 0.
            boolean open = xvel > 0 || (xvel == 0 && releasedChild.getLeft() > width / 2);
            dragHelper.settleCapturedViewAt(open ? width : 0, releasedChild.getTop());
            // Invalidating starts the computeScroll loop that animates the settle.
            invalidate();
        }
    }
}
