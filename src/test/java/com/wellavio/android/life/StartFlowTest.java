package com.wellavio.android.life;

import static com.mitanex.android.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.wellavio.android.common.widget.SlidingTabLayout;
import com.wellavio.android.life.basefeed.BaseFeedFragment;
import com.wellavio.android.module.main.MainActivity;
import com.wellavio.android.module.splash.R;
import com.wellavio.android.module.splash.view.NewGuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The start: first run opens the guide, two interests finish it, a later run opens the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {
    private static final String MAIN = MainActivity.class.getName();

    @Test
    public void firstRunOpensGuide() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity.IntentForResult next = shadowOf(splash).getNextStartedActivityForResult();
        assertNotNull(next);
        assertEquals(NewGuideActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(1001, next.requestCode);
    }

    @Test
    public void twoInterestsFinishGuideThenMain() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity.IntentForResult next = shadowOf(splash).getNextStartedActivityForResult();
        NewGuideActivity guide = Robolectric.buildActivity(NewGuideActivity.class, next.intent).setup().get();
        RecyclerView grid = waitFor(() -> {
            RecyclerView rv = guide.findViewById(R.id.rv_interest);
            return rv != null && rv.getChildCount() >= 2 ? rv : null;
        });
        grid.getChildAt(0).performClick();
        grid.getChildAt(1).performClick();
        assertTrue(guide.findViewById(R.id.btn_next).isEnabled());
        guide.findViewById(R.id.btn_next).performClick();
        waitFor(guide::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(guide).getResultCode());
        assertTrue(prefs().getBoolean("guide_exist", false));

        shadowOf(splash).receiveResult(next.intent, Activity.RESULT_OK, null);
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MAIN, main.getComponent().getClassName());

        // The main screen opens on the Home tab, whose channel tabs come from the channel list.
        MainActivity screen = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        waitFor(() -> {
            SlidingTabLayout t = screen.findViewById(R.id.sub_tab_view);
            return t != null && t.getChildCount() > 0 ? t : null;
        });
        assertTrue(screen.getFragment() instanceof BaseFeedFragment);
    }

    @Test
    public void secondRunOpensMain() {
        prefs().edit().putBoolean("guide_exist", true).commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MAIN, main.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    private static android.content.SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("guide_info", Context.MODE_PRIVATE);
    }
}
