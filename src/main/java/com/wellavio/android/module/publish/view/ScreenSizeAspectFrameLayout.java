/*
 * Measures itself, and its children, at an exact 9:16 portrait size derived from the values
 * returned by k, enlarging one side instead of shrinking the other.
 */
package com.wellavio.android.module.publish.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.bytedance.common.utility.k;

public class ScreenSizeAspectFrameLayout extends FrameLayout {

	public ScreenSizeAspectFrameLayout(Context context) {
		super(context);
	}

	public ScreenSizeAspectFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScreenSizeAspectFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Vertical padding is subtracted before the ratio is applied.
		int rawHeight = k.b(getContext()) + k.e(getContext()) - getPaddingBottom() - getPaddingTop();
		int rawWidth = k.a(getContext());
		int height, width;
		// If the available shape is wider than 9:16, the height is raised to match the width;
		// otherwise the width is derived from the height. For example, 1080 × 1800 gives 1080 ×
		// 1920, and 1080 × 2340 gives 1316 × 2340.
		if ((double)rawWidth / (double)rawHeight > (double)9 / (double)16) {
			height = rawWidth * 16 /9;
			width = rawWidth;
		} else {
			width = rawHeight * 9 / 16;
			height = rawHeight;
		}
		super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}
}
