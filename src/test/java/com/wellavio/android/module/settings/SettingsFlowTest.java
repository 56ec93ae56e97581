/*
 * Integration tests for the settings screen, each run with the test server TestSupport starts and
 * user 1 signed in, opening SettingActivity through the same proxy call the profile tab uses and
 * then tapping its rows. Helpers turn a row click into the Intent it started, build the
 * account-sync screen and wait for its loading overlay to go, and read post ids or all texts out
 * of a view tree. Results arrive asynchronously, so checks poll with TestSupport.waitFor rather
 * than asserting right after a click. open runs before every test and stop shuts the server after
 * it.
 */
package com.wellavio.android.module.settings;

import static com.mitanex.android.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.mitanex.android.TestSupport;
import com.ss.android.socialbase.basenetwork.NetworkRequest;
import com.wellavio.android.auto.DetailDelegateService_Proxy;
import com.wellavio.android.auto.SettingService_Proxy;
import com.wellavio.android.common.utils.AppUtils;
import com.wellavio.android.life.basefeed.BaseFeedFragment;
import com.wellavio.android.life.basefeed.FeedItemWrapper;
import com.wellavio.android.module.login.AccountActivity;
import com.wellavio.android.module.settings.collection.CollectionActivity;
import com.wellavio.android.module.settings.ui.AboutActivity;
import com.wellavio.android.module.settings.ui.AccountSyncActivity;
import com.wellavio.android.module.settings.ui.SettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The settings screen as the Me tab opens it (SettingService_Proxy), against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFlowTest {
    /**
     * The screen under test, built anew in open before every test.
     */
    private SettingActivity settings;

    @Before
    public void open() throws Exception {
        // The server is started and the user signed in before the screen is built, because the
        // screen and the pages it opens read from that server.
        TestSupport.startServer();
        TestSupport.signIn(1);
        Activity me = Robolectric.buildActivity(Activity.class).setup().get();
        SettingService_Proxy.INSTANCE.goToSettingActivity(me);
        // goToSettingActivity only starts an Intent from the host, so the test reads that Intent
        // back and builds the real screen from it, carrying whatever extras the proxy set.
        Intent next = shadowOf(me).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());
        settings = Robolectric.buildActivity(SettingActivity.class, next).setup().get();
    }

    @After
    public void stop() {
        TestSupport.stopServer();
    }

    /**
     * Clicks a view on the settings screen and returns the Intent the click started, or null when
     * nothing was started.
     */
    private Intent click(int id) {
        settings.findViewById(id).performClick();
        return shadowOf(settings).getNextStartedActivity();
    }

    /**
     * Builds a fresh AccountSyncActivity from the same Intent on every call and waits for its
     * fetch, so a second call shows what the server now holds rather than the first screen's
     * state.
     */
    private ToggleButton likeSwitch(Intent intent) throws Exception {
        AccountSyncActivity sync = Robolectric.buildActivity(AccountSyncActivity.class, intent).setup().get();
        ToggleButton like = sync.findViewById(R.id.settings_account_bind_like_next);
        loaded(like);
        return like;
    }

    /** The sync screen's spinner is down once the server's answer (fetch or save) is in. */
    private static void loaded(View onScreen) throws Exception {
        // Looking the overlay up from the root view lets any view on the sync screen be passed in.
        waitFor(() -> onScreen.getRootView().findViewById(R.id.loading_rl).getVisibility() == View.GONE);
    }

    @Test
    public void syncSwitchIsKeptAcrossScreens() throws Exception {
        Intent intent = click(R.id.status_sync_holder);
        ToggleButton like = likeSwitch(intent);
        // The like-sync switch starts on; the tap saves the change, and a newly built screen must
        // then read it back as off.
        assertTrue(like.isChecked());
        like.performClick();
        loaded(like);
        assertFalse(likeSwitch(intent).isChecked());
    }

    @Test
    public void clearingTheCacheEmptiesIt() throws Exception {
        // CacheManager keeps the first Application it is given, as one app process does: start it afresh.
        java.lang.reflect.Field kept = com.wellavio.android.module.settings.cache.CacheManager.class.getDeclaredField("instance");
        // Setting a static field through reflection takes null as the target object; clearing it
        // makes CacheManager take this test's activity afresh.
        kept.setAccessible(true);
        kept.set(null, null);
        // A 4096-byte file under the cache directory, back-dated by 60_000 ms, gives the clear
        // something to delete.
        File cached = new File(settings.getCacheDir(), "img/one.tmp");
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[4096]);
        }
        cached.setLastModified(System.currentTimeMillis() - 60_000);
        settings.findViewById(R.id.clear_cache_holder).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The positive button starts the clear; the file's removal is polled because deletion
        // finishes after the click returns.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !cached.exists());
        // Once the file is gone, the size label must read 0M.
        assertEquals("0M", ((TextView) settings.findViewById(R.id.cache_count)).getText().toString());
    }

    @Test
    public void aboutAndAgreementPagesOpen() {
        Intent about = click(R.id.about_us_holder);
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        AboutActivity page = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        assertTrue(((TextView) page.findViewById(R.id.tv_version)).getText().toString().startsWith("V"));
        assertNull("no window action bar over the page's own title bar", page.getSupportActionBar());
        // The agreement row starts an Intent whose data string is compared exactly, including its
        // fragment part.
        Intent agreement = click(R.id.user_agreement_holder);
        assertEquals("https://static.example/agreement/index.html#/protocol.html", agreement.getDataString());
    }

    @Test
    public void accountWithoutAPhoneOffersNoPhoneUnbind() throws Exception {
        Intent account = click(R.id.bind_account_holder);
        assertEquals(AccountActivity.class.getName(), account.getComponent().getClassName());
        AccountActivity page = Robolectric.buildActivity(AccountActivity.class, account).setup().get();
        // The signed-in user has no phone: once the account's answer is in, the phone row asks nothing.
        waitFor(() -> ((TextView) page.findViewById(R.id.phone_bind)).getText().length() == 0);
        // Tapping the phone row once the label is empty must raise no dialog at all, so the latest
        // dialog stays null.
        page.findViewById(R.id.phone_holder).performClick();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aboutPageShowsTheAppsVersion() {
        AboutActivity page = Robolectric.buildActivity(AboutActivity.class, click(R.id.about_us_holder)).setup().get();
        assertEquals("V" + AppUtils.getVersion(page), ((TextView) page.findViewById(R.id.tv_version)).getText().toString());
    }

    @Test
    public void updateCheckOffersTheServersNewerVersion() throws Exception {
        // The tap first shows a progress dialog; polling until the latest dialog is no longer a
        // ProgressDialog waits for the server's reply to replace it.
        settings.findViewById(R.id.check_update_holder).performClick();
        // The progress dialog shows until the answer is in.
        waitFor(() -> !(ShadowAlertDialog.getLatestDialog() instanceof ProgressDialog));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The alert that replaces it carries update_available, meaning the server answered with a
        // newer version.
        assertEquals(settings.getString(R.string.update_available), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void collectionListShowsTheCollectedPostsAndDropsOneTakenOut() throws Exception {
        // Two posts are collected through the detail proxy; the test then polls the server until
        // the second reads as collected before it opens the list.
        DetailDelegateService_Proxy.INSTANCHE.collectionItem(1002, true);
        DetailDelegateService_Proxy.INSTANCHE.collectionItem(1005, true);
        waitFor(() -> NetworkRequest.create("https://api.example/life/client/item/information?item_id=1005").execute().contains("\"is_collected\":true"));
        Intent intent = click(R.id.collection_holder);
        CollectionActivity list = Robolectric.buildActivity(CollectionActivity.class, intent).setup().get();
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the list's pull-to-refresh runs on the clock
            // Done only when both expected texts are on screen and exactly two posts are listed.
            return texts(list.getWindow().getDecorView()).containsAll(List.of("前一晚泡好，早上直接吃。", "阿青")) && ids(list).size() == 2;
        });
        // The first row's more button's popup takes it out of the collection, and off the shown list at once.
        long first = ids(list).get(0), other = ids(list).get(1);
        TestSupport.tap(list.findViewById(R.id.iv_more_action));
        Dialog popup = ShadowDialog.getLatestDialog();
        // The popup offers a single action, the cancel-collection label, and tapping it removes
        // the first post.
        assertEquals(List.of(list.getString(R.string.feed_collection_cancel)), texts(popup.findViewById(R.id.action_container)));
        TestSupport.tap(popup.findViewById(R.id.action_container));
        // The shown list must drop the post first, then the server is polled until it also reports
        // that post as not collected.
        waitFor(() -> ids(list).equals(List.of(other)));
        waitFor(() -> NetworkRequest.create("https://api.example/life/client/item/information?item_id=" + first).execute().contains("\"is_collected\":false"));
    }

    /** The posts the collection list shows, in order. */
    private static List<Long> ids(CollectionActivity list) {
        List<Long> ids = new ArrayList<>();
        for (Fragment f : list.getSupportFragmentManager().getFragments()) {
            // Only BaseFeedFragments add ids, in adapter order; with no feed fragment attached yet
            // the result is empty, which the polling callers treat as not ready.
            if (f instanceof BaseFeedFragment) for (FeedItemWrapper w : ((BaseFeedFragment) f).getFeedAdapter().getItemList()) ids.add(w.getFeedData().getCell_id());
        }
        return ids;
    }

    /**
     * Pre-order walk of the view tree: a view's own text comes before its children's, so a layout
     * holding a title and then a name yields [title, name].
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }

}
