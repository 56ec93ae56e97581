/* Stand-in for the effect SDK's GL helpers (not served): only the members this app calls. */
package com.bef.effectsdk;

import android.opengl.GLES20;

public final class OpenGLUtils {
    private OpenGLUtils() {
    }

    /** Makes an empty RGBA texture of the size, returns its id (also put in ids[0]). */
    public static int initEffectTexture(int width, int height, int[] ids, int target) {
        GLES20.glGenTextures(1, ids, 0);
        GLES20.glBindTexture(target, ids[0]);
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexImage2D(target, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        return ids[0];
    }
}
