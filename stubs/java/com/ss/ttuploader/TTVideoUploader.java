/* Stand-in for the TT uploader SDK (not served): sends each file to the app server stand-in (life.server) and reports the stored uri through the listener. */
package com.ss.ttuploader;

import java.io.File;

import org.json.JSONObject;

public class TTVideoUploader extends Sender {
    private TTVideoUploaderListener listener;
    private String path;

    public void setListener(TTVideoUploaderListener listener) {
        this.listener = listener;
    }

    public void setPathName(String path) {
        this.path = path;
    }

    public void setVideoUploadDomain(String domain) {
        this.domain = domain;
    }

    public void setPoster(float poster) {
    }

    /** Sends the video on a worker thread; the stored file's uri is the video id. */
    public void start() {
        stopped = false;
        new Thread(this::run, "tt-video-uploader").start();
    }

    private void run() {
        listener.onNotify(1, 0, new TTVideoInfo());
        try {
            JSONObject data = send(path);
            UploadEventManager.instance.add(false, event(path, new File(path).length(), true, null));
            if (stopped) {
                return;
            }
            listener.onNotify(1, 100, new TTVideoInfo());
            TTVideoInfo info = new TTVideoInfo();
            info.mVideoId = data.getString("uri");
            info.mCoverUri = "";
            info.mCoverUrl = "";
            listener.onNotify(0, 100, info);
        } catch (Exception e) {
            UploadEventManager.instance.add(false, event(path, path == null ? 0 : new File(path).length(), false, String.valueOf(e.getMessage())));
            if (!stopped) {
                listener.onNotify(2, 0, new TTVideoInfo());
            }
        }
    }
}
