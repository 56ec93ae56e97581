/*
 * Static request helpers for phone-number login. Each builds a fixed endpoint URL, adds query
 * parameters where needed, fetches the response text, parses it as JSON and maps it to a
 * ModelResult. The passport endpoints signal success with message equal to "success", while the
 * life-client endpoints use status_code 0. Several methods check connectivity first and map a null
 * reply or an exception to ErrorLogger's network error result. sendCaptcha and checkSessionExpire
 * use the silent error result in some of those cases instead. A login runs sendCaptcha, then
 * refreshCaptcha if a new image captcha is needed, then smsLogin; logout also clears the saved
 * user through LoginService.
 */
package com.wellavio.android.module.login.model;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.frameworks.baselib.network.http.util.UrlBuilder;
import com.wellavio.android.auto.SettingService_Proxy;
import com.wellavio.android.common.AppContext;
import com.wellavio.android.common.monitor.EventTracker;
import com.wellavio.android.common.utils.ErrorLogger;
import com.wellavio.android.model.ModelResult;
import com.wellavio.android.module.login.impl.LoginService;
import com.ss.android.socialbase.basenetwork.c_2;
import com.ss.android.socialbase.basenetwork.utils.NetworkUtils;

import b.a.a_2;
import org.json.JSONObject;

public class MobileAccountModel {

