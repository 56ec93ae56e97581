/* Stand-in for the push SDK (not served): only the members this app calls. */
package com.ss.android.newmedia.message;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * The service the push channel starts for each pushed message. A message intent carries
 * message_type, message_obj, message_from and message_extra; other intents go to handleIntent only.
 */
public abstract class MessageReceiverService extends IntentService {
    public static final String ACTION_MESSAGE = "com.ss.android.newmedia.message.action";

    public MessageReceiverService() {
        super("MessageReceiverService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        handleIntent(this, intent);
    }

    protected void handleIntent(Context context, Intent intent) {
        if (intent != null && ACTION_MESSAGE.equals(intent.getAction())) {
            onHandleMessage(context, intent.getIntExtra("message_type", 0), intent.getStringExtra("message_obj"),
                    intent.getIntExtra("message_from", 0), intent.getStringExtra("message_extra"));
        }
    }

    public abstract void onHandleMessage(Context context, int type, String obj, int from, String extra);
}
