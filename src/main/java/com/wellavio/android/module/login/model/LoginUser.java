/*
 * Builds a LoginUser from a user-info response. fromResponse copies the id, the name and the
 * new_platform login type. It then looks up fixed keys in the collection that the response
 * returns, to set the avatar and to record each bound platform. Each bound platform is stored as a
 * share channel name plus the stored binding object. fromResponse appends to both lists in the
 * same step, so within an object it builds, position i in platforms matches position i in
 * bindings. toString serializes the whole object with Gson.
 */
package com.wellavio.android.module.login.model;

import com.bytedance.sdk.account.g.b_2;
import com.google.gson.Gson;
import com.wellavio.android.common.ShareConfig;
import com.ss.android.account.b.a_2;

import java.util.ArrayList;

public class LoginUser {
    private long userId;
    private String name;
    private String avatarUrl;
    private int loginType;
    /**
     * Sized for three entries, one for each platform check in fromResponse.
     */
    private ArrayList<a_2> bindings = new ArrayList<a_2>(3);
    private ArrayList<String> platforms = new ArrayList<String>(3);

    public LoginUser() {
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String url) {
        avatarUrl = url;
    }

    public ArrayList<String> getPlatforms() {
        return platforms;
    }

    public void addPlatform(String platform) {
        platforms.add(platform);
    }

    public void addBinding(a_2 binding) {
        bindings.add(binding);
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    /**
     * @param response user info
     * @return Login User
     */
    public static LoginUser fromResponse(b_2 response) {
        LoginUser loginUser = new LoginUser();
        loginUser.setUserId(response.d());
        loginUser.setName(response.f());
        loginUser.setLoginType(response.a().optInt("new_platform"));

        // Each key is read twice, once to test for null and once to take the value, and the value
        // is cast to a_2.
        if (response.e().get(a_2.f.t) != null) {
            loginUser.setAvatarUrl(((a_2) response.e().get(a_2.f.t)).z);
        }

        // The order of these three checks sets the list order: the WeChat channel first, then
        // Qzone, then Sina Weibo. Example: a user bound only to Weibo ends with one platform and
        // one binding.
        if (response.e().get(a_2.g.t) != null) {
            loginUser.addPlatform(ShareConfig.Companion.getWeixinChannel());
            loginUser.addBinding((a_2) response.e().get(a_2.g.t));
        }

        if (response.e().get(a_2.e.t) != null) {
            loginUser.addPlatform(ShareConfig.Companion.getQzoneChannel());
            loginUser.addBinding((a_2) response.e().get(a_2.e.t));
        }

        if (response.e().get(a_2.a.t) != null) {
            loginUser.addPlatform(ShareConfig.Companion.getSinaWeiboChannel());
            loginUser.addBinding((a_2) response.e().get(a_2.a.t));
        }

        return loginUser;
    }

    @Override
    public String toString() {
        // Gson reads every field by reflection, including the bindings list, so the output also
        // depends on the fields of those binding objects.
        return new Gson().toJson(this);
    }

}
