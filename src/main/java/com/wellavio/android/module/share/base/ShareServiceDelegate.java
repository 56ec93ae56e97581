/*
 * Single enum instance through which callers open share dialogs and pass share results on. Item
 * and topic shares open the base ShareDialog with a ClientItemShareHandler or UrlShareHandler
 * built from the arguments, and sharePublish opens the separate ShareDialog from the dialog
 * package. Each of these acts only when the Context is an Activity and otherwise does nothing.
 * Result callbacks go straight to ShareHelper's static methods.
 */
package com.wellavio.android.module.share.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.wellavio.android.auto.publish.PublishCallback;
import com.wellavio.android.moblog.LogDataWrapper;
import com.wellavio.android.model.ClientItem;
import com.wellavio.android.model.PublishResult;
import com.wellavio.android.model.ShareModel;
import com.wellavio.android.model.Topic;
import com.wellavio.android.model.share.UserReportRequest;
import com.wellavio.android.module.share.settings.ShareSettings;

public enum ShareServiceDelegate {
    INSTANCE;

    /**
     * The handler is given true for its collection flag, so showCollection is not what decides
     * that argument.
     */
    public void shareItem(Context context, ClientItem clientItem, boolean isCollected, boolean showCollection,
                          boolean canReport, UserReportRequest.ReportSource reportSource, LogDataWrapper logWrapper, String type) {

        if (context instanceof Activity) {
            ShareDialog.showDialog((Activity) context,
                    new ClientItemShareHandler(clientItem, isCollected, true, canReport, reportSource,
                            logWrapper, type));
        }
    }

    public void shareTopic(Context context, Topic topic, ShareModel model, LogDataWrapper logWrapper, String type) {
        if (context instanceof Activity) {
            ShareDialog.showDialog((Activity) context, new UrlShareHandler(model, topic, logWrapper, type));
        }
    }

    /**
     * Returns the settings value boxed as a Boolean; in ShareSettings it is never changed from
     * true.
     */
    public Boolean isEntranceEnable() {
        return ShareSettings.getInstance().isEntranceEnabled();
    }

    /**
     * Uses the dialog-package ShareDialog, not the one in this package, and passes every argument
     * on to it.
     */
    public void sharePublish(Context context, PublishResult publishResult, Topic topic, int source, Long mbShareId
            , LogDataWrapper logDataWrapper, PublishCallback callback) {
        if (context instanceof Activity) {
            new com.wellavio.android.module.share.dialog.ShareDialog((Activity) context, publishResult, topic, source, mbShareId, logDataWrapper, callback).show();
        }
    }

    public void nouse(UserReportRequest userReportRequest) {
    }

    public void sendShareResult(boolean isSuccess){
        ShareHelper.onShareFinished(isSuccess);
    }

    /**
     * Passes the activity result of a QQ share unchanged to ShareHelper.
     */
    public void sendQQShareResult(int requestCode, int resultCode, Intent data){
        ShareHelper.handleShareResult(requestCode, resultCode, data);
    }
}
