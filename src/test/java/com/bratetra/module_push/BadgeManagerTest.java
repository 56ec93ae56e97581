package com.bratetra.module_push;

import static com.mitanex.android.TestSupport.waitFor;
import static com.mitanex.android.message.MessageCenterTest.interactions;
import static com.mitanex.android.message.MessageCenterTest.openCenter;
import static com.mitanex.android.message.MessageCenterTest.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.bratetra.module_push.wschannel.WsChannelListener;
import com.bytedance.common.wschannel.model.WsChannelMsg;
import com.mitanex.android.TestSupport;
import com.wellavio.android.auto.PersonService_Proxy;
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

/** Red dots for user 1 (needs PersonService and SettingService in the build: signed-in check, badge settings). */
@RunWith(RobolectricTestRunner.class)
public class BadgeManagerTest {
    private String base;

    public static class Badges {
        volatile BadgeData last;

        @Subscribe
        public void on(BadgeChangeEvent event) {
            last = event.getData();
        }
    }

    @Before
    public void signIn() throws Exception {
        base = TestSupport.startServer();
        TestSupport.signIn(1);
        // BadgeManager checks mySelf(): wait until the person service has read the account.
        waitFor(() -> PersonService_Proxy.INSTANCHE.mySelf() != null);
    }

    @After
    public void stop() {
        TestSupport.stopServer();
    }

    @Test
    public void commentShowsRedDotAndReadingClearsIt() throws Exception {
        Badges badges = new Badges();
        EventBus.getDefault().register(badges);
        try {
            post(base, "/life/client/comment/post", "item_id=1001&text=%E5%A5%BD%E7%9C%8B", LifeServer.store().signIn(2));
            // A websocket message makes BadgeManager read message/red_dot.
            WsChannelListener.INSTANCE.onReceiveMsg(new WsChannelMsg());
            waitFor(() -> badges.last != null);
            assertEquals(Boolean.TRUE, badges.last.getInteractMessage());
            assertEquals(Boolean.TRUE, badges.last.getMsg());
            assertTrue(SettingService_Proxy.INSTANCE.getValue(SettingsKeys.showMsgRedBadge, false));

            // Reading the interactions clears the dot here and on the server.
            RecyclerView list = interactions(openCenter());
            waitFor(() -> list.getAdapter().getItemCount() == 4);
            assertFalse(SettingService_Proxy.INSTANCE.getValue(SettingsKeys.showInteractMsgRedBadge, true));
            assertFalse(SettingService_Proxy.INSTANCE.getValue(SettingsKeys.showMsgRedBadge, true));
            badges.last = null;
            EnumPushManage.INSTANCE.fetchBadgeData();
            waitFor(() -> badges.last != null);
            assertEquals(Boolean.FALSE, badges.last.getInteractMessage());
        } finally {
            EventBus.getDefault().unregister(badges);
        }
    }
}
