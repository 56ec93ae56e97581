/*
 * A RelativeLayout holding a card (card_content) and a holder, where the card can be dragged left
 * by up to 91 dp and snaps open or closed on release. Touch handling runs only after
 * setCanSlide(true). dispatchTouchEvent decides whether the parent may intercept,
 * onInterceptTouchEvent claims the gesture once it passes the touch slop, and onTouchEvent moves
 * the card and settles it. lastX and lastY are shared by interception and touch handling, so each
 * move applies only the change since the previous event. A listener hears status 1 when a drag
 * begins, then 0 or 2 when the finger lifts.
 */
package com.wellavio.android.module.person.view.subscribefavorite.v2;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.wellavio.android.module.person.R;

public class SlideMenuView extends RelativeLayout {

    /**
     * Maximum leftward travel in pixels; the constructor replaces this initial value with 91 dp
     * converted through dpToPx.
     */
    private int slideRange = (int) 120;

    /**
     * Position of the last ACTION_DOWN, used only by dispatchTouchEvent to measure horizontal
     * movement from the start of the gesture.
     */
    private int lastDispatchX = 0;
    private int lastDispatchY = 0;
    private FrameLayout cardContent = (FrameLayout) findViewById(R.id.card_content);
    private ViewGroup holder = (ViewGroup) findViewById(R.id.holder);
    
    /**
     * Coordinates of the previous event, written on an intercepted DOWN and at the end of
     * onTouchEvent, so a move's delta is relative to the prior event rather than the start.
     */
    private int lastX = 0;
    private int lastY = 0;
    /**
     * Where the finger went down in onTouchEvent; compared with the lift point to tell a tap from
     * a drag.
     */
    private int downX = 0;
    private int downY = 0;
    private int cardWidth;

    private float parallax = 0f;
    private int touchSlop;
    /**
     * Length in milliseconds of the snap animations.
     */
    private int animDuration = 300;
    
    /**
     * Off by default; while false, every touch method defers straight to RelativeLayout.
     */
    private boolean canSlide = false;
    private boolean canSlideLeft = false;
    private boolean canSlideRight = false;

    private OnSlideListener slideListener;

    public static interface OnSlideListener {

        /** status: 0 closed, 1 dragging, 2 open */
        void onSlide(View view, int status);
    }

    public SlideMenuView(Context context) {
        this(context, null);
    }

