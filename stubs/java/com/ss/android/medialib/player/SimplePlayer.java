/* Stand-in for the media library's player (not served): plain, lets the code run; only the members this app calls. */
package com.ss.android.medialib.player;

import android.view.Surface;

/** Plays a recorded clip onto a surface: no decoding here, it keeps the state only. */
public class SimplePlayer {
    private String video;
    private boolean playing;

    public int prepare(String videoPath, String audioPath) {
        video = videoPath;
        return 0;
    }

    public void setEffectConfig(Object config) {
    }

    public void setLoop(boolean loop) {
    }

    public int start(Surface surface, int width, int height) {
        playing = video != null;
        return 0;
    }

    public void stop() {
        playing = false;
    }

    public void release() {
        video = null;
    }
}
