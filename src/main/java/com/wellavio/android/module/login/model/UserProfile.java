/*
 * Plain holder for the user data from a successful SMS login, filled by fromJson from the fields
 * of a JSON object. A null input gives null rather than an empty profile. Missing fields fall back
 * to an empty string from optString, 0 from optLong and null from optJSONArray. The mobile number
 * is not read from the JSON; smsLogin sets it afterwards.
 */
package com.wellavio.android.module.login.model;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserProfile {

    private long userId;
    private String name;
    private String description;
    private String sessionKey;
    private String avatarUrl;
    private String mobile;
    private boolean newUser;
    /**
     * Kept as the raw JSON array from the connects field, or null when that field is absent.
     */
    private JSONArray connects;

    public UserProfile() {

    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setNewUser(boolean newUser) {
        this.newUser = newUser;
    }

    public void setConnects(JSONArray connects) {
        this.connects = connects;
    }

    public static UserProfile fromJson(JSONObject data) {
        if (data == null) {
            return null;
        }

        UserProfile userProfile = new UserProfile();
        userProfile.setUserId(data.optLong("user_id"));
        userProfile.setSessionKey(data.optString("session_key"));
        userProfile.setName(data.optString("name"));
        userProfile.setDescription(data.optString("description"));
        userProfile.setAvatarUrl(data.optString("avatar_url"));
        // newUser is true only when the field's string form is exactly "1". A numeric 1 also
        // matches, because optString converts it to "1", while "true" does not.
        userProfile.setNewUser("1".equals(data.optString("new_user")));
        userProfile.setConnects(data.optJSONArray("connects"));
        return userProfile;
    }

}