    public SlideMenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors end here; the two slide directions come from the can_slide_left
     * and can_slide_right XML attributes and default to false.
     */
    public SlideMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        slideRange = dpToPx(91);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SlideMenuView);
        canSlideLeft = ta.getBoolean(R.styleable.SlideMenuView_can_slide_left, false);
        canSlideRight = ta.getBoolean(R.styleable.SlideMenuView_can_slide_right, false);
    }

    /**
     * Scales by the screen density and rounds to nearest: 91 dp at density 1.5 is 136.5, plus 0.5,
     * truncated to 137.
     */
    protected int dpToPx(float dp) {
        float scale = getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * After inflation, binds the two required children and fails with IllegalArgumentException if
     * either id is missing or is not a ViewGroup.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        View cardContent = findViewById(R.id.card_content);
        if (cardContent != null && cardContent instanceof ViewGroup) {
            this.cardContent = (FrameLayout) cardContent;
        } else {
            throw new IllegalArgumentException("please check id #card_content");
        }
        View holder = findViewById(R.id.holder);
        if (holder != null && holder instanceof ViewGroup) {
            this.holder = (ViewGroup) holder;
        } else {
            throw new IllegalArgumentException("please check id #holder");
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    public void setOnSlideListener(OnSlideListener l) {
        slideListener = l;
    }

    /**
     * Accepts 0 to 1 inclusive; any value outside that range throws.
     */
    public void setParallax(float parallax) {
        if (parallax < 0 || parallax > 1)
            throw new IllegalArgumentException("parallax is between 0 and 1");
        this.parallax = parallax;
    }

    public void setCanSlide(boolean canSlide) {
        this.canSlide = canSlide;
    }

    /**
     * Sees every event before interception, so during a move it can re-allow or block parent
     * interception; movement is measured from the DOWN point, not from the previous event.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!canSlide) {
            return super.dispatchTouchEvent(ev);
        }
        int x = (int) ev.getX();
        int y = (int) ev.getY();

        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            lastDispatchX = x;
            lastDispatchY = y;
            break;
        case MotionEvent.ACTION_MOVE:
            int dx = x - lastDispatchX;
            System.out.println("mDispatchTouchLastX: " + lastDispatchX + " | x: " + x + " | deltaX: " + dx + " | " + ViewConfiguration.get(getContext()).getScaledTouchSlop() + " | " + cardContent.getTranslationX());
            // Uses a fixed 5 px horizontal threshold, separate from the system touch slop, before
            // deciding anything.
            if (Math.abs(dx) >= 5) {
                // let the parent handle the gesture when this direction is enabled and the card is closed
                if (dx > 0) {
                    if (canSlideLeft && cardContent.getTranslationX() == 0) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    } else {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                } else {
                    if (canSlideRight && cardContent.getTranslationX() == 0) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    } else {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
            }
             break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Never intercepts DOWN, so children still receive it; only a move past the slop makes this
     * view take the gesture.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canSlide) {
            return super.onInterceptTouchEvent(ev);
        }
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            cardWidth = cardContent.getMeasuredWidth();
            lastX = x;
            lastY = y;
            break;
        case MotionEvent.ACTION_MOVE:
            System.out.println("mLastX: " +lastX + " | x: " + x + " | " + ViewConfiguration.get(getContext()).getScaledTouchSlop() + " | " + Math.abs(lastX - ev.getX()));
            System.out.println("mLastY: " +lastY + " | y: " + y + " | " + ViewConfiguration.get(getContext()).getScaledTouchSlop() + " | " + Math.abs(lastY - ev.getY()));
            // The move is ignored only while both axes stay under the slop; passing it on either
            // axis, even vertically, starts a drag.
            if (Math.abs(lastX - ev.getX()) < ViewConfiguration.get(getContext()).getScaledTouchSlop() && Math.abs(lastY - ev.getY()) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                break;
            }
            
            // Stops any snap in flight so the drag continues from where the card currently sits.
            cancelAnimation();
            if (null != slideListener) {
                slideListener.onSlide(this, 1);
            }
            getParent().requestDisallowInterceptTouchEvent(true);
            // Returning true routes the rest of the gesture to onTouchEvent.
            return true;
        default:
            break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canSlide) {
            return super.onTouchEvent(event);
        }
        int x = (int) event.getX();
        int y = (int) event.getY();
        // Read before this event is applied, so on lift it holds the position reached by the last
        // move.
        int translationX = (int) cardContent.getTranslationX();

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downX = x;
            downY = y;
            return true;
        case MotionEvent.ACTION_MOVE:
            
            // Delta from the previous event, e.g. card at -100 and finger 30 px further left gives
            // -130; the result is clamped to [-slideRange, 0], so the card never passes its rest
            // position or the full range.
            int dx = x - lastX;
            float finalXPos = translationX + dx;
            if (dx == 0) {
                break;
            } else {
                if (finalXPos > 0) {
                    finalXPos = 0;
                } else if (finalXPos < -slideRange) {
                    finalXPos = -slideRange;
                }
                translateCard(finalXPos, parallax);
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            int finalX;
            // Opens only past three quarters of the range: with slideRange 182 px the cut is
            // -136.5, so -140 snaps open and -130 snaps closed.
            if (translationX < -slideRange * 0.75) {
                finalX = -slideRange;
            } else {
                finalX = 0;
            }
            animateCardTo(finalX, 0);
            // Reports 2 for a snap open and 0 for a snap closed as soon as the animation starts.
            if (null != slideListener) {
                slideListener.onSlide(this, finalX != 0 ? 2 : 0);
            }
            System.out.println("mDownLastX: " +downX + " | x: " + x + " | " + ViewConfiguration.get(getContext()).getScaledTouchSlop() + " | " + Math.abs(downX - x));
            System.out.println("mDownLastY: " +downY + " | y: " + y + " | " + ViewConfiguration.get(getContext()).getScaledTouchSlop() + " | " + Math.abs(downY - y));
            // A lift within the slop of the down point on both axes counts as a tap and fires
            // performClick.
            if (Math.abs(downX - x) < ViewConfiguration.get(getContext()).getScaledTouchSlop() && Math.abs(downY - y) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                performClick();
            }

            break;
        default:
            break;
        }
        // Stored for every handled action, DOWN and UP included, so the next MOVE measures from
        // here.
        lastX = x;
        lastY = y;
        return super.onTouchEvent(event);
    }

    private void translateCard(float xPos, float parallax) {
        if (parallax > 0) {
            // parallax is not applied to the holder
        }
        cardContent.setTranslationX(xPos);
    }

    /**
     * Animates back to rest only when the card is displaced; unlike a release, it does not notify
     * the listener.
     */
    public void close() {
        float translationX = cardContent.getTranslationX();
        if (translationX != 0) {
            animateCardTo(0, 0);
        }
    }

    /**
     * Runs the card's ViewPropertyAnimator on translationX over animDuration.
     */
    private void animateCardTo(int xPos, int delay) {
        cardContent.animate().translationX(xPos).setDuration(animDuration).start();
    }
    
    /**
     * Cancelling leaves the card wherever the animation had reached.
     */
    private void cancelAnimation() {
        cardContent.animate().cancel();
    }

}
