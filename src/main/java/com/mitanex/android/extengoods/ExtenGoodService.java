/*
 * Singleton entry point that opens the extended goods screen with the given item id, JSON, title
 * and log data, and does nothing when the activity is null.
 */
package com.mitanex.android.extengoods;

import android.app.Activity;

import com.wellavio.android.moblog.LogDataWrapper;

public enum  ExtenGoodService {
    INSTANCE;

    public void goToExtenGoodActivity(Activity activity, String item_id, String good_json, String goodTitle, LogDataWrapper logDataWrapper) {
        if (activity == null) {
            return;
        }
        ExtenGoodsActivity.jumpExtenGoodActivity(activity, item_id, good_json, goodTitle, logDataWrapper);
    }
}
