/*
 * Supplies the TTNet layer with the app-specific pieces it calls back for. These are the Cronet
 * flag, location, multi-process shared preferences, the app context, app-log and API monitoring,
 * host and domain tables, and fallback JSON bodies for HTTP and I/O errors. When a failing request
 * reaches retry count 4 and force logout is enabled, it triggers a cookie-clearing logout and a
 * ForceLogoutEvent. Local request tags go to LocalRequestRegistry, and app-log calls go to one
 * AppLogDepend kept per object.
 */
package com.wellavio.android.common.network;

import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.text.TextUtils;

import com.bytedance.retrofit2.s;
import com.google.gson.Gson;
import com.wellavio.android.common.R;
import com.wellavio.android.common.AppContext;
import com.wellavio.android.common.monitor.ApiMonitor;
import com.wellavio.android.common.security.SecurityUtils;
import com.wellavio.android.model.ResponseWrapper;
import com.wellavio.android.model.event.ForceLogoutEvent;
import com.ss.android.common.util.MultiProcessSharedProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class NetworkTtnetDepend extends com.ss.android.socialbase.basenetwork_ttnet.a.a_2 {

    private AppLogDepend applogDepend = new AppLogDepend();

    /**
     * Holds the isDebug value that NetworkManager.init passes in.
     */
    private boolean enabledFlag = false;

    /**
     * Defaults to true and is overwritten by the constructor; when it is false, failed requests
     * never force a logout.
     */
    private boolean forceLogoutEnabled = true;

    public NetworkTtnetDepend(boolean enabledFlag, boolean forceLogout) {

        this.enabledFlag = enabledFlag;
        this.forceLogoutEnabled = forceLogout;
    }

    @Override
    public boolean a() {
        // Reads the flag through the NetworkManager singleton; the AppContext argument matters
        // only if the singleton does not exist yet.
        return NetworkManager.getInstance(AppContext.getAppContext()).getCronetEnabled();
    }

    @Override
    public Address a(Context context) {
        return com.sup.android.location.b_2.a(context).a();
    }

    @Override
    public String a(Context context, String key, String defaultValue) {
        return MultiProcessSharedProvider.b(context).a(key, defaultValue);
    }

    @Override
    public void a(String url, String tag) {
        LocalRequestRegistry.registerLocalRequest(url, tag);
    }

    /**
     * Writes each entry with the editor overload matching its runtime type, skipping values of any
     * other type, including null and Double. All changes go through one b() call after the loop. A
     * null map writes nothing. Any throwable from the editor is swallowed, and b() is then not
     * reached.
     */
    @Override
    public void a(Context context, Map<String, ?> editorMap) {
        try {
            MultiProcessSharedProvider.a_2 editor = MultiProcessSharedProvider.a(context);
            if (editorMap != null) {
                Iterator iterator = editorMap.entrySet().iterator();

                while (iterator.hasNext()) {
                    Map.Entry<String, ?> entry = (Map.Entry) iterator.next();
                    Object value = entry.getValue();
                    if (value instanceof Integer) {
                        editor.a(entry.getKey(), (Integer) value);
                    } else if (value instanceof Long) {
                        editor.a(entry.getKey(), (Long) value);
                    } else if (value instanceof Float) {
                        editor.a(entry.getKey(), (Float) value);
                    } else if (value instanceof Boolean) {
                        editor.a(entry.getKey(), (Boolean) value);
                    } else if (value instanceof String) {
                        editor.a(entry.getKey(), (String) value);
                    }
                }

                editor.b();
            }
        } catch (Throwable ignored) {
        }
    }

    @Override
    public String a(String url, Map<String, String> params) {
        return SecurityUtils.processUrl(url, params, false);
    }

    @Override
    public Application b() {
        return AppContext.getAppContext().c();
    }

    @Override
    public com.ss.android.common.a_2 c() {
        return AppContext.getAppContext();
    }

    @Override
    public com.ss.android.essay.module_applog.b_2 d() {
        return this.applogDepend;
    }

    @Override
    public boolean a(String url) {
        return com.bytedance.framwork.core.monitor.e.a(url);
    }

    /**
     * The sample and error reports take the same arguments: this one goes to reportApiSample and
     * b() below goes to reportApiError. Each first checks that url is non-empty, including the url
     * in the message.
     */
    @Override
    public void a(long duration, long sendTime, String url, String traceCode, String ip, int status, JSONObject extra) {
        com.bytedance.article.common.a.h.b_2.a(!TextUtils.isEmpty(url), "url:" + url);
        ApiMonitor.reportApiSample(duration, sendTime, url, traceCode, ip, status, extra);
    }

    @Override
    public void b(long duration, long sendTime, String url, String traceCode, String ip, int status, JSONObject extra) {
        com.bytedance.article.common.a.h.b_2.a(!TextUtils.isEmpty(url), "url:" + url);
        ApiMonitor.reportApiError(duration, sendTime, url, traceCode, ip, status, extra);
    }

    @Override
    public void a(String category, JSONObject data) {
        ApiMonitor.reportMonitorLog(category, data);
    }

    @Override
    public com.ss.android.socialbase.basenetwork.c.b_2 e() {
        // Returns a new instance on every call.
        return new com.ss.android.socialbase.basenetwork_ttnet_lib.a_2();
    }

    @Override
    public String[] f() {
        String[] hosts = new String[]{"dm.dispatch-a.example", "dm.dispatch-b.example", "dm.dispatch-c.example"};
        return hosts;
    }

    /**
     * Maps each full host under apiservice.example to its first label. ib.apiservice.example maps
     * to ib, the same name g() returns. That host is also what i() returns and what
     * UrlConfig.buildIbUrl prefixes.
     */
    @Override
    public Map<String, String> j() {
        HashMap hostMap = new HashMap();
        hostMap.put("ib.apiservice.example", "ib");
        hostMap.put("log.apiservice.example", "log");
        hostMap.put("security.apiservice.example", "security");
        hostMap.put("ichannel.apiservice.example", "ichannel");
        hostMap.put("isub.apiservice.example", "isub");
        hostMap.put("mon.apiservice.example", "mon");
        return hostMap;
    }

    @Override
    public List<String> k() {
        ArrayList domains = new ArrayList();
        domains.add("apiservice.example");
        return domains;
    }

    @Override
    public String g() {
        return "ib";
    }

    /**
     * h() gives the base domain with a leading dot, while l() gives it without one.
     */
    @Override
    public String h() {
        return ".apiservice.example";
    }

    @Override
    public String i() {
        return "ib.apiservice.example";
    }

    @Override
    public String l() {
        return "apiservice.example";
    }

    /**
     * The superclass handling runs first. A non-zero resultCode with retryCount exactly 4 and
     * force logout enabled then clears cookies through the account token call for the request's
     * URL and posts ForceLogoutEvent(true). Other retry counts do not trigger this. The event is
     * posted without waiting for that call to finish.
     */
    @Override
    public void a(com.ss.android.socialbase.basenetwork.b_2 request, long requestTime, int resultCode, String requestUrl, int retryCount, String statusCode, String host, List<com.bytedance.retrofit2.a.b_2> headers) {
        super.a(request, requestTime, resultCode, requestUrl, retryCount, statusCode, host, headers);
        if (resultCode != 0) {
            if (retryCount == 4 && forceLogoutEnabled) {
                this.clearCookiesAndLogout(request.a(), headers);
                org.greenrobot.eventbus.EventBus.getDefault().post(new ForceLogoutEvent(true));
            }

        }
    }

    /**
     * The outcome of the asynchronous call is only logged; neither callback changes any state.
     */
    private void clearCookiesAndLogout(String url, List headers) {
        com.ss.android.account.token.a_2.a(url, headers, true, new com.bytedance.retrofit2.e<String>() {
            @Override
            public void a(com.bytedance.retrofit2.b_2<String> call, s<String> response) {
                b.a.a_2.a("NetworkTTNetDepend").b("cookies丢失，退出登录成功");
            }

            @Override
            public void a(com.bytedance.retrofit2.b_2<String> call, Throwable throwable) {
                b.a.a_2.a("NetworkTTNetDepend").b("cookies丢失，退出登录失败");
            }
        });
    }

    /**
     * Builds the fallback body for HTTP errors: a ResponseWrapper with code -1 and the localized
     * common_http_error_tip message, serialized with Gson. n() builds the same shape with code -3
     * and the I/O message.
     */
    @Override
    public String m() {
        Gson gson = new Gson();
        String errorMessage = AppContext.getContext().getString(R.string.common_http_error_tip);

        ResponseWrapper response = new ResponseWrapper(-1, errorMessage, 0L, null, 1, null, null);
        return gson.toJson(response);
    }

    @Override
    public String n() {
        Gson gson = new Gson();
        String errorMessage = AppContext.getContext().getString(R.string.common_io_error_tip);

        ResponseWrapper response = new ResponseWrapper(-3, errorMessage, 0L, null, 1, null, null);
        return gson.toJson(response);
    }

}
