/* Stand-in for the internal share SDK com.ss.android.share.sdk (not served): only the members this app calls. */
package com.ss.android.share.sdk.channel;

/** The share targets; the app also named this type com.ss.android.b.b.c.c with a=WECHAT .. e=WEIBO. */
public enum ShareChannel {
    WECHAT,
    MOMENTS,
    QQ,
    QZONE,
    WEIBO
}
