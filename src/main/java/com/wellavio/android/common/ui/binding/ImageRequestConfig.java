/*
 * Holds request settings that ImageLoader.buildRequests applies to every URL of an image. Only the
 * resize options and the postprocessor can be changed through the setters. Lowest permitted level,
 * auto-rotate, decode options, cache choice, progressive rendering, local thumbnail previews and
 * priority keep the defaults set on their fields.
 */
package com.wellavio.android.common.ui.binding;

import android.net.Uri;

import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.imagepipeline.request.Postprocessor;

public class ImageRequestConfig {
    private ImageRequest.RequestLevel lowestPermittedLevel = ImageRequest.RequestLevel.FULL_FETCH;
    private boolean autoRotate = false;
    /**
     * Null means no resize, and setResizeOptions(null) restores that.
     */
    private ResizeOptions resizeOptions = null;
    private ImageDecodeOptions decodeOptions = ImageDecodeOptions.defaults();
    private ImageRequest.CacheChoice cacheChoice = ImageRequest.CacheChoice.DEFAULT;
    private boolean progressiveRendering = false;
    private boolean localThumbnailPreviews = false;
    private Priority requestPriority = Priority.HIGH;
    private Postprocessor postprocessor = null;

    public static ImageRequestConfig create() {
        return new ImageRequestConfig();
    }

    /**
     * Copies every field into a fresh builder for uri and returns it unbuilt, so callers may add
     * more before build(). requestConfig must be non-null. A null resize option or postprocessor
     * is passed straight through.
     */
    public static ImageRequestBuilder buildRequest(ImageRequestConfig requestConfig, Uri uri) {
        return ImageRequestBuilder.newBuilderWithSource(uri)
                .setLowestPermittedRequestLevel(requestConfig.lowestPermittedLevel)
                .setAutoRotateEnabled(requestConfig.autoRotate)
                .setResizeOptions(requestConfig.resizeOptions)
                .setImageDecodeOptions(requestConfig.decodeOptions)
                .setCacheChoice(requestConfig.cacheChoice)
                .setProgressiveRenderingEnabled(requestConfig.progressiveRendering)
                .setLocalThumbnailPreviewsEnabled(requestConfig.localThumbnailPreviews)
                .setRequestPriority(requestConfig.requestPriority)
                .setPostprocessor(requestConfig.postprocessor);
    }

    private ImageRequestConfig() {

    }

    public ImageRequestConfig setResizeOptions(ResizeOptions resizeOptions) {
        this.resizeOptions = resizeOptions;
        return this;
    }

    public ImageRequestConfig setPostprocessor(Postprocessor postprocessor) {
        this.postprocessor = postprocessor;
        return this;
    }
}
