/*
 * Helpers for OpenGL ES 2.0 setup that must run on a thread with a current GL context.
 * createProgram compiles a vertex shader and a fragment shader through compileShader, links them,
 * and returns the program handle or -1 when linking fails. genTexture builds a 2D texture from a
 * bitmap resource, with linear filtering and edges clamped, and returns its name.
 */
package com.ss.android.medialib;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import com.ss.android.medialib.utils.BitmapLoader;

public final class GLHelper {

    private static String tag = "GLProgramBuilder";

    /**
     * On link failure it logs the program info log when one exists, deletes the program and
     * returns -1. A shader that failed to compile still yields a handle, and that failure shows up
     * here as a failed link.
     */
    public static int createProgram(String vetexShaderCode,
                                    String fragmentShaderCode) {
        int program;

        program = GLES20.glCreateProgram();
        int vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vetexShaderCode);
        int fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER,
                fragmentShaderCode);
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);

        int[] linkStatus = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
        if (linkStatus[0] != GLES20.GL_TRUE) {
            int[] logCount = new int[1];
            String details = null;
            GLES20.glGetProgramiv(program, GLES20.GL_INFO_LOG_LENGTH, logCount,
                    0);
            if (logCount[0] > 0) {
                details = GLES20.glGetProgramInfoLog(program);
                Log.e(tag, details);
            }
            GLES20.glDeleteProgram(program);
            return -1;
        }

        return program;
    }

    /**
     * Returns the shader handle whether or not compilation succeeded; on failure it only logs the
     * info log, and only when its length is above zero.
     */
    private static int compileShader(int type, String shaderCode) {
        int shader = GLES20.glCreateShader(type);
        // add the source code to the shader and compile it
        GLES20.glShaderSource(shader, shaderCode);
        GLES20.glCompileShader(shader);

        int[] compileStatus = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compileStatus,
                0);
        if (compileStatus[0] != GLES20.GL_TRUE) {
            int[] logCount = new int[1];
            String details = null;
            GLES20.glGetShaderiv(shader, GLES20.GL_INFO_LOG_LENGTH, logCount, 0);
            if (logCount[0] > 0) {
                details = GLES20.glGetShaderInfoLog(shader);
                Log.e("jdoe", details);
            }
        }
        return shader;
    }

    /**
     * 根据一个资源图片创建纹理
     *
     * @param resId
     * @param isGenerateMipMap 是否生成纹理的mipmap
     */
    public static int genTexture(Context mContext, int resId, boolean isGenerateMipMap) {
        int[] texArr = new int[1];
        GLES20.glGenTextures(1, texArr, 0);
        int texureId = texArr[0];
        // glBindTexture和glTexParameter系列函数，这些函数用于“配置”当前绑定的纹理resName状态
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texureId);

        // texture filter
        // min 过滤,图像被缩小时用的采样
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        // mag过滤，图像被放大时用的采样
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

        // texture out of range
        // s向,texture环绕时处理
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        // t向
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        // By this point the texture name has been generated and bound, so a missing bitmap throws
        // with that texture already allocated.
        Bitmap bitmap = BitmapLoader.loadResource(mContext, resId);
        if (bitmap == null) {
            throw  new NullPointerException("genTexture texImage2D Bitmap null");
        }
        // 使用Android提供的GLUtils便携类，按照适当格式，分配内存，
        // 然后将资源图片bitmap的内容拷贝进去，并创建resName。
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        // 生成mipmap
        if (isGenerateMipMap)
            GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
        // The upload has already copied the pixels into the GL texture, so the bitmap's memory is
        // released before the texture name is returned.
        bitmap.recycle();
        return texureId;
    }

}
