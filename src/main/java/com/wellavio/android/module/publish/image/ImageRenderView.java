/*
 * Shows one image through ImageRenderer with an effect applied, on a texture-backed GL view. Both
 * constructors set up a GLES 2 context and attach the renderer. Each setter that changes the
 * picture passes the change to the renderer and asks for one redraw, because drawing happens only
 * on request. Pausing queues a reset so the renderer rebuilds its GL objects on the next frame.
 */
package com.wellavio.android.module.publish.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;

public class ImageRenderView extends GLTextureView {
    ImageRenderer renderer;


    public ImageRenderView(Context context) {
        super(context);
        setupRenderer();
    }

    public ImageRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupRenderer();
    }


    private void setupRenderer() {
        setEGLContextClientVersion(2);
        renderer = new ImageRenderer();
        setRenderer(renderer);
        // render only when requested
        setRenderMode(0);
    }

    @Override
    public void onPause() {
        super.onPause();
        queueEvent(new Runnable() {
            @Override
            public void run() {
                renderer.reset();
            }
        });
    }


    public void setImage(String path) {
        // decodeFile yields null for a missing or undecodable file; then the current image stays
        // and no redraw is requested.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap != null) {
            renderer.setBitmap(bitmap);
            requestRender();
        }
    }

    public void setImage(Bitmap bitmap) {
        if (bitmap != null) {
            renderer.setBitmap(bitmap);
            requestRender();
        }
    }

    public void setEffect(String path, float scale) {
        renderer.setEffect(path, scale);
        requestRender();
    }


    public void setIntensity(float intensity) {
        renderer.setIntensity(intensity);
        requestRender();
    }


    /**
     * Only stores the callback; unlike the other setters it asks for no redraw.
     */
    public void setDrawFrameCallback(ImageRenderer.DrawFrameCallback drawFrameCallback) {
        renderer.setDrawFrameCallback(drawFrameCallback);
    }

}
