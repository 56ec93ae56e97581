/*
 * Runs camera preview and recording through the native TEVideoRecorder and a CameraController,
 * drawing onto a SurfaceView's surface. Three volatile flags (surfaceReady, recorderReady,
 * cameraOpened) are set by separate callbacks: surface creation, the recorder's OpenGL create and
 * the camera's capture start. Each of those callbacks calls startPreviewIfReady, so preview begins
 * when the last one arrives, in any order. The OpenGL callback creates the texture and
 * SurfaceTexture that the camera captures into, and camera texture frames reach drawFrame only
 * while all three flags hold. initPreview must run first, because switchCamera, resume and
 * configureCamera read previewParams.
 */
package com.ss.android.vesdk;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;

import com.ss.android.ttve.common.LogUtil;
import com.ss.android.ttve.common.TECommonCallback;
import com.ss.android.ttve.common.TEEncodeParams;
import com.ss.android.ttve.common.TEPreviewParams;
import com.ss.android.ttve.common.TESize;
import com.ss.android.ttve.common.TextureUtil;
import com.ss.android.ttve.nativePort.NativeCallbacks;
import com.ss.android.ttve.nativePort.TEVideoRecorder;
import com.ss.android.ttvecamera.CameraController;

/**
 * Preview and record video by using a SurfaceView with TEVideoRecorder.
 */
public class SurfaceVideoRecorder {

    protected Context context;
    private SurfaceView surfaceView;
    private TEVideoRecorder videoRecorder = new TEVideoRecorder();
    private CameraController cameraManager;
    /**
     * Zero means no GL texture exists; onOpenGLDestroy deletes only a non-zero id and then resets
     * it to zero.
     */
    protected int textureId = 0;
    /**
     * Created in onOpenGLCreate, latched before each recorder draw, released in onOpenGLDestroy;
     * startPreviewIfReady hands it to the camera as the capture target.
     */
    protected SurfaceTexture surfaceTexture;
    /**
     * Written by different callbacks and read by startPreviewIfReady and the frame callbacks;
     * volatile makes each write visible to the others.
     */
    private volatile boolean surfaceReady = false;
    private volatile boolean recorderReady = false;
    private volatile boolean cameraOpened = false;
    // For debug
    private int frameCount = 0;
    /**
     * The FPS log in onOpenGLDrawAfter uses this pair as the end and start of each 30-frame
     * window.
     */
    private long frameTimestamp = 0;
    private long lastFpsTimestamp = 0;
    private int pendingState = -1;
    /**
     * Guards startRecord and stopRecord against double calls; onSurfaceDestroyed also clears it
     * when it stops recording.
     */
    private boolean recording = false;

