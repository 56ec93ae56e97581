package com.wellavio.android.module.login;

/**
 * Which third-party sign-ins the server allows, as last reported by check-in
 * (data.weixin_login / qq_login / weibo_login). All are allowed until a check-in says otherwise.
 */
public enum LoginPlatformConfig {
    INSTANCE;

    private volatile boolean weixinLoginEnabled = true;
    private volatile boolean qqLoginEnabled = true;
    private volatile boolean weiboLoginEnabled = true;

    public boolean isWeixinLoginEnabled() {
        return weixinLoginEnabled;
    }

    public void setWeixinLoginEnabled(boolean enabled) {
        weixinLoginEnabled = enabled;
    }

    public boolean isQqLoginEnabled() {
        return qqLoginEnabled;
    }

    public void setQqLoginEnabled(boolean enabled) {
        qqLoginEnabled = enabled;
    }

    public boolean isWeiboLoginEnabled() {
        return weiboLoginEnabled;
    }

    public void setWeiboLoginEnabled(boolean enabled) {
        weiboLoginEnabled = enabled;
    }
}
