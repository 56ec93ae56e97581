/*
 * Declares the operations a camera controller offers: configure, open and close, preview, rotation
 * and size queries, touch focus and camera switching. Its hardwareLevelMap ranks
 * INFO_SUPPORTED_HARDWARE_LEVEL values: LEGACY (2) maps to 0, LIMITED (0) to 1, FULL (1) to 2 and
 * LEVEL_3 to 3.
 */
package com.ss.android.medialib.camera;

import android.graphics.SurfaceTexture;

import java.util.List;

public interface CameraController {

    int[] priorityOrder = {2, 0, 1, 3};

    // 以INFO_SUPPORTED_HARDWARE_LEVEL的取值为下标, 得到硬件能力等级
    int[] hardwareLevelMap = {1, 2, 0, 3};

    void configure(CameraParams params);

    boolean open(int position, CameraListener listener);

    void close();

    void startPreview(SurfaceTexture surfaceTexture);

    void changeCamera(int position, CameraListener listener);
    /**
     * @param rotation 屏幕旋转方向
     */
    int getPreviewRotation(int rotation);

    /**
     * @return 下标0为宽, 下标1为高
     */
    int[] getPreviewSize();

    boolean setFocusAreas(int viewWidth, int viewHeight, float touchSize, final float[] touchPoint, final int orientation);

    List<int[]> getSupportedPreviewSizes();

    int getCameraId();

    void setStateListener(StateListener stateListener);

    interface StateListener {

    }

}
