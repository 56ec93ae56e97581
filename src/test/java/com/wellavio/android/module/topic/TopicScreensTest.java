package com.wellavio.android.module.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Pair;
import android.widget.TextView;

import com.ss.android.socialbase.basenetwork.ServerAddress;
import com.wellavio.android.auto.FixedListServiceDelegate_Proxy;
import com.wellavio.android.auto.TopicService_Proxy;
import com.wellavio.android.auto.route.TopicRouteBuilder;
import com.wellavio.android.life.basefeed.BaseFeedFragment;
import com.wellavio.android.model.FeedData;
import com.wellavio.android.model.ModelResult;
import com.wellavio.android.module.topic.view.TopicDetail.TopicDetailActivity;
import com.wellavio.android.module.topic.view.TopicGroup.TopicGroupActivity;
import com.wellavio.android.module.topic.view.newest.TopicNewestActivity;
import com.wellavio.android.module_topic.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import lifeserver.LifeServer;

/** The topic screens as the app opens them through TopicService_Proxy, and the fixed lists, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TopicScreensTest {
    private Activity host;

    @Before
    public void setUp() throws Exception {
        int port = LifeServer.start(0);
        System.setProperty(ServerAddress.PROPERTY, "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + port);
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        System.clearProperty(ServerAddress.PROPERTY);
        LifeServer.stop();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 8000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    private static int items(BaseFeedFragment fragment) {
        return fragment == null || fragment.getView() == null ? -1 : fragment.getFeedAdapter().getItemList().size();
    }

    @Test
    public void topicDetailShowsItsHeaderAndLatestPosts() throws Exception {
        TopicService_Proxy.INSTANCE.goToTopicDetailActivity(new TopicRouteBuilder(host, 201).page("feed"));
        Intent started = shadowOf(host).getNextStartedActivity();
        TopicDetailActivity page = Robolectric.buildActivity(TopicDetailActivity.class, started).setup().get();
        waitFor(() -> items(page.getFragment()) >= 4);
        String name = ((TextView) page.findViewById(R.id.tv_topic_name)).getText().toString();
        assertTrue(name, name.contains("小户型收纳"));
        // Two tabs (latest, essence); the latest tab lists the topic's three posts, then the "no more" footer row.
        assertEquals(2, page.getFragment().getFragmentManager().getFragments().size());
        assertEquals(4, items(page.getFragment()));
        assertEquals(1001L, page.getFragment().getFeedAdapter().getItemList().get(2).getFeedData().getItem().getItem_id());
    }

    @Test
    public void newestTopicsListsEveryTopicNewestFirst() throws Exception {
        TopicService_Proxy.INSTANCE.goToTopicNewestActivity(host, "topic_group", "topic_group");
        Intent started = shadowOf(host).getNextStartedActivity();
        TopicNewestActivity page = Robolectric.buildActivity(TopicNewestActivity.class, started).setup().get();
        BaseFeedFragment list = (BaseFeedFragment) page.getSupportFragmentManager().findFragmentById(R.id.fl_topic_newest_container);
        waitFor(() -> items(list) >= 3);
        assertEquals(3, items(list));
        // 203's newest post (1006) is older than 1008, the newest post of 201 and 202.
        assertEquals(203L, (long) list.getFeedAdapter().getItemList().get(2).getFeedData().getTopic().getId());
    }

    @Test
    public void topicGroupsShowTheChosenChannelsTopics() throws Exception {
        TopicService_Proxy.INSTANCE.goToTopicGroupActivity(host, 4, "feed", "feed", 0, false, 0, false);
        Intent started = shadowOf(host).getNextStartedActivity();
        TopicGroupActivity page = Robolectric.buildActivity(TopicGroupActivity.class, started).setup().get();
        waitFor(() -> items(page.getMCurrentFragment()) >= 1);
        // Channel 4 (美食) holds one topic, 一人食.
        assertEquals(1, items(page.getMCurrentFragment()));
        assertEquals("一人食", page.getMCurrentFragment().getFeedAdapter().getItemList().get(0).getFeedData().getTopic().getTitle());
    }

    @Test
    public void fixedListPagesTheEssenceOfATopic() {
        String key = "https://api.example/life/client/topic/essence?topic_id=201&list_type=2";
        List<Pair<String, String>> none = new ArrayList<>();
        ModelResult<List<FeedData>> first = FixedListServiceDelegate_Proxy.INSTANCE.refresh(key, none, none);
        assertTrue(first.isSuccess());
        // Only liked posts are essence: 1001 of topic 201.
        assertEquals(1, first.getData().size());
        assertEquals(1001L, first.getData().get(0).getItem().getItem_id());
        assertEquals(Boolean.FALSE, first.getExtra().get(0));
        // Nothing more to load once has_more was false.
        assertFalse(FixedListServiceDelegate_Proxy.INSTANCE.loadMore(key, none, none).isSuccess());
        // The list stays in memory for the list screen's first load.
        assertEquals(1, FixedListServiceDelegate_Proxy.INSTANCE.loadData(key, none, none, false).getData().size());
    }
}
