/*
 * Taggable callback for a detail load: success gets the JSON data, failure a message, each with
 * its ModelResult.
 */
package com.mitanex.android.extengoods;

import com.wellavio.android.common.utils.task.Taggable;
import com.wellavio.android.model.ModelResult;

import org.json.JSONObject;

public interface DetailLoadListener extends Taggable {

    void onLoadDetailSuccess(JSONObject data, ModelResult result);

    void onLoadDetailFail(String message, ModelResult result);
}
