/* Stand-in for the internal share SDK com.ss.android.share.sdk (not served): only the members this app calls.
 * WeChat and Moments go to the real WeChat open SDK; QQ, QZone and Weibo have no SDK here and refuse. */
package com.ss.android.share.sdk.client;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.ss.android.share.sdk.channel.ShareChannel;
import com.ss.android.share.sdk.channel.ShareChannelHandler;
import com.ss.android.share.sdk.content.ShareMessage;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class ShareClient {
    private static final String TAG = "ShareClient";
    /** WeChat refuses thumbnails above 32 KB. */
    private static final int MAX_THUMB = 32 * 1024;

    private final ShareEnvironment environment;

    public ShareClient(ShareEnvironment environment) {
        this.environment = environment;
    }

    public ShareChannelHandler getChannelHandler(ShareChannel channel) {
        if (channel == null || environment == null) {
            return null;
        }
        switch (channel) {
            case WECHAT:
                return new WechatHandler(SendMessageToWX.Req.WXSceneSession);
            case MOMENTS:
                return new WechatHandler(SendMessageToWX.Req.WXSceneTimeline);
            default:
                return new UnavailableHandler(channel);
        }
    }

    private class WechatHandler implements ShareChannelHandler {
        private final int scene;

        WechatHandler(int scene) {
            this.scene = scene;
        }

        @Override
        public boolean share(ShareMessage message, Handler handler) {
            Activity activity = environment.getActivity();
            String appId = environment.getWechatAppId();
            if (activity == null || message == null || TextUtils.isEmpty(appId)) {
                return false;
            }
            WXMediaMessage media;
            if (message.b() && !TextUtils.isEmpty(message.j())) {
                WXImageObject image = new WXImageObject();
                image.imagePath = message.j();
                media = new WXMediaMessage(image);
            } else {
                WXWebpageObject page = new WXWebpageObject();
                page.webpageUrl = message.a();
                media = new WXMediaMessage(page);
            }
            media.title = message.f();
            media.description = message.g();
            byte[] thumb = message.h();
            if (thumb != null && thumb.length > 0 && thumb.length <= MAX_THUMB) {
                media.thumbData = thumb;
            }
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = "share" + System.currentTimeMillis();
            req.message = media;
            req.scene = scene;
            IWXAPI api = WXAPIFactory.createWXAPI(activity, appId, true);
            api.registerApp(appId);
            return api.sendReq(req);
        }
    }

    private static class UnavailableHandler implements ShareChannelHandler {
        private final ShareChannel channel;

        UnavailableHandler(ShareChannel channel) {
            this.channel = channel;
        }

        @Override
        public boolean share(ShareMessage message, Handler handler) {
            Log.w(TAG, "no SDK for " + channel + " on this device");
            return false;
        }
    }
}
