package com.wellavio.android.module.web.jsmethod;

import com.bytedance.ies.web.jsbridge.c;
import com.bytedance.ies.web.jsbridge.g;
import com.wellavio.android.auto.PersonService_Proxy;

import org.json.JSONObject;

/**
 * The page's "userInfo" call: answers {code: 1, is_login, user_id} for the signed-in user
 * (user_id "0" when signed out).
 */
public class UserInfoJsMethod implements c {

    @Override
    public void a(g msg, JSONObject result) throws Exception {
        if (result == null) {
            return;
        }
        boolean login = PersonService_Proxy.INSTANCHE.isLogin();
        long userId = login ? PersonService_Proxy.INSTANCHE.getMyUserId() : 0L;
        result.put("code", 1);
        result.put("is_login", login);
        result.put("user_id", String.valueOf(userId));
    }
}
