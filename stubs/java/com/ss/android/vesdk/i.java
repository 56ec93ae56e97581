/* Stand-in for the VE SDK (video recorder/editor, not served): plain, lets the code run; only the members this app calls. */
package com.ss.android.vesdk;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.nio.ByteBuffer;

/** Frame extraction: hands the frame at each time (ms) to the listener, as ARGB_8888 pixels. */
public final class i {
    private i() {
    }

    public static int a(String path, int[] timesMs, VEFrameAvailableListener listener) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            try {
                retriever.setDataSource(path);
            } catch (RuntimeException e) {
                retriever = null;
            }
            for (int t : timesMs) {
                Bitmap frame = retriever == null ? null : retriever.getFrameAtTime(t * 1000L);
                if (frame == null) {
                    frame = Bitmap.createBitmap(72, 128, Bitmap.Config.ARGB_8888);
                } else if (frame.getConfig() != Bitmap.Config.ARGB_8888) {
                    frame = frame.copy(Bitmap.Config.ARGB_8888, false);
                }
                ByteBuffer buffer = ByteBuffer.allocate(frame.getWidth() * frame.getHeight() * 4);
                frame.copyPixelsToBuffer(buffer);
                buffer.rewind();
                if (!listener.a(buffer, frame.getWidth(), frame.getHeight(), frame.getWidth() * 4)) {
                    break;
                }
            }
            return 0;
        } finally {
            if (retriever != null) {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
