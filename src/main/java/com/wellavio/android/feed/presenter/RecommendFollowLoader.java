/*
 * Loads the recommend-follow feed through the shared FeedListManager, on tasks handed to the base
 * presenter's submitTask. onVisible fetches the first page and loadMore fetches the next. Each
 * task first logs a life_load_feed event carrying the page tag, then makes the network load. The
 * two methods differ only in the event's numeric argument, the boolean passed to loadFromNet, and
 * the task code given to submitTask. Every request also carries this loader's identity hash.
 */
package com.wellavio.android.feed.presenter;

import com.wellavio.android.common.monitor.EventTracker;
import com.wellavio.android.life.basefeed.data.FeedListManager;
import com.wellavio.android.model.FeedData;
import com.wellavio.android.model.ModelResult;

import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;

public final class RecommendFollowLoader extends FeedPresenter {
    public RecommendFollowLoader(int page) {
        super(page);
    }

    @Override
    public void onVisible() {
        submitTask(new Callable<ModelResult<List<FeedData>>>() {
            @Override
            public ModelResult<List<FeedData>> call() {
                return loadFirstPage();
            }

            private ModelResult<List<FeedData>> loadFirstPage() {
                try {
                    JSONObject params = new JSONObject();
                    params.put("list_key", getPageTag());
                    // The argument 0 tags this event as a first-page load; loadMore sends 1
                    // instead.
                    EventTracker.logEvent("life_load_feed", 0, params);
                } catch (Exception exception) { }
                // true is the only request argument that differs from loadMore. The loader's
                // hashCode goes with the request so the manager can tell which presenter asked.
                return FeedListManager.INSTANCE
                        .loadFromNet("https://api.example/life/client/feed/recommend_follow", getPageTag(), true,
                                RecommendFollowLoader.this.hashCode());
            }
        }, 1000);
    }

    @Override
    public void loadMore() {
        submitTask(new Callable<ModelResult<List<FeedData>>>() {
            @Override
            public ModelResult<List<FeedData>> call() {
                return loadPage();
            }

            private ModelResult<List<FeedData>> loadPage() {
                try {
                    JSONObject params = new JSONObject();
                    params.put("list_key", getPageTag());
                    // Same event as in onVisible, but with 1 in place of 0 to mark a load-more.
                    EventTracker.logEvent("life_load_feed", 1, params);
                } catch (Exception exception) { }
                // false here, against true in onVisible; the page tag and hash are the same as in
                // onVisible.
                return FeedListManager.INSTANCE
                        .loadFromNet("https://api.example/life/client/feed/recommend_follow", getPageTag(), false,
                                RecommendFollowLoader.this.hashCode());
            }
        }, 1001);
    }
}
