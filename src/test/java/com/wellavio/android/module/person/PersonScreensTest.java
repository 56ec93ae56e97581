/*
 * Exercises the profile screens and the user cache through PersonService_Proxy under Robolectric,
 * signed in with id 1 against a server started before each test. Most tests follow one pattern: a
 * proxy call asks the shared host activity to start a screen, next takes that intent from the
 * host's shadow and checks its target class, Robolectric builds the screen, and waitFor polls
 * until the expected texts appear. The view helpers at the end walk view trees depth first to
 * gather or find TextView texts. Done keeps a callback's result in volatile fields so that waitFor
 * can poll for it from the test thread.
 */
package com.wellavio.android.module.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static com.mitanex.android.TestSupport.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mitanex.android.TestSupport;
import com.mitanex.android.extengoods.ui.ExtenGoodsActivity;
import com.mitanex.android.extengoods.ui.POIActivity;
import com.wellavio.android.auto.PersonService_Proxy;
import com.wellavio.android.common.ui.tab.TabItem;
import com.wellavio.android.model.tcache.JsonBoxStore;
import com.wellavio.android.model.thrift.pack_user.User;
import com.wellavio.android.module.detail.view.DetailActivity;
import com.wellavio.android.module.login.AccountNetworkHelper;
import com.wellavio.android.module.login.modify.ModifyMySelfActivity;
import com.wellavio.android.module.main.MainActivity;
import com.wellavio.android.module.person.view.fans.FansActivity;
import com.wellavio.android.module.person.view.following.FollowingActivity;
import com.wellavio.android.module.person.view.subscribefavorite.v2.SubscribeFavoritesActivity;
import com.wellavio.android.module.person.view.subscribetopic.v2.SubscribeActivity;
import com.wellavio.android.module.person.view.user.UserFeedAltViewHolder;
import com.wellavio.android.module.person.view.user.UserFeedViewHolder;
import com.wellavio.android.module.person.view.user.v2.UserActivity;
import com.wellavio.android.tcache.callback.Callback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import lifeserver.LifeServer;