    /**
     * isVoice switches to the voice-code endpoint and adds mix_mode=0. The captcha is sent only
     * when it is non-empty, and with_pic_captcha in the returned bundle records whether it was
     * sent. On success the bundle holds expire_time, copied from data.retry_time. On failure it
     * holds error_code, captcha_data and error_description, and the result code equals error_code.
     */
    public static ModelResult<Bundle> sendCaptcha(Context context, String mobile, String captcha, int type, boolean isVoice) {
        String apiUrl = "https://i.snssdk.com/passport/mobile/send_code/";
        if (isVoice) {
            apiUrl = "https://i.snssdk.com/passport/mobile/send_voice_code/";
        }

        UrlBuilder urlBuilder = new UrlBuilder(apiUrl);

        if (isVoice)
            urlBuilder.a("mix_mode", 0);
        urlBuilder.a("mobile", mobile);
        urlBuilder.a("type", type);
        if (!TextUtils.isEmpty(captcha)) {
            urlBuilder.a("captcha", captcha);
        }
        String url = urlBuilder.toString();
        try {
            String response = c_2.a(url)
                    .b(50 * 1024).p();
            // A null reply gives the silent error result here, while an exception below gives the
            // network error result.
            if (response == null) {
                return ErrorLogger.INSTANCE.silentErrorResult();
            }

            JSONObject responseJson = new JSONObject(response);
            String restMsg = responseJson.optString("message");
            if (TextUtils.equals(restMsg, "success")) {
                a_2.a("MobileAccountModel").b("requestMobileCaptcha is success");
                JSONObject userJson = responseJson.optJSONObject("data");
                Bundle bundle = new Bundle();
                bundle.putInt("expire_time", userJson.optInt("retry_time"));
                bundle.putBoolean("with_pic_captcha", !TextUtils.isEmpty(captcha));
                return new ModelResult<>(true, 0, "", bundle, null, null, null, null);
            } else {
                a_2.a("MobileAccountModel").b("requestMobileCaptcha is fail");
                JSONObject userJson = responseJson.optJSONObject("data");
                // Example: a failure reply whose data holds only a captcha field gives error code
                // -5, the fixed fallback description, and that captcha string in captcha_data.
                String description = userJson.optString("description", "操作失败，请稍后再试");
                int errorCode = userJson.optInt("error_code", -5);
                String captchaData = userJson.optString("captcha");
                Bundle bundle = new Bundle();
                bundle.putInt("error_code", errorCode);
                bundle.putString("captcha_data", captchaData);
                bundle.putString("error_description", description);
                bundle.putBoolean("with_pic_captcha", !TextUtils.isEmpty(captcha));
                return new ModelResult<>(false, errorCode, description, bundle, null, null, null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            a_2.a("MobileAccountModel").a(e);
            return ErrorLogger.INSTANCE.networkErrorResult();
        }
    }

    /**
     * Checks connectivity with the application context. On success it returns the captcha string
     * from the data object as the payload. Any other message gives code -5 with a fixed fallback
     * message, while a missing connection, a null reply or an exception gives the network error
     * result.
     */
    public static ModelResult<String> refreshCaptcha(Context context) {
        String apiUrl = "https://i.snssdk.com/user/refresh_captcha/";
        try {
            if (!NetworkUtils.b(AppContext.getContext())) {
                return ErrorLogger.INSTANCE.networkErrorResult();
            }
            String response = c_2.a(apiUrl).b(50 * 1024).p();
            if (response == null) {
                return ErrorLogger.INSTANCE.networkErrorResult();
            }

            JSONObject responseJson = new JSONObject(response);
            String restMsg = responseJson.optString("message");
            if (TextUtils.equals(restMsg, "success")) {
                JSONObject userJson = responseJson.optJSONObject("data");
                String captcha = userJson.optString("captcha");
                return new ModelResult<>(true, 0, "success", captcha, null, null, null, null);
            } else {
                return new ModelResult<>(false, -5, "操作失败，请稍后再试", null, null, null, null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return ErrorLogger.INSTANCE.networkErrorResult();
        }
    }

    /**
     * The URL carries mobile and code and is built before the connectivity check. On success,
     * UserProfile.fromJson parses the data object, and the mobile number is stored on the profile
     * because fromJson does not read one. Both outcomes are reported to EventTracker as
     * life_mobile_login, with 0 for success and 1 for failure. A tracking exception is only
     * printed and never changes the result.
     */
    public static ModelResult<UserProfile> smsLogin(Context context, String mobile, String code) {
        String apiUrl = "https://i.snssdk.com/passport/mobile/sms_login/";
        UrlBuilder urlBuilder = new UrlBuilder(apiUrl);
        urlBuilder.a("mobile", mobile);
        urlBuilder.a("code", code);
        String url = urlBuilder.toString();

        if (!NetworkUtils.b(context)) {
            return ErrorLogger.INSTANCE.networkErrorResult();
        }
        try {
            String response = c_2.a(url)
                    .b(50 * 1024).p();
            if (response == null) {
                return ErrorLogger.INSTANCE.networkErrorResult();
            }
            JSONObject responseJson = new JSONObject(response);
            String restMsg = responseJson.optString("message");
            if (TextUtils.equals(restMsg, "success")) {
                a_2.a("MobileAccountModel").b("sendLogin is success");
                UserProfile userProfile = UserProfile.fromJson(responseJson.optJSONObject("data"));
                // If the data object is absent, fromJson returns null and control falls through to
                // the network error result at the end of the method.
                if (userProfile != null) {
                    a_2.a("MobileAccountModel").b("userinfo is " + userProfile.toString());
                    userProfile.setMobile(mobile);

                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("mobile", mobile);
                        EventTracker.track("life_mobile_login", 0, jsonObject);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return new ModelResult<>(true, 0, "登录成功", userProfile, null, null, null, null);
                }
            } else {
                JSONObject dataJson = responseJson.optJSONObject("data");
                String errorMsg = dataJson.optString("description", "登录失败");

                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("mobile", mobile);
                    jsonObject.put("error_reason", errorMsg);
                    EventTracker.track("life_mobile_login", 1, jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Failures always use code -101 with the server's description, or a fixed
                // login-failed text when the description is absent.
                return new ModelResult<>(false, -101, errorMsg, null, null, null, null, null);
            }
        } catch (Exception e) {
            a_2.a("MobileAccountModel").a(e);
            e.printStackTrace();
        }
        // Reached on an exception, and on a success reply whose data object is missing.
        return ErrorLogger.INSTANCE.networkErrorResult();
    }

    /**
     * The method reads message with getString, so a reply without that field throws and ends in
     * the failure result. On success it clears the saved user by passing null to
     * LoginService.saveUserInfo and then calls getABTestSetting. A missing connection or a null
     * reply gives the network error result, while any other message or an exception gives code
     * -102.
     */
    public static ModelResult<Object> logout(Context context) {
        a_2.a("MobileAccountModel").b("log out toutiao");
        String apiUrl = "https://i.snssdk.com/passport/user/logout";
        try {
            if (!NetworkUtils.b(context)) {
                return ErrorLogger.INSTANCE.networkErrorResult();
            }
            String response = c_2.a(apiUrl)
                    .b(50 * 1024).p();
            if (response == null) {
                return ErrorLogger.INSTANCE.networkErrorResult();
            }
            JSONObject jsonObject = new JSONObject(response);
            String restMsg = jsonObject.getString("message");
            if (TextUtils.equals(restMsg, "success")) {
                String sessionKey = jsonObject.optString("session_key");
                a_2.a("MobileAccountModel").b("log out success");
                LoginService.INSTANCE.saveUserInfo(null);
                SettingService_Proxy.INSTANCE.getABTestSetting();
                return new ModelResult<Object>(true, 0, "退出登录成功", null, null, null, null, null);
            }
        } catch (Exception e) {
            a_2.a("MobileAccountModel").a(e);
            e.printStackTrace();
        }
        return new ModelResult<Object>(false, -102, "退出登录失败，请稍后再试", null, null, null, null, null);
    }

    /**
     * Judges the reply by status_code rather than by message. Zero means success, and a missing
     * code reads as -5 with a fixed fallback message, so that case counts as a failure. A missing
     * connection, a null reply or an exception gives the network error result.
     */
    public static ModelResult<Object> checkOutLife(Context context) {
        a_2.a("MobileAccountModel").b("check out life");
        String apiUrl = "https://iu.snssdk.com/life/client/user/check_out";
        try {
            if (!NetworkUtils.b(context)) {
                return ErrorLogger.INSTANCE.networkErrorResult();
            }
            String response = c_2.a(apiUrl)
                    .b(50 * 1024).q();
            if (response == null) {
                return ErrorLogger.INSTANCE.networkErrorResult();
            }
            JSONObject jsonObject = new JSONObject(response);
            int statusCode = jsonObject.optInt("status_code", -5);
            String statusMessage = jsonObject.optString("status_message", "操作失败，请稍后再试");
            if (statusCode == 0) {
                a_2.a("MobileAccountModel").b("check out life success");
                return new ModelResult<Object>(true, statusCode, statusMessage, null, null, null, null, null);
            } else {
                return new ModelResult<Object>(false, statusCode, statusMessage, null, null, null, null, null);
            }
        } catch (Exception e) {
            a_2.a("MobileAccountModel").a(e);
            e.printStackTrace();
        }
        return ErrorLogger.INSTANCE.networkErrorResult();
    }

    /**
     * Sends to_user_id=uid. When the status is 0, it returns data.is_register as the payload,
     * which is false when that flag is absent. A non-zero status returns the server's code and
     * message and logs them together with the uid.
     */
    public static ModelResult<Boolean> checkInForUser(long uid) {
        String apiUrl = "https://i.snssdk.com/life/client/user/check_in";
        try {
            if (!NetworkUtils.b(AppContext.getContext())) {
                return ErrorLogger.INSTANCE.networkErrorResult();
            }
            UrlBuilder urlBuilder = new UrlBuilder(apiUrl);
            urlBuilder.a("to_user_id", uid);

            String url = urlBuilder.toString();
            String response = c_2.a(url)
                    .b(50 * 1024).p();
            if (response == null) {
                a_2.a("MobileAccountModel").b("check in for user " + uid + "failed");
            }

            JSONObject jsonObject = new JSONObject(response);
            int statusCode = jsonObject.optInt("status_code", -5);
            String statusMessage = jsonObject.optString("status_message", "操作失败，请稍后再试");
            if (statusCode == 0) {
                JSONObject dataJson = jsonObject.optJSONObject("data");
                boolean isRegister = dataJson.optBoolean("is_register");
                return new ModelResult<>(true, 0, statusMessage, Boolean.valueOf(isRegister), null, null, null, null);
            } else {
                a_2.a("MobileAccountModel").b("check in for user " + uid + statusMessage);
                return new ModelResult<>(false, statusCode, statusMessage, null, null, null, null, null);
            }
        } catch (Exception e) {
            a_2.a("MobileAccountModel").a(e);
            e.printStackTrace();
        }
        return ErrorLogger.INSTANCE.networkErrorResult();
    }

    /**
     * Treats most problems as a valid session. A failed result comes only from status 0 with a
     * data object whose is_login is false. A missing connection or a null reply gives the silent
     * error result. Example: {"status_code":0,"data":{"is_login":false}} gives success=false with
     * code 0, while {"status_code":3} gives success=true.
     */
    public static ModelResult<Object> checkSessionExpire(Context context) {
        a_2.a("MobileAccountModel").b("check session expire ");
        String apiUrl = "https://i.snssdk.com/life/client/user/startup";
        if (!NetworkUtils.b(context)) {
            return ErrorLogger.INSTANCE.silentErrorResult();
        }
        try {
            String response = c_2.a(apiUrl)
                    .b(50 * 1024).p();
            if (response == null) {
                return ErrorLogger.INSTANCE.silentErrorResult();
            }
            JSONObject jsonObject = new JSONObject(response);
            int statusCode = jsonObject.optInt("status_code", -5);
            String statusMessage = jsonObject.optString("status_message", "操作失败，请稍后再试");
            if (statusCode == 0) {
                a_2.a("MobileAccountModel").b("check session success");
                JSONObject dataJson = jsonObject.optJSONObject("data");
                if (dataJson != null) {
                    boolean isLogin = dataJson.optBoolean("is_login");
                    if (isLogin) {
                        return new ModelResult<Object>(true, statusCode, statusMessage, null, null, null, null, null);
                    } else {
                        return new ModelResult<Object>(false, statusCode, statusMessage, null, null, null, null, null);
                    }
                }
            }
            // Reached for a non-zero status and for status 0 without a data object; both count as
            // a valid session.
            return new ModelResult<>(true, 0, "", null, null, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            // A parse or request exception also counts as a valid session rather than an error.
            return new ModelResult<>(true, 0, "", null, null, null, null, null);
        }
    }

}
