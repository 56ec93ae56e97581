/* Stand-in for the internal downloader com.ss.android.socialbase.downloader (not served): only the members this app calls. Downloads over HTTP with the app server mapping of basenetwork.ServerAddress. */
package com.ss.android.socialbase.downloader.c;

import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.f.b_2;

/** Download listener with every callback empty; override the ones needed. */
public abstract class a_2 implements d {
    public void a(b_2 info) {
    }

    public void b(b_2 info) {
    }

    public void c(b_2 info) {
    }

    public void d(b_2 info) {
    }

    public void e(b_2 info) {
    }

    public void f(b_2 info) {
    }

    public void g(b_2 info) {
    }

    public void h(b_2 info) {
    }

    public void a(b_2 info, BaseException e) {
    }
}
