/*
 * Entry points that open the detail screen all follow the same order: set the log channel, post
 * action code 1 for the item asynchronously, start DetailActivity, then log the ids.
 * startWebDetail is the exception and only opens a URL. The overloads differ in which
 * DetailActivity starter they call and in how arguments fill its slots.
 */
package com.wellavio.android.module.detail.service;

import android.app.Activity;

import logging.core.Logger2;

import com.wellavio.android.common.callback.LogDataCache;
import com.wellavio.android.moblog.LogDataWrapper;
import com.wellavio.android.model.ClientItem;
import com.wellavio.android.module.detail.comment2.DetailNetHelper;
import com.wellavio.android.module.detail.view.DetailActivity;

public enum GoDetailService {
    INSTANCHE;

    public void startDetail(LogDataWrapper log, Activity activity, long itemId, long userId, long transferId, String channelId, ClientItem item, boolean berYanZheng, String sourceName, String reason) {
        LogDataCache.setChannel(channelId);
        DetailNetHelper.Companion.setAppContext(null).postItemActionAsync(itemId, 1);
        // In this starter, reason comes before item in the argument order, unlike this method's
        // own parameter order.
        DetailActivity.startDetail(log, activity, itemId, userId, transferId, channelId, reason, item, berYanZheng,sourceName);
        // transferId is logged under the label item-type.
        Logger2.tag("GoDetailService").log("startDetail item-id" + itemId + "user-id" + userId + "item-type" + transferId);
    }

    public void startDetail(LogDataWrapper log, Activity activity, long itemId, long userId, long transferId, String channelId, ClientItem item, boolean berYanZheng, String sourceName) {
        LogDataCache.setChannel(channelId);
        DetailNetHelper.Companion.setAppContext(null).postItemActionAsync(itemId, 1);
        // This variant goes through the nine-argument starter, which takes no reason.
        DetailActivity.startDetail(log,activity, itemId, userId, transferId , channelId, item,berYanZheng,sourceName);
        Logger2.tag("GoDetailService").log("startDetail item-id" + itemId + "user-id" + userId + "item-type" + transferId);
    }

    public void startDetailFromTopicCard(LogDataWrapper log, Activity activity, long itemId, long userId, long transferId, String channelId, boolean berFish, ClientItem item) {
        LogDataCache.setChannel(channelId);
        DetailNetHelper.Companion.setAppContext(null).postItemActionAsync(itemId, 1);
        DetailActivity.startDetailFromTopicCard(log,activity, itemId, userId, transferId, channelId, berFish,item);
        Logger2.tag("GoDetailService").log("startDetailFromTopicCard item-id" + itemId + "user-id" + userId + "item-type" + transferId);

    }

    public void startDetailWithActionSource(LogDataWrapper log, Activity activity,
                                            long itemId, long userId, long transferId,
                                            String type, String channelId, ClientItem item) {

        // The channel cache takes type here, not channelId.
        LogDataCache.setChannel(type);

        DetailNetHelper.Companion.setAppContext(null).postItemActionAsync(itemId, 1);

        // Traced against the ten-argument starter, type fills the channel slot and channelId the
        // reason slot; berYanZheng is false and sourceName is null.
        DetailActivity.startDetail(log,activity, itemId, userId, transferId, type, channelId, item, false, null);

        Logger2.tag("GoDetailService").log("startDetailWithActionSource item-id" + itemId + "user-id" + userId + "item-type" + transferId);
    }

    public void startWebDetail(Activity activity, String url) {
        // Unlike the other entry points, this sets no channel, posts no item action and writes no
        // log.
        DetailActivity.startWebDetail(activity, url);
    }

    public void startDetailToComment(LogDataWrapper log, Activity activity, long itemId, long userId, long transferId, boolean berFish, String channelId, ClientItem item,String reason) {
        LogDataCache.setChannel(channelId);
        DetailNetHelper.Companion.setAppContext(null).postItemActionAsync(itemId, 1);
        // berFish comes before channelId here, matching this method's parameter order.
        DetailActivity.startDetailToComment(log,activity, itemId, userId, transferId, berFish, channelId, item,reason);
        Logger2.tag("GoDetailService").log("startDetailToComment item-id" + itemId + "user-id" + userId + "item-type" + transferId);

    }
}
