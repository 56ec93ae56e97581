package com.bratetra.module_push;

import static com.mitanex.android.TestSupport.waitFor;
import static com.mitanex.android.message.MessageCenterTest.interactions;
import static com.mitanex.android.message.MessageCenterTest.openCenter;
import static com.mitanex.android.message.MessageCenterTest.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.mitanex.android.TestSupport;
import com.wellavio.android.auto.SettingService_Proxy;
import com.wellavio.android.common.settings.SettingsKeys;
import com.wellavio.android.model.event.BadgeChangeEvent;
import com.wellavio.android.model.event.BadgeData;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import lifeserver.LifeServer;

/** Red dots for user 2, who has no messages yet (needs PersonService and SettingService in the build: signed-in check, badge settings). */
@RunWith(RobolectricTestRunner.class)
public class BadgeManagerTest {
    private String base;
    private final Badges badges = new Badges();

    public static class Badges {
        volatile BadgeData last;

        @Subscribe
        public void on(BadgeChangeEvent event) {
            last = event.getData();
        }
    }

    @Before
    public void signIn() throws Exception {
        EventBus.getDefault().register(badges);
        base = TestSupport.startServer();
        TestSupport.signIn(2);
        // The person service reads the account, then the dots once (none yet). Asking mySelf() while it
        // reads would start further reads, each with its own badge check.
        waitFor(() -> badges.last != null);
        assertEquals(Boolean.FALSE, badges.last.getTabMe());
        badges.last = null;
    }

    @After
    public void stop() {
        EventBus.getDefault().unregister(badges);
        TestSupport.stopServer();
    }

    @Test
    public void commentShowsRedDotAndReadingClearsIt() throws Exception {
        // User 1 comments on user 2's note. The server tells the app's push channel, whose listener has
        // BadgeManager read message/red_dot: its event lights the Me tab's dot (MainActivity.onBadgeChangeEvent).
        post(base, "/life/client/comment/post", "item_id=1002&text=%E5%A5%BD%E7%9C%8B", LifeServer.store().signIn(1));
        waitFor(() -> badges.last != null);
        assertEquals(Boolean.TRUE, badges.last.getTabMe());
        assertEquals(Boolean.TRUE, badges.last.getInteractMessage());
        assertEquals(Boolean.TRUE, badges.last.getMsg());
        assertTrue(SettingService_Proxy.INSTANCE.getValue(SettingsKeys.showMsgRedBadge, false));

        // Reading the interactions clears the dot here and on the server.
        RecyclerView list = interactions(openCenter());
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertFalse(SettingService_Proxy.INSTANCE.getValue(SettingsKeys.showInteractMsgRedBadge, true));
        assertFalse(SettingService_Proxy.INSTANCE.getValue(SettingsKeys.showMsgRedBadge, true));
        badges.last = null;
        EnumPushManage.INSTANCE.fetchBadgeData();
        waitFor(() -> badges.last != null);
        assertEquals(Boolean.FALSE, badges.last.getInteractMessage());
    }
}
