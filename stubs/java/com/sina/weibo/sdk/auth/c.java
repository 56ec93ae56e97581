/* Stand-in for the Weibo SDK (not served): only the members this app calls. */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

/** Authorisation listener: a(values) done, a(error) failed, a() cancelled. */
public interface c {
    void a(Bundle values);

    void a(WeiboException error);

    void a();
}
