/* Stand-in for the VE SDK (video recorder/editor, not served): plain, lets the code run; only the members this app calls. */
package com.ss.android.vesdk;

import android.content.Context;
import android.view.SurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Camera recorder: no camera here; records a placeholder clip file of the recorded length. */
public class VERecorder {
    private final String dir;
    private VECameraSettings camera;
    private long startedAt;
    private int segments;

    public VERecorder(String dir, Context context, SurfaceView surface) {
        this.dir = dir;
    }

    public int a(VECameraSettings camera, VEVideoEncodeSettings video, VEAudioEncodeSettings audio, int a, int b) {
        this.camera = camera;
        return 0;
    }

    /** Sets the filter file. */
    public void a(String filterPath, float intensity) {
    }

    /** Starts a segment at the given speed. */
    public int a(float speed) {
        startedAt = System.currentTimeMillis();
        return 0;
    }

    /** Stops the segment. */
    public int a() {
        segments++;
        return 0;
    }

    /** Joins the segments: [video file, audio file]. */
    public String[] c() throws VEException {
        File video = new File(dir, System.currentTimeMillis() + ".mp4");
        File audio = new File(dir, System.currentTimeMillis() + ".wav");
        try {
            new File(dir).mkdirs();
            new FileOutputStream(video).close();
            new FileOutputStream(audio).close();
        } catch (IOException e) {
            throw new VEException(-1, e.getMessage());
        }
        return new String[]{video.getAbsolutePath(), audio.getAbsolutePath()};
    }

    /** Switches front/back camera. */
    public int d() {
        if (camera != null) {
            camera.facing = camera.facing == VECameraSettings.CAMERA_FACING_ID.FACING_BACK
                    ? VECameraSettings.CAMERA_FACING_ID.FACING_FRONT : VECameraSettings.CAMERA_FACING_ID.FACING_BACK;
        }
        return 0;
    }

    /** Focus at a point. */
    public boolean a(float x, float y) {
        return true;
    }

    /** Pauses the preview. */
    public void b() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }
}
