/*
 * Shares a feed item or a topic to one of five social channels and then reports the result. The
 * public entry points work out the author id and first topic, and build channel-specific
 * ShareContent. They log a tracking event, then prefetch the share image before handing off to a
 * new SharePresenter. The static pending item id, topic id and channel record the share in flight.
 * onShareFinished reads and clears both ids to pick the toast and, after a successful item share,
 * to refresh feed rows and report the action. handleShareResult feeds activity results into
 * onShareFinished, so a share call must have set the pending fields first.
 */
package com.wellavio.android.module.share.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.bytedance.frameworks.baselib.network.http.util.g;
import com.wellavio.android.auto.FeedDelegateService_Proxy;
import com.wellavio.android.auto.FixedListServiceDelegate_Proxy;
import com.wellavio.android.auto.PersonService_Proxy;
import com.wellavio.android.auto.VideoService_Proxy;
import com.wellavio.android.common.AppContext;
import com.wellavio.android.common.callback.EventTracker;
import com.wellavio.android.common.callback.LogDataCache;
import com.wellavio.android.common.ui.LoadingDialog;
import com.wellavio.android.common.ui.ToastManager;
import com.wellavio.android.common.ui.binding.ImageLoader;
import com.wellavio.android.common.utils.ImageUrlUtils;
import com.wellavio.android.moblog.LogDataWrapper;
import com.wellavio.android.model.ClientItem;
import com.wellavio.android.model.QqShareModel;
import com.wellavio.android.model.ShareModel;
import com.wellavio.android.model.Topic;
import com.wellavio.android.model.WeiboShareModel;
import com.wellavio.android.model.WeixinShareModel;
import com.wellavio.android.module.share.R;
import com.wellavio.android.module.share.ShareContent;
import com.wellavio.android.module.share.ShareUtils;
import com.wellavio.android.module.share.presenter.ShareItemData;
import com.wellavio.android.module.share.presenter.ShareResultCallback;
import com.wellavio.android.module.share.presenter.SharePresenter;
import com.wellavio.android.module.share.settings.ShareSettings;
import com.ss.android.share.sdk.channel.ShareChannel;

import logging.core.Logger2;

import java.util.List;

import org.json.JSONObject;

public class ShareHelper {
    /**
     * The value -1 means no item share is pending. It is set once the share content has been built
     * and is reset to -1 by onShareFinished. volatile makes the write visible to the thread that
     * later reports the result.
     */
    private static volatile long pendingItemId = -1;
    /**
     * Topic counterpart of pendingItemId, with the same -1 sentinel. onShareFinished consults it
     * only when no item id is pending.
     */
    private static volatile long pendingTopicId = -1;
    /**
     * Holds the channel of the last share that got past buildShareParams. handleShareResult reads
     * it to tell QZone results apart.
     */
    private static volatile ShareChannel pendingChannel;

    public static void shareItem(Activity ctx, ClientItem clientItem, final ShareChannel channel,
                                 LogDataWrapper logDataWrapper, ShareResultCallback callback, String logPb) {
        // Returns without a toast or log when there is no share model, so callers get no feedback
        // in that case.
        if (clientItem == null || clientItem.getShare() == null) {
            return;
        }
        // Stop playback before a ShareChannel.WEIBO share of item type 2, which logItemShare records as "video".
        if (ShareChannel.WEIBO == channel && clientItem.getItem_type() == 2) {
            VideoService_Proxy.INSTANCE.stopVideo(ctx);
        }
        // Only the first topic is passed on, and it ends up as topic_id and topic_name in the
        // item_share event.
        List<Topic> topics = clientItem.getTopic_list();
        Topic topic = null;
        if (topics != null && topics.size() > 0) {
            topic = topics.get(0);
        }
        // When the item has no author, 0 is logged as author_id.
        long uid = 0;
        if (clientItem.getAuthor() != null) {
            uid = clientItem.getAuthor().getId();
        }
        // The item type is narrowed to int here. logItemShare names only types 1, 2 and 6.
        shareItemWithIds(ctx, clientItem.getShare(), channel, logDataWrapper, uid, clientItem.getItem_id(), (int) clientItem.getItem_type(), clientItem.getLevel(), topic, callback, logPb);
    }

