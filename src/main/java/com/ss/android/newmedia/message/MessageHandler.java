/*
 * Receives incoming messages and passes them to the dispatcher singleton, and handles two intent
 * actions: one replays the messages held in the message store, the other deletes a stored message
 * by id. Live messages are dispatched with the last flag false, and replayed ones with true.
 */
package com.ss.android.newmedia.message;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.bytedance.common.utility.Logger;

import java.util.List;

public class MessageHandler extends MessageReceiverService {

    @Override
    public void onHandleMessage(Context context, int type, String obj, int from, String extra) {
        Logger.e("MessageHandler", "onHandMessage() called with: context = [" + context + "], type = [" + type + "], obj = [" + obj + "], from = [" + from + "], extra = [" + extra + "]");
        MessageDispatcher.Holder.getInstance().dispatchMessage(context, type, obj, from, extra, false);
    }

    @Override
    protected void handleIntent(Context context, Intent intent) {
        // The base class handles the intent before this method checks it for null or reads its
        // action.
        super.handleIntent(context, intent);
        if (intent == null)
            return;
        String action = intent.getAction();
        Logger.i("MessageHandler", "action = " + action);
        // Putting the constant first keeps a null action from throwing, and any action other than
        // these two is ignored.
        if ("com.ss.android.newmedia.message.cache.action".equals(action)) {
            loadCachedMessages();
        } else if ("com.ss.android.newmedia.message.notify.delete.action".equals(action)) {
            deleteMessage(intent);
        }
    }

    private void loadCachedMessages() {
        List<MessageStore.MessageObj> messageObjs = MessageStore.getInstance(this).getCachedMessages();
        // A null or empty list does nothing, and null entries inside it are skipped.
        if (messageObjs != null && !messageObjs.isEmpty()) {
            for (MessageStore.MessageObj messageObj : messageObjs) {
                if (messageObj != null) {
                    if (Logger.debug()) {
                        Logger.d("MessageHandler", "cache messageObj = " + messageObj.toString());
                    }
                    // Replays pass the application context rather than this service.
                    MessageDispatcher.Holder.getInstance().dispatchMessage(getApplicationContext(), messageObj.type, messageObj.obj, messageObj.from, messageObj.extra, true);
                }
            }
        }
    }

    private void deleteMessage(Intent intent) {
        // A missing "id" extra falls back to 0, which is passed to delete unchanged.
        int id = intent.getIntExtra("id", 0);
        MessageStore.getInstance(this).delete(id);
    }

    public static final Uri CONTENT_URI = Uri.parse((new StringBuilder("content://")).append("com.ss.android.newmedia.message").append("/").append("messages").toString());

}
