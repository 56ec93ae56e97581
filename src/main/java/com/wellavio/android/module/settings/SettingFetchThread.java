/*
 * Requests server settings and reports to the given Handler. Message 0 carries a SettingsPayload
 * built from the response's data object, and message 1 carries an error code in arg1. run first
 * checks NetworkUtils.b, then fetches the string through the c_2 call chain, and accepts it only
 * when its message field is "success".
 */
package com.wellavio.android.module.settings;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.bytedance.common.utility.StringUtils;
import com.bytedance.ies.util.thread.ApiThread;
import com.ss.android.socialbase.basenetwork.c_2;
import com.ss.android.socialbase.basenetwork.utils.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingFetchThread extends ApiThread {
    private final Context context;
    private final Handler handler;

    public SettingFetchThread(Context context, Handler handler) {
        super(null, ApiThread.Priority.NORMAL);
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void run() {
        // Error codes in arg1 are 1 when NetworkUtils.b returns false and 2 when the message field
        // is not "success". They are 3 for anything thrown while fetching or parsing, such as an
        // unparseable body or a response without a data object.
        int errorCode = -1;
        if (!NetworkUtils.b(context)){
            Message msg = handler.obtainMessage(1);
            msg.arg1 = 1;
            handler.sendMessage(msg);
            return;
        }

        try {
            String reqUrl = "https://api.example/service/settings/v2/" + "?app=1" + "&default=1";

            String response = c_2.a(reqUrl).b(-1).p();

            if (StringUtils.isEmpty(response)) {
                errorCode = 2;
            } else {
                errorCode = 0;
            }

            JSONObject json = new JSONObject(response);
            if (!isSuccessResponse(json)) {
                errorCode = 2;
            }

            // On success only message 0 is sent; the failure message below is skipped because
            // errorCode stays 0.
            if (errorCode == 0) {
                JSONObject dataJson = json.optJSONObject("data");
                SettingsPayload payload = new SettingsPayload();
                // optJSONObject gives null for a missing or non-object entry, so either payload
                // field may be null.
                payload.defaultSettings = dataJson.optJSONObject("default");
                payload.appSettings = dataJson.optJSONObject("app");

                b.a.a_2.a("GetSettingThread").b("OP_ERROR_NO_ERROR");
                Message msg = handler.obtainMessage(0);
                msg.obj = payload;
                handler.sendMessage(msg);
            }
        } catch (Throwable t) {
            errorCode = 3;
        }

        if (errorCode != 0) {
            Message msg = handler.obtainMessage(1);
            msg.arg1 = errorCode;
            handler.sendMessage(msg);
        }
    }

    /**
     * True only for a non-null object whose message field equals "success"; a missing field reads
     * as the empty string and fails.
     */
    public static boolean isSuccessResponse(JSONObject json) throws JSONException {
        return json != null && "success".equals(json.optString("message"));
    }

    /**
     * 应用于appsetting和全局setting
     */
    public static class SettingsPayload {
        /**
         * applySettings writes this first; appSettings goes after it and is what the listener
         * receives.
         */
        public JSONObject defaultSettings;//全局
        public JSONObject appSettings;//应用级
    }
}
