/*
 * Shared constants pairing negative result codes with fixed user-facing message strings, plus
 * small TYPE values. Codes are grouped by range: -1 to -5 for request and operation failures, -100
 * to -102 for login and logout, and -200 and -201 for version checks.
 */
package com.wellavio.android.model;

public final class ResponseWrapperKt {
    public static final String DEFAULT_MESSAGE_HTTP = "服务器开小差了，请稍后再试";
    public static final String DEFAULT_MESSAGE_NETWORK_UNAVAILABLE = "网络有点问题，请检查一下你的网络设置";
    public static final String MESSAGE_LOGIN_FAIL = "登录失败";
    public static final String MESSAGE_LOGIN_FIRST = "请先登录";
    public static final String MESSAGE_LOGIN_SECCESS = "登录成功";
    public static final String MESSAGE_LOGOUT_FAIL = "退出登录失败，请稍后再试";
    public static final String MESSAGE_LOGOUT_SUCCESS = "退出登录成功";
    public static final String MESSAGE_OPERATE_FAIL = "操作失败，请稍后再试";
    /**
     * Error codes are all negative, so they never collide with the non-negative TYPE values below.
     */
    public static final int CODE_HTTP = -1;
    public static final int CODE_NETWROK_UNAVAILABLE = -2;
    public static final String DEFAULT_MESSAGE_IO = "网络不给力";
    public static final int CODE_IO = -3;
    public static final int CODE_UNKNOW = -4;
    public static final int CODE_OPERATE_FAIL = -5;
    public static final int CODE_LOGIN_FIRST = -100;
    public static final int CODE_LOGIN_FAIL = -101;
    public static final int CODE_LOGOUT_FAIL = -102;
    /**
     * The TYPE values run 0 to 6 but are not declared in numeric order (TYPE_4 comes before
     * TYPE_3), so look them up by name rather than by position.
     */
    public static final int TYPE_0 = 0;
    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    public static final int TYPE_4 = 4;
    public static final int TYPE_3 = 3;
    public static final int CODE_ALREADY_UP_TO_DATE = -200;
    public static final int CODE_CHECK_VERSION_ERROR = -201;
    public static final String MESSAGE_ALREADY_UP_TO_DATE = "当前已经是最新版本";
    public static final String MESSAGE_CHECK_UPDATE_ERROR = "检查更新时遇到错误，请稍后再试";
    public static final int TYPE_5 = 5;
    public static final int TYPE_6 = 6;
}
