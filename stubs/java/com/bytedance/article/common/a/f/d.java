/* Stand-in for the internal log-upload service (not served): only the members this app calls. */
package com.bytedance.article.common.a.f;

import java.util.List;

/**
 * A source of log files for upload: a() lists the files; b(), c() and d() are its switches;
 * a(path, uploaded) and a(path) report on an upload.
 */
public interface d {
    List<String> a();

    boolean b();

    boolean c();

    boolean d();

    void a(String path, boolean uploaded);

    void a(String path);
}
