/* Stand-in for the push SDK (not served): only the members this app calls. */
package com.ss.android.newmedia.message;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Pushed messages kept until they are shown; in memory here. */
public class MessageStore {
    private static MessageStore instance;

    private final List<MessageObj> messages = new ArrayList<>();

    public static synchronized MessageStore getInstance(Context context) {
        if (instance == null) {
            instance = new MessageStore();
        }
        return instance;
    }

    public synchronized List<MessageObj> getCachedMessages() {
        return new ArrayList<>(messages);
    }

    public synchronized void delete(int id) {
        for (Iterator<MessageObj> it = messages.iterator(); it.hasNext(); ) {
            if (it.next().id == id) {
                it.remove();
            }
        }
    }

    public static class MessageObj {
        public int id;
        public int type;
        public String obj;
        public int from;
        public String extra;

        @Override
        public String toString() {
            return "MessageObj{id=" + id + ", type=" + type + ", from=" + from + ", obj=" + obj + ", extra=" + extra + "}";
        }
    }
}
