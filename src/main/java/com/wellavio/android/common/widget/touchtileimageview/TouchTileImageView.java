/*
 * Shows an image placed by a display matrix and lets the user drag, pinch, double-tap, fling or
 * pull it down to dismiss it. Touch events pass from onTouchEvent to a TouchGestureDetector. Its
 * listener sends scrolls to scrollImage, pinches to scaleIfNeeded, flings to flingIfNeeded, and
 * double taps to animateDoubleTapZoom, while single taps and long presses go to the callback. Each
 * change ends in setImageMatrix with a new Matrix. When a gesture ends or resets, springBack
 * either animates the image back inside the view or, during a pull-down, restores the pending
 * strategy's matrix or reports dismissal. The per-gesture flags and pendingTile are fields on the
 * view and are cleared together by resetGestureState.
 */
package com.wellavio.android.common.widget.touchtileimageview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import com.wellavio.android.common.widget.touchtileimageview.gesture.TouchGestureDetector;
import com.wellavio.android.common.widget.touchtileimageview.matrix.FloatComparator;
import com.wellavio.android.common.widget.touchtileimageview.matrix.MatrixEvaluator;
import com.wellavio.android.common.widget.touchtileimageview.matrix.MatrixUtil;
import com.wellavio.android.common.widget.touchtileimageview.matrix.ScaleStrategy;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Adds gesture handling to the base image view, using its inherited display matrix and rect, scale
 * limits, scaleCalculator strategies, interpolator and callback.
 */
public class TouchTileImageView extends TouchBaseImageView {

    /**
     * Becomes true once any scroll event of the current gesture has more than one pointer and
     * stays true until resetGestureState. While it is set, scrollImage translates without edge
     * clamping and onScroll never hands the touch back to the parent.
     */
    private boolean multiTouch = false;

    /**
     * Running animations: springBack and animateDoubleTapZoom check them so a new animation does
     * not start on top of one in progress, and reset cancels both.
     */
    private ValueAnimator doubleTapAnimator = null;
    private Animator springBackAnimator = null;

    /**
     * Drives flings started in flingIfNeeded, and computeScroll reads its position on each frame.
     */
    private OverScroller scroller;
    private TouchGestureDetector gestureDetector;
    /**
     * Strategy captured when a pull-down starts in scrollImage, or when a pinch goes below the
     * default scale in scaleIfNeeded. During the gesture it supplies alpha, scale and the minimum
     * scale, and it is what springBack restores. It is null outside those cases.
     */
    private ScaleStrategy pendingTile;

    private PullDownToDismissStyle pullDownToDismissStyle = PullDownToDismissStyle.None;

    private boolean scaleToDismissEnabled = false;
    private boolean scaleEnabled = true;

    /**
     * Pixel thresholds set in init from screen density; a vertical fling must exceed both of them
     * to dismiss.
     */
    private int flingVelocityThreshold;
    private int flingDistanceThreshold;

    /**
     * Paging touch slop that a vertical drag must exceed before scrollImage starts a pull-down.
     */
    private float touchSlop;

    /**
     * Set in onDown only when pull-down is enabled and the image sits exactly on one of the
     * calculator's strategy matrices. Without it, neither scrollImage nor notFlingEndAction can
     * start a dismiss.
     */
    private boolean pullDownArmed = false;
    /**
     * True once a drag has passed the slop test in scrollImage. From then on scrolls move or scale
     * the image as a pull, and onScale ignores pinches.
     */
    private boolean pullingDown = false;
    /**
     * Makes scaleIfNeeded attach the default strategy as pendingTile at most once per gesture.
     */
    private boolean tileAttached = false;

    /**
     * Last progress value given to setPullAlpha; the fade-out and fade-in animators start from it.
     */
    private float pullAlpha = 1.0f;

    // Raw touch position at which the pull-down slop check starts
    private float downRawX = 0.0f;
    /**
     * Zero on both axes means no start point has been recorded yet, so scrollImage records one on
     * its next qualifying event.
     */
    private float downRawY = 0.0f;

    /**
     * Scroller position read at the previous computeScroll. A fling starts at 0,0, so the
     * difference from this value is the step to apply on the next frame.
     */
    private int lastScrollX = 0;
    private int lastScrollY = 0;

    public TouchTileImageView(final Context context) {
        super(context);
        init();
    }

    public TouchTileImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TouchTileImageView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Runs in every constructor, because onTouchEvent, reset and computeScroll all need the
     * scroller and detector it creates. The thresholds scale with density: at density 2.0, a fling
     * must exceed 800 px/s and 50 px of travel.
     */
    private void init() {
        touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(getContext()));
        float density = getContext().getResources().getDisplayMetrics().density;
        flingVelocityThreshold = (int) (400 * density);
        flingDistanceThreshold = (int) (25 * density);
        scroller = new OverScroller(getContext());