    /**
     * Registered in the constructor; only creation and destruction change state, by routing to the
     * shared onSurfaceCreated and onSurfaceDestroyed.
     */
    private SurfaceHolder.Callback2 surfaceCallback = new SurfaceHolder.Callback2() {
        @Override
        public void surfaceRedrawNeeded(SurfaceHolder surfaceHolder) {
            LogUtil.debug("TESurfaceVideoRecorder", "surfaceRedrawNeeded...");
        }

        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            onSurfaceCreated(surfaceHolder.getSurface());
        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int pixelFormat, int width, int height) {
            LogUtil.debug("TESurfaceVideoRecorder", "surfaceChanged: pixel format = " + pixelFormat + ", size [" + width + " , " + height + "]");
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            onSurfaceDestroyed();
        }
    };
    /**
     * Does the same job as surfaceCallback for a TextureView, wrapping the SurfaceTexture in a new
     * Surface so the same handlers apply.
     */
    private final TextureView.SurfaceTextureListener textureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            LogUtil.debug("TESurfaceVideoRecorder", "onSurfaceTextureAvailable");
            onSurfaceCreated(new Surface(surface));
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            LogUtil.debug("TESurfaceVideoRecorder", "onSurfaceTextureSizeChanged");
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            LogUtil.debug("TESurfaceVideoRecorder", "onSurfaceTextureDestroyed");
            onSurfaceDestroyed();
            // Returning true tells the TextureView to release the SurfaceTexture itself after this
            // call.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            LogUtil.debug("TESurfaceVideoRecorder", "onSurfaceTextureUpdated");
        }
    };

    // OpenGL lifecycle callbacks from the video recorder
    private NativeCallbacks.IOpenGLCallback openGLCallback = new NativeCallbacks.IOpenGLCallback() {
        @Override
        public int onOpenGLCreate(int ret) {
            LogUtil.info("TESurfaceVideoRecorder", "onOpenGLCreate: ret = " + ret);
            // Create surface texture here
            textureId = TextureUtil.createTextureId();
            // The texture and SurfaceTexture are made before recorderReady is set, so
            // startPreviewIfReady never hands the camera a missing target.
            surfaceTexture = new SurfaceTexture(textureId);
            recorderReady = true;
            // start preview immediately
            startPreviewIfReady();
            // Starts the first FPS window at GL creation time.
            frameTimestamp = lastFpsTimestamp = System.currentTimeMillis();
            return 0;
        }

        @Override
        public int onOpenGLDrawBefore(int textureId, double timeStamp) {
            // updateTexImage latches the newest camera frame into textureId before the recorder
            // draws. A failed update returns -1 and a missing SurfaceTexture returns -304 to the
            // recorder instead of 0.
            if (surfaceTexture != null) {
                try {
                    surfaceTexture.updateTexImage();
                } catch (RuntimeException ex) {
                    ex.printStackTrace();
                    LogUtil.error("TESurfaceVideoRecorder", ex.getMessage());
                    return -1;
                }
            } else {
                LogUtil.debug("TESurfaceVideoRecorder", "Invalid SurfaceTexture");
                return -304;
            }
            return 0;
        }

        @Override
        public int onOpenGLDrawAfter(int textureId, double timeStamp) {
            // Every 30 frames this logs 30000 / elapsed ms. Example: 30 frames in 1500 ms gives 20
            // FPS. A zero interval gives Infinity in float math, not an exception. The counter
            // then resets.
            frameCount += 1;
            if (frameCount == 30) {
                frameTimestamp = System.currentTimeMillis();
                LogUtil.debug("TESurfaceVideoRecorder", "Render FPS = " + 1000f * 30 / (frameTimestamp - lastFpsTimestamp));
                LogUtil.debug("TESurfaceVideoRecorder", "Timestamp = " + videoRecorder.getCurrentPosition());
                lastFpsTimestamp = frameTimestamp;
                frameCount = 0;
            }
            return 0;
        }

        @Override
        public int onOpenGLDestroy(int ret) {
            LogUtil.info("TESurfaceVideoRecorder", "onOpenGLDestroy: ret = " + ret);
            recorderReady = false;
            // Deletes only a texture that was created, then resets the id, so a repeated destroy
            // skips glDeleteTextures.
            if (textureId != 0)
                GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            textureId = 0;
            surfaceTexture.release();
            return 0;
        }

        @Override
        public int onPreviewSurface(int type) {
            LogUtil.debug("TESurfaceVideoRecorder", "onPreviewSurface: ret = " + type);
            // Only type 1 latches a new frame here; other types are just logged.
            if (type == 1) {
                surfaceTexture.updateTexImage();
            }
            return 0;
        }
    };

    private NativeCallbacks.INativeCreateCallback nativeCallback = new NativeCallbacks.INativeCreateCallback() {
    };

    protected TEPreviewParams previewParams;

    /**
     * Registers the surface callback at once, so surfaceReady can be set before initPreview.
     * CameraController gets the camera callback and a Handler on the main looper.
     */
    public SurfaceVideoRecorder(Context context, SurfaceView surfaceView) {
        this.context = context;
        this.surfaceView = surfaceView;
        this.surfaceView.getHolder().addCallback(surfaceCallback);
        Handler handler = new Handler(Looper.getMainLooper());
        cameraManager = new CameraController(context, cameraCallback, handler);
    }

    public int createScene(int width, int height) {
        // Passes null for the first two arguments and forwards only the size.
        return videoRecorder.createScene(null, null, width, height);
    }

    // Init video recorder and open camera
    public int initPreview(VECameraSettings settings, Surface surface, String callbackApiKey) {
        // Both listeners are set before init, so callbacks raised during init are already handled.
        videoRecorder.setOpenGLListeners(openGLCallback);
        videoRecorder.setErrorListener(new TECommonCallback() {
            @Override
            public void onCallback(int error, int errorData, float cb, String errorExtra) {
                LogUtil.error("TESurfaceVideoRecorder", "onError " + error + ", " + errorData + ", " + cb);
            }
        });
        // Camera type, facing and hardware level are passed as enum ordinals, so reordering those
        // enums changes the values sent to native code.
        previewParams = new TEPreviewParams(settings.getPreviewSize().width, settings.getPreviewSize().height, settings.getFps(),
                settings.getCameraType().ordinal(), settings.getCameraFacing().ordinal(), settings.getHwLevel().ordinal(),
                callbackApiKey, surface);
        int ret = videoRecorder.init(previewParams);
        // On failure the camera is never opened, so cameraOpened stays false and preview cannot
        // start.
        if (ret != 0) {
            LogUtil.error("TESurfaceVideoRecorder", "Video recorder init failed, ret = " + ret);
            return ret;
        }
        configureCamera();
        return 0;
    }

    public void switchCamera() {
        // Toggles facing between 0 and 1; any value other than 0 becomes 0.
        if (previewParams.cameraFacing == 0) {
            previewParams.cameraFacing = 1;
        } else {
            previewParams.cameraFacing = 0;
        }
        cameraManager.switchCamera(previewParams.cameraFacing);
    }

    public void focusAt(float x, float y) {
        // Converts a tap in view pixels to a 0..1 fraction. Example: x = 540 on a 1080-wide view
        // gives 0.5. The 0.15f is passed through unchanged.
        float focusX = x * 1.0f / surfaceView.getWidth();
        float focusY = y * 1.0f / surfaceView.getHeight();
        videoRecorder.setCameraFocus(focusX, focusY, 0.15f);
    }

    /**
     * 录制
     */
    public int startRecord(String outputPath, String hwEncoderName, VESize vesize, float bitrateRatio, boolean mute) {
        // The encode parameters are built before the state check, so they are built even when the
        // call is rejected.
        TEEncodeParams recoderParams = new TEEncodeParams(outputPath, hwEncoderName, new TESize(vesize.width, vesize.height), bitrateRatio, mute);
        if (!recording) {
            int ret = videoRecorder.startRecord(recoderParams);
            // Set whatever ret the recorder returned, so any later call returns -105 until
            // stopRecord clears it.
            recording = true;
            return ret;
        } else {
            LogUtil.error("TESurfaceVideoRecorder", "wrong state! already started!");
            return -105;
        }
    }

    public int stopRecord() {
        // Calling this while not recording does nothing and still returns 0.
        if (recording) {
            videoRecorder.stopRecorder();
            recording = false;
        }
        return 0;
    }

    public void seek(int time) {
        videoRecorder.seek(time);
    }

    public int setFilter(String filterPath, float intensity) {
        return videoRecorder.setFilter(filterPath, intensity);
    }

    public void stop() {
        LogUtil.info("TESurfaceVideoRecorder", "onStop...");
        // Stops only the camera; the recorder and the surface are left as they are.
        cameraManager.stop();
    }

    public void resume() {
        LogUtil.info("TESurfaceVideoRecorder", "onResume...");
        // A zero size means previewParams was never filled. Preview itself resumes once the
        // reopened camera reports onCaptureStarted.
        if (previewParams.width > 0 && previewParams.height > 0) {
            configureCamera();
            startPreviewIfReady();
        } else {
            LogUtil.debug("TESurfaceVideoRecorder", "PreviewParams is not initialized!");
        }
    }

    public void destroy() {
        LogUtil.info("TESurfaceVideoRecorder", "onDestroy...");
        // Releases only the native recorder; the camera controller is not touched here.
        videoRecorder.destroy();
    }

    private void configureCamera() {
        // Always opens the camera with the longer side as width. Example: a 720x1280 preview opens
        // the camera at 1280x720.
        if (previewParams.width > 0 && previewParams.height > 0) {
            int width= previewParams.width;
            int height = previewParams.height;
            if (width < height) {
                width = previewParams.height;
                height = previewParams.width;
            }
            cameraManager.open(previewParams.cameraType, previewParams.cameraFacing, width, height, previewParams.fps, previewParams.hwLevel);
        }
    }

    /**
     * synchronized serializes the calls that come from the surface, GL and camera callbacks. While
     * waiting it logs the first missing prerequisite (surface, then recorder, then camera) and
     * returns -1.
     */
    protected synchronized int startPreviewIfReady() {
        if (!recorderReady || !surfaceReady || !cameraOpened) { // need to wait
            if (!surfaceReady) {
                LogUtil.info("TESurfaceVideoRecorder", "Surface not created");
            } else if (!recorderReady) {
                LogUtil.info("TESurfaceVideoRecorder", "Video recorder is not ready!");
            } else {
                LogUtil.info("TESurfaceVideoRecorder", "Camera not open!");
            }
            return -1;
        }
        // The camera is pointed at the recorder's texture before the recorder starts drawing
        // preview.
        cameraManager.startCapture(surfaceTexture, textureId);
        videoRecorder.startPreview();
        return 0;
    }

    /**
      * Receives camera events and camera frames.
      */
     private CameraController.Callback cameraCallback = new CameraController.Callback() {
         @Override
         public void onCameraError(int type, String info) {
             LogUtil.error("TESurfaceVideoRecorder", "onCameraError: code = " + type + ", msg = " + info);
         }

         @Override
         public void onCaptureStarted(int type, int facing) {
             LogUtil.debug("TESurfaceVideoRecorder", "onCaptureStarted: " + facing);
             // Facing 0 or 1 marks the camera open and triggers a preview start.
             if (facing == 0 || facing == 1) {
                 cameraOpened = true;

                 // start preview immediately
                 startPreviewIfReady();
             }
         }

         @Override
         public void onCaptureStopped(int facing) {
             LogUtil.debug("TESurfaceVideoRecorder", "onCaptureStopped: " + facing);
             // Only facings 0 and 1 clear cameraOpened; other values are logged and ignored.
             if (facing == 0 || facing == 1) cameraOpened = false;
         }

         @Override
         public void onTextureFrameAvailable(int texId, int width, int height, float[] transformMatrix,
                              int cameraId, int orientation, long timeStampNs) {

             LogUtil.debug("TESurfaceVideoRecorder", "onTextureFrameAvailable...");
             // Frames that arrive before all three prerequisites hold are dropped, with the same
             // log order as startPreviewIfReady.
             if (recorderReady && surfaceReady && cameraOpened) {
                 videoRecorder.drawFrame(texId, width, height, cameraId, orientation, timeStampNs);
             } else {
                 if (!surfaceReady) {
                     LogUtil.info("TESurfaceVideoRecorder", "Surface not created");
                 } else if (!recorderReady) {
                     LogUtil.info("TESurfaceVideoRecorder", "Video recorder is not ready!");
                 } else {
                     LogUtil.info("TESurfaceVideoRecorder", "Camera not open!");
                 }
             }
         }

         @Override
         public void onByteBufferFrameAvailable(byte[] buffer, int width, int height, int orientation, long timeStampNs) {

             LogUtil.debug("TESurfaceVideoRecorder", "onByteBufferFrameAvailable...");
             // Byte-buffer frames are never passed to the recorder: when everything is ready this
             // returns at once, and otherwise it only logs what is missing.
             if (recorderReady && surfaceReady && cameraOpened) {
                 return;
             } else {
                 if (!surfaceReady) {
                     LogUtil.info("TESurfaceVideoRecorder", "Surface not created");
                 } else if (!recorderReady) {
                     LogUtil.info("TESurfaceVideoRecorder", "Video recorder is not ready!");
                 } else {
                     LogUtil.info("TESurfaceVideoRecorder", "Camera not open!");
                 }
             }
         }
     };

    private void onSurfaceCreated(Surface surface) {
        LogUtil.info("TESurfaceVideoRecorder", "surfaceCreated...");
        // The flag is set before setSurface, so startPreviewIfReady sees this surface as ready.
        surfaceReady = true;
        videoRecorder.setSurface(surface);
        startPreviewIfReady();
    }

    private void onSurfaceDestroyed() {
        LogUtil.info("TESurfaceVideoRecorder", "surfaceDestroyed...");
        surfaceReady = false;
        // Detaches the recorder from the surface first. Only if that succeeds and a recording is
        // running are recording and preview stopped; preview is not stopped when nothing was
        // recording.
        int ret = videoRecorder.setSurface(null);
        if (ret == 0) {
            if (recording) {
                videoRecorder.stopRecorder();
                recording = false;
                videoRecorder.stopPreview();
            }
        } else {
            LogUtil.error("TESurfaceVideoRecorder", "set surface to null failed. ret " + ret);
        }
    }
}
