/*
 * Checks where JumpSchemaActivity sends its intent. Each case builds the jump screen from a VIEW
 * intent, or from the intent a tapped notification sends, then reads the next started activity
 * from the screen's shadow and checks that the screen finishes. The push case first runs
 * MessageHandler on a message intent, finds the notification it posted by the message id, and
 * fires that notification's content intent to get the intent that opens the jump screen.
 */
package com.wellavio.android.life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ss.android.newmedia.message.MessageHandler;
import com.ss.android.newmedia.message.MessageReceiverService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A VIEW intent on life1389://detail, or a tapped push, goes to the detail screen and the jump screen closes; an unknown link opens the app. */
@RunWith(RobolectricTestRunner.class)
public class JumpSchemaActivityTest {

    @Test
    public void viewIntentOpensDetail() throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("life1389://detail?item_id=1001&item_type=1"));
        // setup() runs the routing; destroy() takes the screen to its end, and the finishing flag
        // and the recorded start stay readable afterwards.
        JumpSchemaActivity activity = Robolectric.buildActivity(JumpSchemaActivity.class, view).setup().destroy().get();
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        String target = next.getComponent().getClassName();
        // Only the detail package is fixed, so any detail screen class in it passes; the class
        // name is the failure message.
        assertTrue(target, target.startsWith("com.wellavio.android.module.detail."));

        // A link of no known page opens the app (its launcher) as the jump screen closes.
        Intent unknown = new Intent(Intent.ACTION_VIEW, Uri.parse("life1389://no_such_page?id=1"));
        JumpSchemaActivity refused = Robolectric.buildActivity(JumpSchemaActivity.class, unknown).setup().destroy().get();
        assertEquals(SplashActivity.class.getName(), shadowOf(refused).getNextStartedActivity().getComponent().getClassName());
    }

    /** A push handed to the manifest's MessageHandler shows a notification; its tap opens the pushed link here. */
    @Test
    public void pushShowsNotificationWhoseTapOpensItsLink() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // setClass aims the message straight at MessageHandler. The id 77 in message_obj is the id
        // the notification is later looked up by.
        Intent push = new Intent(MessageReceiverService.ACTION_MESSAGE).setClass(app, MessageHandler.class)
                .putExtra("message_type", 1).putExtra("message_from", 2).putExtra("message_extra", "{}")
                .putExtra("message_obj", "{\"id\":77,\"title\":\"番茄炒蛋\",\"text\":\"新笔记\",\"open_url\":\"life1389://detail?item_id=1002&item_type=1\"}");
        // handleIntent runs the service's intent handling on the test thread, so the notification
        // is already posted on the next line.
        Robolectric.buildIntentService(MessageHandler.class, push).create().handleIntent();
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(77);
        assertEquals("番茄炒蛋", shadowOf(shown).getContentTitle().toString());

        // Sending the content intent records the start on the application's shadow, where the next
        // line reads it.
        shown.contentIntent.send();
        Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The tap intent is matched through the package manager's resolution, so it passes whether
        // it names the jump screen directly or is resolved to it.
        assertEquals(JumpSchemaActivity.class.getName(), app.getPackageManager().resolveActivity(tap, 0).activityInfo.name);
        // The push id rides along as msg_id; -1 is the fallback when the extra is missing.
        assertEquals(77, tap.getIntExtra("msg_id", -1));
        JumpSchemaActivity jump = Robolectric.buildActivity(JumpSchemaActivity.class, tap).setup().get();
        assertTrue(jump.isFinishing());
        String target = shadowOf(jump).getNextStartedActivity().getComponent().getClassName();
        assertTrue(target, target.startsWith("com.wellavio.android.module.detail."));
    }
}
