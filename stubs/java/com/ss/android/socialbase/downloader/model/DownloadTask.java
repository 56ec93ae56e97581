/* Stand-in for the internal downloader com.ss.android.socialbase.downloader (not served): only the members this app calls. Downloads over HTTP with the app server mapping of basenetwork.ServerAddress. */
package com.ss.android.socialbase.downloader.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ss.android.socialbase.basenetwork.ServerAddress;
import com.ss.android.socialbase.downloader.c.d;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.f.b_2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/** One download: b(url), a(name), c(saveDir), a(retries), a(listener), then j() starts it. */
public class DownloadTask {
    private static final ExecutorService POOL = Executors.newCachedThreadPool();
    private static final AtomicInteger IDS = new AtomicInteger();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private String url;
    private String name;
    private String savePath;
    private int retries;
    private d listener;

    public DownloadTask(Context context) {
    }

    public DownloadTask b(String url) {
        this.url = url;
        return this;
    }

    public DownloadTask a(String name) {
        this.name = name;
        return this;
    }

    public DownloadTask c(String savePath) {
        this.savePath = savePath;
        return this;
    }

    public DownloadTask a(int retries) {
        this.retries = Math.max(0, retries);
        return this;
    }

    public DownloadTask a(d listener) {
        this.listener = listener;
        return this;
    }

    /** Starts the download in the background; returns its id. */
    public int j() {
        final int id = IDS.incrementAndGet();
        final b_2 info = new b_2(url, name, savePath);
        post(() -> listener.a(info));
        POOL.execute(() -> {
            BaseException last = null;
            for (int attempt = 0; attempt <= retries; attempt++) {
                try {
                    fetch(info);
                    post(() -> listener.e(info));
                    return;
                } catch (Exception e) {
                    last = new BaseException(1000, String.valueOf(e.getMessage()));
                }
            }
            final BaseException error = last;
            post(() -> listener.a(info, error));
        });
        return id;
    }

    private void fetch(b_2 info) throws Exception {
        if (url == null || name == null || savePath == null) {
            throw new IllegalArgumentException("url, name and save path are needed");
        }
        File dir = new File(savePath);
        dir.mkdirs();
        File target = new File(dir, name);
        File tmp = new File(dir, name + ".tmp");
        HttpURLConnection conn = (HttpURLConnection) new URL(ServerAddress.map(url)).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        try {
            int code = conn.getResponseCode();
            if (code / 100 != 2) {
                throw new java.io.IOException("HTTP " + code);
            }
            long total = conn.getContentLengthLong();
            post(() -> listener.b(info));
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buf = new byte[8192];
                long done = 0;
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                    done += n;
                    info.setBytes(done, total);
                }
            }
        } finally {
            conn.disconnect();
        }
        if (target.exists()) {
            target.delete();
        }
        if (!tmp.renameTo(target)) {
            throw new java.io.IOException("cannot write " + target);
        }
    }

    private void post(Runnable r) {
        if (listener != null) {
            MAIN.post(r);
        }
    }
}
