/* Stand-in for the internal performance monitor's frame-rate meter (not served): only the members this app calls. */
package com.bytedance.article.common.a;

import android.content.Context;
import android.os.SystemClock;

/**
 * Counts frames: c() is called once per drawn frame; once a second the frames counted are turned
 * into frames per second and handed to the listener set with a(b_3).
 */
public class b_2 {
    /** Receives the measured frames per second. */
    public interface b_3 {
        void a(double fps);
    }

    private final String scene;
    private b_3 listener;
    private long windowStart;
    private int frames;

    public b_2(Context context, String scene) {
        this.scene = scene;
    }

    public void a(b_3 listener) {
        this.listener = listener;
    }

    /** One frame drawn. */
    public void c() {
        long now = SystemClock.uptimeMillis();
        if (windowStart == 0) {
            windowStart = now;
            frames = 0;
            return;
        }
        frames++;
        long elapsed = now - windowStart;
        if (elapsed >= 1000) {
            double fps = Math.min(60.0, frames * 1000.0 / elapsed);
            windowStart = now;
            frames = 0;
            if (listener != null) {
                listener.a(fps);
            }
        }
    }
}
