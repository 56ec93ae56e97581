/* Stand-in for the websocket channel library (not served): only the members this app calls. */
package com.bytedance.common.wschannel;

import android.app.Application;

import com.bytedance.common.wschannel.app.AppListener;
import com.bytedance.common.wschannel.event.WsConnectEvent;
import com.bytedance.common.wschannel.model.WsChannelMsg;
import com.ss.android.account.passport.PassportStandIn;
import com.ss.android.socialbase.basenetwork.ServerAddress;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

/**
 * The app's push channel: one thread holds a long poll open to the server ({@code /ws/v2}, at the
 * address {@link ServerAddress} maps hosts to) under the signed-in session, and tells the app's
 * listener of each new connection and each message the server sends on it. A lost connection is
 * tried again a second later; a new init closes the old channel.
 */
public final class WsChannelSdk {
    private static final String URL = "https://frontier.example/ws/v2";
    private static Channel channel;

    private WsChannelSdk() {
    }

    public static synchronized void init(Application application, AppListener appListener) {
        if (channel != null) {
            channel.interrupt();
        }
        channel = new Channel(appListener);
        channel.start();
    }

    private static final class Channel extends Thread {
        private final AppListener listener;

        Channel(AppListener listener) {
            super("WsChannel");
            setDaemon(true);
            this.listener = listener;
        }

        @Override
        public void run() {
            String session = null;
            long cursor = 0; // the newest message this connection was told of; 0 for a new connection or session
            boolean connected = false;
            while (!isInterrupted()) {
                try {
                    String cookie = PassportStandIn.sessionCookie();
                    if (!Objects.equals(cookie, session)) {
                        session = cookie;
                        cursor = 0;
                    }
                    JSONObject data = new JSONObject(poll(cookie, cursor)).getJSONObject("data");
                    if (!connected) {
                        connected = true;
                        listener.onReceiveConnectEvent(new WsConnectEvent(), new JSONObject().put("state", "connected"));
                    }
                    if (data.has("payload") && !isInterrupted()) {
                        listener.onReceiveMsg(new WsChannelMsg(data.getString("payload").getBytes(StandardCharsets.UTF_8)));
                    }
                    cursor = data.getLong("cursor");
                } catch (Exception e) {
                    connected = false;
                    cursor = 0; // the next connection is a new one
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException stop) {
                        return;
                    }
                }
            }
        }

        private String poll(String session, long cursor) throws Exception {
            HttpURLConnection connection = (HttpURLConnection) new URL(ServerAddress.map(URL + "?cursor=" + cursor)).openConnection();
            try {
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(30000);
                if (session != null && !session.isEmpty()) {
                    connection.setRequestProperty("Cookie", "sessionid=" + session);
                }
                try (InputStream in = connection.getInputStream()) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                    return new String(out.toByteArray(), StandardCharsets.UTF_8);
                }
            } finally {
                connection.disconnect();
            }
        }
    }
}
