package com.wellavio.android.feed.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.mitanex.android.TestSupport;
import com.ss.android.socialbase.basenetwork.NetworkRequest;
import com.ss.android.socialbase.basenetwork.ServerAddress;
import com.wellavio.android.auto.VideoService_Proxy;
import com.wellavio.android.common.callback.LogDataCache;
import com.wellavio.android.common.utils.ChannelListConfig;
import com.wellavio.android.common.utils.ListCacheKeys;
import com.wellavio.android.common.utils.CountFormatter;
import com.wellavio.android.feed.R;
import com.wellavio.android.gallery.ImageGalleryActivity;
import com.wellavio.android.life.basefeed.BaseFeedFragment;
import com.wellavio.android.life.basefeed.FeedItemWrapper;
import com.wellavio.android.life.basefeed.activity.FeedVideoDetailActivity;
import com.wellavio.android.life.basefeed.data.FeedListManager;
import com.wellavio.android.life.basefeed.view.BaseFeedViewHolder;
import com.wellavio.android.life.basefeed.view.FeedItemViewHolder;
import com.wellavio.android.model.ClientItem;
import com.wellavio.android.model.ListModel;
import com.wellavio.android.module.bubble.HomeFragment;
import com.wellavio.android.module.detail.view.DetailActivity;
import com.wellavio.android.module.main.MainActivity;
import com.wellavio.android.module.person.view.user.v2.UserActivity;
import com.wellavio.android.module.share.base.ShareDialog;
import com.wellavio.android.module.topic.view.TopicGroup.TopicGroupActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import lifeserver.LifeServer;

