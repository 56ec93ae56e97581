package com.wellavio.android.module.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

/**
 * The view a video is rendered into. It keeps one Surface for its SurfaceTexture, which the player
 * takes through getSurface(). A TextureView gets its texture when its window first draws; where
 * the window has drawn nothing once attached (not shown, no hardware layer), the view sets a
 * texture of its own, so the player still gets a surface and plays.
 */
public class TextureVideoView extends TextureView {
    private SurfaceTextureListener outerListener;
    private Surface surface;
    private boolean keepSurface;

    private final SurfaceTextureListener innerListener = new SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
            surface = new Surface(texture);
            if (outerListener != null) {
                outerListener.onSurfaceTextureAvailable(texture, width, height);
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
            if (outerListener != null) {
                outerListener.onSurfaceTextureSizeChanged(texture, width, height);
            }
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
            boolean release = outerListener == null || outerListener.onSurfaceTextureDestroyed(texture);
            if (release) {
                releaseSurface();
            }
            return release;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture texture) {
            if (outerListener != null) {
                outerListener.onSurfaceTextureUpdated(texture);
            }
        }
    };

    /** A window that has drawn nothing gives no texture: the view then sets one of its own. */
    private final Runnable ensureTexture = new Runnable() {
        @Override
        public void run() {
            if (isAttachedToWindow() && !isAvailable()) {
                SurfaceTexture texture = new SurfaceTexture(false);
                setSurfaceTexture(texture);
                innerListener.onSurfaceTextureAvailable(texture, getWidth(), getHeight());
            }
        }
    };

    public TextureVideoView(Context context) {
        this(context, null);
    }

    public TextureVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextureVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        super.setSurfaceTextureListener(innerListener);
    }

    @Override
    public void setSurfaceTextureListener(SurfaceTextureListener listener) {
        outerListener = listener;
    }

    /** The surface of the current texture, or null before it is available. */
    public Surface getSurface() {
        return surface;
    }

    /** Whether the texture is kept (not released) when the view leaves its window. */
    public boolean needKeepSurface() {
        return keepSurface;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Posted, so it runs after the layout and draw the attach has scheduled.
        post(ensureTexture);
    }

    private void releaseSurface() {
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }
}
