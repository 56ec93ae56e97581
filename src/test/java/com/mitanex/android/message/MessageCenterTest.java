/*
 * Drives the message center's interactions tab against the local server. User 2 posts a comment on
 * item 1001 over HTTP, then the center is opened as user 1 and its rows are inspected. Each test
 * wraps the module's MessageProvider in a delegate that changes one behaviour, recording opened
 * links or giving messages a thumbnail-only picture. The original provider is restored in a
 * finally block, so later tests see the real one even when an assertion fails.
 */
package com.mitanex.android.message;

import static com.mitanex.android.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.mitanex.android.TestSupport;
import com.wellavio.android.auto.EnumMessageService_Proxy;
import com.wellavio.android.common.utils.LoadKey;
import com.wellavio.android.model.ModelResult;
import com.wellavio.android.model.thrift.message.Message;
import com.wellavio.android.model.thrift.message.PicModel;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import lifeserver.LifeServer;

/** The message center, signed in as user 1 (the Application has set up the message module); user 2 comments through the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MessageCenterTest {
    /**
     * Base address returned by startServer; post prepends it to reach the server.
     */
    private String base;

    @Before
    public void signIn() throws Exception {
        base = TestSupport.startServer();
        TestSupport.signIn(1);
    }

    @After
    public void stop() {
        TestSupport.stopServer();
    }

    @Test
    public void listsCommentOpensItemAndFiltersComments() throws Exception {
        // signIn(2) hands back user 2's session for the cookie, so the comment is posted as user 2
        // while the app stays signed in as user 1. The percent-encoded text is the UTF-8 form of
        // the body asserted below.
        post(base, "/life/client/comment/post", "item_id=1001&text=%E5%A5%BD%E7%9C%8B", LifeServer.store().signIn(2));
        // Rows open their schema through the module's provider; record them.
        final List<String> opened = new ArrayList<>();
        // The current provider is kept both as the delegate and for the restore in finally.
        final MessageProvider bridge = MessageDepend.INSTANCE.getDepend();
        MessageDepend.INSTANCE.setDepend(new MessageProvider() {
            public void sendEvent(String event, JSONObject params) { bridge.sendEvent(event, params); }
            public ModelResult<List<Message>> getMessages(LoadKey key, int type) { return bridge.getMessages(key, type); }
            public ModelResult<List<Message>> getMoreMessages(LoadKey key, int type) { return bridge.getMoreMessages(key, type); }
            public LoadKey getLoader() { return bridge.getLoader(); }
            // Records the link and returns 0 without opening anything, so the click needs no real
            // target screen.
            public int handleSchema(Activity activity, String url, boolean check) { opened.add(url); return 0; }
        });
        try {
            MessageActivity center = openCenter();
            RecyclerView list = interactions(center);
            // Header, the comment, the seeded like, footer.
            waitFor(() -> list.getAdapter().getItemCount() == 4);
            // Position 0 is the header, so position 1 is the comment row.
            TextView content = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.content);
            assertEquals("好看", content.getText().toString());
            content.performClick();
            // If the click opened nothing, opened.get(0) throws instead of failing on the value.
            assertEquals("life1389://detail?item_id=1001&item_type=1&scroll_comment=1", opened.get(0));

            // Comments only: the like goes.
            center.onCommentOnlySelect();
            // With comments only, the like row goes and 4 rows become 3: header, comment, footer.
            waitFor(() -> list.getAdapter().getItemCount() == 3);
            assertEquals(3, list.getAdapter().getItemCount());
        } finally {
            MessageDepend.INSTANCE.setDepend(bridge);
        }
    }

    @Test
    public void tapOnAPictureWithoutItsOriginalOpensNothing() throws Exception {
        post(base, "/life/client/comment/post", "item_id=1001&text=%E5%A5%BD%E7%9C%8B", LifeServer.store().signIn(2));
        // The server sends the comment with a picture that has only its thumbnail (the item's cover).
        final MessageProvider bridge = MessageDepend.INSTANCE.getDepend();
        MessageDepend.INSTANCE.setDepend(new MessageProvider() {
            public void sendEvent(String event, JSONObject params) { bridge.sendEvent(event, params); }
            public ModelResult<List<Message>> getMessages(LoadKey key, int type) {
                ModelResult<List<Message>> result = bridge.getMessages(key, type);
                // A null result goes through an empty loop and comes back as null. Otherwise each
                // message with an item gets a picture built from the item's cover, with null as
                // the second argument.
                for (Message m : result == null ? List.<Message>of() : result.getData()) if (m.getItem() != null) m.setPic(new PicModel(m.getItem().getCover(), null));
                return result;
            }
            public ModelResult<List<Message>> getMoreMessages(LoadKey key, int type) { return bridge.getMoreMessages(key, type); }
            public LoadKey getLoader() { return bridge.getLoader(); }
            public int handleSchema(Activity activity, String url, boolean check) { return bridge.handleSchema(activity, url, check); }
        });
        try {
            MessageActivity center = openCenter();
            RecyclerView list = interactions(center);
            waitFor(() -> list.getAdapter().getItemCount() == 4);
            // The picture must be visible for the click below to mean anything.
            View pic = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.sdv_msg);
            assertEquals(View.VISIBLE, pic.getVisibility());
            pic.performClick();
            // No started activity means the tap opened nothing.
            assertNull(shadowOf(center).getNextStartedActivity());
        } finally {
            MessageDepend.INSTANCE.setDepend(bridge);
        }
    }

    /** Opens the message center as the Me tab and life1389://message_center do. */
    public static MessageActivity openCenter() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The center is started from the host, and Robolectric records the intent.
        EnumMessageService_Proxy.INSTANCE.gotoMessageActivity(host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
    }

    /** Shows the interactions tab; its list. */
    public static RecyclerView interactions(MessageActivity center) {
        ((ViewPager) center.findViewById(R.id.vp_message)).setCurrentItem(1);
        // Idling lets the pager's switch to tab 1 create the fragment's view before getView is
        // read below.
        shadowOf(Looper.getMainLooper()).idle();
        return center.getMInteractMsgFragment().getView().findViewById(R.id.recycler_view);
    }

    /**
     * Posts the form URL-encoded with the session as cookie, fails unless the server answers 200,
     * then closes the response stream.
     */
    public static void post(String base, String path, String form, String session) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        connection.setRequestProperty("Cookie", "sessionid=" + session);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // getResponseCode sends the request and blocks until the status arrives.
        assertEquals(200, connection.getResponseCode());
        connection.getInputStream().close();
    }
}