/** The profile screens and the user cache through PersonService_Proxy, as the app uses them, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PersonScreensTest {
    /**
     * The activity that every proxy call starts screens from; it is rebuilt in start, so its
     * shadow holds only the current test's started intents.
     */
    private Activity host;

    @Before
    public void start() {
        TestSupport.startServer();
        // Sign-in happens before the host is built; tests that need a different account call
        // signIn again.
        TestSupport.signIn(1);
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stop() {
        TestSupport.stopServer();
    }

    @Test
    public void meTabAndAnotherUsersProfileShowTheServersData() throws Exception {
        TabItem tab = PersonService_Proxy.INSTANCHE.getUserFragment();
        FragmentActivity main = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The tab item gives a fragment class and its arguments, so instantiating it in a bare
        // FragmentActivity and committing now puts the Me tab on screen without MainActivity.
        Fragment me = Fragment.instantiate(main, tab.getFragmentClass().getName(), tab.getArguments());
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, me).commitNow();
        waitFor(() -> "小林".equals(text(me.getView(), R.id.tv_user_name)));
        // Checked only after the name has shown, so the profile has loaded by then.
        assertEquals("2", text(me.getView(), R.id.tv_person_fans_number));
        assertEquals(View.VISIBLE, me.getView().findViewById(R.id.change_profile).getVisibility());

        UserActivity other = openProfile(2);
        waitFor(() -> "阿青".equals(text(other.getWindow().getDecorView(), R.id.tv_user_name)));
        assertEquals("周末做饭", text(other.getWindow().getDecorView(), R.id.tv_user_signature));
        // rl_unfollow is visible before any tap because user 1 already follows user 2, as the
        // followings list in a later test shows.
        assertEquals(View.VISIBLE, other.findViewById(R.id.rl_unfollow).getVisibility());
    }

    @Test
    public void ownPostDeletedFromItsDetailLeavesTheTimeline() throws Exception {
        FragmentActivity main = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TabItem tab = PersonService_Proxy.INSTANCHE.getUserFragment();
        Fragment me = Fragment.instantiate(main, tab.getFragmentClass().getName(), tab.getArguments());
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, me).commitNow();
        String post = "小林 发布了: 装个时钟应用，放在床头。"; // 旧手机当闹钟
        waitFor(() -> texts(me.getView()).contains(post));
        // withText finds the text view, and the loop below climbs to the first ancestor with a
        // click listener, which is the row cell.
        View cell = withText(me.getView(), post);
        while (!cell.hasOnClickListeners()) cell = (View) cell.getParent();
        cell.performClick();
        // The tap starts DetailActivity from the FragmentActivity that hosts the fragment, so next
        // reads main's shadow here rather than host's.
        Activity detail = Robolectric.buildActivity(DetailActivity.class, next(main, DetailActivity.class)).setup().get();
        waitFor(() -> texts(detail.getWindow().getDecorView()).contains("装个时钟应用，放在床头。")); // the post is read
        detail.findViewById(R.id.iv_more_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup actions = ShadowDialog.getLatestDialog().findViewById(R.id.layout_action_other);
        // Clicks each action row labelled 删除; the confirmation it opens is then the latest dialog,
        // and its positive button confirms the delete.
        for (int i = 0; i < actions.getChildCount(); i++) {
            if ("删除".equals(text(actions.getChildAt(i), R.id.tv_action))) actions.getChildAt(i).performClick();
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> {
            // Each poll moves the main looper's clock 50 ms so that delayed posts run; the wait
            // ends once the post's text is gone from the Me tab.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return !texts(me.getView()).contains(post);
        });
    }

    @Test
    public void aNewAccountsEmptyTimelineShowsThePublishButtonUnderTheTabs() throws Exception {
        TestSupport.signIn(8613800138000L);
        // A fresh account with nothing posted, so the Me tab shows its empty timeline.
        AccountNetworkHelper.INSTANCE.checkIn(8613800138000L); // as the phone sign-in does: the account is made
        // The full MainActivity is used because the layout under test spans its tabs; destroy in
        // finally tears it down even when an assertion fails.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            main.get().findViewById(R.id.btn_my).performClick();
            View publish = waitFor(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                View v = main.get().findViewById(R.id.publish_blank);
                // isShown needs the view and every ancestor to be visible, so the button counts
                // only once it is really on screen.
                return v != null && v.isShown() ? v : null;
            });
            View tabs = main.get().findViewById(R.id.sliding_tab_view);
            int[] at = new int[2];
            int[] tabsAt = new int[2];
            publish.getLocationInWindow(at);
            tabs.getLocationInWindow(tabsAt);
            // getLocationInWindow fills [x, y]. For example, tabs at y 200 with height 120 need
            // the button's top at 320 or below, and on failure the message prints all three
            // numbers.
            assertTrue(at[1] + " under " + tabsAt[1] + "+" + tabs.getHeight(), at[1] >= tabsAt[1] + tabs.getHeight());
        } finally {
            main.destroy();
        }
    }

    @Test
    public void articlesTabComesOnScreenWithItsOwnCellsForNotesAndVideos() throws Exception {
        UserActivity profile = openProfile(3); // 木木: notes and a video post
        // Polls for a UserFeedAltViewHolder cell, then expects a UserFeedViewHolder cell too, so
        // user 3's feed uses both holders.
        waitFor(() -> TestSupport.showsCell(profile.getWindow().getDecorView(), UserFeedAltViewHolder.class));
        assertTrue(TestSupport.showsCell(profile.getWindow().getDecorView(), UserFeedViewHolder.class));
        View tab = withText(profile.getWindow().getDecorView(), "内容");
        while (!tab.hasOnClickListeners()) tab = (View) tab.getParent();
        tab.performClick();
        ViewPager pager = profile.findViewById(R.id.module_topic_viewpager);
        // Sixty steps of 16 ms (960 ms in all); computeScroll is called by hand after each step
        // because nothing draws the pager.
        for (int frame = 0; frame < 60; frame++) { // the pager slides over as frames are drawn
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            pager.computeScroll();
        }
        assertEquals(1, pager.getCurrentItem());
        // Page 1 fills the screen when the scroll offset is one page width, for example 1080 for a
        // pager 1080 wide.
        assertEquals("page 1 on the screen", pager.getWidth(), pager.getScrollX());
    }

    @Test
    public void followOnAProfileAddsToFollowingsAndFansAndUnfollowTakesItBack() throws Exception {
        UserActivity profile = openProfile(3);
        waitFor(() -> "木木".equals(text(profile.getWindow().getDecorView(), R.id.tv_user_name)));
        profile.findViewById(R.id.rl_follow).performClick();
        waitFor(() -> profile.findViewById(R.id.rl_unfollow).getVisibility() == View.VISIBLE);
        // A follow must show on both sides: 木木 joins user 1's followings, and 小林, the signed-in
        // user, joins user 3's fans.
        assertTrue(names(openList(FollowingActivity.class, 1)).contains("木木"));
        assertTrue(names(openList(FansActivity.class, 3)).contains("小林"));

        // Unfollow asks for confirmation in an AlertDialog, which the next line accepts.
        profile.findViewById(R.id.rl_unfollow).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> profile.findViewById(R.id.rl_follow).getVisibility() == View.VISIBLE);
        assertFalse(names(openList(FollowingActivity.class, 1)).contains("木木"));
    }

    @Test
    public void profileSetsUpTheTimelinesVideoWithoutAnError() throws Exception {
        // the timeline's list sets the player up in the screen's video holder; the video service logs what fails
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream err = System.err;
        // The stream flushes automatically, so each error line lands in log as soon as it is
        // printed.
        System.setErr(new PrintStream(log, true));
        try {
            UserActivity profile = openProfile(3);
            waitFor(() -> "木木".equals(text(profile.getWindow().getDecorView(), R.id.tv_user_name)));
        } finally {
            // Restored in finally so that a failed wait does not leave later tests writing into
            // the buffer.
            System.setErr(err);
        }
        // The whole captured log is the failure message, so any error it caught is shown.
        assertFalse(log.toString(), log.toString().contains("root view can not be null"));
    }

    @Test
    public void followingsFansAndSubscribedTopicsAreListed() throws Exception {
        // List.of equality also checks order: user 1 follows only 阿青 and has the fans 阿青 then 木木.
        assertEquals(List.of("阿青"), names(openList(FollowingActivity.class, 1)));
        assertEquals(List.of("阿青", "木木"), names(openList(FansActivity.class, 1)));
        PersonService_Proxy.INSTANCHE.openTopicList(host, 1);
        Activity subscribed = Robolectric.buildActivity(SubscribeActivity.class, next(SubscribeActivity.class)).setup().get();
        waitFor(() -> texts(subscribed.getWindow().getDecorView()).contains("阿青"));
        // Without smooth scrolling, the pager switches to the second tab at once, and that tab's
        // list must show 一人食.
        subscribed.<android.support.v4.view.ViewPager>findViewById(R.id.vp_subscribe_favorites).setCurrentItem(1, false);
        waitFor(() -> texts(subscribed.getWindow().getDecorView()).contains("一人食"));
    }

    @Test
    public void favouritesListWhatWasCollected() throws Exception {
        Done<Boolean> collected = new Done<>();
        // Adds one favourite and then one place, waiting for each onSuccess before going on;
        // onFail sets nothing, so a failed call leaves done false.
        PersonService_Proxy.INSTANCHE.addFavorite("3002", "2", "1002", collected);
        waitFor(() -> collected.done);
        Done<Boolean> place = new Done<>();
        PersonService_Proxy.INSTANCHE.addFavoritePoi("3102", "3", "1003", place);
        waitFor(() -> place.done);
        // Frames only as the wait moves the clock: unpaused, each frame request moves it 15 ms inside a subscriber, so
        // EventBus's main poster (10 ms budget) defers the list's own reload event (a clear) behind the list's result.
        ShadowChoreographer.setPaused(true);
        // Opened only after the choreographer is paused, so the frames come from the idleFor steps
        // below and not from the frame requests themselves.
        PersonService_Proxy.INSTANCHE.openFavoriteList(host, 1, 0, null);
        Activity favourites = Robolectric.buildActivity(SubscribeFavoritesActivity.class, next(SubscribeFavoritesActivity.class)).setup().get();
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return texts(favourites.getWindow().getDecorView()).contains("平底锅");
        });
        // The place must not appear among the first tab's favourites, only on the second tab.
        assertFalse(texts(favourites.getWindow().getDecorView()).contains("山里的民宿"));
        favourites.<android.support.v4.view.ViewPager>findViewById(R.id.vp_subscribe_favorites).setCurrentItem(1, false);
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return texts(favourites.getWindow().getDecorView()).containsAll(List.of("湖畔小馆", "北山路 8 号"));
        });
        // A place's row opens its page (the list has no log data to hand on).
        View row = withText(favourites.getWindow().getDecorView(), "湖畔小馆");
        while (row.getId() != R.id.card_content) row = (View) row.getParent();
        // The click on the card_content ancestor must start POIActivity with the place's name
        // under the goods title key.
        row.performClick();
        Intent page = next(favourites, POIActivity.class);
        assertEquals("湖畔小馆", page.getStringExtra(ExtenGoodsActivity.Companion.getGoodTitleKey()));
    }

    @Test
    public void editedNameIsSavedFromTheEditPageAndShownAndAnEmptyNameIsRefused() throws Exception {
        // Signed in as user 3, so the profile opened is the user's own and offers change_profile.
        TestSupport.signIn(3);
        UserActivity profile = openProfile(3);
        waitFor(() -> "木木".equals(text(profile.getWindow().getDecorView(), R.id.tv_user_name)));
        profile.findViewById(R.id.change_profile).performClick();
        // The edit page is started for a result, so its intent is taken from the for-result queue.
        Intent intent = shadowOf(profile).getNextStartedActivityForResult().intent;
        ModifyMySelfActivity edit = Robolectric.buildActivity(ModifyMySelfActivity.class, intent).setup().get();
        EditText name = edit.findViewById(R.id.username);
        waitFor(() -> "木木".equals(name.getText().toString()));
        // The user types in the field, so it holds the focus (Robolectric's Activity.getCurrentFocus reads its shadow).
        name.requestFocus();
        shadowOf(edit).setCurrentFocus(name);
        // Clearing the name must be refused; the signature typed next must still be saved by the
        // later, successful save.
        name.setText("");
        edit.<EditText>findViewById(R.id.signature).setText("去海边");
        edit.findViewById(R.id.tv_right_text).performClick();
        // The toast uses a custom view, whose message is read from its R.id.text child.
        assertEquals(edit.getString(R.string.nickname_not_set), text(ShadowToast.getLatestToast().getView(), R.id.text));
        assertFalse(edit.isFinishing());

        name.setText("木木2");
        edit.findViewById(R.id.tv_right_text).performClick();
        waitFor(edit::isFinishing);
        // The profile shows the new name and signature without being reopened.
        waitFor(() -> "木木2".equals(text(profile.getWindow().getDecorView(), R.id.tv_user_name)));
        assertEquals("去海边", text(profile.getWindow().getDecorView(), R.id.tv_user_signature));
    }

    /** The user cache outlives a restart of the service: the stored profile is read back with the server gone. */
    @Test
    public void theCachedUserIsReadBackAfterARestart() throws Exception {
        Done<User> fetched = new Done<>();
        PersonService_Proxy.INSTANCHE.getUserInfo(2, fetched);
        // The first fetch goes to the server and fills the stored cache.
        waitFor(() -> fetched.done);
        // With the server stopped, the second read can only succeed from what was stored.
        LifeServer.stop();
        JsonBoxStore.init(host); // as a new start of the app: new boxes, the same database
        PersonService_Proxy.INSTANCHE.init(host);
        Done<User> cached = new Done<>();
        PersonService_Proxy.INSTANCHE.getUserInfo(2, cached);
        // waitFor returns the polled value once it is non-null, so the cached User is read
        // straight from its result.
        assertEquals("阿青", waitFor(() -> cached.value).screen_name);
    }

    private UserActivity openProfile(long userId) {
        // Asks the proxy to open the profile from host; the intent is taken and its class checked
        // by next before UserActivity is built from it.
        PersonService_Proxy.INSTANCHE.openProfile(null, host, String.valueOf(userId), 0);
        return Robolectric.buildActivity(UserActivity.class, next(UserActivity.class)).setup().get();
    }

    private <T extends Activity> T openList(Class<T> screen, long userId) throws Exception {
        // FansActivity gets the fans list, and any other class gets the following list.
        if (screen == FansActivity.class) {
            PersonService_Proxy.INSTANCHE.openFans(host, userId);
        } else {
            PersonService_Proxy.INSTANCHE.openFollowing(host, userId);
        }
        T list = Robolectric.buildActivity(screen, next(screen)).setup().get();
        // Returns only once at least one name row is bound, so the callers' name checks see loaded
        // data.
        waitFor(() -> !names(list).isEmpty());
        return list;
    }

    private Intent next(Class<?> screen) {
        return next(host, screen);
    }

    private static Intent next(Activity from, Class<?> screen) {
        // Takes and removes the next started intent from the given activity's shadow, then asserts
        // it targets screen.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The names in a follow list's rows. */
    private static List<String> names(Activity list) {
        List<String> names = new ArrayList<>();
        // Only TextViews with the following_name id are collected, in view-tree order.
        collect(list.getWindow().getDecorView(), R.id.following_name, names);
        return names;
    }

    private static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        // An id of 0 turns off the id filter in collect, so every TextView's text is gathered.
        collect(root, 0, texts);
        return texts;
    }

    private static void collect(View view, int id, List<String> into) {
        // Adds this view's text when it is a TextView and either id is 0 or the ids match, then
        // recurses into each child, so texts come out depth first in child order.
        if (view instanceof TextView && (id == 0 || view.getId() == id)) {
            into.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, into);
            }
        }
    }

    private static View withText(View view, String text) {
        // Returns the first TextView, depth first, whose whole text equals text, or null; the loop
        // condition ends at once for views that are not groups.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static String text(View root, int id) {
        // Null when the root or the view is missing, so the waits that compare a literal with
        // equals just keep polling.
        TextView view = root == null ? null : root.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    /**
     * A callback that records its last success; value is written before done, so a reader that
     * sees done as true also sees the value.
     */
    static final class Done<T> extends Callback<T> {
        volatile boolean done;
        volatile T value;

        @Override
        public void onSuccess(T data, Object... args) {
            value = data;
            done = true;
        }

        /**
         * Records nothing on failure, so done stays false and value stays null.
         */
        @Override
        public void onFail(int code, String message, Object... args) {
        }
    }
}
