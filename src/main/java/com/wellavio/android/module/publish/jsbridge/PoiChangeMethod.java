package com.wellavio.android.module.publish.jsbridge;

import android.app.Activity;

import com.bytedance.ies.web.jsbridge.c;
import com.bytedance.ies.web.jsbridge.g;
import com.google.gson.Gson;
import com.wellavio.android.common.JsBridge;
import com.wellavio.android.model.PoiStruct;
import com.wellavio.android.module.publish.activity.PoiPickerActivity;

import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * The picker page's "onPoiChanged" call: {poi: PoiStruct} (or the PoiStruct fields themselves).
 * Hands the chosen place back to the picker, which returns it to its caller. Answers {code: 1}
 * when a place with a poi_id was handed back.
 */
public class PoiChangeMethod implements c {
    private final JsBridge bridge;
    private final WeakReference<Activity> activityRef;

    public PoiChangeMethod(JsBridge bridge, WeakReference<Activity> activityRef) {
        this.bridge = bridge;
        this.activityRef = activityRef;
    }

    @Override
    public void a(g msg, JSONObject result) throws Exception {
        JSONObject json = msg == null ? null : msg.d.optJSONObject("poi");
        if (json == null && msg != null) {
            json = msg.d;
        }
        PoiStruct poi = json == null ? null : new Gson().fromJson(json.toString(), PoiStruct.class);
        Activity activity = activityRef == null ? null : activityRef.get();
        boolean handed = poi != null && poi.getPoi_id() != null && activity instanceof PoiPickerActivity;
        if (handed) {
            ((PoiPickerActivity) activity).getPoiPickerData(poi);
        }
        if (result != null) {
            result.put("code", handed ? 1 : 0);
        }
    }
}
