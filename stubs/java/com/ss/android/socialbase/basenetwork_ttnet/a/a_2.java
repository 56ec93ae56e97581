/* Stand-in for the internal network library (TTNet adapter, not served): only the members this app calls. */
package com.ss.android.socialbase.basenetwork_ttnet.a;

import android.app.Application;
import android.content.Context;
import android.location.Address;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * What the host app supplies to the network library: hosts, storage, monitoring, app info and
 * error bodies. The app subclasses it (NetworkTtnetDepend).
 */
public abstract class a_2 {
    /** Whether Cronet is enabled. */
    public abstract boolean a();

    /** The device location, or null. */
    public abstract Address a(Context context);

    /** Reads a shared setting. */
    public abstract String a(Context context, String key, String defaultValue);

    /** Registers a local request url under a tag. */
    public abstract void a(String url, String tag);

    /** Writes shared settings. */
    public abstract void a(Context context, Map<String, ?> editorMap);

    /** Adds security parameters to the url. */
    public abstract String a(String url, Map<String, String> params);

    public abstract Application b();

    public abstract com.ss.android.common.a_2 c();

    public abstract com.ss.android.essay.module_applog.b_2 d();

    /** Whether the url is sampled by the monitor. */
    public abstract boolean a(String url);

    public abstract void a(long duration, long sendTime, String url, String traceCode, String ip, int status, JSONObject extra);

    public abstract void b(long duration, long sendTime, String url, String traceCode, String ip, int status, JSONObject extra);

    public abstract void a(String category, JSONObject data);

    public abstract com.ss.android.socialbase.basenetwork.c.b_2 e();

    /** Dispatch hosts. */
    public abstract String[] f();

    public abstract Map<String, String> j();

    public abstract List<String> k();

    public abstract String g();

    public abstract String h();

    public abstract String i();

    public abstract String l();

    /** Called after every response; the default does nothing. */
    public void a(com.ss.android.socialbase.basenetwork.b_2 request, long requestTime, int resultCode, String requestUrl, int retryCount, String statusCode, String host, List<com.bytedance.retrofit2.a.b_2> headers) {
    }

    /** Body used for an HTTP error. */
    public abstract String m();

    /** Body used for an IO error. */
    public abstract String n();
}
