package com.mitanex.android.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.bratetra.module_push.BadgeManager;
import com.bratetra.module_push.wschannel.WsChannelListener;
import com.bytedance.common.wschannel.model.WsChannelMsg;
import com.ss.android.common.applog.AppLog;
import com.ss.android.socialbase.basenetwork.ServerAddress;
import com.wellavio.android.auto.EnumMessageService_Proxy;
import com.wellavio.android.auto.SettingService_Proxy;
import com.wellavio.android.common.settings.SettingsKeys;
import com.wellavio.android.common.utils.LoadKey;
import com.wellavio.android.model.ModelResult;
import com.wellavio.android.model.event.BadgeChangeEvent;
import com.wellavio.android.model.event.BadgeData;
import com.wellavio.android.model.thrift.message.Message;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import lifeserver.LifeServer;

/** Signed in as user 1 (the Application has set up the message module); user 2 acts through the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MessageCenterTest {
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
        base = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + LifeServer.start(0);
        System.setProperty(ServerAddress.PROPERTY, base);
        AppLog.setUserId(1);
        AppLog.setSessionKey(LifeServer.store().signIn(1));
    }

    @After
    public void stop() {
        AppLog.setSessionKey("");
        AppLog.setUserId(0);
        System.clearProperty(ServerAddress.PROPERTY);
        LifeServer.stop();
    }

    @Test
    public void commentShowsRedDotListsAndOpensItemAndReadingClearsDot() throws Exception {
        post("/life/client/comment/post", "item_id=1001&text=%E5%A5%BD%E7%9C%8B", LifeServer.store().signIn(2));
        Badges badges = new Badges();
        EventBus.getDefault().register(badges);
        // A websocket message makes BadgeManager read message/red_dot.
        WsChannelListener.INSTANCE.onReceiveMsg(new WsChannelMsg());
        waitFor(() -> badges.last != null);
        assertEquals(Boolean.TRUE, badges.last.getInteractMessage());
        assertEquals(Boolean.TRUE, badges.last.getMsg());
        assertTrue(SettingService_Proxy.INSTANCE.getValue(SettingsKeys.showInteractMsgRedBadge, false));

        // Rows open their schema through the module's provider; record them.
        final List<String> opened = new ArrayList<>();
        final MessageProvider bridge = MessageDepend.INSTANCE.getDepend();
        MessageDepend.INSTANCE.setDepend(new MessageProvider() {
            public void sendEvent(String event, JSONObject params) { bridge.sendEvent(event, params); }
            public ModelResult<List<Message>> getMessages(LoadKey key, int type) { return bridge.getMessages(key, type); }
            public ModelResult<List<Message>> getMoreMessages(LoadKey key, int type) { return bridge.getMoreMessages(key, type); }
            public LoadKey getLoader() { return bridge.getLoader(); }
            public int handleSchema(Activity activity, String url, boolean check) { opened.add(url); return 0; }
        });
        try {
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            EnumMessageService_Proxy.INSTANCE.gotoMessageActivity(host);
            Intent intent = shadowOf(host).getNextStartedActivity();
            MessageActivity center = Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
            // The interaction tab opens first (its dot is set): the comment, then the seeded like.
            RecyclerView list = center.getMInteractMsgFragment().getView().findViewById(R.id.recycler_view);
            waitFor(() -> list.getAdapter().getItemCount() == 4);
            TextView content = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.content);
            assertEquals("好看", content.getText().toString());
            content.performClick();
            assertEquals("life1389://detail?item_id=1001&item_type=1&scroll_comment=1", opened.get(0));
            assertFalse(SettingService_Proxy.INSTANCE.getValue(SettingsKeys.showInteractMsgRedBadge, true));

            // Comments only: the like goes.
            center.onCommentOnlySelect();
            waitFor(() -> list.getAdapter().getItemCount() == 3);
            assertEquals(3, list.getAdapter().getItemCount());

            // Read on the server too: the next check clears the dot.
            badges.last = null;
            BadgeManager.Companion.checkBadge();
            waitFor(() -> badges.last != null);
            assertEquals(Boolean.FALSE, badges.last.getInteractMessage());
        } finally {
            MessageDepend.INSTANCE.setDepend(bridge);
            EventBus.getDefault().unregister(badges);
        }
    }

    private void post(String path, String form, String session) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        connection.setRequestProperty("Cookie", "sessionid=" + session);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());
        connection.getInputStream().close();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
