/*
 * Wraps another ShareMessage and forwards each override shown here to it unchanged, except f(),
 * which returns the wrapped g(); SharePresenter applies this wrapper for the MOMENTS channel only.
 */
package com.wellavio.android.module.share.adapter;

import com.ss.android.share.sdk.content.ShareMessage;

public class ShareDataAdapter extends ShareMessage {
    /**
     * The wrapped message that every call reads from; it is not null-checked, so a null here fails
     * on the first call.
     */
    private ShareMessage title;

    public ShareDataAdapter(ShareMessage title) {
        this.title = title;
    }

    @Override
    public String a() {
        return title.a();
    }

    @Override
    public boolean b() {
        return title.b();
    }

    @Override
    public boolean c() {
        return title.c();
    }

    @Override
    public long d() {
        return title.d();
    }

    @Override
    public String e() {
        return title.e();
    }

    // Uses the description in place of the title.
    @Override
    public String f() {
        return title.g();
    }

    @Override
    public String g() {
        return title.g();
    }

    @Override
    public byte[] h() {
        return title.h();
    }

    @Override
    public String i() {
        return title.i();
    }

    @Override
    public String j() {
        return title.j();
    }
}
