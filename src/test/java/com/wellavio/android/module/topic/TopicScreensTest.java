/*
 * Opens the topic screens as the app reaches them (a scheme link through the schema proxy, a topic
 * proxy call, or a topic picked from the compose screen) and checks what they show against data
 * from the test server started before and stopped after each test. open turns a link into a built
 * activity, rows reads a feed fragment's item ids or topic titles, and row finds a shown
 * RecyclerView child by its text. Lists load asynchronously, so tests poll with
 * TestSupport.waitFor. The last test calls the fixed-list proxy directly to check refresh, load
 * more and the list kept in memory for a topic's essence URL.
 */
package com.wellavio.android.module.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mitanex.android.TestSupport;
import com.ss.android.socialbase.basenetwork.NetworkRequest;
import com.wellavio.android.auto.FixedListServiceDelegate_Proxy;
import com.wellavio.android.auto.SchemaService_Proxy;
import com.wellavio.android.auto.TopicService_Proxy;
import com.wellavio.android.life.basefeed.BaseFeedFragment;
import com.wellavio.android.life.basefeed.FeedItemWrapper;
import com.wellavio.android.model.FeedData;
import com.wellavio.android.model.ModelResult;
import com.wellavio.android.model.data.publish.PublishDraft;
import com.wellavio.android.module.publish.activity.PublishActivity;
import com.wellavio.android.module.topic.view.TopicDetail.TopicDetailActivity;
import com.wellavio.android.module.topic.view.TopicDetail.adapter.TopicFeedFragment;
import com.wellavio.android.module.topic.view.TopicGroup.TopicGroupActivity;
import com.wellavio.android.module.topic.view.newest.TopicNewestActivity;
import com.wellavio.android.module_topic.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** The topic screens opened as the app opens them (schemas, TopicService_Proxy, the publish screen), and the fixed lists, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TopicScreensTest {
    /**
     * The plain activity that schema and proxy calls start screens from; its next started Intent
     * is the one that gets built.
     */
    private Activity host;

    @Before
    public void setUp() {
        TestSupport.startServer();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    /** Follows a life1389:// link through the app's schema handling, as a card does; builds the started screen. */
    private <T extends Activity> T open(String schema, Class<T> screen) {
        // handleSchema must return 0, and only then is the Intent it started from the host read
        // back and built.
        assertEquals(0, (int) SchemaService_Proxy.INSTANCE.handleSchema(host, schema, false));
        return Robolectric.buildActivity(screen, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    /** Item ids (topic titles for topic cells) of a list's rows; the footer row has neither. */
    private static List<Object> rows(Fragment list) {
        List<Object> rows = new ArrayList<>();
        // A fragment not yet attached or without a view yields an empty list, so polling callers
        // just try again.
        if (list == null || list.getView() == null) return rows;
        for (FeedItemWrapper row : ((BaseFeedFragment) list).getFeedAdapter().getItemList()) {
            FeedData data = row.getFeedData();
            // Ids and titles go into one list, so a post row and a topic row give something like
            // [1001, title].
            if (data != null && data.getItem() != null) rows.add(data.getItem().getItem_id());
            else if (data != null && data.getTopic() != null) rows.add(data.getTopic().getTitle());
        }
        return rows;
    }

    /** The shown row of a list whose text view textId reads text, or null. */
    private static View row(RecyclerView list, int textId, String text) {
        // Only children currently laid out are searched, so a row scrolled away is not found, and
        // a null list returns null at once; contentEquals compares characters whatever
        // CharSequence the label holds.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(textId);
            if (label != null && text.contentEquals(label.getText())) return list.getChildAt(i);
        }
        return null;
    }

    @Test
    public void topicLinkOpensTheTopicWithLatestAndEssenceTabs() throws Exception {
        TopicDetailActivity page = open("life1389://topic?topic_id=201", TopicDetailActivity.class);
        Map<String, List<Object>> tabs = new TreeMap<>();
        // Each poll refills the map keyed by channel type; TreeMap's sorted keys fix the toString
        // compared below.
        TestSupport.waitFor(() -> {
            for (Fragment tab : page.getSupportFragmentManager().getFragments()) {
                if (tab instanceof TopicFeedFragment) tabs.put(((TopicFeedFragment) tab).getChannelType(), rows(tab));
            }
            // An empty ArrayList equals any empty list, so containsValue rejects the poll while a
            // tab still has no rows.
            return tabs.size() == 2 && !tabs.containsValue(new ArrayList<>());
        });
        String name = ((TextView) page.findViewById(R.id.tv_topic_name)).getText().toString();
        assertTrue(name, name.contains("小户型收纳"));
        // Latest: the topic's posts newest first; essence: only the liked one.
        assertEquals("{topic_essence=[1001], topic_latest=[1008, 1004, 1001]}", tabs.toString());
    }

    @Test
    public void shareThenCopyLinkPutsTheTopicsLinkOnTheClipboard() throws Exception {
        TopicDetailActivity page = open("life1389://topic?topic_id=201", TopicDetailActivity.class);
        TestSupport.waitFor(() -> ((TextView) page.findViewById(R.id.tv_topic_name)).getText().toString().contains("小户型收纳"));
        page.findViewById(R.id.btn_share).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Every action in the other row labelled copy link is clicked, after which the clipboard
        // holds the topic's link with a query added.
        ViewGroup actions = ShadowDialog.getLatestDialog().findViewById(R.id.layout_action_other);
        for (int i = 0; i < actions.getChildCount(); i++) {
            if ("复制链接".equals(((TextView) actions.getChildAt(i).findViewById(R.id.tv_action)).getText().toString())) actions.getChildAt(i).performClick();
        }
        String link = ((ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(link, link.startsWith("https://m.example/topic/201?"));
    }

    @Test
    public void subscribeIsStoredAndTakenBack() throws Exception {
        // User 2 signs in, so the subscription is stored for that account.
        TestSupport.signIn(2);
        TopicDetailActivity page = open("life1389://topic?topic_id=201", TopicDetailActivity.class);
        TextView follow = page.findViewById(R.id.btn_top_follow);
        // waitFor also takes a value-returning poll; here it holds until the screen has its topic,
        // before the follow button is pressed.
        TestSupport.waitFor(() -> page.getMTopic());
        follow.performClick();
        TestSupport.waitFor(follow::isSelected);
        String subscribed = "https://api.example/life/client/topic/subscribed";
        // The server's subscribed list is read directly, where the topic's id appears as a quoted
        // biz_id.
        assertTrue(NetworkRequest.create(subscribed).execute().contains("\"biz_id\":\"201\""));
        // Unsubscribing asks first.
        follow.performClick();
        // The confirmation's positive button carries out the unsubscribe.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> !follow.isSelected());
        assertFalse(NetworkRequest.create(subscribed).execute().contains("\"biz_id\":\"201\""));
    }

    @Test
    public void topicPickedForAPostReturnsToTheComposeScreen() throws Exception {
        TestSupport.signIn(1);
        // A minimal draft: "t1" first, an empty media list, and every other field zero, false,
        // empty or null.
        PublishDraft draft = new PublishDraft("t1", 0, 0, new ArrayList<>(), null, null, null, null, null, 0, null, false, 0, 0L, "", false, null);
        PublishActivity compose = Robolectric.buildActivity(PublishActivity.class,
                new Intent(host, PublishActivity.class).putExtra(PublishActivity.KEY_PUBLISH_DRAFT, draft)).setup().get();
        // The no-topic row starts the picker for a result, captured so that result can be fed
        // back.
        compose.findViewById(R.id.ll_topic_none).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(compose).getNextStartedActivityForResult();
        TopicGroupActivity groups = Robolectric.buildActivity(TopicGroupActivity.class, pick.intent).setup().get();
        // Returns null until the current channel fragment has a view showing the named topic row,
        // then the row returned is clicked.
        TestSupport.waitFor(() -> groups.getMCurrentFragment() == null || groups.getMCurrentFragment().getView() == null ? null // the channels load in the background
                : row(groups.getMCurrentFragment().getView().findViewById(R.id.recyler_view), R.id.tv_topic_name, "一人食"))
                .performClick();
        assertTrue(groups.isFinishing());
        // Picking finishes the picker, and its result code and Intent are passed into the compose
        // screen through receiveResult.
        shadowOf(compose).receiveResult(pick.intent, shadowOf(groups).getResultCode(), shadowOf(groups).getResultIntent());
        assertEquals("一人食", ((TextView) compose.findViewById(R.id.topic)).getText().toString());
    }

    @Test
    public void topicGroupsPageThroughChannels() throws Exception {
        TopicGroupActivity page = open("life1389://topic_list?list_type=1", TopicGroupActivity.class);
        // Channel 1 (推荐) lists every topic; tapping 美食 turns the pager to that channel's one topic.
        TestSupport.waitFor(() -> rows(page.getMCurrentFragment()).size() == 4);
        // The activity topic's cell opens its page with the activity's web page as the header.
        RecyclerView topics = page.getMCurrentFragment().getView().findViewById(R.id.recyler_view);
        assertNotNull("each banner reads its topic's name", row(topics, R.id.tv_topic_group_banner_name, "好物晒单"));
        // The activity topic's index in rows selects its cell among the RecyclerView's children;
        // its click starts the topic page with KEY_ACTIVITY_URL set.
        topics.getChildAt(rows(page.getMCurrentFragment()).indexOf("好物晒单")).performClick();
        assertEquals("https://m.example/activity/204.html", shadowOf(page).getNextStartedActivity().getStringExtra(TopicDetailActivity.KEY_ACTIVITY_URL));
        // The channel strip is polled until the named channel's chip is shown, and the chip is
        // clicked.
        TestSupport.waitFor(() -> row(page.findViewById(R.id.recycler_view_channels), R.id.topic_channel_name, "美食")).performClick();
        TestSupport.waitFor(() -> rows(page.getMCurrentFragment()).size() == 1);
        assertEquals("[一人食]", rows(page.getMCurrentFragment()).toString());
        // The built-in channel list: 推荐, 关注, 家居, 美食, ...
        assertEquals(3, ((ViewPager) page.findViewById(R.id.vertical_view_pager)).getCurrentItem());
    }

    @Test
    public void newestTopicsListsEveryTopicNewestFirst() throws Exception {
        TopicService_Proxy.INSTANCE.goToTopicNewestActivity(host, "topic_group", "topic_group");
        TopicNewestActivity page = Robolectric.buildActivity(TopicNewestActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // The fragment is looked up once; rows copes with it having no view while the list loads.
        Fragment list = page.getSupportFragmentManager().findFragmentById(R.id.fl_topic_newest_container);
        TestSupport.waitFor(() -> rows(list).size() == 4);
        // 203's newest post (1006) is older than 1008, the newest post of 201 and 202; 204 has none.
        assertEquals("周末去哪儿", rows(list).get(2));
    }

    @Test
    public void fixedListPagesTheEssenceOfATopic() {
        // The essence URL with its query is the key passed to every fixed-list call below.
        String key = "https://api.example/life/client/topic/essence?topic_id=201&list_type=2";
        List<Pair<String, String>> none = new ArrayList<>();
        // The same empty pair list is passed for both pair arguments.
        ModelResult<List<FeedData>> first = FixedListServiceDelegate_Proxy.INSTANCE.refresh(key, none, none);
        assertTrue(first.isSuccess());
        // Only liked posts are essence: 1001 of topic 201.
        assertEquals(1, first.getData().size());
        assertEquals(1001L, first.getData().get(0).getItem().getItem_id());
        // The first extra is Boolean.FALSE, the has_more flag that makes the following loadMore
        // fail.
        assertEquals(Boolean.FALSE, first.getExtra().get(0));
        // Nothing more to load once has_more was false.
        assertFalse(FixedListServiceDelegate_Proxy.INSTANCE.loadMore(key, none, none).isSuccess());
        // The list stays in memory for the list screen's first load.
        assertEquals(1, FixedListServiceDelegate_Proxy.INSTANCE.loadData(key, none, none, false).getData().size());
    }
}