        gestureDetector = new TouchGestureDetector(getContext(), new TouchGestureDetector.GestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {

                // The down is refused while the view is not idle or has no base display rect yet.
                if (!isIdle()) {
                    return false;
                }

                if (!updateScaleLimits()) {
                    return false;
                }

                // Stops any fling still running, so the new touch controls the position from where
                // the image is now.
                scroller.forceFinished(true);
                log("onDown");
                // Claims the touch stream from the parent. onScroll releases it again when the
                // image is at a horizontal edge.
                getParent().requestDisallowInterceptTouchEvent(true);

                // Pull-down is armed only when the image sits exactly on a strategy matrix, such
                // as the fitted default. It stays unarmed once the image has been zoomed or moved
                // off that matrix.
                if (resetDisplayState()) {
                    ScaleStrategy[] scaleStrategies = scaleCalculator.createStrategies();
                    Matrix current = getCurrentDisplayMatrix();

                    for (int i = 0; i < scaleStrategies.length; i++) {
                        ScaleStrategy each = scaleStrategies[i];
                        if (MatrixUtil.matricesEqual(each.matrix, current)) {
                            pullDownArmed = true;
                            break;
                        }
                    }
                }

                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                multiTouch |= e2.getPointerCount() > 1;
                scrollImage(e2, -distanceX, -distanceY);

                RectF displayRect = getCurrentDisplayRect();
                int displayRectLeft = (int) displayRect.left;
                int displayRectRight = (int) displayRect.right;

                // When the left edge is at or inside the view and the finger moves right, or the
                // right edge is at or inside the view and the finger moves left, the parent may
                // intercept again so a container that scrolls horizontally can take over. This
                // never happens during multi-touch.
                if (displayRectLeft >= 0 && -distanceX > 0 && !multiTouch) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }

                if (displayRectRight <= getWidth() && -distanceX < 0 && !multiTouch) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }

