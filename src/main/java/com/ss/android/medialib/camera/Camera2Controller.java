/*
 * Drives one camera through the Android camera2 API for a video-recording preview. configure must
 * run first to set the handler and CameraManager. open then picks a camera id, checks its hardware
 * level, chooses a preview size and opens the device asynchronously, and the device callback moves
 * state from PENDING to OPENED. startPreview builds a capture session on the caller's
 * SurfaceTexture; once it is configured, updatePreview starts a repeating record request and sets
 * PREVIEW. setFocusAreas maps a touch into sensor coordinates and sends a one-shot autofocus
 * capture. Failure paths set ERROR and call releaseCamera, which resets the controller to IDLE.
 */
package com.ss.android.medialib.camera;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.Surface;

import com.ss.android.medialib.common.MediaLog;
import com.ss.android.medialib.log.RecordMonitor;

import java.util.ArrayList;
import java.util.List;

/**
 * State is shared between public methods and device, session and capture callbacks that run on
 * cameraHandler, which is why state and focusEngaged are volatile.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class Camera2Controller implements CameraController {
    private static final String TAG = "Camera2";

    private static final int CAPI_CAMERA2 = 2;

    /**
     * Index into the array returned by getCameraIdList, not the id string itself; -1 until an open
     * picks one.
     */
    private int cameraId = -1;

    // 期望的相机硬件类型
    private int requiredLevel = 1;
    /**
     * Cached rank from hardwareLevelMap for the last checked camera. 0 means not yet checked, so
     * checkHardwareLevel queries again in that case; a LEGACY device also maps to 0 and is
     * therefore re-queried on every check.
     */
    private int deviceLevel = 0;

    /**
     * Created in configure on the Looper of the calling thread; openCamera, the capture session
     * and all capture callbacks deliver their results on it.
     */
    private Handler cameraHandler;
    /**
     * Used to deliver some open failures on the main thread rather than on the caller's thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private CameraManager cameraManager;
    private CameraDevice cameraDevice;
    private CameraCharacteristics characteristics;
    private CaptureRequest.Builder requestBuilder;
    /**
     * Last request built from requestBuilder. computeFocusRect reads its crop region, so it must
     * already be set by updatePreview before a focus request.
     */
    private CaptureRequest captureResultRequest;
    private CameraCaptureSession captureSession;
    private ImageReader imageReader;
    private Surface previewSurface;
    private SurfaceTexture surfaceTexture;
    /**
     * Sensor rotation in degrees, read in open; used by getPreviewRotation and to swap frame axes
     * in computeFocusRect.
     */
    private int sensorOrientation;
    /**
     * Chosen by chooseBestPreviewSize in open and applied as the SurfaceTexture buffer size in
     * startPreview.
     */
    private int previewWidth;
    private int previewHeight;
    /**
     * SurfaceTexture output sizes of the opened camera. getSupportedPreviewSizes iterates it, so
     * open must have reached the size query first.
     */
    private Size[] outputSizes;

    private CameraListener listener;
    private StateListener stateListener;
    /**
     * Checked by setFocusAreas and cleared by the focus capture callback when it completes or
     * fails; that clear runs on the cameraHandler thread.
     */
    private volatile boolean focusEngaged = false;

    /**
     * Lifecycle: IDLE goes to PENDING in open, OPENED in onOpened, and PREVIEW once the repeating
     * request runs. ERROR marks a failure, and the next open clears it through releaseCamera.
     */
    private static final int IDLE = 0;
    private static final int PENDING = 1;
    private static final int OPENED = 2;
    private static final int PREVIEW = 3;
    private static final int ERROR = 4;

    private volatile int state = IDLE;

    int[] timeoutsMs = new int[2];
    private boolean useImageReader = false;
    /**
     * Cleared after the first successful open, so later opens, including those from changeCamera,
     * skip the hardware level check.
     */
    private boolean checkLevel = true;

    /**
     * Optional outside session callback, invoked after this class has handled onConfigured or
     * onConfigureFailed itself.
     */
    CameraCaptureSession.StateCallback sessionCallback;

    /**
     * Receives the result of openCamera on cameraHandler.
     */
    private CameraDevice.StateCallback deviceStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            MediaLog.i(TAG, "StateCallback::onOpened...");
            // OPENED is one of the two states startPreview accepts.
            state = OPENED;
            cameraDevice = camera;
            if (listener != null) {
                listener.onOpenSuccess(CAPI_CAMERA2);
            }
            checkLevel = false;
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            MediaLog.d(TAG, "StateCallback::onDisconnected...");
            // Both values are captured before releaseCamera, because it resets state to IDLE and
            // nulls listener. Only a disconnect while the open was still pending is reported as an
            // open failure.
            boolean wasPending = state == PENDING;
            CameraListener disconnectListener = listener;
            releaseCamera();
            // cameraDevice is not yet set while PENDING, so close the given device directly.
            camera.close();
            if (wasPending && disconnectListener != null) {
                disconnectListener.onOpenFail(CAPI_CAMERA2, -1, "StateCallback::onDisconnected");
            }

        }

        @Override
        public void onError(CameraDevice camera, int error) {
            MediaLog.d(TAG, "StateCallback::onError...");
            // releaseCamera then resets this to IDLE, so after an error the controller ends up
            // IDLE. The listener is copied first because releaseCamera nulls it.
            state = ERROR;
            CameraListener errorListener = listener;
            releaseCamera();
            if (errorListener != null) {
                errorListener.onOpenFail(CAPI_CAMERA2, error, "StateCallback::onError");
            }
        }
    };

    /**
     * Callback for the repeating preview request; it only logs the AE, AF and AWB states of
     * partial results and capture failures.
     */
    private CameraCaptureSession.CaptureCallback captureCallback = new CameraCaptureSession.CaptureCallback() {
        @Override
        public void onCaptureProgressed(CameraCaptureSession session, CaptureRequest request,
                                        CaptureResult partialResult) {
            MediaLog.d(TAG, String.format("onCaptureProgressed: state[AE, AF, AWB] = [%d, %d, %d]",
                    partialResult.get(CaptureResult.CONTROL_AE_STATE),
                    partialResult.get(CaptureResult.CONTROL_AF_STATE),
                    partialResult.get(CaptureResult.CONTROL_AWB_STATE)));
        }

        @Override
        public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request,
                                       TotalCaptureResult result) {
            super.onCaptureCompleted(session, request, result);
        }

        @Override
        public void onCaptureFailed(CameraCaptureSession session, CaptureRequest request,
                                    CaptureFailure failure) {
            super.onCaptureFailed(session, request, failure);
            MediaLog.e(TAG, "Manual AF failure: " + failure);
        }
    };

    /**
     * Does nothing on null or invalid params. It must be called on a thread that has a Looper,
     * since the no-argument Handler constructor binds to the current thread's Looper. The
     * CameraManager is fetched once and then kept across calls.
     */
    @Override
    public void configure(CameraParams params) {
        if (params == null || !params.isValid()) {
            MediaLog.e(TAG, "Invalid CameraParams");
            return;
        }
        cameraHandler = new Handler();

        requiredLevel = params.requiredHardwareLevel;
        // Both timeouts are multiplied by 1000 here, so a value of 3 is stored as 3000.
        timeoutsMs[0] = params.minTimeout * 1000;
        timeoutsMs[1] = params.maxTimeout * 1000;

        if (cameraManager == null) {
            cameraManager = (CameraManager) params.context.getSystemService(Context.CAMERA_SERVICE);
        }
    }

    /**
     * Tears down the session, the preview surface and the device, ignoring any Throwable so the
     * resets below always run. Afterwards the controller is IDLE with no listener, ready for a new
     * open and a new capture session.
     */
    private void releaseCamera() {
        try {
            closeCaptureSession();
            if (previewSurface != null) {
                previewSurface.release();
                previewSurface = null;
            }
            if (cameraDevice != null) {
                cameraDevice.close();
                cameraDevice = null;
            }
        } catch (Throwable ignored) {

        }
        // With listener cleared, later callbacks report to nobody, so callers that still need to
        // notify copy the listener before calling this method.
        listener = null;
        state = IDLE;

        // 释放所有数据，确保能Build Preview Capture Session
        cameraDevice = null;
        requestBuilder = null;
        captureSession = null;
        characteristics = null;

        captureResultRequest = null;
    }


    /**
     * Returns true if an open is already pending or done, and true once openCamera has been
     * issued; the outcome then arrives through onOpenSuccess or onOpenFail. Returns false when
     * position is outside 0 to 2, the hardware level is too low, or any step throws.
     */
    @Override
    public boolean open(final int position, CameraListener listener) {
        MediaLog.d(TAG, "open...");

        // Clears an earlier failure so this open can proceed from IDLE.
        if (state == ERROR) {
            releaseCamera();
        }

        if (state != IDLE) {
            MediaLog.d(TAG, "Camera is opening or opened, ignore open operation.");
            return true;
        }
        this.listener = listener;

        try {
            // PENDING is set before any work, so repeated open calls and close calls are ignored
            // until the device callback arrives.
            state = PENDING;
            String[] cameraIdList = cameraManager.getCameraIdList();
            // This failure is posted to the main thread, and the runnable reads listener only when
            // it runs; state goes back to IDLE straight away.
            if (position < 0 || position > 2) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (Camera2Controller.this.listener != null) {
                            Camera2Controller.this.listener.onOpenFail(CAPI_CAMERA2, -2, "Invalid position = " + position);
                        }
                    }
                });

                state = IDLE;
                return false;
            }
            // A position past the end of the id list falls back to index 1. For example, with two
            // cameras, position 2 opens index 1.
            this.cameraId = position >= cameraIdList.length ? 1 : position;
            String cameraId =  cameraIdList[this.cameraId];
            characteristics = cameraManager.getCameraCharacteristics(cameraId);
            // Unlike the invalid-position case, this failure is reported synchronously on the
            // calling thread.
            if (checkLevel && !checkHardwareLevel(characteristics, requiredLevel)) {
                final int deviceLevel = this.deviceLevel;
                if (this.listener != null) {
                    this.listener.onOpenFail(CAPI_CAMERA2, -4, "Camera hardware level not supported, deviceLevel = " + deviceLevel + ", require = " + requiredLevel);
                }
                state = IDLE;
                return false;
            }

            // Orientation and sizes are read before openCamera, so they are ready by the time
            // startPreview and getPreviewRotation run.
            sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
            StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            outputSizes = map.getOutputSizes(SurfaceTexture.class);
            Size previewSize = chooseBestPreviewSize(outputSizes, 1280, 720);
            if (previewSize != null) {
                previewWidth = previewSize.getWidth();
                previewHeight = previewSize.getHeight();
            }
            // Asynchronous: the result arrives on cameraHandler through deviceStateCallback.
            cameraManager.openCamera(cameraId, deviceStateCallback, cameraHandler);

            RecordMonitor.report("iesve_record_camera_type", CAPI_CAMERA2);
            return true;
        } catch (final Throwable ex) {
            ex.printStackTrace();
            state = ERROR;
            // Copied before releaseCamera nulls listener; the failure is then posted to the main
            // thread with code -1.
            final CameraListener failedListener = this.listener;
            releaseCamera();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (failedListener != null) {
                        failedListener.onOpenFail(CAPI_CAMERA2, -1, ex.getLocalizedMessage());
                    }
                }
            });
        }

        return false;
    }

    /**
     * Ignored while PENDING, so a pending open still completes and sets OPENED afterwards. In any
     * other state it releases everything and leaves the controller IDLE.
     */
    @Override
    public void close() {
        MediaLog.d(TAG, "close...");

        if (state == PENDING) {
            MediaLog.d(TAG, "Camera is opening or pending, ignore close operation.");
            return;
        }
        state = IDLE;

        releaseCamera();
    }

    /**
     * Works only once the device is OPENED or already previewing; calling it again replaces the
     * session and the target surface. Session creation is asynchronous: onConfigured stores the
     * session and calls updatePreview, which sets PREVIEW. Only CameraAccessException is caught
     * here.
     */
    @Override
    public void startPreview(SurfaceTexture surfaceTexture) {
        MediaLog.d(TAG, "startPreview...");
        if (cameraDevice == null || surfaceTexture == null) {
            return;
        }
        if (state != OPENED && state != PREVIEW) {
            MediaLog.d(TAG, "Invalid state: " + state);
            return;
        }

        try {
            // The current session is closed before a new one is created on the same device.
            closeCaptureSession();

            this.surfaceTexture = surfaceTexture;

            // Frames take the preview size chosen in open, which is also the size computeFocusRect
            // assumes when mapping touches.
            surfaceTexture.setDefaultBufferSize(previewWidth, previewHeight);
            requestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
            List<Surface> surfaces = new ArrayList<>();

            if (previewSurface != null) {
                requestBuilder.removeTarget(previewSurface);
            }
            previewSurface =  new Surface(surfaceTexture);
            surfaces.add(previewSurface);
            requestBuilder.addTarget(previewSurface);

            // The ImageReader surface joins the session only when useImageReader is set, and it is
            // never added as a request target.
            if (useImageReader) {
                surfaces.add(imageReader.getSurface());
            }

            cameraDevice.createCaptureSession(surfaces, new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    MediaLog.d(TAG, "onConfigured...");
                    captureSession = session;

                    updatePreview();
                    if (sessionCallback != null) {
                        sessionCallback.onConfigured(session);
                    }
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                    MediaLog.d(TAG, "onConfigureFailed...");
                    // A configuration failure tears down the device as well; releaseCamera leaves
                    // the controller IDLE.
                    state = ERROR;
                    releaseCamera();
                    if (sessionCallback != null) {
                        sessionCallback.onConfigureFailed(session);
                    }
                }
            }, cameraHandler);

        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    private void closeCaptureSession() {
        if (captureSession != null) {
            captureSession.close();
            captureSession = null;
        }
    }

    /**
     * Runs from onConfigured on cameraHandler and returns early if the device or builder was
     * released in the meantime. On success the repeating request runs with captureCallback and
     * state becomes PREVIEW; an access error releases the camera.
     */
    private void updatePreview() {
        MediaLog.d(TAG, "updatePreview");

        if (cameraDevice == null || requestBuilder == null) {
            return;
        }
        try {
            requestBuilder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);
            // 视频模式防止条纹
            requestBuilder.set(CaptureRequest.CONTROL_AE_ANTIBANDING_MODE, CameraMetadata.CONTROL_AE_ANTIBANDING_MODE_50HZ);
            // Stored so computeFocusRect can read the crop region of the active request.
            captureResultRequest = requestBuilder.build();
            captureSession.setRepeatingRequest(captureResultRequest, captureCallback, cameraHandler);
            state = PREVIEW;
            MediaLog.i(TAG, "send capture request...");
        } catch (CameraAccessException e) {
            e.printStackTrace();
            state = ERROR;
            releaseCamera();
        }
    }

    /**
     * Ignored while PENDING or OPENED. From IDLE, PREVIEW or ERROR it closes and reopens at the
     * new position, which drops the session, so startPreview has to be called again after the new
     * onOpenSuccess.
     */
    @Override
    public void changeCamera(int position, CameraListener listener) {
        MediaLog.d(TAG, "changeCamera...");
        if (state == PENDING || state == OPENED) {
            MediaLog.d(TAG, "Camera is opening or pending, ignore changeCamera operation.");
            return;
        }

        close();
        open(position, listener);
    }

    /**
     * Front camera (cameraId equals CAMERA_FACING_FRONT): with sensor 270 and display 90,
     * (270+90)%360 = 0, mirrored gives 0, and adding 180 gives 180. Back camera: with sensor 90
     * and display 0, (360-0+90)%360 = 90.
     */
    @Override
    public int getPreviewRotation(int displayOrientation) {
        int result;
        if (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (sensorOrientation + displayOrientation) % 360;
            result = (360 - result) % 360;  // compensate the mirror
            result = (result + 180) % 360;
        } else {  // back-facing
            result = (360 - displayOrientation + sensorOrientation) % 360;
        }
        return result;
    }

    @Override
    public int[] getPreviewSize() {
        // Both values are 0 before any open, and -1 when chooseBestPreviewSize found no candidate.
        return new int[] {previewWidth, previewHeight};
    }

    /**
     * Needs PREVIEW state and a live session, and returns false otherwise. It stops the repeating
     * request and sends one AUTO-focus capture tagged FOCUS_TAG, with AF and AE regions on the
     * touched rect. That capture's completion restores continuous video AF with a new repeating
     * request. Returns true once the capture is queued, not when focus locks.
     */
    @Override
    public boolean setFocusAreas(int viewWidth, int viewHeight, float size, final float[] touchPoint, final int orientation) {
        MediaLog.d(TAG, "setFocusAreas...");
        if (state != PREVIEW) {
            MediaLog.d(TAG, "Ignore setFocusAreas operation, invalid state = " + state);
            return false;
        }
        if (requestBuilder == null || cameraDevice == null || captureSession == null) {
            MediaLog.e(TAG, "Set focus failed, you must open camera first.");
            return false;
        }
        if (focusEngaged) {
            MediaLog.w(TAG, "Manual focus already engaged");
            return true;
        }

        // Computed before the repeating request is stopped; it reads the crop region of
        // captureResultRequest.
        final Rect focusRect = computeFocusRect(viewWidth, viewHeight, touchPoint, orientation);



        // 触发对焦后 恢复AF连续对焦
        CameraCaptureSession.CaptureCallback captureCompletedCallback = new CameraCaptureSession.CaptureCallback() {
            @Override
            public void onCaptureProgressed(CameraCaptureSession session, CaptureRequest request, CaptureResult partialResult) {
                super.onCaptureProgressed(session, request, partialResult);
            }

            @Override
            public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
                // Logs whether AF locked; the completion handling continues either way.
                Integer afState = result.get(CaptureResult.CONTROL_AF_STATE);
                Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
                if (afState != null) {
                    MediaLog.d(TAG, "afState = " + afState);
                    if (CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED == afState || CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED == afState) {
                        MediaLog.i(TAG, "Capture focused!!");
                    }
                } else {
                    MediaLog.w(TAG, "afState is null");
                }

                // Cleared before the tag check, so any completed capture releases the guard.
                focusEngaged = false;
                // Only a completion whose tag is the FOCUS_TAG literal set below restarts the
                // repeating request. The builder keeps that tag, so the restarted request carries
                // it too.
                if (requestBuilder == null || request.getTag() != "FOCUS_TAG") {
                    return;
                }
                // Cancelling the trigger keeps the repeating request from starting a new AF scan
                // on every frame, and continuous video mode resumes normal focusing.
                requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_CANCEL);
                requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);

                captureResultRequest = requestBuilder.build();
                try {
                    captureSession.setRepeatingRequest(requestBuilder.build(), captureCallback, cameraHandler);
                } catch (final CameraAccessException ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onCaptureFailed(CameraCaptureSession session, CaptureRequest request, CaptureFailure failure) {
                super.onCaptureFailed(session, request, failure);
                MediaLog.e(TAG, "Manual AF failure: " + failure);

                focusEngaged = false;
            }
        };

        try {
            // Repeating is stopped so that no preview requests run alongside the one-shot focus
            // capture until the completion callback restarts them.
            captureSession.stopRepeating();

            // cancel any existing AF trigger (repeated touches, etc.)
            requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_CANCEL);
            // Both keys are set again below before build, so the request that is sent carries AF
            // mode AUTO and trigger START.
            requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF);

            // AF regions are added only when the camera reports at least one AF metering region;
            // AE regions are set regardless.
            if (isMeteringAfSupported()) {
                // Weight METERING_WEIGHT_MAX - 1 gives the touched area close to the highest
                // metering priority.
                requestBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, new MeteringRectangle[]{new MeteringRectangle(focusRect, MeteringRectangle.METERING_WEIGHT_MAX - 1)});
            } else {
                MediaLog.w(TAG, "do not support MeteringAreaAF!");
            }
            requestBuilder.set(CaptureRequest.CONTROL_AE_REGIONS, new MeteringRectangle[]{new MeteringRectangle(focusRect, MeteringRectangle.METERING_WEIGHT_MAX - 1)});

            requestBuilder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);
            requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
            requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);
            requestBuilder.setTag("FOCUS_TAG");
            // The AE precapture trigger starts along with the AF trigger, so exposure is measured
            // on the same touched region.
            requestBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CameraMetadata.CONTROL_AE_PRECAPTURE_TRIGGER_START);

            captureResultRequest = requestBuilder.build();

            captureSession.capture(captureResultRequest, captureCompletedCallback, cameraHandler);

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            MediaLog.e(TAG, "setRepeatingRequest failed, " + e.getMessage());
            state = ERROR;
            releaseCamera();
            return false;
        }
    }

    /**
     * Lists the sizes from the last open, skipping null entries.
     */
    @Override
    public List<int[]> getSupportedPreviewSizes() {
        List<int[]> previewSizes = new ArrayList<>();
        for (Size size : outputSizes) {
            if (size != null) {
                previewSizes.add(new int[]{size.getWidth(), size.getHeight()});
            }
        }
        return previewSizes;
    }

    /**
     * An exact match for width by height is returned at once. Otherwise the tallest size within
     * tolerance of 16:9 or 4:3 wins, and only a strictly taller size replaces the current pick, so
     * the first of equal heights is kept. With no candidate the result is Size(-1,-1); it is null
     * only when the array is null.
     */
    private Size chooseBestPreviewSize(Size[] outputSizes, int width, int height) {
        Size result = null;
        if (outputSizes != null) {
            int w = -1, h = -1;
            int finalW = -1, finalH = -1;

            for (Size size : outputSizes) {
                if (size == null) {
                    continue;
                }
                w = size.getWidth();
                h = size.getHeight();
                MediaLog.d(TAG, "Camera preview size = " + w + ", " + h);
                if (w == width && h == height) {
                    result = new Size(w, h);
                    break;
                }

                // Tolerance of 32 allows near-16:9 sizes: 1920x1080 gives |17280-17280| = 0, and
                // 854x480 gives |7686-7680| = 6.
                if (Math.abs(w * 9 - h * 16) < 32) {
                    if (finalH < h) {
                        finalW = w;
                        finalH = h;
                    }
                }

                // Near-4:3 check: 1440x1080 gives |4320-4320| = 0.
                if (Math.abs(w * 3 - h * 4) < 32) {
                    if (finalH < h) {
                        finalW = w;
                        finalH = h;
                    }
                }
            }

            if (result == null) {
                result = new Size(finalW, finalH);
            }
        }
        return result;
    }

    /**
     * True when the camera reports at least one AF metering region. Without characteristics it
     * queries the camera with id "0" instead, and an access error counts as unsupported.
     */
    private boolean isMeteringAfSupported() {
        int maxRegions = -1;
        if (characteristics != null) {
            maxRegions = characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF);
            if (maxRegions < 1) {
                return false;
            }
        } else {
            try {
                CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics("0");
                maxRegions = cameraCharacteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF);
                if (maxRegions < 1) {
                    return false;
                }
            } catch (CameraAccessException e) {
                e.printStackTrace();
                return false;
            }
        }

        return true;
    }

    @Override
    public int getCameraId() {
        return cameraId;
    }

    @Override
    public void setStateListener(StateListener stateListener) {
        this.stateListener = stateListener;
    }

    /**
     * Returns at once if a cached deviceLevel already meets the requirement. Otherwise the raw
     * level must lie between LIMITED (0) and LEVEL_3 (3), so EXTERNAL (4) fails, and LEGACY is
     * refused below API 22. The value is then mapped through hardwareLevelMap, cached, reported
     * and compared: FULL (1) maps to 2, so a requiredLevel of 1 passes.
     */
    private boolean checkHardwareLevel(CameraCharacteristics characteristics, int requiredLevel) {
        if (deviceLevel != 0 && deviceLevel >= requiredLevel) {
            return true;
        }
        int level = characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
        if (level < CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED || level > CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_3) {
            MediaLog.e(TAG, "Invalid hardware level = " + level);
            return false;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1 && level == CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY) {
            return false;
        }

        deviceLevel = hardwareLevelMap[level];
        RecordMonitor.report("iesve_record_camera_hw_level", deviceLevel);
        if (deviceLevel >= requiredLevel) {
            MediaLog.i(TAG, "Camera hardware level supported, deviceLevel = " + deviceLevel + ", require = " + requiredLevel);
            return true;
        }
        MediaLog.e(TAG, "Camera hardware level not supported, deviceLevel = " + deviceLevel + ", require = " + requiredLevel);

        return false;
    }

    /**
     * Maps a touch in view pixels to a rect in sensor array coordinates. It first undoes the
     * centre-crop scaling of the preview into the view, then rotates by orientation into preview
     * frame axes, then scales by the crop region and adds its offset. Needs characteristics and
     * captureResultRequest, so it only works after updatePreview.
     */
    private Rect computeFocusRect(int viewWidth, int viewHeight, float[] touchPoint, int orientation) {

        Rect mSensorArrayRect = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        MediaLog.d(TAG, "SENSOR_INFO_ACTIVE_ARRAY_SIZE: [left, top, right, bottom] = [" + mSensorArrayRect.left + ", " + mSensorArrayRect.top + ", " + mSensorArrayRect.right + ", " + mSensorArrayRect.bottom + "]");
        Size mCameraSize = characteristics.get(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE);
        MediaLog.i("onAreaTouchEvent", "mCameraCharacteristics:[width, height]: [" + mCameraSize.getWidth() + ", " + mCameraSize.getHeight() + "]");
        /*
         * 1. 首先转换到预览View的坐标
         */
        float xPreview = touchPoint[0];
        float yPreview = touchPoint[1];

        /*
         * 2. 然后转换到预览帧坐标, 再按orientation调整
         */
        float xFrame = xPreview;
        float yFrame = yPreview;
        int fw = previewWidth;
        int fh = previewHeight;
        // At a sensor orientation of 90 or 270 the frame's width and height swap relative to the
        // view, so a 1280x720 preview becomes fw=720, fh=1280.
        if (90 == sensorOrientation || 270 == sensorOrientation) {
            fw = previewHeight;
            fh = previewWidth;
        }
        float xFinal = 0;
        float yFinal = 0;
        float xOffset = 0;
        float yOffset = 0;
        float viewFrameRatio = 1;
        // The side that fills the view sets the scale, and the overflow on the other side is split
        // evenly as an offset. With view 1080x1920 over frame 720x1280, both products are 1382400,
        // so ratio = 1.5 and yOffset = 0, and a touch at (540,960) becomes frame (360,640).
        if (fh * viewWidth >= fw * viewHeight) {
            viewFrameRatio = viewWidth * 1.0f / fw;
            yOffset = (fh * viewFrameRatio - viewHeight) / 2;
        } else {
            viewFrameRatio = viewHeight * 1.0f / fh;
            xOffset = (fw * viewFrameRatio - viewWidth) / 2;
        }

        // 这里的缩放系数是viewFrameRatio
        xFrame = (xPreview + xOffset) / viewFrameRatio;
        yFrame = (yPreview + yOffset) / viewFrameRatio;

        // With orientation 90, the frame point (360,640) becomes xFinal = 720-360 = 360 and yFinal
        // = 640. Orientations other than 90 and 270 just swap the axes.
        if (90 == orientation) {
            xFinal = previewHeight - xFrame;
            yFinal = yFrame;
        } else if (270 == orientation) {
            xFinal = xFrame;
            yFinal = previewWidth - yFrame;
        } else {
            xFinal = yFrame;
            yFinal = xFrame;
        }
        /* Now xFinal, yFinal are the touch point on the preview frame */



        /*
         * 3. 将preview frame的触摸点坐标转换到sensor array坐标
         */
        Rect rect = captureResultRequest.get(CaptureRequest.SCALER_CROP_REGION);
        // Without a crop region on the request, the whole active array is used.
        if (rect == null) {
            MediaLog.w(TAG, "can't get crop region");
            rect = mSensorArrayRect;
        }
        float xOffsetSensor = 0;
        float yOffsetSensor = 0;
        int cropWidth = rect.width();
        int cropHeight = rect.height();

        float preFramRatio;
        // The preview is fitted inside the crop region and the leftover space becomes an offset.
        // For crop 4000x3000 and preview 1280x720, 720*4000 < 1280*3000, so ratio = 4000/1280 =
        // 3.125 and yOffsetSensor = (3000-2250)/2 = 375.
        if (previewHeight * cropWidth > previewWidth * cropHeight) {
            preFramRatio = cropHeight * 1.0f / previewHeight;
            xOffsetSensor = (cropWidth - previewWidth * preFramRatio) / 2;
        } else {
            preFramRatio = cropWidth * 1.0f / previewWidth;
            yOffsetSensor = (cropHeight - previewHeight * preFramRatio) / 2;
        }
        // The axes swap again here, with yFinal feeding x. Continuing the example, xSensor =
        // 640*3.125 = 2000 and ySensor = 360*3.125+375 = 1500, the centre of the array.
        float xSensor = yFinal * preFramRatio + xOffsetSensor + rect.left;
        float ySensor = xFinal * preFramRatio + yOffsetSensor + rect.top;

        /*
         * 4. 以(x,y)为中心, 左右各取crop区域宽度的0.05, 上下各取高度的0.05作为Rect
         */
        double lengthSensor = 0.05;
        // The rect spans 5 percent of the crop width or height on each side of the point and is
        // clamped to 0 through that width or height. The example point (2000,1500) gives [1800,
        // 1350, 2200, 1650].
        Rect focusRect = new Rect();
        focusRect.left = RangeUtil.clamp((int)(xSensor - rect.width() * lengthSensor), 0, rect.width());
        focusRect.right = RangeUtil.clamp((int)(xSensor + rect.width() * lengthSensor), 0, rect.width());
        focusRect.top = RangeUtil.clamp((int)(ySensor - rect.height() * lengthSensor), 0, rect.height());
        focusRect.bottom = RangeUtil.clamp((int)(ySensor + rect.height() * lengthSensor), 0, rect.height());
        MediaLog.d(TAG, "Focus Rect: [left, top, right, bottom] = [" + focusRect.left + ", " + focusRect.top + ", " + focusRect.right + ", " + focusRect.bottom + "]");
        return focusRect;
    }
}
