/*
 * Enum singleton that forwards item, author-follow, favourite, delete and collection changes to
 * DetailItemCache or DetailNetHelper, logging each call first. Only deleteItem passes a caller
 * context; the others pass null to setAppContext.
 */
package com.wellavio.android.module.detail.service;

import android.content.Context;

import logging.core.Logger2;

import com.wellavio.android.module.detail.DetailItemCache;
import com.wellavio.android.module.detail.comment2.DetailNetHelper;

public enum DetailDelegateService {
    INSTANCHE;

    public void notifyItemChanged(Long i, int action) {
        Logger2.tag("DetailDelegateService").log("notifyItemChanged item-id" + i + "action-type" + action);
        // The cast unboxes the Long, so a null id throws NullPointerException after logging and
        // before the cache is reached.
        DetailItemCache.Companion.setAppContext(null).notifyItemChangedById((long) i, action);
    }

    public void notifyFollowChanged(Long i, int action) {
        Logger2.tag("DetailDelegateService").log(" notifyFollowChanged user-id" + i + "action-type" + action);
        DetailItemCache.Companion.setAppContext(null).notifyAuthorFollowChanged((long) i, action);
    }

    public void notifyFavourChanged(String i, int userId, int action) {
        Logger2.tag("DetailDelegateService").log(" notifyFavourChanged item-id" + i + "action-type" + action);
        // The log labels i as item-id and leaves out userId.
        DetailItemCache.Companion.setAppContext(null).notifyGoodsCollectionChanged((String) i, userId, action);
    }

    public void deleteItem(Context context, Long i) {
        Logger2.tag("DetailDelegateService").log(" deleteItem item-id" + i);
        DetailNetHelper.Companion.setAppContext(context).deleteItem((long) i);
    }

    public void collectionItem(final long i, final boolean isCollection) {
        Logger2.tag("DetailDelegateService").log(" collectionItem item-id" + i + "iscollection" + isCollection);
        // Each call starts its own thread and returns at once, so concurrent collection calls have
        // no guaranteed order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                DetailNetHelper.Companion.setAppContext(null).collectItem(i,isCollection);
            }
        }).start();

    }
}
