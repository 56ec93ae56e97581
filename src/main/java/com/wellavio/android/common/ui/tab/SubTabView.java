/*
 * A horizontal scroll view that holds one horizontal LinearLayout of tab views, where clicking a
 * child tagged with an Integer selects that index. selectTab restores the previously selected tab
 * to normal 16sp grey text with a hidden indicator. It then styles the new tab in bold 26sp dark
 * text with an indicator as wide as the text, and passes the matching TabItem to the listener.
 * Selection relies on tabCount, the tabs list and the container's children sharing the same
 * indices.
 */
package com.wellavio.android.common.ui.tab;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellavio.android.common.R;

import java.util.ArrayList;
import java.util.List;

public class SubTabView extends HorizontalScrollView {
    private List<TabItem> tabs = new ArrayList<>();
    /**
     * -1 means no tab is selected yet.
     */
    private int selectedIndex = -1;
    /**
     * Upper bound checked by selectTab; at zero, every selection is ignored.
     */
    private int tabCount;


    public interface TabSelectListener {
        void onTabSelected(int position, TabItem tabItem);
    }

    private Context    context;

    private ViewGroup  tabContainer;

    private TabSelectListener listener;


    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Views without an Integer tag are ignored.
            if (v.getTag() instanceof Integer) {
                int position = (Integer) v.getTag();
                selectTab(position);
            }
        }
    };



    /**
     * HorizontalScrollView accepts only one direct child, so all tab views have to go into this
     * single container.
     */
    private void initContainer() {
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setGravity(Gravity.CENTER_VERTICAL);
        container.setBackgroundResource(R.color.white);
        addView(container);

        // After addView, the scroll view has given the container FrameLayout params; the null
        // branch would leave gravity at its default.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) container.getLayoutParams();
        if (params == null) {
            params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        } else {
            params.width = FrameLayout.LayoutParams.MATCH_PARENT;
            params.height = FrameLayout.LayoutParams.MATCH_PARENT;
            params.gravity = Gravity.CENTER_VERTICAL;
        }

        container.setLayoutParams(params);
        this.tabContainer = container;
    }

    public SubTabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SubTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initContainer();
    }

    /**
     * An out-of-range position is ignored. Selecting the already selected tab styles it again and
     * notifies the listener again. For example, moving from 0 to 2 resets tab 0's style and
     * highlights tab 2.
     */
    private void selectTab(int position) {
        if (position < 0 || position >= tabCount) {
            return;
        }
        // Skips the reset when nothing is selected (-1) or the old index has no child view.
        if(selectedIndex >= 0 && selectedIndex < tabContainer.getChildCount()) {
            View tabView = tabContainer.getChildAt(selectedIndex);
            TextView tvName = (TextView) tabView.findViewById(R.id.tv_tab_name);
            View vIndicator = tabView.findViewById(R.id.v_indicator);

            tvName.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            tvName.setTextSize(16f);
            tvName.setTextColor(Color.parseColor("#929292"));
            vIndicator.setVisibility(View.GONE);
        }

        View tabView = tabContainer.getChildAt(position);
        TextView tvName = (TextView) tabView.findViewById(R.id.tv_tab_name);
        View vIndicator = tabView.findViewById(R.id.v_indicator);

        tvName.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        tvName.setTextSize(26f);
        tvName.setTextColor(Color.parseColor("#333333"));
        // The text is measured after the switch to bold 26sp, so the indicator width in pixels
        // matches the enlarged text.
        vIndicator.getLayoutParams().width = (int) tvName.getPaint().measureText(tvName.getText().toString());
        vIndicator.setVisibility(View.VISIBLE);

        if (listener != null) {
            listener.onTabSelected(position, tabs.get(position));
        }

        selectedIndex = position;
    }


}
