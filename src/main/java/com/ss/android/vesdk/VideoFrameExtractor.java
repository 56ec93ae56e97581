package com.ss.android.vesdk;

import com.ss.android.ttve.monitor.TEMonitor;
import com.ss.android.ttve.nativePort.TEVideoUtils;
import com.ss.android.ttve.nativePort.TEVideoUtilsCallback;
import com.ss.android.vesdk.monitor.MonitorCallback;

import java.lang.ref.WeakReference;

/**
 * Utils for extracting video frames
 *
 */

public class VideoFrameExtractor {

    /** Extract frames at the given timestamps.
     * The frames are delivered to the given listener.
     */
    public static int extractFrames(String videoPath, int[] timeStamps, VEFrameAvailableListener frameAvailableListener) {
        // Wraps the listener so the native utilities can deliver each extracted frame to it.
        TEVideoUtilsCallback callback = new TEVideoUtilsCallback();
        callback.setListener(frameAvailableListener);
        // Reports one usage event before extraction, with no monitor callback.
        TEMonitor.report("iesve_veutils_extract_video_frames", 1, (MonitorCallback) null);
        // The native side gets only a weak reference to the callback; the return value is the
        // native result code.
        return TEVideoUtils.getVideoFrames(videoPath, timeStamps, new WeakReference<>(callback));
    }
}
