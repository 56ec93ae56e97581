/*
 * Shares one ShareMessage to a chosen channel through the inherited ShareDispatcher. share wraps
 * the message in ShareDataAdapter for MOMENTS and checks both that the channel is in a fixed set
 * of five and that a message exists. It then calls the dispatcher and always reports the outcome
 * to the callback if one is set.
 */
package com.wellavio.android.module.share.presenter;

import android.app.Activity;

import com.wellavio.android.module.share.ShareContent;
import com.wellavio.android.module.share.adapter.ShareDataAdapter;
import com.wellavio.android.module.share.controller.BaseShareController;
import com.ss.android.share.sdk.content.ShareMessage;
import com.ss.android.share.sdk.channel.ShareChannel;

import java.util.HashSet;
import java.util.Set;

public class SharePresenter extends BaseShareController {
    /**
     * Static and filled once at class load; channels outside this set are never sent and report
     * false.
     */
    private static final Set<ShareChannel> supportedChannels = new HashSet<>();
    private ShareMessage shareInfo;

    static {
        supportedChannels.add(ShareChannel.WECHAT);
        supportedChannels.add(ShareChannel.MOMENTS);
        supportedChannels.add(ShareChannel.QQ);
        supportedChannels.add(ShareChannel.QZONE);
        supportedChannels.add(ShareChannel.WEIBO);
    }

    public SharePresenter(Activity activity, ShareMessage shareInfo, ShareContent content, ShareResultCallback callback) {
        this(activity, shareInfo, content, callback, false);
    }

    public SharePresenter(Activity activity, ShareMessage shareInfo, ShareContent content, ShareResultCallback callback, boolean flag) {
        super(activity, callback);
        this.shareInfo = shareInfo;
    }

    public boolean share(ShareChannel channel) {
        // The wrapped data is used for this share only; the field keeps the original data.
        ShareMessage toShare = this.shareInfo;
        // Wrapping happens before the check, so a null message can be wrapped, but canShare still
        // rejects it because it tests the field.
        ShareMessage wrapped = this.wrapForChannel(channel, this.shareInfo);
        if (wrapped != null) {
            toShare = wrapped;
        }

        boolean shared = false;
        if (this.canShare(channel)) {
            shared = this.shareSdk.share(activity, channel, toShare, null);
        }

        // The callback also runs when the share was skipped, receiving false.
        if (this.callback != null) {
            this.callback.onResult(shared);
        }

        return shared;
    }

    private boolean canShare(ShareChannel shareChannel) {
        return supportedChannels.contains(shareChannel) && this.shareInfo != null;
    }

    private ShareMessage wrapForChannel(ShareChannel channel, ShareMessage info) {
        return ShareChannel.MOMENTS == channel ? new ShareDataAdapter(info) : info;
    }
}
