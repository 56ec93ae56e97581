/* Stand-in for the ByteDance account SDK (not served): only the members this app calls. */
package com.ss.android.account.b;

/**
 * One platform binding of a user: t = platform key, z = its avatar url. The static a, e, f, g name
 * the keys the app looks up (Weibo, QQ, the avatar entry, WeChat).
 */
public class a_2 {
    public static final a_2 a = new a_2("sina_weibo");
    public static final a_2 e = new a_2("qzone_sns");
    public static final a_2 f = new a_2("avatar");
    public static final a_2 g = new a_2("weixin");

    public final String t;
    public String z;

    public a_2(String t) {
        this.t = t;
    }
}
