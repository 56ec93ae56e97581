/*
 * Sends one ShareMessage through a share channel: it wraps the activity in a ShareActivityContext,
 * asks a new ShareClient for that channel's handler, and returns the handler's result.
 */
package com.wellavio.android.module.share.action;

import android.app.Activity;
import android.os.Handler;

import com.ss.android.share.sdk.channel.ShareChannel;
import com.ss.android.share.sdk.channel.ShareChannelHandler;
import com.ss.android.share.sdk.client.ShareClient;
import com.ss.android.share.sdk.client.ShareEnvironment;
import com.ss.android.share.sdk.content.ShareMessage;

public class ShareDispatcher {
    public boolean share(final Activity activity, ShareChannel shareChannel, ShareMessage content, final Handler handler) {
        // No activity means no environment can be built, so the call reports false.
        if(activity == null) {
            return false;
        }
        final ShareEnvironment context = new ShareActivityContext(activity);
        final ShareClient shareClient = new ShareClient(context);
        final ShareChannelHandler shareHandler = shareClient.getChannelHandler(shareChannel);
        // A null handler means the client offers nothing for this channel, reported as false
        // without an attempt to share.
        if(shareHandler == null){
            return false;
        }
        return shareHandler.share(content, handler);
    }
}