    public static void shareWithAuthor(Activity ctx, ShareModel share, final ShareChannel channel,
                                       LogDataWrapper logDataWrapper, Long itemId, int itemType, Long itemLevel, Topic topic, ShareResultCallback callback, String logPb) {
        // The signed-in user's id stands in for the author id, which becomes author_id in the log.
        // It falls back to 0 when no user id is available.
        Long myUid = PersonService_Proxy.INSTANCHE.getMyUserId();
        shareItemWithIds(ctx, share, channel, logDataWrapper, myUid == null ? 0L : myUid, itemId, itemType, itemLevel, topic, callback, logPb);
    }

    public static void shareTopic(final Activity ctx, ShareModel shareModel, final ShareChannel channel,
                                  LogDataWrapper logDataWrapper, final Topic topic, final ShareResultCallback callback, String logPb) {
        final ShareContent shareParams = buildShareParams(ctx, shareModel, channel);
        if (shareParams == null) {
            return;
        }
        // topic must not be null here because getId is called without a check. The pending fields
        // are set only after buildShareParams succeeds, so an unavailable channel leaves the
        // earlier pending state untouched.
        pendingTopicId = topic.getId();
        pendingChannel = channel;
        logTopicShare(logDataWrapper, channel, topic, logPb);
        downloadImageAndShare(ctx, shareParams, channel, callback);
    }

    private static void shareItemWithIds(Activity ctx, ShareModel shareModel, final ShareChannel channel,
                                         LogDataWrapper logDataWrapper, Long uid, Long itemId, int itemType, Long itemLevel, Topic topic, final ShareResultCallback callback, String logPb) {
        final ShareContent shareParams = buildShareParams(ctx, shareModel, channel);
        if (shareParams == null) {
            return;
        }
        // pendingTopicId is not reset here. If a stale topic id remains, onShareFinished still
        // handles the item, because a non -1 item id takes precedence.
        pendingItemId = itemId;
        pendingChannel = channel;
        logItemShare(logDataWrapper, channel, uid, itemId, itemType, itemLevel, topic, logPb);
        downloadImageAndShare(ctx, shareParams, channel, callback);
    }

