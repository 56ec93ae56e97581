/* Stand-in for the TT uploader SDK (not served): sends each file to the app server stand-in (life.server) and reports the stored uri through the listener. */
package com.ss.ttuploader;

import java.io.File;

public class TTImageUploader {
    private TTImageUploaderListener listener;
    private String[] paths = new String[0];
    private String domain;
    private String auth;
    private String cookie;
    private volatile boolean stopped;
    private Thread worker;

    public void setListener(TTImageUploaderListener listener) {
        this.listener = listener;
    }

    public void setFilePath(int count, String[] paths) {
        this.paths = paths == null ? new String[0] : paths;
    }

    public void setImageUploadDomain(String domain) {
        this.domain = domain;
    }

    public void setAuthorization(String auth) {
        this.auth = auth;
    }

    public void setUploadCookie(String cookie) {
        this.cookie = cookie;
    }

    public void setFileRetryCount(int n) {
    }

    public void setSocketNum(int n) {
    }

    public void setSliceTimeout(int n) {
    }

    public void setUserKey(String key) {
    }

    public void setMaxFailTime(int n) {
    }

    public void setSliceSize(int n) {
    }

    public void setSliceReTryCount(int n) {
    }

    /** Sends the files one after another on a worker thread. */
    public void start() {
        stopped = false;
        worker = new Thread(this::run, "tt-image-uploader");
        worker.start();
    }

    private void run() {
        for (int i = 0; i < paths.length && !stopped; i++) {
            TTImageInfo info = new TTImageInfo();
            info.mFileIndex = i;
            listener.onNotify(4, 0, info);
            try {
                String uri = Sender.send(domain, paths[i], auth, cookie).getString("uri");
                UploadEventManager.instance.add(true, Sender.event(paths[i], new File(paths[i]).length(), true, null));
                if (stopped) {
                    return;
                }
                listener.onNotify(1, 100, info);
                TTImageInfo done = new TTImageInfo();
                done.mFileIndex = i;
                done.mImageUri = uri;
                listener.onNotify(3, 100, done);
            } catch (Exception e) {
                UploadEventManager.instance.add(true, Sender.event(paths[i], new File(paths[i]).length(), false, String.valueOf(e.getMessage())));
                if (!stopped) {
                    listener.onNotify(2, 0, info);
                }
                return;
            }
        }
        if (!stopped) {
            listener.onNotify(0, 100, new TTImageInfo());
        }
    }

    public void stop() {
        stopped = true;
    }

    public void close() {
    }
}
