/*
 * Refresh layout that adds pull-to-zoom to a header. Each touch is inspected before normal
 * dispatch. A downward drag below the touch-down point grows `zoomView`'s height by a damped
 * amount. On release or cancel, `ZoomAnimator` re-posts itself to shrink the view back over 300 ms
 * with deceleration. Base heights are cached from measured sizes. Nothing zooms until both
 * `setZoomView` and `setHeaderContainer` have been called.
 */
package com.wellavio.android.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class PullZoomSmartRefreshLayout extends SmartRefreshLayout {

    /**
     * 动画时间
     */
    private static final int ANIMATE_TIME = 300;
    /**
     * 位移离变（缩放）比率系数，值越大，缩放压力越大
     */
    protected static final float ZOOM_RATIO_SCALE = 2.5f;
    private boolean canZoom = true;


    protected ViewGroup headerContainer;
    /**
     * Resting header height, cached from measurement and used as the baseline for the pull and for
     * the return ratio.
     */
    private int headerHeight;
    protected View zoomView;

    /**
     * 顶部view的真实高度
     */
    private int zoomViewHeight;
    private boolean dragging;
    private float lastY;
    private float lastX;
    private float downY;
    private float downX;

    /**
     * 插补器，用来对动画时间百分比进行插值
     */
    private Interpolator zoomInterpolator;
    /**
     * 动画值， 用来驱动动画
     */
    private ZoomAnimator zoomAnimator;


    public PullZoomSmartRefreshLayout(Context context) {
        this(context, null);
    }

    public PullZoomSmartRefreshLayout(final Context context,
            AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        dragging = false;
        c = 0;

        initState();
    }

    public void setCanZoom(boolean canZoom) {
        this.canZoom = canZoom;
    }

    /**
     * Heights are re-read only while no return animation runs and no drag is active, so a
     * temporarily enlarged height is never cached as the baseline.
     */
    public void measureViews() {
        if (zoomAnimator!=null && zoomAnimator.isFinished() && !dragging) {
            headerHeight = headerContainer.getMeasuredHeight();
            zoomViewHeight = zoomView.getMeasuredHeight();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Heights are captured lazily on the first touch that sees a positive measurement, since
        // views may be unmeasured when they are attached.
        if (headerContainer!=null && headerHeight<=0) {
            headerHeight = headerContainer.getMeasuredHeight();
        }

        if (zoomView!=null && zoomViewHeight<=0) {
            zoomViewHeight = zoomView.getMeasuredHeight();
        }

        if (canZoom) {
            handleTouchEvent(ev);
        }

        // Any exception from the superclass dispatch is swallowed and the event is reported as
        // consumed.
        try {
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {

            return true;
        }
    }

    private void handleTouchEvent(MotionEvent event) {

        // The raw action is compared without masking, so multi-touch pointer actions fall through
        // to the default case.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                onActionDown(event);

                break;

            case MotionEvent.ACTION_MOVE:

                if (dragging) {
                    onActionMove(event);
                }

                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:

                onActionUp(event);

                break;

            default:
                break;

        }

    }


    private void onActionDown(MotionEvent event) {
        downY = lastY = event.getY();
        downX = lastX = event.getX();
        dragging = true;
    }

    private void onActionMove(MotionEvent event) {
        final float x = event.getX();
        final float y = event.getY();
        float xDistance = x - lastX;
        float yDistance = y - lastY;
        Log.i("debug", "yDistance "+yDistance+"xDistance "+xDistance);

        dragging = true;

        lastY = y;
        lastX = x;


        // Only downward travel from the touch-down point counts; upward travel clamps to 0. With
        // down 200 and current 300, this gives -100, then -100 / 2.5 = -40.
        yDistance = Math.min(downY - lastY, 0f);
        float delta = Math.round(yDistance / ZOOM_RATIO_SCALE);
        applyPull(delta);
    }

    /**
     * Reset runs only if a drag began, so a second UP or CANCEL does not restart the animation.
     */
    private void onActionUp(MotionEvent event) {
        if (dragging) {
            dragging = false;
            resetZoom();

        }
    }

    private void initState() {
        headerHeight = 0;
        zoomViewHeight = 0;
        zoomInterpolator = createInterpolator();
        zoomAnimator = new ZoomAnimator();
    }



    public void setZoomView(View view) {
        zoomView = view;
    }

    public void setHeaderContainer(ViewGroup header) {
        headerContainer = header;

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }


    private Interpolator createInterpolator() {
        return new DecelerateInterpolator(2.0f);
    }

    /**
     * Any running return animation is stopped first so it does not overwrite the height being set
     * by the finger.
     */
    protected void applyPull(float delta) {

        // if animation is running， stop it
        if ((zoomAnimator != null) && (!zoomAnimator.isFinished())) {
            zoomAnimator.stop();
        }
        if (headerContainer!=null && zoomView!=null) {
            // The header height cancels out, so the new height is `zoomViewHeight` plus |delta|:
            // 600 and -40 give 640.
            int offset = (int) (headerHeight + Math.abs(delta));
            ViewGroup.LayoutParams params = zoomView.getLayoutParams();
            params.height = offset + zoomViewHeight - headerHeight;
            zoomView.setLayoutParams(params);
        }
    }

    protected void resetZoom() {
        zoomAnimator.start(ANIMATE_TIME);
    }



    /**
     * Runs on the view's message queue through `post`. The `finished` flag is read and written
     * under `lock`, and stopping is just setting that flag.
     */
    private class ZoomAnimator implements Runnable {
        protected long startTime;
        protected long duration;
        protected float zoomRatio;
        protected boolean finished;
        Object lock;

        ZoomAnimator() {

            finished = true;
            lock = new Object();
        }

        public void stop() {

            synchronized (lock) {
                finished = true;
            }

        }

        public boolean isFinished() {

            synchronized (lock) {
                return finished;
            }
        }

        @Override
        public void run() {

            boolean done = false;

            synchronized (lock) {
                done = finished;
            }

            if (headerContainer!=null && zoomView!=null)
            if (!done && zoomRatio > 1) {

                float percent = (System.currentTimeMillis() - startTime) / (float) duration;

                ViewGroup.LayoutParams params = zoomView.getLayoutParams();

                if (percent > 1.0f) {
                    // down pull to origin be finished
                    params.height = zoomViewHeight;
                    zoomView.setLayoutParams(params);

                    synchronized (lock) {
                        finished = true;

                    }

                } else {
                    float zoomInterpolated = zoomInterpolator.getInterpolation(percent);
                    // The ratio moves from `zoomRatio` at the start down to 1 at the end, shaped
                    // by the decelerate curve.
                    float zoom = zoomRatio - ((zoomRatio - 1) * zoomInterpolated);// current ratio
                    int offset = (int) (headerHeight * zoom);
                    // With headerHeight 400, zoomViewHeight 600 and zoom 1.1, the height is 440 +
                    // 200 = 640. At zoom 1 it returns to 600.
                    params.height = offset + zoomViewHeight - headerHeight;
                    zoomView.setLayoutParams(params);

                    // Re-queues itself for the next step until the duration has passed or `stop`
                    // is called.
                    post(this);

                }
            } else {
                synchronized (lock) {
                    finished = true;
                }
            }
        }

        /**
         * start animation
         *
         * @param duration animation total time
         */

        public void start(long duration) {
            if (zoomView!=null && headerContainer!=null ) {
                synchronized (lock) {
                    finished = false;
                }

                startTime = System.currentTimeMillis();
                ZoomAnimator.this.duration = duration;
                // The current container height over the cached resting height: a container
                // stretched to 440 over a 400 baseline gives 1.1.
                zoomRatio = headerContainer.getHeight() / (float) headerHeight;
                post(ZoomAnimator.this);
            }
        }
    }
}
