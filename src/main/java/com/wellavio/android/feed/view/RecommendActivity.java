/*
 * Hosts a recommendation feed. onCreate copies the page and page type from the launching intent's
 * log wrapper into new user_recommend log data. That data is stored for both the activity and the
 * channel fragment it adds to the container. The back button is wired to finish the activity.
 * Views are found through a lazily created id-to-view map. Lifecycle methods are bracketed by
 * instrumentation calls marking where each trace starts and ends.
 */
package com.wellavio.android.feed.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.bytedance.apm.agent.instrumentation.ActivityInstrumentation;
import com.bytedance.apm.agent.instrumentation.PageInstrumentation;
import com.wellavio.android.common.callback.LogDataCache;
import com.wellavio.android.common.ui.BaseActivity;
import com.wellavio.android.feed.R;
import com.wellavio.android.life.basefeed.BaseFeedFragment;
import com.wellavio.android.moblog.LogDataWrapper;

import java.util.HashMap;

public final class RecommendActivity extends BaseActivity {
    /**
     * Maps a view id to its found view; created on first lookup and emptied by
     * _$_clearFindViewByIdCache.
     */
    private HashMap _$_findViewCache$RecommendActivity;

    @Override
    protected int getLayoutId() {
        return R.layout.recommend_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The start markers come before super.onCreate, so the trace covers the whole method,
        // including the base class's setup.
        PageInstrumentation.onAction("com.wellavio.android.feed.view.RecommendActivity", "onCreate");
        ActivityInstrumentation.onTrace("com.wellavio.android.feed.view.RecommendActivity", "onCreate", true);
        super.onCreate(savedInstanceState);
        LogDataWrapper recommendDataWrapper =
                (LogDataWrapper) getIntent().getParcelableExtra("intent_mob_constant");
        // The extra may be missing; then no log data is stored for either the activity or the
        // fragment.
        if (recommendDataWrapper != null) {
            // Only page and page type are carried over from the intent. The other two fields are
            // fixed to user_recommend.
            LogDataCache.putLogData(
                    this, new LogDataWrapper(
                    "user_recommend", recommendDataWrapper.getPage(),
                    "user_recommend", recommendDataWrapper.getPage_type()
            ));
        }
        // Created with mode 200 and added to the container view in a single transaction.
        FeedChannelFragment fragment =
                BaseFeedFragment.FACTORY.create(FeedChannelFragment.class, 200);
        getSupportFragmentManager().beginTransaction().add(R.id.container,
                (Fragment) fragment).commit();
        // commit() schedules the transaction rather than running it at once, so the fragment is
        // not attached yet when its log data is stored.
        if (fragment != null && recommendDataWrapper != null) {
            LogDataCache.putLogData(
                    fragment, new LogDataWrapper(
                    "user_recommend", recommendDataWrapper.getPage(),
                    "user_recommend", recommendDataWrapper.getPage_type()
            ));
        }
        ImageView imageView = (ImageView) _$_findCachedViewById(R.id.iv_back);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                RecommendActivity.this.finish();
            }
        });
        // The end marker closes the onCreate trace after all setup is done.
        ActivityInstrumentation.onTrace("com.wellavio.android.feed.view.RecommendActivity", "onCreate", false);
    }

    public void _$_clearFindViewByIdCache() {
        if (_$_findViewCache$RecommendActivity != null) {
            _$_findViewCache$RecommendActivity.clear();
        }
    }

    /**
     * Returns the view for id, calling findViewById only when the cache has no entry. A null
     * result is stored too, but get then returns null, so a missing id is searched again on every
     * call.
     */
    public View _$_findCachedViewById(int id) {
        if (_$_findViewCache$RecommendActivity == null) {
            _$_findViewCache$RecommendActivity = new HashMap();
        }

        View childView = (View) _$_findViewCache$RecommendActivity.get(id);
        if(childView == null) {
            childView = findViewById(id);
            _$_findViewCache$RecommendActivity.put(id, childView);
        }
        return childView;
    }

    @Override
    public void onResume() {
        PageInstrumentation.onAction("com.wellavio.android.feed.view.RecommendActivity", "onResume");
        ActivityInstrumentation.onTrace("com.wellavio.android.feed.view.RecommendActivity", "onResume", true);
        // super.onResume runs between the start and end markers, so only its work is timed.
        super.onResume();
        ActivityInstrumentation.onTrace("com.wellavio.android.feed.view.RecommendActivity", "onResume", false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Marks the start of the focus-change trace before delegating to the base class.
        ActivityInstrumentation.onTrace("com.wellavio.android.feed.view.RecommendActivity", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }
}
