/*
 * A process-wide singleton that wires up the TTNet network layer. init registers a TTNet client
 * factory together with a NetworkTtnetDepend and installs a hook that appends common query
 * parameters to request URLs. The parameters are a fixed api_version plus EventTracker's common
 * parameters; device_id and iid are filled from device-register preferences when the tracker
 * leaves them out. The Cronet flag set here is read back by NetworkTtnetDepend.
 */
package com.wellavio.android.common.network;

import android.text.TextUtils;
import android.util.Pair;

import com.bytedance.common.utility.Logger;
import com.wellavio.android.common.AppContext;
import com.wellavio.android.common.callback.EventTracker;
import com.ss.android.socialbase.basenetwork.c_2;
import com.ss.android.socialbase.basenetwork_ttnet.core.f;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NetworkManager {

    private static volatile NetworkManager instance = null;
    private com.ss.android.common.a_2 appInfo;
    private boolean cronetEnabled;

    private NetworkManager(com.ss.android.common.a_2 appInfo) {
        this.appInfo = appInfo;
    }

    /**
     * Uses double-checked locking over the volatile field. Only the first call's appInfo is kept,
     * and later arguments are ignored.
     */
    public static NetworkManager getInstance(com.ss.android.common.a_2 appInfo) {
        if (instance == null) {
            synchronized (NetworkManager.class) {
                if (instance == null) {
                    instance = new NetworkManager(appInfo);
                }
            }
        }
        return instance;
    }

    public void setCronetEnabled(boolean isEnabledCronet) {
        this.cronetEnabled = isEnabledCronet;
        Logger.d("NetworkManager", "isEnableCronet :" + cronetEnabled);
    }

    public boolean getCronetEnabled() {
        return this.cronetEnabled;
    }


    public void init(boolean isDebug, boolean isEnabledForceLogout) {
        // One depend instance is created first so the same object is given both to the client
        // registration and to the parameter hook.
        f ttNetClientFactory = new f();
        NetworkTtnetDepend ttnetDepend = new NetworkTtnetDepend(isDebug, isEnabledForceLogout);
        c_2.a().a(ttNetClientFactory, ttnetDepend);
        com.bytedance.frameworks.baselib.network.http.e.a(new TtnetParamsHook(ttnetDepend));
    }

    /**
     * Starts from api_version=8 and lets the tracker add or replace common parameters. It then
     * copies every resulting pair into params, overwriting keys already present there.
     */
    public void appendCommonParams(Map<String, String> params, boolean replace) {
        Map<String, String> commonParam = new HashMap<>();
        commonParam.put("api_version", "8");
        EventTracker.getInstance().putCommonParams(commonParam, replace);
        for (Map.Entry<String, String> param : commonParam.entrySet()) {
            params.put(param.getKey(), param.getValue());
        }
    }

    private class TtnetParamsHook extends com.ss.android.socialbase.basenetwork_ttnet.core.b_2 {

        public TtnetParamsHook(com.ss.android.socialbase.basenetwork_ttnet.a.a_2 depend) {
            super(depend);
        }

        @Override
        public String a(String url, boolean replace) {
            Map<String, String> commonParam = new LinkedHashMap<>();
            commonParam.put("api_version", "8");
            try {
                EventTracker.getInstance().putCommonParams(commonParam, replace);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A size of 1 means the tracker added nothing beyond api_version. The size is taken
            // before the device_id and iid fallbacks below, so those fallbacks do not mask the
            // condition.
            boolean isInitError = commonParam.size() == 1;

            if (!commonParam.containsKey("device_id")) {
                b.a.a_2.a("TTNetApiHookWithParams").c("deviceId is null");
                // The device id defaults to null and the install id to "". Either one is added
                // only when non-empty.
                String deviceId = com.ss.android.deviceregister.a.a_2.a(AppContext.getContext()).getString("device_id", null);
                if (!TextUtils.isEmpty(deviceId)) {
                    commonParam.put("device_id", deviceId);
                }
            }
            if (!commonParam.containsKey("iid")) {
                b.a.a_2.a("TTNetApiHookWithParams").c("installid is null");
                String installId = com.ss.android.deviceregister.a.a_2.a(AppContext.getContext()).getString("install_id", "");
                if (!TextUtils.isEmpty(installId)) {
                    commonParam.put("iid", installId);
                }
            }
            StringBuilder builder = new StringBuilder(url);
            int index = url.indexOf('?');
            if (index < 0) {
                builder.append("?");
            } else {
                builder.append("&");
            }
            List<Pair<String, String>> params = new ArrayList<>();
            for (Map.Entry<String, String> param : commonParam.entrySet()) {
                params.add(new Pair<>(param.getKey(), param.getValue()));
            }
            builder.append(com.bytedance.common.utility.NetworkUtils.a(params, "UTF-8"));
            // In the error case, the already extended URL is also handed to the superclass
            // implementation and its result is returned. Otherwise the superclass is not called.
            if (isInitError) {
                b.a.a_2.a("TTNetApiHookWithParams").c("NetWorkManager not init");
                return super.a(builder.toString(), replace);
            } else {
                return builder.toString();
            }
        }
    }
}
