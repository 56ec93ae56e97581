/* Stand-in for the internal downloader com.ss.android.socialbase.downloader (not served): only the members this app calls. Downloads over HTTP with the app server mapping of basenetwork.ServerAddress. */
package com.ss.android.socialbase.downloader.c;

import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.f.b_2;

/**
 * Download listener, called on the main thread: a prepare, b start, c progress, d pause,
 * e success, f cancel, g first start, h first success, a(info, e) failed.
 */
public interface d {
    void a(b_2 info);

    void b(b_2 info);

    void c(b_2 info);

    void d(b_2 info);

    void e(b_2 info);

    void f(b_2 info);

    void g(b_2 info);

    void h(b_2 info);

    void a(b_2 info, BaseException e);
}
