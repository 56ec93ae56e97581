/* Stand-in for the push SDK (not served): only the members this app calls. */
package com.ss.android.newmedia.message;

import android.content.Context;
import android.util.Log;

/** Hands pushed messages on; with no notification channel here it only logs them. */
public class MessageDispatcher {

    public void dispatchMessage(Context context, int type, String obj, int from, String extra, boolean cached) {
        Log.i("MessageDispatcher", "message type=" + type + " from=" + from + " cached=" + cached + " obj=" + obj + " extra=" + extra);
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
