/*
 * Walks the app's launch path. SplashActivity reads the "guide_exist" flag from the "guide_info"
 * preferences: without the flag it starts NewGuideActivity for result 1001, and with it it starts
 * MainActivity and finishes. The guide test picks interests from a grid loaded from the test
 * server, hands RESULT_OK back to the splash, and follows it into the main screen's channel tabs.
 * The last test resets two per-process fields by reflection and fires the start listener, then
 * waits for the session check and the settings fetch to land.
 */
package com.wellavio.android.life;

import static com.mitanex.android.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mitanex.android.TestSupport;
import com.wellavio.android.auto.PersonService_Proxy;
import com.wellavio.android.auto.SettingService_Proxy;
import com.wellavio.android.common.widget.SlidingTabLayout;
import com.wellavio.android.life.basefeed.BaseFeedFragment;
import com.wellavio.android.module.login.impl.LoginService;
import com.wellavio.android.module.login.model.UserProfile;
import com.wellavio.android.module.main.MainActivity;
import com.wellavio.android.module.settings.ServerSettingManager;
import com.wellavio.android.module.settings.SettingService;
import com.wellavio.android.module.splash.R;
import com.wellavio.android.module.splash.view.NewGuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lifeserver.LifeServer;

/**
 * The start: first run opens the guide, two interests finish it (one does not) and make the channel list, a later
 * run opens the main screen; the ids the start registers go on to their work.
 */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {
    private static final String MAIN = MainActivity.class.getName();

    @Test
    public void firstRunOpensGuide() {
        // No guide_exist flag is written in this test, so the splash treats it as a first run.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity.IntentForResult next = shadowOf(splash).getNextStartedActivityForResult();
        assertNotNull(next);
        assertEquals(NewGuideActivity.class.getName(), next.intent.getComponent().getClassName());
        // 1001 is the request code the splash matches when the guide's result comes back.
        assertEquals(1001, next.requestCode);
    }

    @Test
    public void twoInterestsFinishGuideThenMain() throws Exception {
        TestSupport.startServer();
        // The finally stops the server even when an assertion fails inside.
        try {
            finishGuide();
        } finally {
            TestSupport.stopServer();
        }
    }

    private void finishGuide() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity.IntentForResult next = shadowOf(splash).getNextStartedActivityForResult();
        NewGuideActivity guide = Robolectric.buildActivity(NewGuideActivity.class, next.intent).setup().get();
        // The interests load from the server; the supplier returns null until the grid has at
        // least two rows to tap.
        RecyclerView grid = waitFor(() -> {
            RecyclerView rv = guide.findViewById(R.id.rv_interest);
            return rv != null && rv.getChildCount() >= 2 ? rv : null;
        });
        grid.getChildAt(0).performClick();
        assertFalse(guide.findViewById(R.id.btn_next).isEnabled()); // one interest does not go on
        grid.getChildAt(1).performClick();
        assertTrue(guide.findViewById(R.id.btn_next).isEnabled());
        guide.findViewById(R.id.btn_next).performClick();
        waitFor(guide::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(guide).getResultCode());
        // The guide writes the same flag that secondRunOpensMain sets by hand.
        assertTrue(prefs().getBoolean("guide_exist", false));

        // receiveResult matches next.intent to the recorded request 1001 and delivers RESULT_OK to
        // the splash, which then starts the main screen.
        shadowOf(splash).receiveResult(next.intent, Activity.RESULT_OK, null);
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MAIN, main.getComponent().getClassName());

        // The main screen opens on the Home tab, whose channel tabs are the server's list for the two chosen interests.
        MainActivity screen = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        SlidingTabLayout tabs = waitFor(() -> {
            SlidingTabLayout t = screen.findViewById(R.id.sub_tab_view);
            return t != null && t.getChildCount() > 0 ? t : null;
        });
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            // Each tab is a ViewGroup whose first child is its title TextView.
            titles.add(((TextView) ((ViewGroup) tabs.getChildAt(i)).getChildAt(0)).getText().toString());
        }
        // Exact order: the fixed head tabs, then the ones the server returned for the two chosen
        // interests.
        assertEquals(Arrays.asList("推荐", "关注", "社区", "家居", "美食"), titles);
        assertTrue(screen.getFragment() instanceof BaseFeedFragment);
    }

    @Test
    public void secondRunOpensMain() {
        // commit() writes at once, so the flag is there before the splash reads it.
        prefs().edit().putBoolean("guide_exist", true).commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MAIN, main.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void idsAtStartCheckTheSessionAndFetchTheServerSettings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestSupport.startServer();
        try {
            // A run signed in; then the server lost its sessions (it restarted).
            UserProfile user = new UserProfile();
            user.setUserId(1);
            // The store returns the session key it signed user 1 in with.
            user.setSessionKey(LifeServer.store().signIn(1));
            LoginService.INSTANCE.saveUserInfo(user);
            // Login state takes hold later than saveUserInfo returns, so the test waits for it.
            waitFor(PersonService_Proxy.INSTANCHE::isLogin);
            LifeServer.stop();
            TestSupport.startServer();
            // The next start is a new process: the session is checked once a process and the settings are
            // fetched at most every two minutes, which Robolectric keeps across tests.
            Field checked = LoginService.class.getDeclaredField("mSessionExpireChecked");
            checked.setAccessible(true);
            // With the flag cleared, the next start runs the session check again in this process.
            checked.set(LoginService.INSTANCE, false);
            Field fetcher = SettingService.class.getDeclaredField("mSettingManager");
            fetcher.setAccessible(true);
            // A new ServerSettingManager has no recent fetch, so the two-minute limit does not
            // skip the fetch.
            fetcher.set(SettingService.INSTANCE, new ServerSettingManager());
            // AppLog hands the listener the device and install ids the device register keeps.
            AppLogConfigListener.getInstance(app).a();
            // The restarted server refuses the session, and the check signs the user out.
            waitFor(() -> !PersonService_Proxy.INSTANCHE.isLogin());
            // 0 is the fallback before the fetch; 9 comes from the server's settings.
            waitFor(() -> ((Number) SettingService_Proxy.INSTANCE.getValue("upload_image_max_count", 0)).intValue() == 9);
        } finally {
            TestSupport.stopServer();
        }
    }

    private static android.content.SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("guide_info", Context.MODE_PRIVATE);
    }
}
