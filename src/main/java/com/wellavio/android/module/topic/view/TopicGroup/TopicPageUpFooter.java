/*
 * Builds a load-more footer that mirrors the pull-down header: a centred grey status label with a
 * chevron below it whose middle vertex points down. State callbacks set the pulling or release
 * text and restore the full bend when an upward pull begins. Drag callbacks map the pull offset
 * onto the chevron's flattening progress, and the callback that takes a success flag returns
 * false.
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
import com.scwang.smartrefresh.layout.a.f;
import com.scwang.smartrefresh.layout.a.j;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.internal.b_2;

public class TopicPageUpFooter extends b_2 implements f {
    private TextView statusText;
    private ImageView arrowView;
    private ChevronDrawable arrowDrawable;

    private int screenDensity;

    public TopicPageUpFooter(Context context) {
        this(context, null);
    }

    public TopicPageUpFooter(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopicPageUpFooter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        screenDensity = (int) Resources.getSystem().getDisplayMetrics().density;
        statusText = new TextView(getContext());
        arrowView = new ImageView(getContext());
        // Direction -1 puts the chevron's middle vertex below its ends.
        arrowDrawable = new ChevronDrawable(-1);
        arrowDrawable.setArrowSize(k.b(getContext(), 18));
        arrowView.setBackground(arrowDrawable);
        statusText.setTextSize(12);
        statusText.setTextColor(Color.parseColor("#a7a8a8"));

        // The label starts with no text and gets one only when the state changes to PullUpToLoad
        // or ReleaseToLoad.
        LayoutParams params = new LayoutParams(-2, -2);
        params.addRule(13);
        statusText.setLayoutParams(params);
        // The arrow's BELOW rule refers to the label through id 1, so the id is assigned before
        // that rule is added.
        statusText.setId(1);
        addView(statusText);
        RelativeLayout.LayoutParams arrowParams = new LayoutParams((int) k.b(getContext(), 18), (int) k.b(getContext(), 18));
        arrowParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        arrowParams.addRule(RelativeLayout.BELOW, statusText.getId());
        arrowView.setLayoutParams(arrowParams);
        addView(arrowView);
        this.ab = SpinnerStyle.Translate;
    }

    @Override
    public void a(j layout, RefreshState oldState, RefreshState newState) {

        switch (newState) {
            case PullUpToLoad:
                statusText.setText(getContext().getResources().getString(R.string.topic_group_footer_pulling_up));
                // Each new upward pull resets the chevron to the full bend, whatever the last
                // gesture left behind.
                arrowDrawable.setProgress(0);
                break;
            case ReleaseToLoad:
                statusText.setText(getContext().getResources().getString(R.string.topic_group_footer_release));
                break;
        }
    }

    @Override
    public void a(boolean isDragging, float percent, int offset, int headerHeight, int extendHeight) {
        // Flattening begins once the offset passes the arrow's bottom edge and completes when the
        // offset reaches headerHeight; with the arrow bottom at 40 and headerHeight 100, an offset
        // of 70 gives (70 - 40) / 60 = 0.5.
        float progress = Math.max(0, offset - arrowView.getBottom()) / (float) (headerHeight - arrowView.getBottom());
        arrowDrawable.setProgress(progress);
    }

    @Override
    public boolean a(boolean success) {
        return false;
    }
}
