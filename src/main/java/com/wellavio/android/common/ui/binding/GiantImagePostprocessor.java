/*
 * Fresco postprocessor that crops decoded bitmaps whose side reaches the device's maximum GL
 * texture size, keeping the top-left region at the requested width and height. Sides below the
 * limit pass through at full length. The cache key combines the caller's key with the target size,
 * so different crops of one image are cached apart.
 */
package com.wellavio.android.common.ui.binding;

import android.graphics.Bitmap;
import android.opengl.GLES10;

import com.facebook.cache.common.CacheKey;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.facebook.imagepipeline.bitmaps.SimpleBitmapReleaser;
import com.facebook.imagepipeline.request.Postprocessor;

/**
 * 大图后处理（用来裁剪大图）
 */
public class GiantImagePostprocessor implements Postprocessor {

    private static final int MAX_TEXTURE_SIZE;

    static {
        int[] maxTextureSize = new int[1];//参数接受返回值
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
        MAX_TEXTURE_SIZE = Math.max(maxTextureSize[0], 2048 /*最低取2048*/);
    }

    private final int width;
    private final int height;
    private final String key;

    public GiantImagePostprocessor(int width, int height, String key) {
        super();
        this.width = width;
        this.height = height;
        this.key = key;
    }

    @Override
    public CloseableReference<Bitmap> process(Bitmap source, PlatformBitmapFactory bitmapFactory) {

        final int w = source.getWidth();
        final int h = source.getHeight();
        // Each axis is checked on its own. With a limit of 4096 and a target of 1080x1920, a
        // 5000x1000 source becomes 1080x1000, since only its width reaches the limit. The new
        // bitmap is released through SimpleBitmapReleaser when the reference closes.
        return CloseableReference.of(
                Bitmap.createBitmap(source
                        , 0
                        , 0
                        , w >= MAX_TEXTURE_SIZE ? width : w
                        , h >= MAX_TEXTURE_SIZE ? height : h)
                , SimpleBitmapReleaser.getInstance());
    }

    @Override
    public CacheKey getPostprocessorCacheKey() {
        return new SimpleCacheKey(key + "_" + width + "_" + height);
    }

    @Override
    public String getName() {
        return "giant_image_processor";
    }
}