                return true;
            }

            @Override
            public void onStateChanged(int state) {
                super.onStateChanged(state);

                // pendingTile is saved first because resetGestureState sets it to null. springBack
                // must also run before the reset, since it still reads pullingDown.
                ScaleStrategy tmpTile = pendingTile;
                gestureDetector.reset();
                springBack(tmpTile);
                resetGestureState();
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {

                // Pinches are ignored during a pull-down, so they don't compete with the scaling
                // the pull applies itself.
                if (pullingDown) {
                    return true;
                }

                scaleIfNeeded(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY(), true);
                return true;
            }

            @Override
            public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
                // Passes the total finger travel from the down event to the current one, which
                // notFlingEndAction compares with the distance threshold.
                flingIfNeeded(velocityX, velocityY, e2.getX() - e1.getX(), e2.getY() - e1.getY());
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                super.onScaleEnd(detector);
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                animateDoubleTapZoom(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (callback != null) {
                    callback.onClick();
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);
                if (callback != null) {
                    callback.onLongPress();
                }
            }

            @Override
            public void onReset() {
                super.onReset();
                // Same ending as onStateChanged, without resetting the detector: spring back with
                // the saved strategy, then clear the gesture state.
                ScaleStrategy tmpTile = pendingTile;
                springBack(tmpTile);
                resetGestureState();
            }

            // Clears every per-gesture field so the next onDown starts unarmed, with no recorded
            // start point and no pending strategy.
            private void resetGestureState() {
                pullDownArmed = false;
                multiTouch = false;
                pullingDown = false;
                tileAttached = false;
                downRawX = 0.0f;
                downRawY = 0.0f;
                pendingTile = null;
            }

        });

        // Sets up scrollbars so the awakenScrollBars calls in onTouchEvent and computeScroll have
        // something to show.
        updateScaleState();
    }

    /**
     * None stops onDown from arming a pull-down. Transition moves the image only vertically during
     * the pull and slides it off in the disappear animator. TransitionAndScale moves it on both
     * axes and also scales it.
     */
    public void setPullDownToDismissStyle(final PullDownToDismissStyle style) {
        pullDownToDismissStyle = style;
    }

    /**
     * When false, pinches and double taps do not zoom. Scaling applied by a pull-down still
     * happens, because it passes fromFinger as false.
     */
    public void setScaleEnable(boolean enable) {
        scaleEnabled = enable;
    }

    // Whether pull-down-to-dismiss is enabled
    private boolean resetDisplayState() {
        return pullDownToDismissStyle != PullDownToDismissStyle.None;
    }

    public void setScaleToDismissEnabled(final boolean enabled) {
        scaleToDismissEnabled = enabled;
    }

    // Whether scale-to-dismiss is enabled
    private boolean updateDisplay() {
        return scaleToDismissEnabled;
    }

    /**
     * Besides the base reset, stops the detector, the fling and both animators, and drops the
     * animator references so later isRunning checks start fresh.
     */
    @Override
    public void reset() {
        super.reset();
        gestureDetector.reset();
        scroller.forceFinished(true);

        if (doubleTapAnimator != null) {
            doubleTapAnimator.cancel();
            doubleTapAnimator = null;
        }

        if (springBackAnimator != null) {
            springBackAnimator.cancel();
            springBackAnimator = null;
        }
    }

    // Whether the image already has a base display rect
    private boolean updateScaleLimits() {
        return getBaseOriginDisplayRect() != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Shows the scrollbars on every event when they are enabled.
        if (isVerticalScrollBarEnabled() || isHorizontalScrollBarEnabled()) {
            awakenScrollBars();
        }

        // Events are not consumed while the view is not idle.
        if (!isIdle()) {
            return false;
        }

        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Post-translates a new Matrix built from the current display matrix. When both offsets are
     * nearly zero, it returns without setting a matrix.
     */
    protected void translateImage(float translateX, float translateY) {

        if (FloatComparator.isNearlyEqual(translateX, 0.0f)
                && FloatComparator.isNearlyEqual(translateY, 0.0f)) {
            return;
        }

        Matrix matrix = new Matrix(getCurrentDisplayMatrix());
        matrix.postTranslate(translateX, translateY);
        setImageMatrix(matrix);
    }

    /**
     * Post-scales around the given centre, so that point stays fixed on screen. For example, scale
     * 2 at (100,100) keeps (100,100) in place and moves (110,100) to (120,100).
     */
    protected void scaleImage(final float scaleValue, final float centerX, final float centerY) {
        Matrix matrix = new Matrix(getCurrentDisplayMatrix());
        matrix.postScale(scaleValue, scaleValue, centerX, centerY);
        setImageMatrix(matrix);
    }

    /**
     * Each frame moves the image by the change in scroller position since the last frame. For
     * example, positions 0, 40 and 70 give moves of 40 and then 30. Frames keep being requested
     * until the scroller finishes, and awakenScrollBars invalidates the view itself when it
     * returns true.
     */
    @Override
    public void computeScroll() {

        if (scroller.computeScrollOffset()) {
            int oldX = lastScrollX;
            int oldY = lastScrollY;
            int x = scroller.getCurrX();
            int y = scroller.getCurrY();

            float scrollX = x - oldX;
            float scrollY = y - oldY;
            log("computeScroll scrollX " + scrollX);
            log("computeScroll scrollY " + scrollY);
            lastScrollX = x;
            lastScrollY = y;

            translateImage(scrollX, scrollY);

            if (!awakenScrollBars()) {
                ViewCompat.postInvalidateOnAnimation(this);
            }
        } else {
            log("computeScroll computeScrollOffset false");
        }
    }

    @Override
    protected ValueAnimator getDefaultDisappearFallbackAnimator() {

        // For Transition, the image slides down until its top reaches the view's bottom. With the
        // top at 100 and the view bottom at 1920, the shift is 1820. Other styles use the base
        // animator.
        if (pullDownToDismissStyle == PullDownToDismissStyle.Transition) {

            Matrix target = getCurrentDisplayMatrix();
            RectF displayRect = getCurrentDisplayRect();
            RectF viewRect = getViewRect();

            target.postTranslate(0, viewRect.bottom - displayRect.top);

            ValueAnimator animator = ValueAnimator.ofObject(new MatrixEvaluator(),
                    new Matrix(getCurrentDisplayMatrix()),
                    target);

            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Matrix matrix = (Matrix) animation.getAnimatedValue();
                    setImageMatrix(new Matrix(matrix));
                }
            });

            return animator;
        } else {
            return super.getDefaultDisappearFallbackAnimator();
        }
    }

    /**
     * Returns without acting while either animator or a fling is active, or when the image already
     * covers the whole view. During a pull-down, with pull-down or scale-to-dismiss enabled and a
     * saved strategy, the strategy decides whether to dismiss: if not, the image animates back to
     * the strategy's matrix and the callback gets onCancel; if so and a callback exists, it gets
     * onDismiss. In all other cases a target is chosen by the three size cases below.
     */
    private void springBack(final ScaleStrategy tmpTile) {

        if (doubleTapAnimator != null && doubleTapAnimator.isRunning()) {
            return;
        }

        if (springBackAnimator != null && springBackAnimator.isRunning()) {
            return;
        }

        if (!scroller.isFinished()) {
            return;
        }

        RectF displayRect = getCurrentDisplayRect();
        float displayRectLeft = displayRect.left;

        // All four edges at or beyond the view bounds means there is no gap to close.
        if (FloatComparator.isLessOrNearlyEqual(displayRectLeft, 0.0f)
                && FloatComparator.isLessOrNearlyEqual(displayRect.top, 0.0f)
                && FloatComparator.isGreaterOrNearlyEqual(displayRect.right, getWidth())
                && FloatComparator.isGreaterOrNearlyEqual(displayRect.bottom, getHeight())) {
            return;
        }

        log("springBack");

        float displayRectWidth = displayRect.width();
        float displayRectHeight = displayRect.height();

        RectF baseMiniScreenDisplayRect = getMiniBaseDisplayRect();

        // If the strategy allows a dismiss but there is no callback, the code falls through to the
        // ordinary size-based spring-back below.
        if ((resetDisplayState() || updateDisplay()) && pullingDown && tmpTile != null) {
            boolean shouldDismiss = tmpTile.canDismiss(pullDownToDismissStyle, MatrixUtil.getScaleX(getCurrentDisplayMatrix()), getCurrentDisplayRect(), getViewRect());

            if (!shouldDismiss) {
                ValueAnimator animator = ValueAnimator.ofObject(new MatrixEvaluator(),
                        new Matrix(getCurrentDisplayMatrix()),
                        tmpTile.matrix);

                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        Matrix matrix = (Matrix) animation.getAnimatedValue();
                        setImageMatrix(new Matrix(matrix));
                    }
                });

                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        if (callback != null) {
                            callback.onCancel();
                        }
                    }
                });

                // The alpha animator runs alongside the matrix, so the progress reported through
                // setPullAlpha climbs back to 1 as the image returns.
                AnimatorSet set = new AnimatorSet();
                set.setInterpolator(getInterpolator());
                Animator alphaAnimator = getAlphaToOpacityAnimator();
                set.playTogether(animator, alphaAnimator);

                springBackAnimator = set;
                set.start();
                return;
            }
            if (callback != null) {
                callback.onDismiss();
                return;
            }
        }

        Matrix target = null;

        // Case one: the image is smaller than the minimum base display rect in either dimension,
        // so it returns to the minimum matrix.
        if (FloatComparator.isLessNotNearly(displayRectWidth, baseMiniScreenDisplayRect.width())
                || FloatComparator.isLessNotNearly(displayRectHeight, baseMiniScreenDisplayRect.height())) {
            target = getMiniMatrix();
        } else if (FloatComparator.isLessNotNearly(displayRectWidth, getWidth())
                || FloatComparator.isLessNotNearly(displayRectHeight, getHeight())) {
            // Case two: the image is at least minimum size but narrower or shorter than the view.
            // A dimension smaller than the view is centred. A larger one has a gap at one edge
            // closed, or is centred if both edges show a gap. For example, in a 1080-wide view, an
            // 800-wide image centred at 300 gets translateX = 540 - 300 = 240.
            float translateX = 0;
            float translateY = 0;

            if (FloatComparator.isLessNotNearly(displayRectWidth, getWidth())) {
                translateX = getWidth() / 2 - displayRect.centerX();
            } else {
                float left = displayRect.left;
                float right = getWidth() - displayRect.right;
                if (left > 0 && right > 0) {
                    translateX = getWidth() / 2 - displayRect.centerX();
                } else if (left > 0) {
                    // A gap only on the left moves the image left by that gap, truncated to whole
                    // pixels: a left of 12.7 gives -12.
                    translateX = -(int) left;
                } else if (right > 0) {
                    translateX = (int) right;
                }
            }

            if (FloatComparator.isLessNotNearly(displayRectHeight, getHeight())) {
                translateY = getHeight() / 2 - displayRect.centerY();
            } else {
                float top = displayRect.top;
                float bottom = getHeight() - displayRect.bottom;
                if (FloatComparator.isGreaterNotNearly(top, 0) && FloatComparator.isGreaterNotNearly(bottom, 0)) {
                    translateY = getHeight() / 2 - displayRect.centerY();
                } else if (FloatComparator.isGreaterNotNearly(top, 0)) {
                    translateY = -(int) top;
                } else if (FloatComparator.isGreaterNotNearly(bottom, 0)) {
                    translateY = (int) bottom;
                }
            }

            // When nothing needs to move, no animation is started.
            if (FloatComparator.isNearlyEqual(translateX, 0.0f)
                    && FloatComparator.isNearlyEqual(translateY, 0.0f)) {
                return;
            }

            target = new Matrix(getCurrentDisplayMatrix());
            target.postTranslate(translateX, translateY);
        } else {
            // Case three: the image is at least the view's size on both axes. Only edge gaps are
            // closed, and the image is centred on an axis where both edges show a gap.
            float translateX = 0;
            float translateY = 0;

            float left = displayRect.left;
            float right = getWidth() - displayRect.right;

            if (FloatComparator.isGreaterNotNearly(left, 0) && FloatComparator.isGreaterNotNearly(right, 0)) {
                translateX = getWidth() / 2 - displayRect.centerX();
            } else if (FloatComparator.isGreaterNotNearly(left, 0)) {
                translateX = -(int) left;
            } else if (FloatComparator.isGreaterNotNearly(right, 0)) {
                translateX = (int) right;
            }

            float top = displayRect.top;
            float bottom = getHeight() - displayRect.bottom;

            if (FloatComparator.isGreaterNotNearly(top, 0) && FloatComparator.isGreaterNotNearly(bottom, 0)) {
                translateY = getHeight() / 2 - displayRect.centerY();
            } else if (FloatComparator.isGreaterNotNearly(top, 0)) {
                translateY = -(int) top;
            } else if (FloatComparator.isGreaterNotNearly(bottom, 0)) {
                translateY = (int) bottom;
            }

            target = new Matrix(getCurrentDisplayMatrix());
            target.postTranslate(translateX, translateY);
        }

        ValueAnimator animator = ValueAnimator.ofObject(new MatrixEvaluator(),
                new Matrix(getCurrentDisplayMatrix()),
                target);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Matrix matrix = (Matrix) animation.getAnimatedValue();
                setImageMatrix(new Matrix(matrix));
            }
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });

        AnimatorSet set = new AnimatorSet();
        set.setInterpolator(getInterpolator());
        Animator alphaAnimator = getAlphaToOpacityAnimator();
        set.playTogether(animator, alphaAnimator);

        springBackAnimator = set;
        set.start();
    }

    /**
     * Applies scaleFactor around the focus point, clamped so the resulting scale stays between
     * getMinScaleValue and getMaxScaleValue. It returns true when no clamping happened, or when it
     * did nothing: a factor of exactly 1, or a finger pinch while scaling is disabled. For
     * example, with current scale 2, max 3 and factor 2, newScaleFactor = min(1.5, 2) = 1.5; the
     * scale ends at 3 and the method returns false.
     */
    private boolean scaleIfNeeded(float scaleFactor, float focusX, float focusY, final boolean fromFinger) {
        if (scaleFactor == 1.0f) {
            return true;
        }

        if (fromFinger && !scaleEnabled) {
            return true;
        }

        float baseDisplayScale = MatrixUtil.getScaleX(getCurrentDisplayMatrix());
        float newScaleFactor = scaleFactor;

        if (scaleFactor < 1.0f) {
            // The lower bound depends on pendingTile through the getMinScaleValue override.
            newScaleFactor = Math.max(getMinScaleValue() / baseDisplayScale, scaleFactor);
        } else if (scaleFactor > 1.0f) {
            newScaleFactor = Math.min(getMaxScaleValue() / baseDisplayScale, scaleFactor);
        }

        scaleImage(newScaleFactor, focusX, focusY);
        baseDisplayScale = MatrixUtil.getScaleX(getCurrentDisplayMatrix());
        log("scaleIfNeeded scaleValue " + scaleFactor + " newScaleValue " + newScaleFactor);

        // With scale-to-dismiss on and no pull-down, shrinking below the default strategy's scale
        // attaches that strategy once per gesture. This also lets getMinScaleValue use the
        // strategy's fit scale from then on.
        if (!pullingDown && updateDisplay() && !tileAttached) {
            ScaleStrategy fittingScale = scaleCalculator.createDefaultStrategy();
            if (FloatComparator.isLessNotPrecise(baseDisplayScale, MatrixUtil.getScaleX(fittingScale.matrix))) {
                pendingTile = fittingScale;
                tileAttached = true;
            }
        }

        return FloatComparator.isPreciselyEqual(scaleFactor, newScaleFactor);
    }

    /**
     * While a pending strategy exists, its fit scale for the base rect and view rect replaces the
     * base minimum. A result of zero or less falls back to the base value.
     */
    @Override
    public float getMinScaleValue() {
        if (pendingTile != null) {
            float minScale = pendingTile.computeFitScale(getBaseOriginDisplayRect(), getViewRect());
            if (minScale > 0) {
                return minScale;
            }
        }
        return super.getMinScaleValue();
    }

    /**
     * Moves the image for one scroll step. During multi-touch outside a pull-down, it translates
     * freely. Otherwise each axis is clamped so no edge is dragged into the view. The method then
     * decides whether to start a pull-down, and applies either the pull behaviour or the clamped
     * move.
     */
    private void scrollImage(final MotionEvent e, float distanceX, float distanceY) {
        if (multiTouch && !pullingDown) {
            translateImage(distanceX, distanceY);
            return;
        }

        RectF displayRect = getCurrentDisplayRect();
        float left = displayRect.left;
        float top = displayRect.top;
        // right and bottom are the amounts hidden past the view's right and bottom edges; a
        // positive value means content is hidden there.
        float right = displayRect.right - getWidth();
        float bottom = displayRect.bottom - getHeight();

        int dx = (int) distanceX;

        // Both horizontal edges are inside the view, so there is no horizontal move.
        if (FloatComparator.isGreaterOrNearlyEqual(left, 0) && FloatComparator.isLessOrNearlyEqual(right, 0)) {
            dx = 0;
        } else if (FloatComparator.isGreaterOrNearlyEqual(left, 0) && FloatComparator.isGreaterNotNearly(right, 0)) {
            // The left edge is showing and the right side is hidden, so only leftward moves are
            // allowed, up to the hidden amount. With 30 hidden and distanceX -50, dx is -30.
            if (distanceX > 0) {
                dx = 0;
            } else if (distanceX < 0) {
                dx = (int) -Math.min(Math.abs(right), Math.abs(distanceX));
            }
        } else if (FloatComparator.isLessNotNearly(left, 0) && FloatComparator.isLessOrNearlyEqual(right, 0)) {
            if (distanceX > 0) {
                dx = (int) Math.min(Math.abs(left), Math.abs(distanceX));
            } else if (distanceX < 0) {
                dx = 0;
            }
        } else if (FloatComparator.isLessNotNearly(left, 0) && FloatComparator.isGreaterNotNearly(right, 0)) {
            // Hidden on both sides: a move in either direction is limited to what is hidden on the
            // side being revealed.
            if (distanceX > 0) {
                dx = (int) Math.min(Math.abs(left), Math.abs(distanceX));
            } else if (distanceX < 0) {
                dx = (int) -Math.min(Math.abs(right), Math.abs(distanceX));
            }
        }

        int dy = (int) distanceY;

        if (FloatComparator.isGreaterOrNearlyEqual(top, 0) && FloatComparator.isLessOrNearlyEqual(bottom, 0)) {
            dy = 0;
        } else if (FloatComparator.isGreaterOrNearlyEqual(top, 0) && FloatComparator.isGreaterNotNearly(bottom, 0)) {
            if (distanceY > 0) {
                dy = 0;
            } else if (distanceY < 0) {
                dy = (int) -Math.min(Math.abs(bottom), Math.abs(distanceY));
            }
        } else if (FloatComparator.isLessNotNearly(top, 0) && FloatComparator.isLessOrNearlyEqual(bottom, 0)) {
            if (distanceY > 0) {
                dy = (int) Math.min(Math.abs(top), Math.abs(distanceY));
            } else if (distanceY < 0) {
                dy = 0;
            }
        } else if (FloatComparator.isLessNotNearly(top, 0) && FloatComparator.isGreaterNotNearly(bottom, 0)) {
            if (distanceY > 0) {
                dy = (int) Math.min(Math.abs(top), Math.abs(distanceY));
            } else if (distanceY < 0) {
                dy = (int) -Math.min(Math.abs(bottom), Math.abs(distanceY));
            }
        }

        // A pull can begin only when it is armed and enabled, not already pulling, and the clamped
        // vertical move is zero, meaning the image cannot scroll further vertically that way. The
        // image must also still match a strategy matrix.
        if (resetDisplayState() && pullDownArmed && !pullingDown && FloatComparator.isNearlyEqual(dy, 0.0f)) {
            ScaleStrategy[] strategies = scaleCalculator.createStrategies();
            Matrix current = getCurrentDisplayMatrix();
            int yMatched_scaleIndex = -1;

            for (int i = 0; i < strategies.length; i++) {

                final ScaleStrategy each = strategies[i];
                if (MatrixUtil.matricesEqual(each.matrix, current)) {
                    yMatched_scaleIndex = i;
                    break;
                }
            }

            if (yMatched_scaleIndex != -1) {
                ScaleStrategy top_yMatched_strategy = strategies[yMatched_scaleIndex];
                // The first qualifying event records the raw start point, and later events measure
                // travel from it.
                if (FloatComparator.isNearlyEqual(downRawX, 0.0f) && FloatComparator.isNearlyEqual(downRawY, 0.0f)) {
                    downRawX = e.getRawX();
                    downRawY = e.getRawY();
                } else {
                    float deltaRawX = e.getRawX() - downRawX;
                    float deltaRawY = e.getRawY() - downRawY;

                    // Starts pulling when raw vertical travel, in either direction, exceeds the
                    // slop and the horizontal travel, while horizontal travel stays within the
                    // slop. With a slop of 16, travel of (5, 40) starts a pull and (20, 40) does
                    // not.
                    if (Math.abs(deltaRawY) > touchSlop && Math.abs(deltaRawY) > Math.abs(deltaRawX) && Math.abs(deltaRawX) <= touchSlop) {
                        pullingDown = true;

                        downRawX = 0.0f;
                        downRawY = 0.0f;

                        // The matched strategy becomes pendingTile, giving the scale, alpha and
                        // restore target for the rest of the pull.
                        pendingTile = top_yMatched_strategy;

                        if (callback != null) {
                            callback.onPullDownStart();
                        }
                    }
                }
            }
        }

        // TransitionAndScale moves the image on both axes and then scales it, at the finger, to
        // the strategy's computed scale. Transition moves it only vertically. In both cases, the
        // reported progress is the strategy's alpha plus 0.3.
        if (pullingDown) {
            if (pullDownToDismissStyle == PullDownToDismissStyle.TransitionAndScale) {
                translateImage(distanceX, distanceY);
                float baseScale = MatrixUtil.getScaleX(getCurrentDisplayMatrix());
                float target = pendingTile.computeScale(baseScale, getMinScaleValue(), getCurrentDisplayRect(), getViewRect());
                scaleIfNeeded(target / baseScale, e.getX(), e.getY(), false);
            } else if (pullDownToDismissStyle == PullDownToDismissStyle.Transition) {
                translateImage(0, distanceY);
            }

            float baseScale = MatrixUtil.getScaleX(getCurrentDisplayMatrix());
            float alpha = pendingTile.computeAlpha(baseScale, getMinScaleValue(), getCurrentDisplayRect(), getViewRect());
            setPullAlpha(0.3f + alpha);
        } else {
            // Outside a pull, only the edge-clamped move is applied.
            translateImage(dx, dy);
        }

    }

    /**
     * Reports progress to the callback before storing it, so the alpha animators always start from
     * the last reported value.
     */
    private void setPullAlpha(final float pullAlpha) {
        if (callback != null) {
            callback.onProgress(pullAlpha);
        }
        this.pullAlpha = pullAlpha;
    }

    /**
     * Fades the reported progress from its current value to 0, one setPullAlpha call per frame.
     */
    @Override
    protected Animator getAlphaToFullTransparentAnimator() {
        ValueAnimator animator = ValueAnimator.ofFloat(pullAlpha, 0.0f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                setPullAlpha(value);
            }
        });

        return animator;
    }

    /**
     * Raises the reported progress from its current value back to 1, one setPullAlpha call per
     * frame.
     */
    @Override
    protected Animator getAlphaToOpacityAnimator() {
        ValueAnimator animator = ValueAnimator.ofFloat(pullAlpha, 1.0f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                setPullAlpha(value);
            }
        });

        return animator;
    }

    /**
     * Skips the fling and runs notFlingEndAction instead when the image fits inside the view, when
     * a gap shows at exactly one horizontal or vertical edge, when nothing is hidden, or when the
     * velocity points only toward sides with nothing hidden. Otherwise the fling bounds are the
     * hidden amounts: a 1500-wide image with left -200 in a 1080 view has 200 hidden left and 220
     * hidden right, giving an x range of -220 to 200.
     */
    private void flingIfNeeded(final float velocityX, final float velocityY, final float distanceX, final float distanceY) {
        RectF displayRect = getCurrentDisplayRect();
        // With pull-down enabled and armed, a mostly vertical gesture beyond both the distance and
        // velocity thresholds dismisses, but only if the image still sits exactly on one of the
        // calculator's matrices and a callback exists. The detector is stopped before dismissing.
        Runnable notFlingEndAction = new Runnable() {

            @Override
            public void run() {

                if (!resetDisplayState() || !pullDownArmed) {
                    return;
                }

                if (Math.abs(distanceY) > Math.abs(distanceX) && Math.abs(distanceY) > flingDistanceThreshold && Math.abs(velocityY) > flingVelocityThreshold) {

                    Matrix current = getCurrentDisplayMatrix();
                    Matrix[] scaleResultList = scaleCalculator.getAllMatrices();
                    boolean allowDismiss = false;

                    for (int i = 0; i < scaleResultList.length; i++) {
                        if (MatrixUtil.matricesEqual(current, scaleResultList[i])) {
                            allowDismiss = true;
                            break;
                        }
                    }

                    if (allowDismiss) {
                        if (callback != null) {
                            gestureDetector.stop();
                            callback.onDismiss();
                        }
                    }
                }
            }
        };

        if (FloatComparator.isLessOrNearlyEqual(displayRect.width(), getWidth()) && FloatComparator.isLessOrNearlyEqual(displayRect.height(), getHeight())) {
            log("flingIfNeeded isLessThanEqual(displayRect.width(), getWidth()) && isLessThanEqual(displayRect.height(), getHeight())");
            notFlingEndAction.run();
            return;
        }

        if (FloatComparator.isGreaterNotNearly(displayRect.left, 0) && FloatComparator.isGreaterOrNearlyEqual(displayRect.right, getWidth())) {
            log("flingIfNeeded isGreaterThan(displayRect.left, 0.0f) && isGreaterThanEqual(displayRect.right, getWidth())");
            notFlingEndAction.run();
            return;
        }

        if (FloatComparator.isLessOrNearlyEqual(displayRect.left, 0) && FloatComparator.isLessNotNearly(displayRect.right, getWidth())) {
            log("flingIfNeeded isLessThanEqual(displayRect.left, 0.0f) && isLessThan(displayRect.right, getWidth())");
            notFlingEndAction.run();
            return;
        }

        if (FloatComparator.isGreaterNotNearly(displayRect.top, 0) && FloatComparator.isGreaterOrNearlyEqual(displayRect.bottom, getHeight())) {
            log("flingIfNeeded isGreaterThan(displayRect.top, 0.0f) && isGreaterThanEqual(displayRect.bottom, getHeight())");
            notFlingEndAction.run();
            return;
        }

        if (FloatComparator.isLessOrNearlyEqual(displayRect.top, 0) && FloatComparator.isLessNotNearly(displayRect.bottom, getHeight())) {
            log("flingIfNeeded isLessThanEqual(displayRect.top, 0) && isLessThan(displayRect.bottom, getHeight())");
            notFlingEndAction.run();
            return;
        }

        final float top = Math.max(0 - displayRect.top, 0f);
        final float left = Math.max(0 - displayRect.left, 0f);
        final float right = Math.max(displayRect.right - getWidth(), 0f);
        final float bottom = Math.max(displayRect.bottom - getHeight(), 0f);

        int minY = (int) -bottom;
        int maxY = (int) top;
        int minX = (int) -right;
        int maxX = (int) left;

        log("flingIfNeeded velocityX " + velocityX + " minX " + minX + " maxX " + maxX);
        log("flingIfNeeded velocityY " + velocityY + " minY  " + minY + " maxY " + maxY);
        if (FloatComparator.isNearlyEqual(minX, 0.0f) && FloatComparator.isNearlyEqual(maxX, 0.0f) && FloatComparator.isNearlyEqual(minY, 0.0f) && FloatComparator.isNearlyEqual(maxY, 0.0f)) {
            notFlingEndAction.run();
            return;
        }

        boolean canHorizontalFling = (velocityX > 0f && maxX > 0) || (velocityX < 0f && minX < 0);
        boolean canVerticalFling = (velocityY > 0f && maxY > 0) || (velocityY < 0f && minY < 0);
        boolean canFling = canHorizontalFling || canVerticalFling;

        if (!canFling) {
            notFlingEndAction.run();
            return;
        }

        lastScrollX = 0;
        lastScrollY = 0;
        // The fling starts at 0,0, so its bounds are relative moves, and computeScroll applies the
        // deltas frame by frame.
        scroller.fling(0, 0, (int) velocityX, (int) velocityY, minX, maxX, minY, maxY);
        ViewCompat.postInvalidateOnAnimation(this);
    }

    /**
     * Toggles between the default matrix and maxScale. At or above maxScale, or below the default
     * scale, it returns to the default; otherwise it zooms to maxScale around the tap. With
     * current scale 1 and maxScale 3, the post-scale factor is 3. It is ignored while already
     * running or when scaling is disabled, and it cancels a running spring-back.
     */
    private void animateDoubleTapZoom(final float focusX, final float focusY) {
        if (doubleTapAnimator != null && doubleTapAnimator.isRunning()) {
            return;
        }

        if (!scaleEnabled) {
            return;
        }

        if (springBackAnimator != null && springBackAnimator.isRunning()) {
            springBackAnimator.cancel();
        }

        Matrix current = new Matrix(getCurrentDisplayMatrix());
        float currentScale = MatrixUtil.getScaleX(current);
        float minScale = MatrixUtil.getScaleX(scaleCalculator.getDefaultMatrix());

        if (currentScale >= maxScale || currentScale < minScale) {
            current = new Matrix(scaleCalculator.getDefaultMatrix());
        } else {
            current.postScale(maxScale / currentScale, maxScale / currentScale, focusX, focusY);
        }

        // Maps the base rect through the target matrix to find where the image would land. The gap
        // checks below all use this one rect, taken before any correction.
        RectF originDisplayRect = getBaseOriginDisplayRect();
        RectF viewRect = new RectF();
        current.mapRect(viewRect, originDisplayRect);

        // A dimension at least the view's size has any edge gap closed, and a smaller one is
        // centred.
        if (FloatComparator.isGreaterOrNearlyEqual(viewRect.width(), getWidth())) {
            if (FloatComparator.isGreaterNotNearly(viewRect.left, 0.0f)) {
                current.postTranslate(-viewRect.left, 0);
            }
            if (FloatComparator.isLessNotNearly(viewRect.right, getWidth())) {
                current.postTranslate(getWidth() - viewRect.right, 0);
            }
        } else {
            current.postTranslate(getWidth() / 2 - viewRect.centerX(), 0);
        }

        if (FloatComparator.isGreaterOrNearlyEqual(viewRect.height(), getHeight())) {
            if (FloatComparator.isGreaterNotNearly(viewRect.top, 0.0f)) {
                current.postTranslate(0, -viewRect.top);
            }
            if (FloatComparator.isLessNotNearly(viewRect.bottom, getHeight())) {
                current.postTranslate(0, getHeight() - viewRect.bottom);
            }
        } else {
            current.postTranslate(0, getHeight() / 2 - viewRect.centerY());
        }

        doubleTapAnimator = ValueAnimator.ofObject(new MatrixEvaluator(),
                new Matrix(getCurrentDisplayMatrix()),
                current);

        doubleTapAnimator.setInterpolator(getInterpolator());

        doubleTapAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Matrix matrix = (Matrix) animation.getAnimatedValue();
                setImageMatrix(new Matrix(matrix));
            }
        });

        doubleTapAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });

        doubleTapAnimator.start();
    }

    // Initializes the view's scrollbars through reflection
    private void updateScaleState() {
        // Runs once from init with an empty attribute set. Any of the three caught reflection
        // failures is printed and ignored, after which the array is still recycled.
        TypedArray a = getContext().getTheme().obtainStyledAttributes(new int[0]);
        try {
            Method initializeScrollbars = View.class.getDeclaredMethod("initializeScrollbars", TypedArray.class);
            initializeScrollbars.invoke(this, a);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        a.recycle();
    }

    /**
     * Scroll range is the displayed width rounded to whole pixels, and never less than the view
     * width. For example, 1500.4 gives 1500.
     */
    @Override
    protected int computeHorizontalScrollRange() {
        return Math.max((int) (getCurrentDisplayRect().width() + 0.5f), getWidth());
    }

    @Override
    protected int computeHorizontalScrollOffset() {
        // Scroll offset is the width hidden past the left edge, clamped to 0 when the left edge is
        // inside the view.
        return Math.max(-(int) (getCurrentDisplayRect().left + 0.5f), 0);
    }

    @Override
    protected int computeHorizontalScrollExtent() {
        return getWidth();
    }

    @Override
    protected int computeVerticalScrollRange() {
        // Vertical range and offset follow the same scheme as the horizontal ones, using height
        // and top.
        return Math.max((int) (getCurrentDisplayRect().height() + 0.5f), getHeight());
    }

    @Override
    protected int computeVerticalScrollOffset() {
        return Math.max(-(int) (getCurrentDisplayRect().top + 0.5f), 0);
    }

    @Override
    protected int computeVerticalScrollExtent() {
        return getHeight();
    }
}