/**
 * The Home tab's feed list: the stand-in's items of a channel, newest first, load more, pull to refresh, cache on the
 * next start; the community channel's cells and what they open.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedFragmentTest {
    private static final int RECOMMENDED = 200; // the list of RecommendActivity
    private String server;
    private ActivityController<MainActivity> main;
    private HomeFragment home;

    @Before
    public void startServer() throws Exception {
        server = TestSupport.startServer();
        LogDataCache.INSTANCE.getModels().put(1, new ListModel(1, "推荐", "feed", "feed", null, null));
        LogDataCache.INSTANCE.getModels().put(3, new ListModel(3, "家居", "household", "channel", null, null));
        LogDataCache.INSTANCE.getModels().put(4, new ListModel(4, "美食", "cate", "channel", null, null));
    }

    @After
    public void stopServer() {
        if (main != null) {
            // the main screen's lists listen to events, and their cells stay cached: neither is left for the next test
            main.destroy();
            for (int i = 0; i < LogDataCache.INSTANCE.getModels().size(); i++) forget(LogDataCache.INSTANCE.getModels().keyAt(i));
            forget(RECOMMENDED);
        }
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
        list = waitFor(all, 10); // the topics card follows the second item
        assertEquals(7, list.get(2).getFeedData().getCell_type());
        assertEquals(1009L, list.get(9).getFeedData().getCell_id());
        // 1009 is a video: its cell binds the video content (cover, play button, duration).
        rv.scrollToPosition(9);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView.ViewHolder video = rv.findViewHolderForAdapterPosition(9);
        assertTrue(String.valueOf(video), video instanceof FeedItemViewHolder);
        assertEquals(CountFormatter.formatDuration(12000), ((TextView) video.itemView.findViewById(R.id.duration)).getText().toString());
        // Its play button plays it (on mobile data, as here, the user confirms); at its end the cell shows its replay button.
        video.itemView.findViewById(R.id.btn_play).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return VideoService_Proxy.INSTANCE.getControllerState() == 5;
        });
        assertEquals(View.VISIBLE, video.itemView.findViewById(R.id.btn_replay).getVisibility());
        VideoService_Proxy.INSTANCE.cleanVideo(all.getActivity());

        // Another user posts; pulling the list down brings the new post in on top.
        long posted = post(2, "Fresh basil");
        // The refresh header shows only while a finger pulls the list down from its top.
        rv.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        int first = -1; // the row showing the newest item, 1008
        for (int i = 0; i < rv.getChildCount(); i++) {
            RecyclerView.ViewHolder row = rv.getChildViewHolder(rv.getChildAt(i));
            if (row instanceof BaseFeedViewHolder && ((BaseFeedViewHolder) row).getItem().getFeedData().getCell_id() == 1008L) first = row.getAdapterPosition();
        }
        assertTrue(first >= 0);
        View header = all.getView().findViewById(R.id.refresh_header_material);
        assertFalse(header.getGlobalVisibleRect(new Rect()));
        int[] at = new int[2];
        rv.getLocationInWindow(at);
        long down = SystemClock.uptimeMillis();
        View window = rv.getRootView();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0] + 100, at[1] + 10, 0));
        for (int dy = 20; dy <= 400; dy += 20) window.dispatchTouchEvent(MotionEvent.obtain(down, down + dy, MotionEvent.ACTION_MOVE, at[0] + 100, at[1] + 10 + dy, 0));
        assertTrue(header.getGlobalVisibleRect(new Rect()));
        window.dispatchTouchEvent(MotionEvent.obtain(down, down + 500, MotionEvent.ACTION_UP, at[0] + 100, at[1] + 410, 0));
        list = waitFor(all, 11);
        assertEquals(posted, list.get(0).getFeedData().getCell_id());
        // The new post goes in above: the row below it shows 1008.
        assertEquals(1008L, ((BaseFeedViewHolder) rv.findViewHolderForAdapterPosition(first + 1)).getItem().getFeedData().getCell_id());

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

    @Test
    public void communityChannelShowsPictureVideoAndGoodsCellsAndRecommendedUsers() throws Exception {
        FeedFragment community = openCommunity(1);
        // 山里的民宿 (1003) with its two pictures
        ViewGroup pictures = (ViewGroup) ((ViewGroup) cell(community, 1003).findViewById(R.id.fl_placeholder)).getChildAt(0);
        assertEquals(2, pictures.getChildCount());
        // 早餐燕麦杯 (1005) with the card of the goods that list it, then who collected them (木木 the 平底锅)
        RecyclerView goods = cell(community, 1005).findViewById(R.id.rv_favour);
        assertEquals(View.VISIBLE, goods.getVisibility());
        assertEquals(1, goods.getAdapter().getItemCount());
        assertEquals("木木", ((TextView) cell(community, 300200003).findViewById(R.id.name)).getText().toString());
        // the users 小林 does not follow (木木), then the video (1009), the oldest
        RecyclerView users = cell(community, 1007, 3).findViewById(R.id.recycler_view);
        assertEquals(1, users.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, cell(community, 1009).findViewById(R.id.community_cover).getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // a window is shown (and so are its pictures) in this mode only
    public void pictureOfACommunityCellOpensTheGalleryAndSwipeShowsTheNext() throws Exception {
        FeedFragment community = openCommunity(1);
        View picture = ((ViewGroup) ((ViewGroup) cell(community, 1003).findViewById(R.id.fl_placeholder)).getChildAt(0)).getChildAt(0)
                .findViewById(R.id.image_flow_item_sdv);
        TestSupport.waitFor(() -> Boolean.TRUE.equals(picture.getTag(R.id.FRESCO_HAS_IMAGE))); // a picture not yet shown opens nothing
        picture.performClick();
        ImageGalleryActivity gallery = next(ImageGalleryActivity.class);
        ViewPager pager = gallery.findViewById(R.id.vp_image_gallery);
        assertEquals(0, pager.getCurrentItem());
        swipeLeft(pager);
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void videoCellOpensFullScreenAndPlays() throws Exception {
        FeedFragment community = openCommunity(1);
        cell(community, 1009).findViewById(R.id.community_cover).performClick();
        // on mobile data (as here) the user confirms playing first
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        FeedVideoDetailActivity video = next(FeedVideoDetailActivity.class);
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return VideoService_Proxy.INSTANCE.getCurrentPosition() > 0;
        });
        assertEquals(View.GONE, video.findViewById(R.id.iv_back).getVisibility()); // hidden while playing
    }

    @Test
    public void ownCellIsDeletedFromItsDetailAndLeavesTheFeed() throws Exception {
        FeedFragment community = openCommunity(1);
        cell(community, 1007).performClick(); // 旧手机当闹钟, 小林's own
        DetailActivity detail = next(DetailActivity.class);
        detail.findViewById(R.id.iv_more_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup actions = ShadowDialog.getLatestDialog().findViewById(R.id.layout_action_other);
        for (int i = 0; i < actions.getChildCount(); i++) {
            View action = actions.getChildAt(i);
            if ("删除".equals(((TextView) action.findViewById(R.id.tv_action)).getText().toString())) action.performClick();
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return !communityCellIds(community).contains(1007L);
        });
        assertFalse(NetworkRequest.create("https://api.example/life/client/feed/stream?list_type=9&count=20").execute().contains("\"item_id\":1007,"));
    }

    @Test
    public void communityChannelOpensTheRankCardOfTheSignedInUser() throws Exception {
        openCommunity(1);
        CommunityRankActivity card = next(CommunityRankActivity.class);
        assertEquals("小林", ((TextView) card.findViewById(R.id.name)).getText().toString());
        // 小林's posts have the most likes: the four digits of the rank, and only they, are green.
        Spanned rank = (Spanned) ((TextView) card.findViewById(R.id.rank)).getText();
        List<String> green = new ArrayList<>();
        for (ForegroundColorSpan span : rank.getSpans(0, rank.length(), ForegroundColorSpan.class)) {
            if (span.getForegroundColor() == Color.parseColor("#17ba77")) green.add(rank.subSequence(rank.getSpanStart(span), rank.getSpanEnd(span)).toString());
        }
        assertEquals(List.of("0001"), green);
    }

    @Test
    public void recommendedUsersMoreOpensTheListWhoseFollowIsStored() throws Exception {
        forget(RECOMMENDED); // as on a fresh start: nothing of this list kept by an earlier test
        FeedFragment community = openCommunity(1);
        cell(community, 1007, 3).findViewById(R.id.view_more).performClick();
        RecommendActivity page = next(RecommendActivity.class);
        FeedChannelFragment list = (FeedChannelFragment) page.getSupportFragmentManager().findFragmentById(R.id.container);
        RecyclerView cards = list.getView().findViewById(R.id.recyler_view);
        View follow = TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            RecyclerView.ViewHolder card = cards.findViewHolderForAdapterPosition(0);
            return card == null ? null : card.itemView.findViewById(R.id.fl_follow);
        });
        TestSupport.tap(follow); // 木木, the one user 小林 does not follow
        TestSupport.waitFor(() -> NetworkRequest.create("https://api.example/life/client/profile/user_profile?to_user_id=3").execute()
                .contains("\"is_following\":true"));
        TestSupport.tap(page.findViewById(R.id.iv_back));
        assertTrue(page.isFinishing());
    }

    @Test
    public void aFingerReachesEachControlOfAFeedCell() throws Exception {
        TestSupport.signIn(1);
        FeedFragment all = open(1);
        waitFor(all, 6);
        View cell = cell(all, 1006, 1); // 木木's, whom 小林 does not follow
        TestSupport.tap(cell.findViewById(R.id.like_layout));
        TestSupport.waitFor(() -> NetworkRequest.create("https://api.example/life/client/item/information?item_id=1006").execute().contains("\"is_like\":true"));
        TestSupport.tap(cell.findViewById(R.id.fl_follow));
        TestSupport.waitFor(() -> NetworkRequest.create("https://api.example/life/client/profile/user_profile?to_user_id=3").execute()
                .contains("\"is_following\":true"));
        TestSupport.tap(cell.findViewById(R.id.user_info_container));
        assertEquals(UserActivity.class.getName(), shadowOf(all.getActivity()).getNextStartedActivity().getComponent().getClassName());
        TestSupport.tap(cell.findViewById(R.id.comment_layout));
        assertEquals(DetailActivity.class.getName(), shadowOf(all.getActivity()).getNextStartedActivity().getComponent().getClassName());
        TestSupport.tap(cell.findViewById(R.id.share_layout));
        assertTrue(String.valueOf(ShadowDialog.getLatestDialog()), ShadowDialog.getLatestDialog() instanceof ShareDialog);
        // The feed asks for no report: its sheet offers 收藏 and no 举报.
        ViewGroup actions = ShadowDialog.getLatestDialog().findViewById(R.id.layout_action_other);
        StringBuilder labels = new StringBuilder();
        for (int i = 0; i < actions.getChildCount(); i++) {
            labels.append(((TextView) actions.getChildAt(i).findViewById(R.id.tv_action)).getText()).append(' ');
        }
        assertTrue(labels.toString(), labels.toString().contains("收藏") && !labels.toString().contains("举报"));
        // The topics card (after the second item) opens the list of all topics.
        TestSupport.tap(cell(all, 1007, 7).findViewById(R.id.tv_show_all_container));
        assertEquals(TopicGroupActivity.class.getName(), shadowOf(all.getActivity()).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The Home tab of a signed-in user, with the channel list the sign-in fetches, turned to 社区 (as its tab is
     * tapped); once the list holds its first page.
     */
    private FeedFragment openCommunity(long userId) throws Exception {
        TestSupport.signIn(userId);
        ChannelListConfig.ChannelListManager channels = ChannelListConfig.INSTANCE.getInstance();
        channels.saveChannelList(channels.fetchChannelList());
        main = Robolectric.buildActivity(MainActivity.class).setup();
        home = (HomeFragment) main.get().getSupportFragmentManager().findFragmentById(com.mitanex.android.R.id.fl_container);
        View tab = TestSupport.waitFor(() -> withText(home.getView(), "社区"));
        while (!tab.isClickable()) tab = (View) tab.getParent();
        tab.performClick();
        ViewPager pager = home.getView().findViewById(R.id.vp_feed);
        FeedFragment community = (FeedFragment) home.getFragments().get(pager.getCurrentItem());
        waitFor(community, 8);
        return community;
    }

    /** The shown view of a cell (of cell_type 13 or 14, or the given one) of the list, scrolled to (loading more on the way). */
    private static View cell(FeedFragment list, long cellId, long... cellType) throws Exception {
        RecyclerView rv = list.getView().findViewById(R.id.recyler_view);
        return TestSupport.waitFor(() -> {
            List<FeedItemWrapper> cells = list.getFeedAdapter().getItemList();
            int at = -1;
            for (int i = 0; i < cells.size(); i++) {
                long type = cells.get(i).getFeedData().getCell_type();
                if (cells.get(i).getFeedData().getCell_id() == cellId && (cellType.length == 0 ? type >= 13 : type == cellType[0])) at = i;
            }
            rv.scrollToPosition(at < 0 ? Math.max(0, cells.size() - 3) : at); // near the end (still scrollable) loads more
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            RecyclerView.ViewHolder holder = at < 0 ? null : rv.findViewHolderForAdapterPosition(at);
            return holder == null ? null : holder.itemView;
        });
    }

    private static List<Long> communityCellIds(FeedFragment list) {
        List<Long> ids = new ArrayList<>();
        for (FeedItemWrapper w : list.getFeedAdapter().getItemList()) {
            if (w.getFeedData().getCell_type() == 13) ids.add(w.getFeedData().getCell_id());
        }
        return ids;
    }

    /** The next screen of this type that the main screen starts, built and shown (other starts are passed over). */
    private <T extends Activity> T next(Class<T> type) throws Exception {
        Intent intent = TestSupport.waitFor(() -> {
            for (Intent i; (i = shadowOf(main.get()).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) return i;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return null;
        });
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static void swipeLeft(View pager) {
        long down = SystemClock.uptimeMillis();
        float y = pager.getHeight() / 2f, from = pager.getWidth() * 0.9f, to = pager.getWidth() * 0.1f;
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 10; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, from + (to - from) * i / 10f, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, to, y, 0));
    }

    /** Drops the cells and times kept of a list. */
    private static void forget(int listId) {
        FeedListManager.INSTANCE.clearListCache(ListCacheKeys.INSTANCE.getInstance().feedListKey(listId), false);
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
