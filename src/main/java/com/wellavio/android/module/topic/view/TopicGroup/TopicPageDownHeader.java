/*
 * Builds a refresh header for a SmartRefreshLayout as a relative layout that holds a centred grey
 * status label with a square chevron above it. State callbacks switch the label between the
 * pulling and release strings and restore the full chevron bend when a new pull starts. Drag
 * callbacks turn the pull offset into a progress value, so the chevron flattens only after the
 * offset has passed the arrow's position. The chevron's size and the arrow view's square size both
 * come from k.b(getContext(), 18).
 */
package com.wellavio.android.module.topic.view.TopicGroup;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.common.utility.k;
import com.wellavio.android.module_topic.R;
import com.scwang.smartrefresh.layout.a.g;
import com.scwang.smartrefresh.layout.a.j;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.internal.b_2;

public class TopicPageDownHeader extends b_2 implements g {
    private TextView statusText;
    private ImageView arrowView;
    private ChevronDrawable arrowDrawable;
    private int screenDensity;

    public TopicPageDownHeader(Context context) {
        this(context, null);
    }

    public TopicPageDownHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopicPageDownHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        screenDensity = (int) Resources.getSystem().getDisplayMetrics().density;
        statusText = new TextView(getContext());
        arrowView = new ImageView(getContext());
        // Direction 1 puts the chevron's middle vertex above its two ends.
        arrowDrawable = new ChevronDrawable(1);
        arrowDrawable.setArrowSize(k.b(getContext(), 18));
        arrowView.setBackground(arrowDrawable);
        statusText.setTextSize(12);
        statusText.setTextColor(Color.parseColor("#a7a8a8"));
        statusText.setText(getContext().getResources().getString(R.string.topic_group_header_pulling_down));
        // -2 is WRAP_CONTENT for both sides and rule 13 is CENTER_IN_PARENT, so the label sits in
        // the middle of the header.
        LayoutParams params = new LayoutParams(-2, -2);
        params.addRule(13);
        statusText.setLayoutParams(params);
        // The arrow's ABOVE rule refers to the label through this id, so the id is set before that
        // rule is built.
        statusText.setId(1);
        addView(statusText);
        RelativeLayout.LayoutParams arrowParams = new LayoutParams((int) k.b(getContext(), 18), (int) k.b(getContext(), 18));
        arrowParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        arrowParams.addRule(RelativeLayout.ABOVE, statusText.getId());
        arrowView.setLayoutParams(arrowParams);
        addView(arrowView);
        this.ab = SpinnerStyle.Translate;
    }

    @Override
    public void a(j layout, RefreshState oldState, RefreshState newState) {

        switch (newState) {
            case PullDownToRefresh:
                // Starting a pull restores the pulling text and the full bend, which undoes any
                // flattening left from the last gesture.
                statusText.setText(getContext().getResources().getString(R.string.topic_group_header_pulling_down));
                arrowDrawable.setProgress(0);
                break;
            case ReleaseToRefresh:
                // Only the text changes here; the chevron keeps the progress that the drag
                // callback set last.
                statusText.setText(getContext().getResources().getString(R.string.topic_group_header_release));
                break;
        }
    }

    @Override
    public void a(boolean isDragging, float percent, int offset, int headerHeight, int extendHeight) {
        // Flattening starts once the offset is larger than the gap from the arrow's top to the
        // header's bottom, and it completes after a further arrowView.getTop() pixels; with a
        // 100-pixel header and the arrow top at 30, an offset of 85 gives (85 - 70) / 30 = 0.5,
        // and setProgress clamps any value past 1.
        float progress = Math.max(0, offset - (getHeight() - arrowView.getTop())) / (float) arrowView.getTop();
        arrowDrawable.setProgress(progress);
    }
}
