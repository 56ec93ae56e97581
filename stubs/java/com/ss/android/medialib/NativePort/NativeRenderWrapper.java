/* Stand-in for the media library's native image effect renderer (not served): plain, lets the code run. */
package com.ss.android.medialib.NativePort;

/** Applies a filter from a texture to another: without the native library it draws nothing. */
public class NativeRenderWrapper {
    private boolean ready;

    /** Whether the renderer is set up. */
    public boolean b() {
        return ready;
    }

    /** Releases it. */
    public void a() {
        ready = false;
    }

    public int a(int width, int height, String device) {
        ready = true;
        return 0;
    }

    public int a(String name, String path, float scale, float intensity) {
        return 0;
    }

    public int a(int srcTexture, int dstTexture) {
        return 0;
    }
}
