/* Stand-in for the VE SDK (video recorder/editor, not served): plain, lets the code run; only the members this app calls. */
package com.ss.android.vesdk;

import android.media.MediaMetadataRetriever;
import android.view.SurfaceView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** Video preview/editor: no rendering here; keeps the clip, its duration and the play state, and tells the listener. */
public class VEEditor {
    public enum VIDEO_RATIO { VIDEO_OUT_RATIO_ORIGINAL }

    public enum SEEK_MODE { EDITOR_SEEK_FLAG_LastSeek, EDITOR_SEEK_FLAG_OnGoing }

    private String[] videos;
    private d listener;
    private boolean loop;
    private boolean playing;
    private int position;
    private int duration;

    public VEEditor(String workDir) {
    }

    public VEEditor(String workDir, SurfaceView surface) {
    }

    /** Opens the clips: 0 when every video file exists, -1 otherwise. */
    public int a(String[] videos, String[] transitions, String[] audios, VIDEO_RATIO ratio) throws VEException {
        if (videos == null || videos.length == 0) {
            return -1;
        }
        for (String v : videos) {
            if (v == null || !new File(v).exists()) {
                return -1;
            }
        }
        this.videos = videos;
        duration = 0;
        for (String v : videos) {
            duration += durationOf(v);
        }
        return 0;
    }

    private static int durationOf(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return value == null ? 0 : Integer.parseInt(value);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    public void a(d listener) {
        this.listener = listener;
    }

    public void a(boolean loop) {
        this.loop = loop;
    }

    /** Prepares playback. */
    public int a() {
        return videos == null ? -1 : 0;
    }

    public void a(int x, int y, float scale) {
    }

    public int a(int timeMs, SEEK_MODE mode) {
        position = Math.max(0, Math.min(timeMs, duration));
        return 0;
    }

    /** Plays. */
    public int b() {
        // Playing only sets a flag here. Nothing advances the position, and no play-end or looped
        // event ever reaches the listener, whereas the SDK editor actually plays the clip.
        playing = true;
        return 0;
    }

    /** Pauses. */
    public int c() {
        playing = false;
        return 0;
    }

    /** Duration in ms. */
    public int d() {
        return duration;
    }

    /** Writes the clip to the output file, then reports 4103. */
    public boolean a(String out, String wav, VEVideoEncodeSettings settings) throws VEException {
        if (videos == null) {
            return false;
        }
        // Only the first clip's bytes are copied, unchanged; the wav path and the encode settings
        // are ignored. The SDK's compile instead encodes the output from the opened clips using
        // those settings.
        try (InputStream in = new FileInputStream(videos[0]); OutputStream os = new FileOutputStream(out)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                os.write(buf, 0, n);
            }
        } catch (Exception e) {
            throw new VEException(-1, e.getMessage());
        }
        if (listener != null) {
            listener.a(4103, 0, 0f, null);
        }
        return true;
    }

    public void destroy() {
        playing = false;
        videos = null;
    }
}
