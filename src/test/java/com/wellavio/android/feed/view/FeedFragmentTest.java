package com.wellavio.android.feed.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.mitanex.android.TestSupport;
import com.ss.android.socialbase.basenetwork.NetworkRequest;
import com.ss.android.socialbase.basenetwork.ServerAddress;
import com.wellavio.android.common.callback.LogDataCache;
import com.wellavio.android.common.utils.CountFormatter;
import com.wellavio.android.feed.R;
import com.wellavio.android.life.basefeed.BaseFeedFragment;
import com.wellavio.android.life.basefeed.FeedItemWrapper;
import com.wellavio.android.life.basefeed.view.FeedItemViewHolder;
import com.wellavio.android.model.ClientItem;
import com.wellavio.android.model.ListModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import lifeserver.LifeServer;

/** The Home tab's feed list: the stand-in's items of a channel, newest first, load more, pull to refresh, cache on the next start. */
@RunWith(RobolectricTestRunner.class)
public class FeedFragmentTest {

    @Before
    public void startServer() throws Exception {
        TestSupport.startServer();
        LogDataCache.INSTANCE.getModels().put(1, new ListModel(1, "推荐", "feed", "feed", null, null));
        LogDataCache.INSTANCE.getModels().put(3, new ListModel(3, "家居", "household", "channel", null, null));
        LogDataCache.INSTANCE.getModels().put(4, new ListModel(4, "美食", "cate", "channel", null, null));
    }

    @After
    public void stopServer() {
        TestSupport.stopServer();
    }

    @Test
    public void channelListPagesThroughItemsAndIsCachedForTheNextStart() throws Exception {
        FeedFragment all = open(1);
        List<FeedItemWrapper> list = waitFor(all, 6);
        assertEquals(1008L, list.get(0).getFeedData().getCell_id());
        // Scrolling down to the last cells (while the list can still scroll) loads the next page.
        RecyclerView rv = all.getView().findViewById(R.id.recyler_view);
        rv.scrollToPosition(list.size() - 3);
        list = waitFor(all, 9);
        assertEquals(1009L, list.get(8).getFeedData().getCell_id());
        // 1009 is a video: its cell binds the video content (cover, play button, duration).
        rv.scrollToPosition(8);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView.ViewHolder video = rv.findViewHolderForAdapterPosition(8);
        assertTrue(String.valueOf(video), video instanceof FeedItemViewHolder);
        assertEquals(CountFormatter.formatDuration(12000), ((TextView) video.itemView.findViewById(R.id.duration)).getText().toString());

        // Another user posts; pulling the list down brings the new post in on top.
        long posted = post(2, "Fresh basil");
        all.requestRefresh(); // what the pull-down on the list's SmartRefreshLayout calls
        list = waitFor(all, 10);
        assertEquals(posted, list.get(0).getFeedData().getCell_id());

        FeedFragment household = open(3);
        assertEquals(3, waitFor(household, 3).size());

        LifeServer.stop();
        FeedFragment again = open(1);
        assertTrue(waitFor(again, 6).size() >= 6);
    }

    @Test
    public void likeOnACellIsStoredAndShowsWhenTheItemIsLoadedAgain() throws Exception {
        TestSupport.signIn(1);
        FeedFragment household = open(3);
        FeedItemWrapper cell = waitFor(household, 3).get(0);
        ClientItem item = cell.getFeedData().getItem();
        assertEquals(1008L, item.getItem_id());
        assertFalse(item.getItem_relation().is_like());
        long likes = item.getStats().getLike_count();
        household.getPresenter().like(household, household.getActivity(), cell);
        // The like is sent off the main thread: wait until the server has it.
        TestSupport.waitFor(() -> NetworkRequest.create("https://api.example/life/client/item/information?item_id=1008").execute().contains("\"is_like\":true"));

        ClientItem again = waitFor(open(4), 3).get(0).getFeedData().getItem();
        assertEquals(1008L, again.getItem_id());
        assertTrue(again.getItem_relation().is_like());
        assertEquals(likes + 1, again.getStats().getLike_count());
    }

    /** A post made by another user through the stand-in's publish endpoint; returns its item id. */
    private static long post(long userId, String text) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty(ServerAddress.PROPERTY) + "/life/client/item/publish").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.setRequestProperty("Cookie", "sessionid=" + LifeServer.store().signIn(userId));
        c.getOutputStream().write(("{\"type\":0,\"text\":\"" + text + "\",\"image_uris\":[\"orange.png\"]}").getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            JsonObject data = new JsonParser().parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("data");
            return data.get("id").getAsLong();
        }
    }

    private static FeedFragment open(int listId) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FeedFragment fragment = BaseFeedFragment.FACTORY.create(FeedFragment.class, listId);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    /** The list once it holds at least n items (the clock moves on too: the list lays out on frames). */
    private static List<FeedItemWrapper> waitFor(FeedFragment fragment, int n) throws Exception {
        return TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            List<FeedItemWrapper> list = fragment.getFeedAdapter().getItemList();
            return list.size() >= n ? list : null;
        });
    }
}
