/*
 * Draws one bitmap with an effect into an offscreen texture, then scales that texture onto the
 * screen. Setters store the bitmap and effect settings and raise needsUpdate. The next onDrawFrame
 * then frees the old framebuffer and textures, creates new ones, uploads the bitmap and reapplies
 * the stored effect to the wrapper. Each frame hands both texture ids to the wrapper at image
 * size. An optional pixel read happens while the offscreen framebuffer is bound, and the filter
 * then draws the effect texture at view size using the matrix from updateMatrix.
 */
package com.wellavio.android.module.publish.image;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.os.Build;

import com.bef.effectsdk.OpenGLUtils;
import com.ss.android.medialib.NativePort.NativeRenderWrapper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class ImageRenderer implements GLSurfaceView.Renderer {
    private Bitmap bitmap;
    private int width;
    private int height;
    private int viewWidth;
    private int viewHeight;
    private ImageRenderer.ReadPixelsCallback readPixelsCallback;
    private ImageRenderer.DrawFrameCallback drawFrameCallback;
    /**
     * Set by setBitmap, reset and onSurfaceCreated; while it is true onDrawFrame rebuilds every GL
     * object, then clears it.
     */
    private boolean needsUpdate = false;
    /**
     * When true, the next drawn frame reads the offscreen pixels through readPixelsCallback and
     * then clears it.
     */
    private boolean needsCapture = false;
    /**
     * GL object ids where 0 means none yet; every rebuild deletes and recreates all three.
     */
    private int framebufferId = 0;
    private int bitmapTextureId = 0;
    private int effectTextureId = 0;
    private float[] mvpMatrix = new float[16];
    /**
     * Last effect settings, kept so each rebuild can reapply them to the wrapper.
     */
    private ImageRenderer.EffectParams effectParams = new ImageRenderer.EffectParams();
    private NativeRenderWrapper renderWrapper = new NativeRenderWrapper();
    private ImageEffectFilter filter = new ImageEffectFilter();

    /**
     * Width and height hold the image size used by the offscreen pass and capture; the matrix is
     * refreshed here only once the view size is known, otherwise onSurfaceChanged does it.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.width = this.bitmap.getWidth();
        this.height = this.bitmap.getHeight();
        if (this.viewWidth > 0 && this.viewHeight > 0) {
            this.updateMatrix();
        }

        this.needsUpdate = true;
    }

    /**
     * Sent to the wrapper at once only when b() is true, but always stored so the next rebuild
     * applies it as well.
     */
    public void setIntensity(float intensity) {
        if (this.renderWrapper.b()) {
            this.renderWrapper.a(this.effectParams.name, this.effectParams.path, this.effectParams.scale, intensity);
        }
        this.effectParams.intensity = intensity;

    }

    public void setEffect(String path, float intensity) {
        if (this.renderWrapper.b()) {
            // Name and path both take the given path, and scale is fixed at 1.0.
            this.renderWrapper.a(path, path, 1.0F, intensity);
        }
        this.effectParams.name = path;
        this.effectParams.intensity = intensity;
        this.effectParams.path = path;
        this.effectParams.scale = 1.0F;

    }

    /**
     * The next frame releases the framebuffer and textures and creates new ones.
     */
    public void reset() {
        this.renderWrapper.a();
        this.needsUpdate = true;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
        GLES20.glEnable(3553);
        GLES20.glDisable(2929);
        // A new surface has none of the earlier GL objects, so the next frame must create them.
        this.needsUpdate = true;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
        this.updateMatrix();
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Nothing is drawn until a bitmap is set, nor once it has been recycled.
        if (this.bitmap != null && !this.bitmap.isRecycled()) {
            if (this.needsUpdate) {
                // Objects from the previous update are released before new ones are created.
                GLES20.glDeleteFramebuffers(1, new int[]{this.framebufferId}, 0);
                GLES20.glDeleteTextures(2, new int[]{this.bitmapTextureId, this.effectTextureId}, 0);
                this.framebufferId = 0;
                this.filter.init();
                int[] textureIds = new int[1];
                if (this.framebufferId == 0) {
                    this.framebufferId = this.createFramebuffer();
                }

                // The image-sized effect texture becomes the framebuffer's colour target, so
                // drawing into that framebuffer fills it.
                this.effectTextureId = OpenGLUtils.initEffectTexture(this.width, this.height, textureIds, 3553);
                GLES20.glBindFramebuffer(36160, this.framebufferId);
                GLES20.glFramebufferTexture2D(36160, 36064, 3553, this.effectTextureId, 0);
                GLES20.glBindFramebuffer(36160, 0);
                this.bitmapTextureId = this.createBitmapTexture();
                this.renderWrapper.a(this.width, this.height, Build.DEVICE);
                this.needsUpdate = false;
                // Reapplied after the size call above, so an effect chosen before a rebuild or
                // across a reset is kept.
                this.renderWrapper.a(this.effectParams.name, this.effectParams.path, this.effectParams.scale, this.effectParams.intensity);
            }

            // Skips drawing while no bitmap texture exists.
            if (this.bitmapTextureId <= 0) {
                return;
            }

            // The first pass runs at image size, for example 2000x1000, whatever the view size is.
            GLES20.glViewport(0, 0, this.width, this.height);
            this.renderWrapper.a(this.bitmapTextureId, this.effectTextureId);
            // Bound so that glReadPixels below reads the offscreen result rather than the screen.
            GLES20.glBindFramebuffer(36160, this.framebufferId);
            if (this.needsCapture) {
                this.captureFrame();
                this.needsCapture = false;
            }

            // Back to the default framebuffer and a view-sized viewport for the on-screen pass.
            GLES20.glBindFramebuffer(36160, 0);
            GLES20.glViewport(0, 0, this.viewWidth, this.viewHeight);
            this.filter.draw(this.effectTextureId);
            if (this.drawFrameCallback != null) {
                this.drawFrameCallback.onFrameDrawn();
            }

        }
    }

    private int createFramebuffer() {
        int[] framebufferIds = new int[1];
        GLES20.glGenFramebuffers(1, framebufferIds, 0);
        return framebufferIds[0];
    }

    private void captureFrame() {
        // Four bytes per pixel, so a 1000x800 image needs 3,200,000 bytes; readPixelsCallback must
        // be non-null whenever a capture is flagged.
        ByteBuffer pixels = ByteBuffer.allocate(this.width * this.height * 4);
        pixels.order(ByteOrder.LITTLE_ENDIAN);
        pixels.rewind();
        GLES20.glReadPixels(0, 0, this.width, this.height, 6408, 5121, pixels);
        this.readPixelsCallback.onReadPixels(this.width, this.height, pixels);
    }

    private void updateMatrix() {
        // Example: a 2000x1000 image gives 2.0, and a 1600x900 view gives about 1.778.
        float imageRatio = (float) this.width / (float) this.height;
        float viewRatio = (float) this.viewWidth / (float) this.viewHeight;
        float[] projection = new float[16];
        float[] view = new float[16];
        float left;
        float right;
        // Both outer branches compute the same bounds, since -imageRatio/viewRatio equals
        // -1/viewRatio*imageRatio, so only the image-versus-view ratio test changes the result.
        if (this.viewWidth > this.viewHeight) {
            // Image wider than the view, e.g. 2.0 against 1.778: x spans -1 to 1 and y spans about
            // ±1.125.
            if (imageRatio > viewRatio) {
                left = -1.0F;
                right = 1.0F;
                float bottom = -imageRatio / viewRatio;
                float top = imageRatio / viewRatio;
                Matrix.orthoM(projection, 0, left, right, bottom, top, 3.0F, 5.0F);
            } else {
                // Image no wider than the view, e.g. a square image in a 1600x900 view: x spans
                // about ±1.778 and y spans -1 to 1.
                left = -viewRatio / imageRatio;
                right = viewRatio / imageRatio;
                Matrix.orthoM(projection, 0, left, right, -1.0F, 1.0F, 3.0F, 5.0F);
            }
        } else if (imageRatio > viewRatio) {
            left = -1.0F;
            right = 1.0F;
            float bottom = -1.0F / viewRatio * imageRatio;
            float top = 1.0F / viewRatio * imageRatio;
            Matrix.orthoM(projection, 0, left, right, bottom, top, 3.0F, 5.0F);
        } else {
            left = -viewRatio / imageRatio;
            right = viewRatio / imageRatio;
            Matrix.orthoM(projection, 0, left, right, -1.0F, 1.0F, 3.0F, 5.0F);
        }

        // Eye at z=5 looking at the origin with y up, which puts the z=0 plane 5 away, at the far
        // end of the 3 to 5 depth range.
        Matrix.setLookAtM(view, 0, 0.0F, 0.0F, 5.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F);
        Matrix.multiplyMM(this.mvpMatrix, 0, projection, 0, view, 0);
        this.filter.setMvpMatrix(this.mvpMatrix);
    }

    /**
     * Binds the new texture so that the parameter calls and the level-0 upload apply to it; the
     * bitmap must be non-null and not recycled, which onDrawFrame checks first.
     */
    private int createBitmapTexture() {
        int[] textureIds = new int[1];
        GLES20.glGenTextures(1, textureIds, 0);
        GLES20.glBindTexture(3553, textureIds[0]);
        GLES20.glTexParameterf(3553, 10241, 9728.0F);
        GLES20.glTexParameterf(3553, 10240, 9729.0F);
        GLES20.glTexParameterf(3553, 10242, 33071.0F);
        GLES20.glTexParameterf(3553, 10243, 33071.0F);
        GLUtils.texImage2D(3553, 0, this.bitmap, 0);
        return textureIds[0];
    }

    public void setDrawFrameCallback(ImageRenderer.DrawFrameCallback drawFrameCallback) {
        this.drawFrameCallback = drawFrameCallback;
    }


    public interface ReadPixelsCallback {
        void onReadPixels(int width, int height, ByteBuffer pixels);
    }

    public interface DrawFrameCallback {
        void onFrameDrawn();
    }

    private static class EffectParams {
        /**
         * With no effect set, a rebuild hands these defaults to the wrapper: empty name and path,
         * intensity -1 and scale 0.
         */
        String name = "";
        float intensity = -1.0F;
        String path = "";
        float scale = 0.0F;

        private EffectParams() {
        }
    }
}
