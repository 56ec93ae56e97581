package com.wellavio.android.module.share.presenter;

import android.app.Activity;

import com.wellavio.android.module.share.ShareContent;
import com.wellavio.android.module.share.adapter.ShareDataAdapter;
import com.wellavio.android.module.share.controller.BaseShareController;
import com.ss.android.b.b.b.d;
import com.ss.android.b.b.c.c;

import java.util.HashSet;
import java.util.Set;

public class SharePresenter extends BaseShareController {
    /**
     * Only these channels are passed to the dispatcher. Any other channel reports false.
     */
    private static final Set<c> supportedChannels = new HashSet<>();
    private d shareInfo;

    static {
        supportedChannels.add(c.a);
        supportedChannels.add(c.b);
        supportedChannels.add(c.c);
        supportedChannels.add(c.d);
        supportedChannels.add(c.e);
    }

    public SharePresenter(Activity activity, d shareInfo, ShareContent content, ShareResultCallback callback) {
        this(activity, shareInfo, content, callback, false);
    }

    public SharePresenter(Activity activity, d shareInfo, ShareContent content, ShareResultCallback callback, boolean flag) {
        super(activity, callback);
        this.shareInfo = shareInfo;
    }

    public boolean share(c channel) {
        // The field itself is replaced, so after sharing to c.b, later shares on any channel use
        // the wrapped data. Each further c.b share adds one more wrapper.
        d wrapped = this.wrapForChannel(channel, this.shareInfo);
        if (wrapped != null) {
            shareInfo = wrapped;
        }

        boolean shared = false;
        // Even when the share is skipped, the callback below still runs and receives false.
        if (this.canShare(channel)) {
            shared = this.shareSdk.share(activity, channel, shareInfo, null);
        }

        if (this.callback != null) {
            this.callback.onResult(shared);
        }

        return shared;
    }

    private boolean canShare(c shareChannel) {
        return supportedChannels.contains(shareChannel) && this.shareInfo != null;
    }

    private d wrapForChannel(c channel, d info) {
        return c.b == channel ? new ShareDataAdapter(info) : info;
    }
}
