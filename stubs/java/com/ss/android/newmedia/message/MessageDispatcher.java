/* Stand-in for the push SDK (not served): only the members this app calls. */
package com.ss.android.newmedia.message;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows each pushed message, live or replayed from the cache, as a notification. The message
 * (obj) is JSON {id, title, text, open_url}; a tap views open_url in this app (its
 * JumpSchemaActivity), with from_notification, msg_id, message_from and message_extra.
 */
public class MessageDispatcher {
    static final String CHANNEL_ID = "push";

    public void dispatchMessage(Context context, int type, String obj, int from, String extra, boolean cached) {
        Log.i("MessageDispatcher", "message type=" + type + " from=" + from + " cached=" + cached + " obj=" + obj + " extra=" + extra);
        JSONObject message;
        try {
            message = new JSONObject(String.valueOf(obj));
        } catch (JSONException e) {
            Log.w("MessageDispatcher", "not a message: " + obj);
            return;
        }
        int id = message.optInt("id");
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse(message.optString("open_url")))
                .setPackage(context.getPackageName())
                .putExtra("from_notification", true)
                .putExtra("msg_id", id)
                .putExtra("message_from", from)
                .putExtra("message_extra", extra);
        int icon = context.getApplicationInfo().icon; // the app's icon (this app declares none)
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_DEFAULT));
        }
        manager.notify(id, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
                .setContentTitle(message.optString("title"))
                .setContentText(message.optString("text"))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, id, open,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .build());
    }

    public static final class Holder {
        private static final MessageDispatcher INSTANCE = new MessageDispatcher();

        private Holder() {
        }

        public static MessageDispatcher getInstance() {
            return INSTANCE;
        }
    }
}
