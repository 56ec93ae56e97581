/*
 * Shows an image that can be dragged, flung and pinch-zoomed so that it keeps covering a target
 * rectangle inside the view, which fitToRect sets. Touch events go to a TouchGestureDetector whose
 * listener, built in init, moves the image through translateImage and scaleImage; each of these
 * replaces the image matrix with a copy of the current display matrix plus one post-transform.
 * Drags are clamped by scrollWithinBounds, flings run on an OverScroller that computeScroll reads
 * frame by frame, and when a drag or long press ends updateDisplay animates the image back until
 * it covers the target again. onTouchEvent drops events whenever the base class reports the view
 * as not idle, and getVisibleFocusPoint reports which part of the image the target shows.
 */
package com.wellavio.android.common.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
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

import logging.core.Logger2;
import com.wellavio.android.common.widget.touchtileimageview.TouchBaseImageView;
import com.wellavio.android.common.widget.touchtileimageview.gesture.TouchGestureDetector;
import com.wellavio.android.common.widget.touchtileimageview.matrix.FloatComparator;
import com.wellavio.android.common.widget.touchtileimageview.matrix.MatrixEvaluator;
import com.wellavio.android.common.widget.touchtileimageview.matrix.MatrixUtil;
import com.wellavio.android.model.FocusPoint;

import java.lang.reflect.InvocationTargetException;

public class PartialTouchImageView extends TouchBaseImageView {

    private TouchGestureDetector gestureDetector;

    private OverScroller scroller;
    /**
     * Scroller position read at the previous computeScroll frame; flings start at 0,0, so these
     * are zeroed before each fling and the difference to the new position is the move for that
     * frame.
     */
    private int lastScrollX;
    private int lastScrollY;
    private int flingVelocityThreshold;
    private int flingDistanceThreshold;
    private float touchSlop;
    /**
     * Rectangle in view coordinates that the image must cover, set by fitToRect; the drag
     * clamping, fling bounds, spring-back and focus point are all measured against it.
     */
    private RectF targetRect;
    /**
     * Set once any move event of the current drag has more than one pointer, and kept until
     * resetGestureState; while set, drags move the image without clamping and never hand the touch
     * back to the parent.
     */
    private boolean multiPointerScroll = false;
    private ValueAnimator scaleAnimator = null;
    private Animator springBackSet = null;
    /**
     * True while the spring-back animation runs; getVisibleFocusPoint returns null during that
     * time.
     */
    private boolean animating;
    private boolean scrollLocked;
    private boolean scaleLocked;
    private boolean flingLocked;

    private Matrix displayMatrix;
    private float currentScale;

    private float lastFocusX;
    private float lastFocusY;
    private boolean scaleEnabled = true;

    public PartialTouchImageView(Context context) {
        super(context);
        init();
    }

