/*
 * Implements c_2 by passing each query on to the TTNetConfig, or to the app context holder and
 * AppLogger read from it at construction. Methods that read the config check it for null first. In
 * that case they return null, an empty string, false or a fixed number instead. Event callbacks go
 * to the config's sendEvent or to AppLogger.onEvent, and each one also writes a debug log line.
 */
package com.ss.android.socialbase.basenetwork_ttnet.core;

import android.content.Context;
import android.location.Address;

import com.bytedance.common.utility.Logger;
import com.bytedance.ttnet.c_2;
import com.ss.android.common.applog.t;
import com.ss.android.essay.module_applog.AppLogger;
import com.ss.android.socialbase.basenetwork_ttnet.config.TTNetConfig;

import java.util.Map;

import org.json.JSONObject;

public class TTNetHostAdapter implements c_2 {
    private static final String TAG = "e";
    /**
     * Supplies the Context returned by a(); it stays null when the config is null.
     */
    private com.ss.android.common.a_2 applog;
    private TTNetConfig config;
    private AppLogger essayApplog;

    public TTNetHostAdapter(TTNetConfig config) {
        this.config = config;
        if (config != null) {
            this.applog = config.getAppContext();
            this.essayApplog = config.getAppLogger();
        }
    }

    @Override
    public Context a() {
        if (this.applog != null) {
            return this.applog.f();
        }
        return null;
    }

    @Override
    public boolean b() {
        // Gives false without a config and logs the result on every call.
        boolean installed = this.config != null ? this.config.isCronetPluginInstalled() : false;
        Logger.d(TAG, "isCronetPluginInstalled:" + installed);
        return installed;
    }

    @Override
    public void a(Context context, String str, String str2, JSONObject jSONObject) {
        // Drops the event when the context or logger is missing. Without a JSON payload the short
        // onEvent form is used. With one, the longer form is used, with zero numeric values and
        // the payload attached.
        if (!(context == null || this.essayApplog == null)) {
            if (jSONObject == null) {
                this.essayApplog.onEvent(context, str, str2);
            } else {
                this.essayApplog.onEvent(context, "umeng", str, str2, 0, 0, jSONObject);
            }
        }
        Logger.d(TAG, "mobOnEvent called.");
    }

    @Override
    public void a(Context context, JSONObject jSONObject) {
        Logger.d(TAG, "onAppConfigUpdated called.");
        if (this.config != null) {
            // Sends the updated JSON under the fixed event name api_all.
            this.config.sendEvent("api_all", jSONObject);
        }
    }

    @Override
    public Address a(Context context) {
        if (this.config != null) {
            return this.config.getAddress(context);
        }
        return null;
    }

    @Override
    public int a(Throwable th, String[] strArr) {
        return t.a(th, strArr);
    }

    @Override
    public void a(String str, JSONObject jSONObject) {
        if (this.config != null) {
            this.config.sendEvent(str, jSONObject);
        }
        Logger.d(TAG, "mobOnEvent called.");
    }

    @Override
    public String a(Context context, String str, String str2) {
        if (this.config != null) {
            return this.config.getString(context, str, str2);
        }
        return "";
    }

    @Override
    public int a(Context context, String str, int defaultValue) {
        if (this.config != null) {
            return this.config.getInt(context, str, defaultValue);
        }
        return 1;
    }

    @Override
    public void a(Context context, Map<String, ?> map) {
        if (this.config != null) {
            this.config.putValues(context, map);
        }
    }

    @Override
    public String a(int code, String str) throws Exception {
        return "";
    }

    @Override
    public String[] c() {
        if (this.config != null) {
            return this.config.getApiHosts();
        }
        return null;
    }

    @Override
    public String d() {
        if (this.config != null) {
            return this.config.getChannel();
        }
        return null;
    }

    @Override
    public String e() {
        if (this.config != null) {
            return this.config.getAppName();
        }
        return null;
    }

    @Override
    public String f() {
        if (this.config != null) {
            return this.config.getBaseUrl();
        }
        return null;
    }

    @Override
    public Map<String, String> g() {
        if (this.config != null) {
            return this.config.getHeaders();
        }
        return null;
    }
}
