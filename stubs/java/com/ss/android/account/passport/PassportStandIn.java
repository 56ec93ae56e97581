/* Stand-in for the ByteDance passport server and account SDK back end (not served): sign-in by SMS
 * code or third-party token, picture captcha, logout, account info. Plain: any SMS code is accepted
 * for a well-formed number; users and sessions live in this process only. */
package com.ss.android.account.passport;

import com.bytedance.sdk.account.a.a.b_2;
import com.bytedance.sdk.account.a.a.d;
import com.bytedance.sdk.account.api.call.MobileApiResponse;
import com.bytedance.sdk.account.mobile.query.ChangeMobileQueryObj;
import com.bytedance.sdk.account.mobile.thread.callback.ChangeMobileCallback;
import com.ss.android.common.applog.AppLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Answers passport urls inside this process: answer() merges query and form parameters, picks
 * sendCode, smsLogin, newCaptcha, logout or accountInfo by path prefix, and returns a JSON string
 * whose message is success or error. platformLogin, bind, unbind and changeMobile return SDK
 * response objects instead. They share static maps keyed by user id, which is the mobile's digits
 * or a hash of platform and credential. From the third code sent to one number, sendCode asks for
 * the text of the last captcha drawn, matched case-insensitively, and then starts that number's
 * count again at one.
 */
public final class PassportStandIn {
    /** Codes sent to one number before a picture captcha is asked for. */
    static final int SENDS_BEFORE_CAPTCHA = 2;

    private static final Map<String, Integer> sends = new HashMap<>();          // mobile -> codes sent
    private static final Map<Long, String> mobiles = new HashMap<>();           // user -> mobile
    private static final Map<Long, Set<String>> platforms = new HashMap<>();    // user -> bound platforms
    private static final Set<Long> known = new LinkedHashSet<>();
    private static final Random random = new Random();
    private static String captchaText;
    private static String session; // the sessionid cookie the passport set (null: none set in this process)

    private PassportStandIn() {
    }

