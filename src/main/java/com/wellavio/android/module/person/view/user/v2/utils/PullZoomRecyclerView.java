/*
 * Pull-to-zoom list built on PullZoomBaseView around a RecyclerView. When the list is at its start
 * (mode 0) or its end (mode 1), pulling stretches the header and grows the content by the same
 * amount, and releasing shrinks both back. onLayout records the rest heights once, onPull sizes
 * both views from those heights plus the pull distance, and onRelease hands off to SmoothScroller.
 * SmoothScroller reposts itself on the view's queue each frame until the header is back at rest. A
 * new pull stops a running shrink first.
 */
package com.wellavio.android.module.person.view.user.v2.utils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

public class PullZoomRecyclerView extends PullZoomBaseView {

    /**
     * Rest heights, kept from the first positive measurement; every resize is computed from them.
     */
    private int headerHeight;
    private int contentHeight;
    private Interpolator interpolator;
    private SmoothScroller smoothScroller;

    @Override
    protected View createView(Context context, AttributeSet attrs) {
        return createRecyclerView(context, attrs);
    }

    public PullZoomRecyclerView(Context context) {
        this(context, null);
    }

    public PullZoomRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        headerHeight = 0;
        contentHeight = 0;
        interpolator = createInterpolator();
        smoothScroller = new SmoothScroller();
    }

    private Interpolator createInterpolator() {
        return new DecelerateInterpolator(2);
    }

    /**
     * Passes the inflation attributes through; subclasses may return a different RecyclerView.
     */
    protected RecyclerView createRecyclerView(Context context, AttributeSet attrs) {
        RecyclerView recyclerView = new RecyclerView(context, attrs);
        recyclerView.setId(Integer.MIN_VALUE);
        return recyclerView;
    }

    // mode 0: pulling at the start of the list, mode 1: pulling at the end
    @Override
    protected boolean isPullAllowed() {
        if (mode == 0) {
            return isAtTop();
        } else if (mode == 1) {
            return isAtBottom();
        }
        return false;
    }

    /**
     * Grows the header by the pull distance, and the content by the same extra height.
     */
    @Override
    protected void onPull(float param) {
        // Stops a running shrink so it does not overwrite the sizes set here.
        if (smoothScroller != null && !smoothScroller.isFinished())
            smoothScroller.stop();
        if (headerView != null && contentView != null) {
            ViewGroup.LayoutParams params = headerView.getLayoutParams();
            // Example: rest header 300 px and a pull of -80 give header 380 and content
            // contentHeight + 80; the sign of param is ignored.
            params.height = (int) (headerHeight + Math.abs(param));
            headerView.setLayoutParams(params);
            ViewGroup.LayoutParams params2 = contentView.getLayoutParams();
            params2.height = contentHeight + params.height - headerHeight;
            contentView.setLayoutParams(params2);
        }

        // When pulling at the end, the last item stays in view while the content grows. This
        // is skipped when no adapter is set.
        if (mode == 1 && ((RecyclerView) pullableView).getAdapter() != null)
            ((RecyclerView) pullableView).scrollToPosition(((RecyclerView) pullableView).getAdapter().getItemCount() - 1);
    }

    @Override
    protected void onRelease() {
        // The argument becomes the animation length, 300 ms, not a delay.
        smoothScroller.start(300);
    }

    public RecyclerView getRecyclerView() {
        return (RecyclerView) pullableView;
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        ((RecyclerView) pullableView).setAdapter(adapter);
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        ((RecyclerView) pullableView).setLayoutManager(layoutManager);
    }

    /**
     * Replaces the easing curve used by the shrink animation; the default is
     * DecelerateInterpolator(2).
     */
    public void setSmoothToTopInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    private boolean isAtTop() {
        if (pullableView != null) {
            RecyclerView.Adapter adapter = ((RecyclerView) pullableView).getAdapter();
            RecyclerView.LayoutManager layoutManager = ((RecyclerView) pullableView).getLayoutManager();
            // No adapter or no items means not at the top, so an empty list cannot be pulled from
            // its start.
            if (adapter == null || adapter.getItemCount() == 0)
                return false;
            else if (layoutManager != null && layoutManager.getItemCount() != 0)
                return isFirstItemTopVisible(layoutManager);
        }
        return false;
    }

    private boolean isFirstItemTopVisible(RecyclerView.LayoutManager layoutManager) {
        // Checks the first attached child: it counts only if it is adapter position 0 and its top
        // is at or below the list's top.
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) layoutManager.getChildAt(0).getLayoutParams();
        if (layoutParams.getViewAdapterPosition() == 0) {
            View childView = ((RecyclerView) pullableView).getChildAt(0);
            if (childView != null) {
                return childView.getTop() >= ((RecyclerView) pullableView).getTop();
            }
        }
        return false;
    }

    private boolean isAtBottom() {
        if (pullableView != null) {
            RecyclerView.Adapter adapter = ((RecyclerView) pullableView).getAdapter();
            RecyclerView.LayoutManager layoutManager = ((RecyclerView) pullableView).getLayoutManager();
            // Here an empty or missing adapter counts as being at the end, so mode 1 pulls work
            // with no items.
            if (adapter == null || adapter.getItemCount() == 0)
                return true;
            else if (layoutManager != null && layoutManager.getItemCount() != 0)
                return isLastItemBottomVisible(layoutManager);
        }
        return false;
    }

    private boolean isLastItemBottomVisible(RecyclerView.LayoutManager layoutManager) {
        // Mirror of the top check for the last attached child and the last adapter position.
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) layoutManager.getChildAt(layoutManager.getChildCount() - 1).getLayoutParams();
        if (layoutParams.getViewAdapterPosition() == layoutManager.getItemCount() - 1) {
            View childView = ((RecyclerView) pullableView).getChildAt(layoutManager.getChildCount() - 1);
            if (childView != null) {
                // Also fills in the header rest height if layout has not recorded it yet.
                if (headerView != null && headerHeight <= 0) {
                    headerHeight = headerView.getMeasuredHeight();
                }

                return childView.getBottom() <= ((RecyclerView) pullableView).getBottom();
            }
        }
        return false;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // The <= 0 guard keeps the first real measurement; otherwise a later layout of a stretched
        // header would become the new rest height.
        if (headerView != null && headerHeight <= 0) {
            headerHeight = headerView.getMeasuredHeight();
        }

        if (contentView != null && contentHeight <= 0) {
            contentHeight = contentView.getMeasuredHeight();
        }
    }

    @Override
    protected int getHeaderOffset() {
        return 0;
    }

    private class SmoothScroller implements Runnable {

        protected long startTime;
        protected float scale;
        protected long duration;
        protected boolean finished = true;

        public void stop() {
            this.finished = true;
        }

        public boolean isFinished() {
            return finished;
        }

        @Override
        public void run() {
            if (headerView != null && contentView != null && !finished) {
                // A scale above 1 means the header is taller than at rest; otherwise no frame is
                // changed.
                if (scale > 1.0f) {
                    float p = (float) (System.currentTimeMillis() - startTime) / duration;
                    ViewGroup.LayoutParams param = headerView.getLayoutParams();
                    ViewGroup.LayoutParams param2 = contentView.getLayoutParams();
                    // Once the elapsed time passes the duration, snaps both views to rest and
                    // stops reposting.
                    if (p > 1.0f) {
                        param.height = headerHeight;
                        headerView.setLayoutParams(param);

                        param2.height = contentHeight;
                        contentView.setLayoutParams(param2);
                        finished = true;
                    } else {
                        // Moves from scale times the rest height at p = 0 to the rest height at p
                        // = 1. Example: rest 300 and header 380 give scale 1.267; at p = 0.5 the
                        // default curve 1 - (1 - p)^4 gives 0.9375, so height = (1.267 - 0.25) *
                        // 300 = 305.
                        param.height = (int) ((scale - (scale - 1) * interpolator.getInterpolation(p)) * headerHeight);
                        headerView.setLayoutParams(param);

                        param2.height = contentHeight + param.height - headerHeight;
                        contentView.setLayoutParams(param2);

                        // Posts itself again on the outer view's queue for the next step.
                        post(this);
                    }
                }
            }
        }

        public void start(long delayMillis) {
            if (contentView != null && headerView != null) {
                startTime = System.currentTimeMillis();
                duration = delayMillis;
                // Ratio of the current header height to its rest height, e.g. 380 / 300 = 1.267.
                scale = (float) (headerView.getHeight()) / headerHeight;
                finished = false;
                post(this);
            }
        }
    }
}
