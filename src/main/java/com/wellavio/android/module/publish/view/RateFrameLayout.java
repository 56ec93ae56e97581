/*
 * Resizes itself once, after its first global layout, to a width of height × 9 / 16 at its
 * measured height. For example, a height of 1600 gives a width of 900. getRealWidth and
 * getRealHeight return the stored sizes.
 */
package com.wellavio.android.module.publish.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class RateFrameLayout extends FrameLayout {
	private float aspectRatio;
	private int realWidth;
	private int realHeight;

	public RateFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupAspectRatio();
	}

	public RateFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupAspectRatio();
	}

	private void setupAspectRatio(){
		aspectRatio = 16f / 9f;
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				int height = getMeasuredHeight();
				int width = (int)(height / aspectRatio);
				ViewGroup.LayoutParams params = getLayoutParams();
				params.width = realWidth = width;
				params.height = realHeight = height;
				setLayoutParams(params);
				// The listener removes itself after the first run, so resetting the layout params
				// does not repeat the resize on later layouts. getRealWidth and getRealHeight
				// return 0 until this runs.
				getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
		});
	}

	public int getRealWidth(){
		return realWidth;
	}

	public int getRealHeight(){
		return realHeight;
	}
}
