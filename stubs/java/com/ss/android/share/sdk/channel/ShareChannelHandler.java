/* Stand-in for the internal share SDK com.ss.android.share.sdk (not served): only the members this app calls. */
package com.ss.android.share.sdk.channel;

import android.os.Handler;

import com.ss.android.share.sdk.content.ShareMessage;

/** Hands one message to one channel's app; true when the request left. */
public interface ShareChannelHandler {
    boolean share(ShareMessage message, Handler handler);
}
