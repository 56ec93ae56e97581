/*
 * Feeds each touch event to a platform ScaleGestureDetector and then a GestureDetector and
 * forwards their callbacks to one GestureListener. Two flags record whether the current gesture
 * included a scroll or a long press, and onTouchEvent reads them when the last finger lifts or the
 * gesture is cancelled. A stopped flag set by stop() or cancel() cuts both detectors off until the
 * next ACTION_DOWN, which clears all three flags.
 */
package com.wellavio.android.common.widget.touchtileimageview.gesture;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Taps, long press, double tap, drag, fling and pinch for the touch image views, plus the end of
 * each gesture: on the last finger up the listener hears onScrollEnd (after a drag),
 * onLongPressEnd (after a long press) and onStateChanged(STATE_IDLE); on a cancel it hears
 * onReset. stop() ignores the rest of the current gesture.
 */
public class TouchGestureDetector {

    /**
     * This is the only state value onStateChanged receives from this class.
     */
    public static final int STATE_IDLE = 0;

    /**
     * Every callback is optional.
     */
    public static class GestureListener {
        /**
         * For a down event this result becomes onTouchEvent's return value, unless a double-tap
         * callback marked the event handled. Leaving it false can make the view decline the whole
         * gesture.
         */
        public boolean onDown(MotionEvent e) {
            return false;
        }

        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        public void onLongPress(MotionEvent e) {
        }

        public boolean onSingleTapConfirmed(MotionEvent e) {
            return false;
        }

        public boolean onDoubleTapEvent(MotionEvent e) {
            return false;
        }

        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return false;
        }

        public boolean onScale(ScaleGestureDetector detector) {
            return false;
        }

        public void onScaleEnd(ScaleGestureDetector detector) {
        }

        /**
         * The count comes from the ACTION_UP event, which still includes the finger being lifted.
         */
        public void onScrollEnd(int pointerCount) {
        }

        public void onLongPressEnd() {
        }

        public void onStateChanged(int state) {
        }

        public void onReset() {
        }
    }

    private final GestureListener listener;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;

    /**
     * Stays true until the next ACTION_DOWN, so all later events of the gesture are swallowed.
     */
    private boolean stopped = false;
    private boolean scrolled = false;
    private boolean longPressed = false;

    public TouchGestureDetector(Context context, final GestureListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return listener.onDown(e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // The flag is set before the listener runs, so onScrollEnd fires even when the
                // listener returned false.
                scrolled = true;
                return listener.onScroll(e1, e2, distanceX, distanceY);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return listener.onFling(e1, e2, velocityX, velocityY);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                longPressed = true;
                listener.onLongPress(e);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return listener.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return listener.onDoubleTapEvent(e);
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                return listener.onScaleBegin(detector);
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                return listener.onScale(detector);
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                listener.onScaleEnd(detector);
            }
        });
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // Cleared before the stopped check, so a down event always reaches both detectors,
            // even just after stop().
            stopped = false;
            scrolled = false;
            longPressed = false;
        }
        if (stopped) {
            // Returning true keeps the rest of the gesture coming to this view, but neither
            // detector sees it and no end callbacks run.
            return true;
        }
        // For the same event, scale callbacks run before the gesture callbacks.
        scaleDetector.onTouchEvent(event);
        boolean handled = gestureDetector.onTouchEvent(event);
        if (action == MotionEvent.ACTION_DOWN) {
            // The first event decides whether the view takes the gesture.
            return handled;
        }
        // ACTION_UP comes only when the last finger lifts. An ACTION_POINTER_UP takes neither
        // branch.
        if (action == MotionEvent.ACTION_UP) {
            if (scrolled) {
                listener.onScrollEnd(event.getPointerCount());
            }
            if (longPressed) {
                listener.onLongPressEnd();
            }
            scrolled = false;
            longPressed = false;
            // This also runs after a plain tap, when neither end callback fired.
            listener.onStateChanged(STATE_IDLE);
        } else if (action == MotionEvent.ACTION_CANCEL) {
            scrolled = false;
            longPressed = false;
            // A cancel reports only onReset, not onScrollEnd or onLongPressEnd, even after a drag.
            listener.onReset();
        }
        // Every event after the down is reported handled, whatever the detectors returned.
        return true;
    }

    /**
     * Forgets the gesture in progress (no callbacks).
     */
    public void reset() {
        // Neither the detectors nor stopped change. A later ACTION_UP in the same gesture still
        // sends onStateChanged(STATE_IDLE), but no end callbacks.
        scrolled = false;
        longPressed = false;
    }

    /**
     * Ignores the rest of the current gesture, until the next finger down.
     */
    public void stop() {
        reset();
        stopped = true;
    }

    /**
     * Forgets and ignores the gesture in progress.
     */
    public void cancel() {
        // This does exactly what stop() does.
        stop();
    }
}
