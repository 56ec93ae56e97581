/*
 * Callbacks that ShareDialog uses to decide which non-share entries to show and to carry out each
 * chosen action, with the action methods receiving the dialog's activity.
 */
package com.wellavio.android.module.share.base;

import android.app.Activity;

import com.ss.android.share.sdk.channel.ShareChannel;

public interface ShareMenuHandler {

    void copyLink(Activity activity);

    void shareTo(Activity activity, ShareChannel channel);

    void setCollected(Activity activity, boolean collected);

    boolean isDeleteVisible();

    void deleteItem(Activity activity);

    boolean isReportVisible();

    void reportItem(Activity activity);

    boolean isCollectionVisible();
}
