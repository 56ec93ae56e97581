/*
 * Drives a single centred image inside a pull-to-refresh header. Drag updates choose a frame from
 * refreshing_1 to refreshing_32 by how far the header is pulled. State changes hide or show the
 * image and start the feed_loading animation on ReleaseToRefresh. The finish callback marks the
 * refresh finished and returns 500. The kernel callback must run before drag updates do anything,
 * and detaching from the window stops a running animation.
 */
package com.wellavio.android.life.basefeed.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.wellavio.android.common.R;
import com.wellavio.android.module.concurrent.MainThreadHelper;
import com.scwang.smartrefresh.layout.a.g;
import com.scwang.smartrefresh.layout.a.i;
import com.scwang.smartrefresh.layout.a.j;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.internal.b_2;

public class FeedLoadingHeader extends b_2 implements g{


    /**
     * Latest state from the state callback; drag updates do not change frames while it is
     * Refreshing.
     */
    protected RefreshState refreshState;
    protected i refreshKernel;

    /**
     * Vertical padding in pixels, applied only when the measured height is not fixed.
     */
    protected int paddingTop = 20;
    protected int paddingBottom = 20;
    protected int pullOffset;
    protected ImageView loadingImage;
    /**
     * Set by the finish callback and cleared on PullDownToRefresh; while set, frames change only
     * during an active drag.
     */
    protected boolean finished;

    public FeedLoadingHeader(Context context) {
        this(context, null);
    }

    public FeedLoadingHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeedLoadingHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The same image shows both the drag frames and the loading animation.
        loadingImage = new ImageView(context);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(loadingImage, lp);
    }

    /**
     * Stores the kernel; drag updates return early until this has run.
     */
    @Override
    public void a(i kernel, int height, int extendHeight) {

        refreshKernel = kernel;
    }

    public void setOnMoveListener(OnMoveListener onMoveListener){
        this.moveListener = onMoveListener;
    }

    private OnMoveListener moveListener;

    public interface OnMoveListener{
        void onMove();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A fixed height gets no vertical padding so the image can use all of it; otherwise 20px
        // above and below sets the header's own height.
        if (View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.EXACTLY) {
            setPadding(getPaddingLeft(),  0, getPaddingRight(),0);
        } else {
            setPadding(getPaddingLeft(), paddingTop, getPaddingRight(),  paddingBottom);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The animation started on ReleaseToRefresh is not stopped anywhere else in this class, so
        // it is stopped here.
        Drawable drawable = loadingImage.getDrawable();
        if (drawable instanceof Animatable) {
            Animatable animatable = (Animatable) drawable;
            if (animatable.isRunning()) {
                animatable.stop();
            }
        }
    }

    /**
     * Drag update: notifies the move listener, passes this header to the kernel and, while percent
     * is at most 1 and no refresh is running, shows the frame for the pull ratio.
     */
    @Override
    public void a(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
        if (refreshKernel == null) return;
        if(moveListener!=null){
            moveListener.onMove();
        }
        refreshKernel.a(this);
        pullOffset = Math.min(offset ,height);
        if(percent <= 1 && (isDragging || !finished)
                && refreshState != RefreshState.Refreshing){
            // Step runs from 1 to 32. Example: offset 50 of height 100 gives (int)(0.5 * 31) + 1 =
            // 16, frame refreshing_16; a pull of the full height or more gives 32.
            final int step = (int) (Math.min(1, Math.abs(1F * offset / height))*31)+1;
            // The frame swap runs on the main thread, and a name with no drawable keeps the
            // current image.
            MainThreadHelper.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (getDrawableId(getContext(),"refreshing_" + step)== 0) {
                        return;
                    }
                    loadingImage.setImageDrawable( getContext().getDrawable(getDrawableId(getContext(),"refreshing_" + step)));
                }
            });
        }

    }



    /**
     * Resolves a drawable by name within the app package; Resources.getIdentifier returns 0 when
     * none exists.
     */
    public static int getDrawableId(Context context,String desRes) {
        Resources resources = context.getResources();

        int drawableId = resources.getIdentifier(desRes,
                "drawable", context.getPackageName());
        return drawableId;
    }




    /**
     * States other than the three handled below keep the current image and visibility.
     */
    @Override
    public void a(j refreshLayout, RefreshState oldState, RefreshState newState) {
        refreshState = newState;
        switch (newState) {
            case None:
                loadingImage.setVisibility(View.GONE);
                break;
            case PullDownToRefresh:
                loadingImage.setVisibility(View.VISIBLE);
                finished = false;
                break;
            case ReleaseToRefresh:
                // feed_loading must be an AnimationDrawable for the cast below.
                loadingImage.setImageResource(R.drawable.feed_loading);
                ((AnimationDrawable) loadingImage.getDrawable()).start();
                break;
        }
    }

    /**
     * Setting finished makes later non-drag offset changes leave the current frame alone.
     */
    @Override
    public int a(j refreshLayout, boolean success) {
        finished = true;
        return 500;//延迟500毫秒之后再弹回
    }

}
