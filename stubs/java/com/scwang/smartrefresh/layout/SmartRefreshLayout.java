/* Stand-in for SmartRefreshLayout 1.x (not served): only the members this app calls. */
package com.scwang.smartrefresh.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import android.support.design.widget.AppBarLayout;

import com.scwang.smartrefresh.layout.a.g;
import com.scwang.smartrefresh.layout.a.i;
import com.scwang.smartrefresh.layout.a.j;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.c.d;
import com.scwang.smartrefresh.layout.c.e;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * A FrameLayout that pulls its content down to refresh and, when load-more is on, up at the
 * bottom to load more. The content is its scrolling child (else its only / second child); the
 * content is moved by translationY. Pulling past the header height (footer height) and letting
 * go starts the refresh (load-more) callback; i() / finishRefresh() settles the content back.
 * A disabled layout (setEnabled(false)) does not refresh. A child that is a header (a.g) sits just
 * above the top and comes down with the content, is told each move and state, and delays the
 * settle at the finish.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout, i {
    private static final float DRAG_RATE = 0.5f;
    private static final int SETTLE_DURATION = 250;

    /** Current offset of the content in pixels (positive: pulled down). */
    protected int c;

    private float headerHeight;
    private float footerHeight;
    private boolean enableRefresh = true;
    private boolean enableLoadMore = true;
    private boolean enableAutoLoadMore = true;
    private boolean footerFollowsContent = true;
    private boolean enableOverScrollDrag = true;

    private d refreshListener;
    private e refreshLoadMoreListener;
    private OnRefreshListener onRefreshListener;

    private boolean refreshing;
    private boolean loadingMore;
    private boolean dragging;
    private float downX;
    private float downY;
    private float lastY;
    private final int touchSlop;
    private ValueAnimator animator;
    private g header;
    private RefreshState state = RefreshState.None;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        float density = context.getResources().getDisplayMetrics().density;
        headerHeight = 100 * density;
        footerHeight = 60 * density;
    }

    // ---- settings ----

    /** Header height (the pull distance that starts a refresh), in dp. */
    public SmartRefreshLayout e(float heightDp) {
        headerHeight = heightDp * getResources().getDisplayMetrics().density;
        return this;
    }

    /** Header height in pixels. */
    public SmartRefreshLayout e(int heightPx) {
        headerHeight = heightPx;
        return this;
    }

    /** Turns pull-up load-more on or off. */
    public SmartRefreshLayout b(boolean enabled) {
        enableLoadMore = enabled;
        return this;
    }

    /** Turns pull-down refresh on or off. */
    public SmartRefreshLayout c(boolean enabled) {
        enableRefresh = enabled;
        return this;
    }

    /** Turns loading more by itself when the content reaches its end on or off. */
    public SmartRefreshLayout d(boolean enabled) {
        enableAutoLoadMore = enabled;
        return this;
    }

    /** Whether the footer moves with the content. */
    public SmartRefreshLayout e(boolean enabled) {
        footerFollowsContent = enabled;
        return this;
    }

    /** Whether the content can be dragged beyond its edges (with no refresh or load-more). */
    public SmartRefreshLayout h(boolean enabled) {
        enableOverScrollDrag = enabled;
        return this;
    }

    public SmartRefreshLayout a(d listener) {
        if (listener instanceof e) {
            refreshLoadMoreListener = (e) listener;
            refreshListener = null;
        } else {
            refreshListener = listener;
        }
        return this;
    }

    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
        return this;
    }

    // ---- actions ----

    /**
     * Starts a refresh after delayed ms: the content is pulled to dragRate times the header
     * height over duration ms, then the refresh callback runs.
     */
    public boolean a(int delayed, final int duration, final float dragRate) {
        if (refreshing || loadingMore || !enableRefresh) {
            return false;
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (refreshing || loadingMore) {
                    return;
                }
                animateTo((int) (headerHeight * dragRate), duration, new Runnable() {
                    @Override
                    public void run() {
                        startRefresh();
                    }
                });
            }
        }, delayed);
        return true;
    }

    public boolean autoRefresh(int delayed, int duration, float dragRate) {
        return a(delayed, duration, dragRate);
    }

    @Override
    public SmartRefreshLayout i() {
        boolean wasRefreshing = refreshing;
        refreshing = false;
        loadingMore = false;
        int delay = header != null && wasRefreshing ? header.a(this, true) : 0;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (refreshing || loadingMore) {
                    return;
                }
                animateTo(0, SETTLE_DURATION, null);
                setState(RefreshState.None);
            }
        }, delay);
        return this;
    }

    @Override
    public i a(g header) {
        invalidate();
        return this;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int n = 0; n < getChildCount(); n++) {
            if (getChildAt(n) instanceof g) {
                header = (g) getChildAt(n);
                header.a(this, (int) headerHeight, 0);
                break;
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        placeHeader();
    }

    /** Keeps the header's bottom at the content's top, so it shows only while pulled. */
    private void placeHeader() {
        if (header != null) {
            View view = (View) header;
            view.setTranslationY(c - view.getHeight());
        }
    }

    private void setState(RefreshState newState) {
        if (newState != state) {
            RefreshState old = state;
            state = newState;
            if (header != null) {
                header.a(this, old, newState);
            }
        }
    }

    @Override
    public SmartRefreshLayout finishRefresh() {
        return i();
    }

    /** finishRefresh(delayed): ends the refresh after delayed ms. */
    public SmartRefreshLayout b(int delayed) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (refreshing) {
                    i();
                }
            }
        }, delayed);
        return this;
    }

    /** finishLoadMore(delayed): ends the load-more after delayed ms. */
    public SmartRefreshLayout c(int delayed) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (loadingMore) {
                    i();
                }
            }
        }, delayed);
        return this;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public boolean isLoading() {
        return loadingMore;
    }

    private void startRefresh() {
        refreshing = true;
        setState(RefreshState.Refreshing);
        if (refreshLoadMoreListener != null) {
            refreshLoadMoreListener.a(this);
        }
        if (refreshListener != null) {
            refreshListener.a(this);
        }
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        }
    }

    private void startLoadMore() {
        loadingMore = true;
        if (refreshLoadMoreListener != null) {
            refreshLoadMoreListener.b(this);
        } else {
            i();
        }
    }

    // ---- content and drag ----

    private View content() {
        int count = getChildCount();
        for (int n = 0; n < count; n++) {
            View child = getChildAt(n);
            if (child instanceof g) {
                continue;
            }
            if (child instanceof android.support.v4.view.ScrollingView
                    || child instanceof android.support.v4.view.NestedScrollingParent
                    || child instanceof AbsListView || child instanceof ScrollView) {
                return child;
            }
        }
        if (count == 0) {
            return null;
        }
        return count == 1 ? getChildAt(0) : getChildAt(1);
    }

    private boolean canPullDown() {
        View content = content();
        return isEnabled() && (enableRefresh || enableOverScrollDrag)
                && content != null && !canScroll(content, downX, downY - content.getTop(), -1);
    }

    private boolean canPullUp() {
        View content = content();
        return isEnabled() && (enableLoadMore || enableOverScrollDrag)
                && content != null && !canScroll(content, downX, downY - content.getTop(), 1);
    }

    /**
     * Whether the content can still move that way under the finger at (x, y) (in view's
     * coordinates): a view there scrolls, or an app bar in it can still collapse (up) or open (down),
     * as the content's own nested scrolling would do before the layout pulls.
     */
    private static boolean canScroll(View view, float x, float y, int direction) {
        if (view.canScrollVertically(direction)) {
            return true;
        }
        if (view instanceof AppBarLayout) {
            return direction > 0 ? view.getTop() > -((AppBarLayout) view).getTotalScrollRange() : view.getTop() < 0;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                float cx = x + view.getScrollX() - child.getLeft() - child.getTranslationX();
                float cy = y + view.getScrollY() - child.getTop() - child.getTranslationY();
                boolean under = cx >= 0 && cx < child.getWidth() && cy >= 0 && cy < child.getHeight();
                if (child.getVisibility() == VISIBLE && (under || child instanceof AppBarLayout)
                        && canScroll(child, cx, cy, direction)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (refreshing || loadingMore) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = lastY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if ((dy > touchSlop && canPullDown()) || (dy < -touchSlop && canPullUp())) {
                    dragging = true;
                    lastY = ev.getY();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int offset = (int) (c + (ev.getY() - lastY) * DRAG_RATE);
                lastY = ev.getY();
                if (offset > 0 && !canPullDown()) {
                    offset = 0;
                } else if (offset < 0 && !canPullUp()) {
                    offset = 0;
                }
                moveTo(offset);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                release();
                return true;
            default:
                return true;
        }
    }

    private void release() {
        if (c >= headerHeight && enableRefresh && isEnabled()) {
            animateTo((int) headerHeight, SETTLE_DURATION, null);
            startRefresh();
        } else if (-c >= footerHeight && enableLoadMore && isEnabled()) {
            animateTo((int) -footerHeight, SETTLE_DURATION, null);
            startLoadMore();
        } else {
            animateTo(0, SETTLE_DURATION, null);
        }
    }

    private void moveTo(int offset) {
        c = offset;
        if (header != null && offset >= 0) {
            if (!refreshing && offset > 0) {
                setState(offset >= headerHeight ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
            }
            header.a(dragging, offset / headerHeight, offset, (int) headerHeight, (int) (headerHeight * 2));
        }
        placeHeader();
        View content = content();
        if (content != null) {
            content.setTranslationY(offset);
        }
        if (footerFollowsContent && getChildCount() > 2) {
            getChildAt(getChildCount() - 1).setTranslationY(Math.min(offset, 0));
        }
    }

    private void animateTo(int target, int duration, final Runnable end) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(c, target);
        animator.setDuration(Math.max(0, duration));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveTo((Integer) animation.getAnimatedValue());
            }
        });
        if (end != null) {
            animator.addListener(new android.animation.AnimatorListenerAdapter() {
                private boolean cancelled;

                @Override
                public void onAnimationCancel(android.animation.Animator animation) {
                    cancelled = true;
                }

                @Override
                public void onAnimationEnd(android.animation.Animator animation) {
                    if (!cancelled) {
                        end.run();
                    }
                }
            });
        }
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }
}
