package com.wellavio.android.module.publish.jsbridge;

import android.app.Activity;
import android.location.Address;

import com.bytedance.ies.web.jsbridge.c;
import com.bytedance.ies.web.jsbridge.g;
import com.sup.android.location.b_2;
import com.wellavio.android.common.JsBridge;

import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * The picker page's "getCurrentPosition" call: answers {code: 1, latitude, longitude} from the
 * last known address of the location library, or {code: 0} when there is none (the page then
 * relies on the photos' coords).
 */
public class GetLocationMethod implements c {
    private final JsBridge bridge;
    private final WeakReference<Activity> activityRef;

    public GetLocationMethod(JsBridge bridge, WeakReference<Activity> activityRef) {
        this.bridge = bridge;
        this.activityRef = activityRef;
    }

    @Override
    public void a(g msg, JSONObject result) throws Exception {
        Activity activity = activityRef == null ? null : activityRef.get();
        Address address = activity == null ? null : b_2.a(activity).a();
        boolean known = address != null && address.hasLatitude() && address.hasLongitude();
        if (result == null) {
            return;
        }
        result.put("code", known ? 1 : 0);
        if (known) {
            result.put("latitude", address.getLatitude());
            result.put("longitude", address.getLongitude());
        }
    }
}