    /**
     * Returns null when the model is missing or the platform check fails; the check has already
     * shown its own toast. A supported channel whose per-channel model is missing still gets a
     * ShareContent holding only the rebuilt url.
     */
    private static ShareContent buildShareParams(Activity ctx, ShareModel shareModel, ShareChannel channel) {
        if (shareModel == null) {
            return null;
        }
        if (!isPlatformAvailable(ctx, channel)) {
            return null;
        }
        ShareContent shareParams = new ShareContent();
        shareParams.copyable = false;
        shareParams.video = false;
        shareParams.showReport = false;
        shareParams.url = shareModel.getShare_url();

        {
            // Rebuild the share URL with a share_platform parameter, for example "qq" for QQ. A
            // uid is added only for a known user id above 0.
            g urlBuilder = new g(shareModel.getShare_url());
            urlBuilder.a("share_platform", getPlatformName(channel));
            Long myUid = PersonService_Proxy.INSTANCHE.getMyUserId();
            if (myUid != null && myUid > 0) {
                urlBuilder.a("uid", myUid);
            }
            shareParams.url = urlBuilder.toString();
        }

        // In each branch, formatShareTemplate gets the channel model's template and then the
        // general model's title or content.
        if (ShareChannel.WECHAT == channel && shareModel.getWeixin_share() != null) { // 微信好友分享
            WeixinShareModel weixinShareModel = shareModel.getWeixin_share();
            shareParams.title = ShareUtils.formatShareTemplate(shareModel, weixinShareModel.getTitle(), shareModel.getTitle());
            shareParams.text = ShareUtils.formatShareTemplate(shareModel, weixinShareModel.getDesc(), shareModel.getContent());
            ShareUtils.fillShareImage(shareParams, shareModel, weixinShareModel.getShare_icon());
        } else if (ShareChannel.QQ == channel && shareModel.getQq_share() != null) {
            QqShareModel qqShareModel = shareModel.getQq_share();
            // A QQ share sets only text, with no title. Its text is built from the QQ description
            // template and the model title.
            shareParams.text = ShareUtils.formatShareTemplate(shareModel, qqShareModel.getDesc(), shareModel.getTitle());
            ShareUtils.fillShareImage(shareParams, shareModel, qqShareModel.getShare_icon());
        } else if (ShareChannel.QZONE == channel && shareModel.getQq_share() != null) { // QQ空间分享
            QqShareModel qqShareModel = shareModel.getQq_share();
            // QZone puts the description template into title rather than text.
            shareParams.title = ShareUtils.formatShareTemplate(shareModel, qqShareModel.getDesc(), shareModel.getTitle());
            // qq空间分享不添加text
            ShareUtils.fillShareImage(shareParams, shareModel, qqShareModel.getShare_icon());
        } else if (ShareChannel.MOMENTS == channel && shareModel.getWeixin_share() != null) {
            WeixinShareModel weixinShareModel = shareModel.getWeixin_share();
            shareParams.title = ShareUtils.formatShareTemplate(shareModel, weixinShareModel.getTitle(), shareModel.getTitle());
            shareParams.text = ShareUtils.formatShareTemplate(shareModel, weixinShareModel.getDesc(), shareModel.getContent());
            ShareUtils.fillShareImage(shareParams, shareModel, weixinShareModel.getShare_icon());
        } else if (ShareChannel.WEIBO == channel && shareModel.getWeibo_share() != null) { // 新浪微博
            WeiboShareModel weiboList = shareModel.getWeibo_share();
            shareParams.text = ShareUtils.formatShareTemplate(shareModel, weiboList.getTitle(), shareModel.getTitle());
            // The suffix is appended after template formatting, so truncation applies to the
            // formatted text. Weibo takes its picture from share_image rather than share_icon.
            appendShareSuffix(shareParams);
            ShareUtils.fillShareImage(shareParams, shareModel, weiboList.getShare_image());
        }
        return shareParams;
    }

