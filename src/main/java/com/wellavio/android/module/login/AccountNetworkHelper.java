/*
 * Holds one shared instance whose checkIn method sends a check-in for a user id and parses the
 * JSON reply into a ModelResult. When the status code is zero, it also copies the per-platform
 * login switches from the reply's data object into LoginPlatformConfig. Errors from the request or
 * from JSON parsing are not turned into a failed result. They are rethrown unchanged through
 * sneakyThrow, so callers must catch exceptions themselves.
 */
package com.wellavio.android.module.login;

import com.bytedance.frameworks.baselib.network.http.util.UrlBuilder;
import com.wellavio.android.model.ModelResult;
import com.ss.android.socialbase.basenetwork.c_2;

import java.util.HashMap;

import b.a.a_2;
import org.json.JSONObject;

public final class AccountNetworkHelper {
    /**
     * Created once in the static initializer; with the constructor private, this is the only
     * instance.
     */
    public static final AccountNetworkHelper INSTANCE;
    private static final String TAG = "AccountNetworkHelper";
    private static final String USER_INFO_URL = "https://i.snssdk.com/passport/user/info/";
    private static final String LOGIN_RECALL_URL = "https://i.snssdk.com/bds/user/login_recall/";
    private static final String CHECK_IN_URL = "https://i.snssdk.com/bds/user/check_in/";
    private static final String CHECK_OUT_URL = "https://i.snssdk.com/bds/user/check_out/";

    private AccountNetworkHelper() {
    }

    static {
        INSTANCE = new AccountNetworkHelper();
    }


    public final String getTag() {
        return TAG;
    }

    /**
     * Success is reported only when status_code is 0, and a missing status_code reads as -4, so it
     * becomes a failure. The type, schema and title fields go into the result on both paths.
     * Example: the reply {"status_code":0,"data":{"qq_login":true}} enables QQ login and sets the
     * WeChat and Weibo switches to false, because absent flags default to false.
     */
    public final ModelResult<Object> checkIn(long userId) {
        try {
            new HashMap<>(1);
            UrlBuilder urlBuilder = new UrlBuilder("https://i.snssdk.com/life/client/user/check_in");
            urlBuilder.a("to_user_id", userId);
            a_2.a(TAG).b("start check in");
            String response = c_2.a(urlBuilder.toString()).q();
            a_2.a(TAG).b("get check in response");
            JSONObject responseJson = new JSONObject(response);
            int statusCode = responseJson.optInt("status_code", -4);
            String statusMessage = responseJson.optString("status_message", "");
            int type = responseJson.optInt("type", 0);
            String schema = responseJson.optString("schema");
            String title = responseJson.optString("title");
            if (statusCode == 0) {
                a_2.a(TAG).b("check in response is success");
                JSONObject dataJson = responseJson.optJSONObject("data");
                // If the reply has no data object, this call leaves the platform switches
                // untouched.
                if (dataJson != null) {
                    LoginPlatformConfig.INSTANCE.setWeixinLoginEnabled(dataJson.optBoolean("weixin_login", false));
                    LoginPlatformConfig.INSTANCE.setQqLoginEnabled(dataJson.optBoolean("qq_login", false));
                    LoginPlatformConfig.INSTANCE.setWeiboLoginEnabled(dataJson.optBoolean("weibo_login", false));
                }
                return new ModelResult<>(true, statusCode, statusMessage, null, null, Integer.valueOf(type), schema,
                        title);
            }
            return new ModelResult<>(false, statusCode, statusMessage, null, null, Integer.valueOf(type), schema,
                    title);
        } catch (Throwable throwable) {
            // Every throwable leaves the method here unwrapped, including a checked JSONException
            // from parsing.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows checked exceptions unchanged without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
