/* Stand-in for the ByteDance account SDK (not served): only the members this app calls. */
package com.bytedance.sdk.account.mobile.query;

/** A change of mobile number: the number and code sent, and the user after the change. */
public class ChangeMobileQueryObj {
    public String mobile;
    public String code;
    public String captcha;
    public String captchaInfo;
    public com.bytedance.sdk.account.g.b_2 userInfo;

    public ChangeMobileQueryObj(String mobile, String code, String captcha) {
        this.mobile = mobile;
        this.code = code;
        this.captcha = captcha;
    }
}
