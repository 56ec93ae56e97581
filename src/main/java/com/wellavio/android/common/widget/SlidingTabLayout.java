/*
 * Builds a row of equal-width tab cells, each a centred title with a hidden red dot, and keeps
 * them in step with a ViewPager. The titles and dots lists match the tab positions and are rebuilt
 * by buildTabs. The setViewPager variants either install a FragmentPagerAdapter over the given
 * fragments or keep the pager's own adapter. Both register a page listener that restyles the tabs
 * on a swipe. A tap first notifies the listener, then goes through setCurrentTab, which moves the
 * pager and updates currentTab through updateTabSelection.
 */
package com.wellavio.android.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.a.b_2;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of text tabs bound to a ViewPager: the selected tab is bold and dark, a tap on a tab shows
 * its page, and each tab can show a small red dot (showMsg/hideMsg).
 */
public class SlidingTabLayout extends LinearLayout {
    /**
     * titles and dots stay parallel: entry i of each belongs to tab i.
     */
    private final List<TextView> titles = new ArrayList<>();
    private final List<View> dots = new ArrayList<>();
    private ViewPager viewPager;
    /**
     * The index last passed to updateTabSelection; a tap compares against it before it changes.
     */
    private int currentTab;
    private b_2 tabSelectListener;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /** Shows the fragments in the pager, one tab per title, starting at index. */
    public void setViewPager(ViewPager vp, List<String> tabTitles, FragmentManager fm,
                             final List<? extends Fragment> fragments, int index) {
        viewPager = vp;
        // Pages come from fragments and tabs come from tabTitles; the two counts are not checked
        // against each other.
        vp.setAdapter(new FragmentPagerAdapter(fm) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });
        vp.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTabSelection(position);
            }
        });
        buildTabs(tabTitles);
        // Passing false jumps straight to the page; the tabs are then styled directly instead of
        // waiting on the page listener.
        vp.setCurrentItem(index, false);
        updateTabSelection(index);
    }

    /** Shows the fragments in the pager, one tab per title, starting at the first. */
    public void setViewPager(ViewPager vp, List<String> tabTitles, FragmentManager fm,
                             List<? extends Fragment> fragments) {
        setViewPager(vp, tabTitles, fm, fragments, 0);
    }

    /** Changes the text of tab position. */
    public void setTabTitle(int position, String title) {
        // A position outside the built tabs is ignored.
        if (position >= 0 && position < titles.size()) {
            titles.get(position).setText(title);
        }
    }

    /** Shows the pages of a pager that already has its adapter, one tab per title (with its sub title, if any). */
    public void setViewPager(ViewPager vp, List<String> tabTitles, List<String> subTitles, int index) {
        viewPager = vp;
        vp.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTabSelection(position);
            }
        });
        buildTabs(tabTitles);
        // The loop stops at the shorter list, and a null subTitles skips it. "Posts" with the sub
        // title "12" becomes "Posts\n12", while a null or empty sub title keeps the plain title.
        for (int i = 0; i < titles.size() && subTitles != null && i < subTitles.size(); i++) {
            String sub = subTitles.get(i);
            if (sub != null && !sub.isEmpty()) {
                titles.get(i).setText(tabTitles.get(i) + "\n" + sub);
            }
        }
        vp.setCurrentItem(index, false);
        updateTabSelection(index);
    }

    public void setOnTabSelectListener(b_2 listener) {
        tabSelectListener = listener;
    }

    /** Shows the red dot on tab position only; -1 hides every dot. */
    public void setDotPosition(int position) {
        // Any position outside the tabs, such as -1, hides every dot.
        for (int i = 0; i < dots.size(); i++) {
            dots.get(i).setVisibility(i == position ? VISIBLE : GONE);
        }
    }

    public int getCurrentTab() {
        return currentTab;
    }

    public void setCurrentTab(int index) {
        if (viewPager != null) {
            // The page change may fire the listener and restyle again, which gives the same
            // result.
            viewPager.setCurrentItem(index);
        }
        updateTabSelection(index);
    }

    public void updateTabSelection(int index) {
        // The index is not range-checked; an out-of-range index leaves every tab in the unselected
        // style.
        currentTab = index;
        for (int i = 0; i < titles.size(); i++) {
            TextView title = titles.get(i);
            title.setTextColor(i == index ? Color.parseColor("#222222") : Color.parseColor("#999999"));
            // Changing the Paint directly does not notify the TextView, hence the invalidate.
            title.getPaint().setFakeBoldText(i == index);
            title.invalidate();
        }
    }

    /** Shows the red dot of tab position. */
    public void showMsg(int position) {
        if (position >= 0 && position < dots.size()) {
            dots.get(position).setVisibility(VISIBLE);
        }
    }

    public void hideMsg(int position) {
        if (position >= 0 && position < dots.size()) {
            dots.get(position).setVisibility(GONE);
        }
    }

    private void buildTabs(List<String> tabTitles) {
        // A rebuild discards the old cells, so every dot starts hidden again.
        removeAllViews();
        titles.clear();
        dots.clear();
        int dot = dp(6);
        for (int i = 0; i < tabTitles.size(); i++) {
            final int position = i;
            FrameLayout tab = new FrameLayout(getContext());
            TextView title = new TextView(getContext());
            title.setText(tabTitles.get(i));
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            title.setGravity(Gravity.CENTER);
            tab.addView(title, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
            View redDot = new View(getContext());
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(Color.parseColor("#FF3B30"));
            redDot.setBackground(shape);
            redDot.setVisibility(GONE);
            // The 6-dp dot sits in the cell's top-right corner, 8 dp down and 12 dp in.
            FrameLayout.LayoutParams dotParams = new FrameLayout.LayoutParams(dot, dot, Gravity.TOP | Gravity.RIGHT);
            dotParams.topMargin = dp(8);
            dotParams.rightMargin = dp(12);
            tab.addView(redDot, dotParams);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // a is called on every tap. b is called as well when the tapped tab is already
                    // current. This check must run before setCurrentTab changes currentTab.
                    if (tabSelectListener != null) {
                        tabSelectListener.a(position);
                        if (position == currentTab) {
                            tabSelectListener.b(position);
                        }
                    }
                    // The pager moves even when no listener is set.
                    setCurrentTab(position);
                }
            });
            // Width 0 with weight 1 splits the row evenly; four tabs in 1080 px get 270 px each.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
            titles.add(title);
            dots.add(redDot);
        }
    }

    private int dp(float value) {
        // Converts dp to pixels and truncates; 6 dp at density 3 is 18 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