    /**
     * The answer to a passport url (path under /passport/ or /user/refresh_captcha/) with its query
     * and form parameters, or null when the url is not the passport's.
     */
    public static synchronized String answer(String url, Map<String, String> form) throws IOException {
        URL parsed = new URL(url);
        String path = parsed.getPath();
        if (!path.startsWith("/passport/") && !path.startsWith("/user/refresh_captcha")) {
            return null;
        }
        Map<String, String> params = query(parsed.getQuery());
        if (form != null) {
            params.putAll(form);
        }
        try {
            String mobile = params.get("mobile") == null ? null : params.get("mobile").replace(" ", "");
            if (path.startsWith("/passport/mobile/send_code") || path.startsWith("/passport/mobile/send_voice_code")) {
                return sendCode(mobile, params.get("captcha"));
            } else if (path.startsWith("/passport/mobile/sms_login")) {
                return smsLogin(mobile, params.get("code"));
            } else if (path.startsWith("/user/refresh_captcha")) {
                JSONObject data = new JSONObject().put("captcha", newCaptcha());
                return success(data);
            } else if (path.startsWith("/passport/user/logout")) {
                session = "";
                return success(new JSONObject());
            } else if (path.startsWith("/passport/account/info")) {
                return accountInfo();
            }
            return failure(404, "no such passport api");
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /**
     * The sessionid cookie sent with the app's requests: the session key the app holds (LoginService
     * stores the signed-in session in AppLog and clears it on logout), else the one set by the last
     * sign-in or logout here.
     */
    public static synchronized String sessionCookie() {
        String key = AppLog.getSessionKey();
        return key != null && !key.isEmpty() ? key : session;
    }

    /** "+" and 7 to 15 digits; a Chinese (+86) number has 11 digits starting with 1. */
    static boolean wellFormed(String mobile) {
        if (mobile == null || !mobile.matches("\\+?\\d{7,15}")) {
            return false;
        }
        String digits = mobile.startsWith("+") ? mobile.substring(1) : mobile;
        return !digits.startsWith("86") || digits.substring(2).matches("1\\d{10}");
    }

    /** The passport user of a mobile number: its digits. */
    static long userOf(String mobile) {
        return Long.parseLong(mobile.startsWith("+") ? mobile.substring(1) : mobile);
    }

    private static String sendCode(String mobile, String captcha) throws JSONException {
        if (!wellFormed(mobile)) {
            return failure(1, "手机号格式错误");
        }
        int sent = sends.containsKey(mobile) ? sends.get(mobile) : 0;
        if (sent >= SENDS_BEFORE_CAPTCHA) {
            if (captcha == null || captcha.isEmpty()) {
                return captchaFailure(1101, "请输入图片验证码");
            }
            if (captchaText == null || !captchaText.equalsIgnoreCase(captcha.trim())) {
                return captchaFailure(1102, "图片验证码错误");
            }
            captchaText = null;
            sent = 0;
        }
        sends.put(mobile, sent + 1);
        return success(new JSONObject().put("retry_time", 60));
    }

    private static String smsLogin(String mobile, String code) throws JSONException {
        if (!wellFormed(mobile)) {
            return failure(1, "手机号格式错误");
        }
        if (code == null || code.isEmpty()) {
            return failure(2, "验证码错误");
        }
        long userId = userOf(mobile);
        boolean newUser = known.add(userId);
        mobiles.put(userId, mobile);
        session = UUID.randomUUID().toString().replace("-", "");
        JSONObject data = new JSONObject()
                .put("user_id", userId)
                .put("session_key", session)
                .put("name", "用户" + mobile.substring(mobile.length() - 4))
                .put("avatar_url", "")
                .put("new_user", newUser);
        return success(data);
    }

    private static String accountInfo() throws JSONException {
        long userId = Long.parseLong(AppLog.getUserId());
        if (userId <= 0) {
            return failure(8, "未登录");
        }
        JSONArray connects = new JSONArray();
        Set<String> bound = platforms.get(userId);
        if (bound != null) {
            for (String platform : bound) {
                connects.put(new JSONObject().put("platform", platform).put("screen_name", platform));
            }
        }
        String mobile = mobiles.get(userId);
        return success(new JSONObject().put("mobile", mobile == null ? "" : mobile).put("connects", connects));
    }

    /** Sign-in with a platform account: the same account always gives the same user. */
    public static synchronized d platformLogin(String platform, String credential) {
        if (credential == null || credential.isEmpty()) {
            return new d(null, 1, "授权失败", null);
        }
        long userId = 1000000000L + ((platform + ":" + credential).hashCode() & 0x7fffffffL);
        known.add(userId);
        session = UUID.randomUUID().toString().replace("-", "");
        bound(userId).add(platform);
        return new d(user(userId, platform + "用户"), 0, "", null);
    }

    /** Binds a platform to the signed-in user. */
    public static synchronized d bind(String platform, String credential) {
        long userId = Long.parseLong(AppLog.getUserId());
        if (userId <= 0 || credential == null || credential.isEmpty()) {
            return new d(null, 1, "绑定失败", null);
        }
        bound(userId).add(platform);
        return new d(user(userId, ""), 0, "", null);
    }

    public static synchronized b_2 unbind(String platform) {
        long userId = Long.parseLong(AppLog.getUserId());
        if (userId <= 0 || !bound(userId).remove(platform)) {
            return new b_2(false, 1, "解除绑定失败");
        }
        return new b_2(true, 0, "");
    }

    /** Moves the signed-in user to another (well-formed) number; any non-empty code is accepted. */
    public static void changeMobile(String mobile, String code, String captcha, ChangeMobileCallback callback) {
        ChangeMobileQueryObj query = new ChangeMobileQueryObj(mobile, code, captcha);
        long userId = Long.parseLong(AppLog.getUserId());
        if (userId <= 0 || !wellFormed(mobile) || code == null || code.isEmpty()) {
            callback.onError(new MobileApiResponse<>(false, 1, "更换失败", query), 1);
            return;
        }
        synchronized (PassportStandIn.class) {
            mobiles.put(userId, mobile);
        }
        query.userInfo = user(userId, "");
        callback.onSuccess(new MobileApiResponse<>(true, 0, "", query));
    }

    private static Set<String> bound(long userId) {
        Set<String> set = platforms.get(userId);
        if (set == null) {
            set = new LinkedHashSet<>();
            platforms.put(userId, set);
        }
        return set;
    }

    private static com.bytedance.sdk.account.g.b_2 user(long userId, String name) {
        com.bytedance.sdk.account.g.b_2 user = new com.bytedance.sdk.account.g.b_2(userId, name, new JSONObject());
        for (String platform : bound(userId)) {
            com.ss.android.account.b.a_2 binding = new com.ss.android.account.b.a_2(platform);
            user.e().put(platform, binding);
        }
        return user;
    }

    /** A new 4-letter picture captcha, as a base64 PNG. */
    private static String newCaptcha() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            text.append((char) ('A' + random.nextInt(26)));
        }
        captchaText = text.toString();
        BufferedImage image = new BufferedImage(120, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 120, 40);
        g.setColor(Color.DARK_GRAY);
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 28));
        g.drawString(captchaText, 12, 30);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    private static String captchaFailure(int code, String description) throws JSONException {
        JSONObject data = new JSONObject().put("error_code", code).put("description", description)
                .put("captcha", newCaptcha());
        return new JSONObject().put("message", "error").put("data", data).toString();
    }

    private static String success(JSONObject data) throws JSONException {
        return new JSONObject().put("message", "success").put("data", data).toString();
    }

    private static String failure(int code, String description) throws JSONException {
        JSONObject data = new JSONObject().put("error_code", code).put("description", description);
        return new JSONObject().put("message", "error").put("data", data).toString();
    }

    private static Map<String, String> query(String query) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }
}