    /**
     * Builds the topic_share event; the page fields are added only when a wrapper is given. Any
     * exception from building or sending the event is printed and swallowed, so logging problems
     * never stop the share that follows.
     */
    private static void logTopicShare(LogDataWrapper logDataWrapper, ShareChannel channel, Topic topic, String logPb) {
        try {
            JSONObject jsonObject = new JSONObject();

            if (logDataWrapper != null) {
                jsonObject.put("page", logDataWrapper.getPage());
                jsonObject.put("page_type", logDataWrapper.getPage_type());
                jsonObject.put("from_page", logDataWrapper.getFrom_page());
                jsonObject.put("from_page_type", logDataWrapper.getFrom_page_type());
            }
            jsonObject.put("scene_name", LogDataCache.getSource());
            if (topic != null) {
                jsonObject.put("topic_id", topic.getId());
                jsonObject.put("topic_name", topic.getTitle());
            }
            if (logPb != null) {
                jsonObject.put("log_pb", logPb);
            }
            jsonObject.put("share_platform", getPlatformName(channel));

            EventTracker.getInstance().onEvent("topic_share", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void logItemShare(LogDataWrapper logDataWrapper, ShareChannel channel, long uid, long itemId, int itemType,
                                     Long itemLevel, Topic topic, String logPb) {
        //log
        try {
            JSONObject jsonObject = new JSONObject();

            if (logDataWrapper != null) {
                jsonObject.put("page", logDataWrapper.getPage());
                jsonObject.put("page_type", logDataWrapper.getPage_type());
                jsonObject.put("from_page", logDataWrapper.getFrom_page());
                jsonObject.put("from_page_type", logDataWrapper.getFrom_page_type());
            }

            jsonObject.put("scene_name", LogDataCache.getSource());
            jsonObject.put("item_id", itemId);
            jsonObject.put("author_id", uid);
            if (itemLevel != null) {
                jsonObject.put("item_level", itemLevel);
            }

            // Any other item type leaves out the item_type key. For example, itemType 6 is logged
            // as "article" and itemType 3 gets no item_type at all.
            switch (itemType) {
                case 1:
                    jsonObject.put("item_type", "note");
                    break;
                case 2:
                    jsonObject.put("item_type", "video");
                    break;
                case 6:
                    jsonObject.put("item_type", "article");
                    break;
            }
            // An unrecognised channel is logged as an empty share_platform.
            jsonObject.put("share_platform", getPlatformName(channel));
            if (topic != null) {
                jsonObject.put("topic_id", topic.getId());
                jsonObject.put("topic_name", topic.getTitle());
            }
            if (logPb != null) {
                jsonObject.put("log_pb", logPb);
            }

            // As with topics, an exception here is printed and does not block
            // downloadImageAndShare.
            EventTracker.getInstance().onEvent("item_share", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Without an image URL, the share launches at once on the calling thread with no dialog.
     * Otherwise the first image URL is prefetched, and the share launches from the prefetch
     * callback whether or not the download succeeded.
     */
    private static void downloadImageAndShare(final Activity ctx, final ShareContent shareParams, final ShareChannel channel, final ShareResultCallback callback) {
        String url = "";
        if (shareParams != null && shareParams.image != null) {
            url = ImageUrlUtils.INSTANCE.getFirstUrl(shareParams.image);
        }
        // An image whose first URL is empty is treated the same as having no image.
        if (TextUtils.isEmpty(url)) {
            launchShareTask(ctx, new ShareItemData(ctx, shareParams), shareParams, callback, channel);
            return;
        }
        // A final copy is kept so the anonymous listener can capture the URL.
        final String imageUrl = url;
        final LoadingDialog loadingDialog = new LoadingDialog(ctx);
        loadingDialog.setMessage("请稍等");
        // WeChat channels share without showing the loading dialog
        if (channel != ShareChannel.WECHAT && channel != ShareChannel.MOMENTS) {
            loadingDialog.show();
        }
        ImageLoader.prefetch(url, new ImageLoader.PrefetchListener() {
            @Override
            public void onPrefetched(boolean success, long renderTime, String requestUrl) {
                // A failed download is only logged; the share still proceeds, and the presenter
                // gets whatever image state is available.
                if (!success) {
                    Logger2.error("downloadImage failed:url=%s", imageUrl);
                }
                // Both success and failure are passed on together with the URL.
                com.bytedance.article.common.a.h.b_2.a(success, "url=" + imageUrl);

                // ShareItemData is built only after the prefetch, so it is created when the image
                // has had its chance to load.
                ShareItemData shareItemData = new ShareItemData(ctx, shareParams);
                launchShareTask(ctx, shareItemData, shareParams, callback, channel);
                // The dialog is dismissed after the presenter starts sharing, and it is dismissed
                // even for WeChat channels, where it was never shown.
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Checks that the target app is usable and shows a channel-specific toast when it is not. Any
     * channel other than the five handled here, including null, returns false silently.
     */
    private static boolean isPlatformAvailable(Context ctx, ShareChannel channel) {
        if (channel == ShareChannel.MOMENTS) { // 微信朋友圈
            if (!ShareUtils.isWechatInstalled(ctx)) {
                ToastManager.showResId(ctx, R.string.wechat_not_installed);
                return false;
            }
        } else if (channel == ShareChannel.WECHAT) { // 微信好友
            if (!ShareUtils.isWechatInstalled(ctx)) {
                ToastManager.showResId(ctx, R.string.wechat_not_installed);
                return false;
            }
        } else if (channel == ShareChannel.WEIBO) {// 新浪微博
            if (!ShareUtils.isWeiboInstalled(ctx)) {
                ToastManager.showResId(ctx, R.string.weibo_not_installed);
                return false;
            }
        } else if (channel == ShareChannel.QQ || channel == ShareChannel.QZONE) {
            if (!ShareUtils.isQqSupported(ctx)) {
                ToastManager.showResId(ctx, R.string.qq_not_installed);
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Maps a channel to the name used in the URL parameter and in both events. For example,
     * MOMENTS maps to "weixin_moments", while null or any other channel maps to "".
     */
    public static String getPlatformName(ShareChannel channel) {
        if (channel == ShareChannel.WECHAT) {
            return "weixin";
        } else if (channel == ShareChannel.MOMENTS) {
            return "weixin_moments";
        } else if (channel == ShareChannel.QQ) {
            return "qq";
        } else if (channel == ShareChannel.WEIBO) {
            return "weibo";
        } else if (channel == ShareChannel.QZONE) {
            return "qzone";
        }
        return "";
    }

    /**
     * A new SharePresenter is created for every share and is not kept, so each call starts
     * independently.
     */
    private static void launchShareTask(Activity context, com.ss.android.share.sdk.content.ShareMessage sdkTool, ShareContent shareContent, ShareResultCallback callback, ShareChannel channel) {
        SharePresenter sharePresenter = new SharePresenter(context, sdkTool, shareContent, callback);
        sharePresenter.share(channel);
    }

    /**
     * Both ids are read and reset before any UI work, so a duplicate result that arrives later
     * finds both at -1 and does nothing. A pending item wins over a pending topic.
     */
    static void onShareFinished(boolean isSuccess) {
        long lastPendingItemId = pendingItemId;
        long lastPendingTopicId = pendingTopicId;
        pendingTopicId = -1;
        pendingItemId = -1;
        // A pending topic gets only a success or cancel toast; no feed refresh or report happens.
        if (lastPendingItemId == -1) {
            if (lastPendingTopicId != -1) {
                ToastManager.showResId(AppContext.getContext(),
                        isSuccess ? R.string.share_success : R.string.share_cancel);
            }
        } else {
            // For example, with item 42 pending and success true, both list delegates get
            // notifyItemChanged(42, 8), the action is reported with code 3, and the success toast
            // is shown.
            if (isSuccess) {
                FeedDelegateService_Proxy.INSTANCE.notifyItemChanged(lastPendingItemId, 8);
                FixedListServiceDelegate_Proxy.INSTANCE.notifyItemChanged(lastPendingItemId, 8);
                Long uid = PersonService_Proxy.INSTANCHE.getMyUserId();
                // Without a signed-in user id the report is skipped, but the success toast still
                // appears.
                if (uid != null) {
                    PersonService_Proxy.INSTANCHE.reportAction(lastPendingItemId, uid, 3, null);
                }
                ToastManager.showResId(AppContext.getContext(), R.string.share_success);
            } else {
                ToastManager.showResId(AppContext.getContext(), R.string.share_cancel);
            }
        }
    }

    private static void appendShareSuffix(ShareContent shareParams) {
        if (shareParams == null) {
            return;
        }
        // Text longer than 40 characters is cut to its first 40 and "..." is added. For example,
        // 50 characters become 43 before the suffix is appended.
        final int LIMITED_LEN = 40;
        if (shareParams.text != null && shareParams.text.length() > LIMITED_LEN) {
            shareParams.text = shareParams.text.substring(0, LIMITED_LEN) + "...";
        }
        String source = ShareSettings.getInstance().getShareSource();
        // The ":source " segment appears only when the settings give a non-empty source; otherwise
        // the parentheses close right after the app name.
        shareParams.text = shareParams.text + "(想看更多？下载@示例APP" + (TextUtils.isEmpty(source) ? "" : ":" + source + " ") + "）";
    }

    /**
     * Receives an activity result and hands it to the result handler together with a callback that
     * ends the pending share.
     */
    static void handleShareResult(int requestCode, int resultCode, Intent data) {
        // The last argument is true only when the most recent share used ShareChannel.QZONE. pendingChannel is
        // never reset, so it still holds the last channel after onShareFinished.
        com.ss.android.b.a.a.c.a(requestCode, resultCode, data, new com.ss.android.b.a.a.c.a_2() {
            @Override
            public void a() {
                onShareFinished(true);
            }

            @Override
            public void b() {
                onShareFinished(true);
            }

            // This three-argument callback does nothing, so on this path the pending ids stay set
            // until a later onShareFinished.
            @Override
            public void a(int platform, String execMssage, String errorMessage) {}
        }, pendingChannel == ShareChannel.QZONE);
    }
}
