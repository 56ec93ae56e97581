/* Stand-in for the TT uploader SDK (not served): sends each file to the app server stand-in (life.server) and reports the stored uri through the listener. */
package com.ss.ttuploader;

import java.io.File;

public class TTImageUploader extends Sender {
    private TTImageUploaderListener listener;
    private String[] paths = new String[0];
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
                String uri = send(paths[i]).getString("uri");
                UploadEventManager.instance.add(true, event(paths[i], new File(paths[i]).length(), true, null));
                if (stopped) {
                    return;
                }
                listener.onNotify(1, 100, info);
                TTImageInfo done = new TTImageInfo();
                done.mFileIndex = i;
                done.mImageUri = uri;
                listener.onNotify(3, 100, done);
            } catch (Exception e) {
                UploadEventManager.instance.add(true, event(paths[i], new File(paths[i]).length(), false, String.valueOf(e.getMessage())));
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
}
