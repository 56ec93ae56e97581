/*
 * Routes an extensive goods item, or a bare type and id, to the SKU or the POI screen, passing the
 * log data and image size JSON on unchanged. Each entry point compares the type with the SKU and
 * POI constants of ExtensiveGoodsItem; any other type, a null activity or a missing or empty id
 * starts nothing.
 */
package com.mitanex.android.extengoods.service;

import android.app.Activity;

import com.mitanex.android.extengoods.ui.POIActivity;
import com.mitanex.android.extengoods.ui.SKUActivity;
import com.wellavio.android.moblog.LogDataWrapper;
import com.wellavio.android.model.ExtensiveGoodsItem;

import org.json.JSONObject;

public enum ExtenGoodService {
    INSTANCE;

    public void goToExtenGoodActivity(Activity act, ExtensiveGoodsItem item, LogDataWrapper logDataWrapper, JSONObject imgSizeJSON) {
        // An item whose id is null is dropped before its type is read.
        if (null == act || null == item || null == item.getItem_id()) {
            return;
        }
        // The boxed type is compared with the SKU constant first, then POI; a type equal to
        // neither falls through both branches and nothing starts.
        if (item.getType().intValue() == ExtensiveGoodsItem.Companion.getEXTEN_GOOD_TYPE_SKU()) {
            SKUActivity.Companion.startWithItem(act, item, logDataWrapper, imgSizeJSON);
        } else if (item.getType().intValue() == ExtensiveGoodsItem.Companion.getEXTEN_GOOD_TYPE_POI()) {
            POIActivity.Companion.start(act, item, logDataWrapper, imgSizeJSON);
        }
    }

    public void goToExtenGoodActivityWithId(Activity act, int type, String id, LogDataWrapper logDataWrapper, JSONObject imgSizeJSON) {
        if (null == act || id.isEmpty()) {
            return;
        }
        if (type == ExtensiveGoodsItem.Companion.getEXTEN_GOOD_TYPE_SKU()) {
            // Without a payload, empty strings fill both extra string arguments of startWithIds
            // and start.
            SKUActivity.Companion.startWithIds(act, id, "", "", logDataWrapper, imgSizeJSON);
        } else if (type == ExtensiveGoodsItem.Companion.getEXTEN_GOOD_TYPE_POI()) {
            POIActivity.Companion.start(act, id, "", "", logDataWrapper, imgSizeJSON);
        }
    }

    public void goToExtenGoodActivityWithPayload(Activity act, int type, String id, String payload, LogDataWrapper logDataWrapper, JSONObject imgSizeJSON) {
        if (null == act || id.isEmpty()) {
            return;
        }
        if (type == ExtensiveGoodsItem.Companion.getEXTEN_GOOD_TYPE_SKU()) {
            // The payload takes the argument that the id-only method fills with an empty string;
            // the next one stays empty.
            SKUActivity.Companion.startWithIds(act, id, payload, "", logDataWrapper, imgSizeJSON);
        } else if (type == ExtensiveGoodsItem.Companion.getEXTEN_GOOD_TYPE_POI()) {
            POIActivity.Companion.start(act, id, payload, "", logDataWrapper, imgSizeJSON);
        }
    }
}
