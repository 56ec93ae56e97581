/* Stand-in for the GL texture view rendering (a GLSurfaceView-like TextureView; not in the tree): plain, lets the code run. */
package com.wellavio.android.module.publish.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * Holds a renderer and runs it on the main thread when a frame is asked for (no EGL context of its
 * own). getBitmap falls back to the view's own drawing when the texture is not available.
 */
public class GLTextureView extends TextureView {
    private GLSurfaceView.Renderer renderer;
    private boolean surfaceReady;
    private boolean paused;

    public GLTextureView(Context context) {
        super(context);
    }

    public GLTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEGLContextClientVersion(int version) {
    }

    public void setRenderer(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
    }

    public void setRenderMode(int mode) {
    }

    public void queueEvent(Runnable r) {
        post(r);
    }

    public void requestRender() {
        post(new Runnable() {
            @Override
            public void run() {
                drawFrame();
            }
        });
    }

    private void drawFrame() {
        if (renderer == null || paused) {
            return;
        }
        try {
            if (!surfaceReady) {
                renderer.onSurfaceCreated(null, null);
                surfaceReady = true;
            }
            renderer.onSurfaceChanged(null, Math.max(1, getWidth()), Math.max(1, getHeight()));
            renderer.onDrawFrame(null);
        } catch (RuntimeException | UnsatisfiedLinkError e) {
            // no GL here
        }
    }

    public void onPause() {
        paused = true;
    }

    public void onResume() {
        paused = false;
    }

    public void pauseRender() {
        paused = true;
    }

    public void resumeRender() {
        paused = false;
        requestRender();
    }

    @Override
    public Bitmap getBitmap() {
        Bitmap bitmap = isAvailable() ? super.getBitmap() : null;
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
            draw(new Canvas(bitmap));
        }
        return bitmap;
    }
}