    public PartialTouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PartialTouchImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }


    /**
     * Scales the image about the centre of the given rectangle by the larger of the width and
     * height ratios, so it covers the rectangle in both directions; e.g. a 100x200 target over an
     * 80x100 image gives factors 1.25 and 2, so 2 is used. The scale reached then becomes the
     * reference for the zoom limits, and any edge still inside the target is shifted out to meet
     * it.
     */
    public void fitToRect(int left, int top, int right, int bottom) {
        targetRect.set(left, top, right, bottom);
        RectF displayRect = getCurrentDisplayRect();
        float widthScale = targetRect.width() * 1.0f / displayRect.width();
        float heightScale = targetRect.height() * 1.0f / displayRect.height();
        float maxScale = Math.max(heightScale, widthScale);
        Matrix displayMatrix = getCurrentDisplayMatrix();
        displayMatrix.postScale(maxScale, maxScale, targetRect.centerX(), targetRect.centerY());
        setImageMatrix(displayMatrix);

        // Zoom limits are three times and half of the fitted scale; scaleTo clamps pinch zoom to
        // this range.
        setMaxScaleValue(MatrixUtil.getScaleX(getCurrentDisplayMatrix()) * 3);
        setMinScaleValue(MatrixUtil.getScaleX(getCurrentDisplayMatrix()) / 2);

        // Each check re-reads the display rect because the previous shift may have moved it, and
        // the same displayMatrix is reused so the shifts add up.
        if (targetRect.left < getCurrentDisplayRect().left) {
            displayMatrix.postTranslate(targetRect.left - getCurrentDisplayRect().left, 0);
            setImageMatrix(displayMatrix);
        }
        if (targetRect.right > getCurrentDisplayRect().right) {
            displayMatrix.postTranslate(targetRect.right - getCurrentDisplayRect().right, 0);
            setImageMatrix(displayMatrix);
        }

        if (targetRect.top < getCurrentDisplayRect().top) {
            displayMatrix.postTranslate(0, targetRect.top - getCurrentDisplayRect().top);
            setImageMatrix(displayMatrix);
        }
        if (targetRect.bottom > getCurrentDisplayRect().bottom) {
            displayMatrix.postTranslate(0, targetRect.bottom - getCurrentDisplayRect().bottom);
            setImageMatrix(displayMatrix);
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    private void init() {
        touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(getContext()));
        float density = getContext().getResources().getDisplayMetrics().density;
        // Thresholds are pixel values scaled by screen density: at density 2 the velocity
        // threshold is 800 and the distance threshold 50.
        flingVelocityThreshold = (int) (800 * 0.5f * density);
        flingDistanceThreshold = (int) (25 * density);
        scroller = new OverScroller(getContext());
        currentScale = 1.0f;
        targetRect = new RectF();
        displayMatrix = new Matrix();
        animating = false;
        lastFocusX = 0;
        lastFocusY = 0;
        scrollLocked = false;
        scaleLocked = false;
        flingLocked = false;
        lastScrollX = 0;
        lastScrollY = 0;

        gestureDetector = new TouchGestureDetector(getContext(), new TouchGestureDetector.GestureListener() {

            @Override
            public boolean onDown(MotionEvent e) {

                // A touch starts a gesture only when the view is idle and a base display rect
                // exists; then any running fling is stopped where it is and the parent is asked
                // not to intercept the following events.
                if (isIdle() && resetDisplayState()) {
                    scroller.forceFinished(true);
                    log("onDown");
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Once any move event carries a second pointer, the flag stays set for the rest of
                // the gesture.
                multiPointerScroll |= (e2.getPointerCount() > 1);
                scrollWithinBounds(e2, -distanceX, -distanceY);
                RectF displayRect = getCurrentDisplayRect();

                int left = (int) displayRect.left;
                int right = (int) displayRect.right;
                boolean scrollRight = -distanceX > 0.f;

                // When the image's left edge has reached the view's left side and a single finger
                // moves right, the parent is allowed to intercept again so it can scroll instead;
                // the next check does the same for the right edge and a leftward move.
                if (left >= 0 && scrollRight && !multiPointerScroll) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }

                if (right <= getWidth() && -distanceX < 0.f && !multiPointerScroll) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                return true;
            }

            @Override
            public void onScrollEnd(int pointerCount) {
                super.onScrollEnd(pointerCount);
                // The detector is cancelled first, then the image springs back if it no longer
                // covers the target, and the per-gesture flags are cleared for the next touch.
                gestureDetector.cancel();
                updateDisplay();
                resetGestureState();
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Distance runs from the first down event to the last move event and is passed to
                // flingIfNeeded along with the velocity.
                float distanceX = e2.getX() - e1.getX();
                float distanceY = e2.getY() - e1.getY();
                flingIfNeeded(velocityX, velocityY, distanceX, distanceY);
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Taps and long presses are forwarded only when the base class callback has been
                // set.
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
            public void onLongPressEnd() {
                // After a long press the image also springs back and the gesture flags are
                // cleared, just as at the end of a scroll.
                super.onLongPressEnd();
                updateDisplay();
                resetGestureState();
            }

            // Clears the per-gesture flags and stored focus so the next touch starts from a fresh
            // state.
            private void resetGestureState() {
                scrollLocked = false;
                multiPointerScroll = false;
                scaleLocked = false;
                flingLocked = false;
                lastFocusX = 0;
                lastFocusY = 0;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // byUser is true here, so the pinch has no effect while scaling is disabled
                // through setScaleEnable.
                scaleTo(detector.getScaleFactor(),
                        detector.getFocusX(), detector.getFocusY(), true);
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                super.onScaleEnd(detector);
            }
        });
        updateScaleLimits();
    }

    public void setScaleEnable(boolean scaleEnable) {
        this.scaleEnabled = scaleEnable;
    }

    /**
     * Besides the base reset, stops every motion this view drives: gesture tracking, the fling and
     * both animators, and drops the animator references so updateDisplay no longer waits on them.
     */
    @Override
    public void reset() {
        super.reset();
        gestureDetector.cancel();
        scroller.forceFinished(true);
        if (scaleAnimator != null) {
            scaleAnimator.cancel();
            scaleAnimator = null;
        }
        if (springBackSet != null) {
            springBackSet.cancel();
            springBackSet = null;
        }
    }

    /**
     * Returns whether the base class has an origin display rect; without one, onDown refuses the
     * gesture.
     */
    private boolean resetDisplayState() {
        return getBaseOriginDisplayRect() != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Scroll bars are woken on every touch, even one that is then refused.
        if (isVerticalScrollBarEnabled() || isHorizontalScrollBarEnabled()) {
            awakenScrollBars();
        }

        if (!isIdle()) {
            return false;
        }
        return gestureDetector.onTouchEvent(event);
    }

    protected void translateImage(float dx, float dy) {
        // Moves within the comparator's tolerance of zero are skipped, so no matrix update is made
        // for them.
        if (FloatComparator.isNearlyEqual(dx, 0.f) && FloatComparator.isNearlyEqual(dy, 0.f)) {
            return;
        }
        Matrix m = new Matrix(getCurrentDisplayMatrix());
        m.postTranslate(dx, dy);
        setImageMatrix(m);
    }

    protected void scaleImage(float scale, float focusX, float focusY) {
        Matrix m = new Matrix(getCurrentDisplayMatrix());
        m.postScale(scale, scale, focusX, focusY);
        setImageMatrix(m);
    }


    @Override
    public void computeScroll() {
        // Fling positions are absolute offsets from the start point 0,0, so only the change since
        // the last frame is applied; e.g. positions 30 then 45 move the image 15 px.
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
                // Keep on drawing until the animation has finished.
                ViewCompat.postInvalidateOnAnimation(this);
            }
        } else {
            log("computeScroll computeScrollOffset false");
        }
    }

    /**
     * Spring-back: does nothing while a scale animation, an earlier spring-back or a fling is
     * running, or when the image already covers targetRect on all four sides.
     */
    private void updateDisplay() {
        if (scaleAnimator != null && scaleAnimator.isRunning()) {
            return;
        }
        if (springBackSet != null && springBackSet.isRunning()) {
            return;
        }
        if (!scroller.isFinished()) {
            return;
        }
        RectF displayRect = getCurrentDisplayRect();


        if (FloatComparator.isLessOrNearlyEqual(displayRect.left, targetRect.left) &&
                FloatComparator.isLessOrNearlyEqual(displayRect.top, targetRect.top) &&
                FloatComparator.isGreaterOrNearlyEqual(displayRect.right, targetRect.right) &&
                FloatComparator.isGreaterOrNearlyEqual(displayRect.bottom, targetRect.bottom)
        ) {
            return;
        }

        log("springBack");

        // The destination is built on the current matrix in two steps: a scale-up about the
        // target's centre when the image is smaller than the target in either direction, then a
        // shift that closes any gap on each axis.
        Matrix destMatrix = getCurrentDisplayMatrix();

        // For a 100x100 target and an 80x120 image the ratios are 1.25 and 0.83, so the image
        // grows by 1.25; ratios below 1 never shrink it.
        float widthScale = targetRect.width() * 1.0f / displayRect.width();
        float heightScale = targetRect.height() * 1.0f / displayRect.height();
        // Only scale up, so the image covers the target rect again
        float maxScale = Math.max(Math.max(heightScale, widthScale), 1.0f);
        destMatrix.postScale(maxScale, maxScale, targetRect.centerX(), targetRect.centerY());

        // The base rect is mapped through the destination matrix to find where the image edges
        // will lie after the scale.
        RectF baseRect = new RectF(getBaseOriginDisplayRect());
        destMatrix.mapRect(baseRect);


        float leftPos = targetRect.left - baseRect.left;
        float rightPos = targetRect.right - baseRect.right;

        float topPos = targetRect.top - baseRect.top;
        float bottomPos = targetRect.bottom - baseRect.bottom;

        float dx = 0.f, dy = 0.f;

        // A gap on the right moves the image right; only when there is none does a gap on the left
        // move it left, and the vertical axis checks bottom before top in the same way.
        if (rightPos > 0.f) {
            dx = rightPos;
        } else if (leftPos < 0.f) {
            dx = leftPos;
        }

        if (bottomPos > 0.f) {
            dy = bottomPos;
        } else if (topPos < 0.f) {
            dy = topPos;
        }
        destMatrix.postTranslate(dx, dy);

        // Interpolates with MatrixEvaluator from a copy of the current matrix to the destination,
        // and each frame sets a fresh copy of the animated matrix on the image.
        ValueAnimator springBackX = ValueAnimator.ofObject(new MatrixEvaluator(),
                new Matrix(getCurrentDisplayMatrix()), destMatrix);

        springBackX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Matrix value = (Matrix) animation.getAnimatedValue();
                setImageMatrix(new Matrix(value));
            }
        });
        springBackX.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                animating = true;
            }
        });
        // Wrapping the animator in a set applies the base class interpolator, and keeping it in
        // springBackSet lets updateDisplay and reset see it.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(getInterpolator());
        animatorSet.playTogether(springBackX);
        springBackSet = animatorSet;
        springBackSet.start();
    }

    /**
     * Applies a zoom factor clamped so the resulting scale stays between the min and max scale
     * values, returning false when the factor had to be cut. A factor of exactly 1, or a user zoom
     * while scaling is disabled, changes nothing and returns true. Example: scale 2, max 3 and
     * factor 2 give min(3/2, 2) = 1.5, landing exactly at 3 and returning false.
     */
    private boolean scaleTo(float scaleFactor, float focusX, float focusY, boolean byUser) {
        if (scaleFactor == 1.0f) {
            return true;
        }
        if (byUser && !scaleEnabled) {
            return true;
        }
        boolean transformOnce = true;
        float currentScale = MatrixUtil.getScaleX(getCurrentDisplayMatrix());

        float correctScaleFactor = scaleFactor;
        if (scaleFactor < 1.f) {
            // For zoom out the smallest allowed factor is min over current; taking the larger
            // keeps the user's factor unless it would drop below the minimum.
            correctScaleFactor = getMinScaleValue() / currentScale;
            correctScaleFactor = Math.max(correctScaleFactor, scaleFactor);
        } else if (scaleFactor > 1.f) {
            correctScaleFactor = getMaxScaleValue() / currentScale;
            correctScaleFactor = Math.min(correctScaleFactor, scaleFactor);
        }
        scaleImage(correctScaleFactor, focusX, focusY);
        if (!FloatComparator.isPreciselyEqual(scaleFactor, correctScaleFactor)) {
            transformOnce = false;
        }

        return transformOnce;
    }

    /**
     * Clamps a drag so the image opens no gap inside targetRect: with several pointers and
     * scaleLocked unset the move is applied as is; otherwise each axis may only move toward an
     * edge that still overhangs the target, and by at most that overhang.
     */
    private void scrollWithinBounds(MotionEvent e, float dx, float dy) {
        if (multiPointerScroll && !scaleLocked) {
            translateImage(dx, dy);
        } else {
            RectF displayRect = getCurrentDisplayRect();
            boolean scrollRight = dx > 0.f;

            // Negative dxLR or dxTB means the image sticks out past the target's left or top;
            // positive dxRL or dxBT means it sticks out past the right or bottom.
            float dxLR = displayRect.left - targetRect.left;
            float dxTB = displayRect.top - targetRect.top;
            float dxRL = displayRect.right - targetRect.right;
            float dxBT = displayRect.bottom - targetRect.bottom;

            float scrollDx, scrollDy;

            // Moves are truncated to whole pixels, so a drag of under 1 px in a direction is
            // dropped.
            int dxInteger = (int) dx;
            // When neither horizontal edge overhangs, no horizontal move is allowed; otherwise,
            // e.g. with 30 px overhang on the left (dxLR -30) and a drag of +50, the move is cut
            // to 30 so the left edges meet, and a leftward drag is blocked when the right edge
            // does not overhang.
            if (!(FloatComparator.isGreaterOrNearlyEqual(dxLR, 0.f) && FloatComparator.isLessOrNearlyEqual(dxRL, 0.f))) {
                if ((FloatComparator.isGreaterOrNearlyEqual(dxLR, 0.f)) && FloatComparator.isGreaterNotNearly(dxRL, 0.f)) {
                    if (scrollRight) {
                        dxInteger = (int) +0;
                    } else if (dx < 0) {
                        dxInteger = -(int) Math.min(Math.abs(dxRL), Math.abs(dx));
                    }
                } else if (FloatComparator.isLessNotNearly(dxLR, 0.f) && FloatComparator.isLessOrNearlyEqual(dxRL, 0.f)) {
                    if (scrollRight) {
                        dxInteger = (int) Math.min(Math.abs(dxLR), Math.abs(dx));
                    } else if (dx < 0) {
                        dxInteger = 0;
                    }
                } else if (FloatComparator.isLessNotNearly(dxLR, 0.f) && FloatComparator.isGreaterNotNearly(dxRL, 0.f)) {
                    if (scrollRight) {
                        dxInteger = (int) Math.min(Math.abs(dxLR), Math.abs(dx));
                    } else if (dx < 0) {
                        dxInteger = -(int) Math.min(Math.abs(dxRL), Math.abs(dx));
                    }
                }

            } else {
                dxInteger = 0;
            }
            scrollDx = dxInteger;

            int dyInteger = (int) dy;
            // The vertical axis follows the same rules, with top and bottom in place of left and
            // right.
            if (FloatComparator.isGreaterOrNearlyEqual(dxTB, 0.f) && FloatComparator.isLessOrNearlyEqual(dxBT, 0.f)) {
                dyInteger = (int) 0;
            } else if (FloatComparator.isGreaterOrNearlyEqual(dxTB, 0.f) && FloatComparator.isGreaterNotNearly(dxBT, 0.f)) {
                if (dy > 0) {
                    dyInteger = (int) 0;
                } else if (dy < 0) {
                    dyInteger = -(int) Math.min(Math.abs(dxBT), Math.abs(dy));
                }
            } else if (FloatComparator.isLessNotNearly(dxTB, 0.f) && FloatComparator.isLessOrNearlyEqual(dxBT, 0.f)) {
                if (dy > 0) {
                    dyInteger = (int) Math.min(Math.abs(dxTB), Math.abs(dy));
                } else if (dy < 0) {
                    dyInteger = (int) 0;
                }
            } else if (FloatComparator.isLessNotNearly(dxTB, 0.f) && FloatComparator.isGreaterNotNearly(dxBT, 0.f)) {
                if (dy > 0) {
                    dyInteger = (int) Math.min(Math.abs(dxTB), Math.abs(dy));
                } else if (dy < 0) {
                    dyInteger = -(int) Math.min(Math.abs(dxBT), Math.abs(dy));
                }
            }
            scrollDy = dyInteger;

            translateImage(scrollDx, scrollDy);
        }
    }

    /**
     * Starts a fling only when the image is larger than the target in at least one direction; it
     * also returns early when, on either axis, just one of the two edges leaves a gap inside the
     * target.
     */
    private void flingIfNeeded(float velocityX, float velocityY, float distanceX, float distanceY) {
        RectF displayRect = getCurrentDisplayRect();
        if (FloatComparator.isLessOrNearlyEqual(displayRect.width(), targetRect.width()) &&
                FloatComparator.isLessOrNearlyEqual(displayRect.height(), targetRect.height())) {
            log("flingIfNeeded isLessThanEqual(displayRect.width(), getWidth()) && isLessThanEqual(displayRect.height(), getHeight())");
            return;
        }
        if (FloatComparator.isGreaterNotNearly(displayRect.left, targetRect.left) &&
                FloatComparator.isGreaterOrNearlyEqual(displayRect.right, targetRect.right)) {
            log("flingIfNeeded isGreaterThan(displayRect.left, 0.0f) && isGreaterThanEqual(displayRect.right, getWidth())");
            return;
        } else if (FloatComparator.isLessOrNearlyEqual(displayRect.left, targetRect.left) &&
                FloatComparator.isLessNotNearly(displayRect.right, targetRect.right)) {
            log("flingIfNeeded isLessThanEqual(displayRect.left, 0.0f) && isLessThan(displayRect.right, getWidth())");
            return;
        } else if (FloatComparator.isGreaterNotNearly(displayRect.top, targetRect.top) &&
                FloatComparator.isGreaterOrNearlyEqual(displayRect.bottom, targetRect.bottom)) {
            log("flingIfNeeded isGreaterThan(displayRect.top, 0.0f) && isGreaterThanEqual(displayRect.bottom, getHeight())");
            return;
        } else if (FloatComparator.isLessOrNearlyEqual(displayRect.top, targetRect.top) &&
                FloatComparator.isLessNotNearly(displayRect.bottom, targetRect.bottom)) {
            log("flingIfNeeded isLessThanEqual(displayRect.top, 0) && isLessThan(displayRect.bottom, getHeight())");
            return;
        }

        // Fling bounds are the overhangs past each target edge, measured from a start point of
        // 0,0: e.g. display left -40 and right 260 over a target from 0 to 200 give an X range of
        // -60 to 40, so the image can travel 60 px left or 40 px right before an edge meets the
        // target.
        float minX = Math.max(targetRect.left - displayRect.left, 0.f);
        float minY = Math.max(targetRect.top - displayRect.top, 0.f);
        float maxX = Math.max(displayRect.right - targetRect.right, 0.f);
        float maxY = Math.max(displayRect.bottom - targetRect.bottom, 0.f);

        int minXInteger = (int) -maxX;
        int maxXInteger = (int) minX;
        int minYInteger = (int) -maxY;
        int maxYInteger = (int) minY;

        Logger2.tag("PartialTouch").debug("flingIfNeeded velocityX " + velocityX + " minX " + minXInteger + " maxX " + maxXInteger);
        Logger2.tag("PartialTouch").debug("flingIfNeeded velocityY " + velocityY + " minY  " + minYInteger + " maxY " + maxYInteger);

        if (FloatComparator.isNearlyEqual(minXInteger, 0.f) &&
                FloatComparator.isNearlyEqual(maxXInteger, 0.f) &&
                FloatComparator.isNearlyEqual(minYInteger, 0.f) &&
                FloatComparator.isNearlyEqual(maxYInteger, 0.f)) {
            return;
        }

        // The fling starts only if the velocity on at least one axis points toward room left in
        // that direction.
        boolean xHasSpace = (velocityX > 0 && maxXInteger > 0 || velocityX < 0 && minXInteger < 0);
        boolean yHasSpace = (velocityY > 0 && maxYInteger > 0 || velocityY < 0 && minYInteger < 0);

        if (!xHasSpace &&
                !yHasSpace) {
            return;
        }

        // Zeroing the last positions matches the 0,0 start passed to the scroller, so
        // computeScroll's first delta is correct.
        lastScrollX = 0;
        lastScrollY = 0;
        scroller.fling(0, 0, (int) velocityX, (int) velocityY, minXInteger, maxXInteger, minYInteger, maxYInteger);
        // Start the animator and tell it to animate for the expected
        // duration of the fling.
        ViewCompat.postInvalidateOnAnimation(this);
    }


    /**
     * Sets up scroll bar drawing on this view by invoking View's initializeScrollbars with theme
     * attributes obtained for an empty attribute list; a failing reflective call is only printed,
     * and the array is recycled in every case.
     */
    private void updateScaleLimits() {
        // View#initializeScrollbars is hidden, so it is called by reflection
        TypedArray a = this.getContext().getTheme().obtainStyledAttributes(new int[]{});
        try {
            View.class.getDeclaredMethod("initializeScrollbars", TypedArray.class).invoke(this, a);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        a.recycle();
    }

    @Override
    protected int computeHorizontalScrollRange() {
        // The range is the scaled image width rounded to whole pixels, and never less than the
        // view width, so with a narrower image the thumb fills the track.
        return Math.max((int) (getCurrentDisplayRect().width() + 0.5f), getWidth());
    }

    @Override
    protected int computeHorizontalScrollOffset() {
        // The offset is how far the image's left edge lies left of the view, clamped to 0 when the
        // edge is inside; e.g. left -120.7 gives 120.
        return Math.max(-(int) (getCurrentDisplayRect().left + 0.5f), 0);
    }

    @Override
    protected int computeHorizontalScrollExtent() {
        return getWidth();
    }

    @Override
    protected int computeVerticalScrollRange() {
        // The vertical values mirror the horizontal ones, using height and top.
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

    protected RectF getInitDisplayRect() {
        // The origin rect is copied before mapping through the base rect matrix, so the base rect
        // itself is not altered.
        RectF initDisplayRect = new RectF(getBaseOriginDisplayRect());
        Matrix matrix = getBaseRectMatrix();
        matrix.mapRect(initDisplayRect);
        return initDisplayRect;
    }

    /**
     * This view supplies none of the base class's fade or disappear animators.
     */
    @Override
    protected Animator getAlphaToFullTransparentAnimator() {
        return null;
    }

    @Override
    protected Animator getAlphaToOpacityAnimator() {
        return null;
    }

    @Override
    protected ValueAnimator getDefaultDisappearFallbackAnimator() {
        return null;
    }

    /**
     * Describes the part of the image inside targetRect as fractions of the displayed image: x and
     * y are the target's top-left offset over the image size, and the ratios are the target size
     * over the image size. E.g. image left -50 and width 400 with target left 0 and width 200 give
     * x 0.125 and width ratio 0.5. Returns null while the spring-back runs, since the matrix is
     * still changing.
     */
    public FocusPoint getVisibleFocusPoint() {
        if (animating) {
            return null;
        }

        RectF displayRect = getCurrentDisplayRect();
        RectF visible = this.targetRect;

        double x = (visible.left - displayRect.left) / displayRect.width();
        double y = (visible.top - displayRect.top) / displayRect.height();
        double heightRatio = visible.height() / displayRect.height();
        double widthRatio = visible.width() / displayRect.width();

        FocusPoint focusPoint = new FocusPoint(x, y, widthRatio, heightRatio);
        return focusPoint;
    }
}
