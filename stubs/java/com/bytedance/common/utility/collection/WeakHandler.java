/* Stand-in for the internal utility library com.bytedance.common.utility (not served): only the members this app calls. */
package com.bytedance.common.utility.collection;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/** A Handler that holds its message receiver weakly; messages for a collected receiver are dropped. */
public class WeakHandler extends Handler {

    /** The receiver of a WeakHandler's messages. */
    public interface a_2 {
        void handleMsg(Message msg);
    }

    /** Same receiver, under the other names the code uses. */
    public interface a extends a_2 {
    }

    public interface MessageHandler extends a_2 {
    }

    public interface MessageCallback extends a_2 {
    }

    private final WeakReference<a_2> receiver;

    public WeakHandler(a_2 receiver) {
        this(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper(), receiver);
    }

    public WeakHandler(Looper looper, a_2 receiver) {
        super(looper);
        this.receiver = new WeakReference<>(receiver);
    }

    @Override
    public void handleMessage(Message msg) {
        a_2 target = receiver.get();
        if (target != null && msg != null) {
            target.handleMsg(msg);
        }
    }
}
