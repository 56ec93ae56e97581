/*
 * Static entry point for showing, prefetching, blurring and reading cached images through Fresco.
 * Every display and load overload ends in the six-argument display. That method turns the image's
 * URL list into first-available requests via buildRequests, wraps whatever listener the builder
 * already carries in one that times the load and reports to the static listeners, and then sets
 * the controller on the view. The two listener fields are static, so one registration covers every
 * call in the process. findCachedBitmap, getCachedImageRef and toDrawable read the memory and disk
 * caches directly without starting a request.
 */
package com.wellavio.android.common.ui.binding;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.datasource.DataSubscriber;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.components.RetryManager;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.AbstractDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.common.RotationOptions;
import com.facebook.imagepipeline.drawable.DrawableFactory;
import com.facebook.imagepipeline.image.CloseableAnimatedImage;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.EncodedImage;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.wellavio.android.common.R;
import com.wellavio.android.common.monitor.FrescoDisplayMonitor;
import com.wellavio.android.model.Image;
import com.wellavio.android.model.ImageUrl;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public final class ImageLoader {

    /**
     * Global load observer set by setListener. Each display result reports success, elapsed time,
     * decoded size and window positions to it.
     */
    private static ImageLoadListener imageLoadListener;
    /**
     * Global prefetch observer. When non-null it hears about both prefetch() calls and display
     * results.
     */
    private static PrefetchListener prefetchListener;

    public static void setListener(ImageLoadListener listener) {
        imageLoadListener = listener;
    }

    /**
     * Plain display with no request config, no DraweeBuilder and no visibility reporting.
     */
    public static void display(SimpleDraweeView imageView, Image image, boolean animate) {
        display(imageView, image, null, null, animate, false);
    }

    public static void display(SimpleDraweeView imageView, Image image, ImageRequestConfig requestConfig, DraweeBuilder draweeBuilder) {
        display(imageView, image, requestConfig, draweeBuilder, false, false);
    }

    public static void display(SimpleDraweeView imageView, Image image) {
        display(imageView, image, false);
    }

    public static void load(SimpleDraweeView imageView, Image image) {
        display(imageView, image);
    }

    public static void load(SimpleDraweeView imageView, Image image, ImageRequestConfig requestConfig, DraweeBuilder draweeBuilder) {
        display(imageView, image, requestConfig, draweeBuilder);
    }

    public static void loadImage(SimpleDraweeView imageView, Image image) {
        display(imageView, image);
    }

    public static void loadImage(SimpleDraweeView imageView, Image image, boolean animate) {
        display(imageView, image, animate);
    }

    public static void loadImage(SimpleDraweeView imageView, Image image, ImageRequestConfig requestConfig, DraweeBuilder draweeBuilder) {
        display(imageView, image, requestConfig, draweeBuilder);
    }

    public static void bindImage(SimpleDraweeView imageView, Image image) {
        display(imageView, image);
    }

    /**
     * Builds a one-entry URL list around url and wraps it in an Image so it can take the normal
     * display path. An empty url yields no requests, so the view is left untouched.
     */
    public static void displayUrl(SimpleDraweeView imageView, String url) {
        List<ImageUrl> imageUrlList = new ArrayList<>();
        ImageUrl imageUrl = new ImageUrl(url);
        imageUrlList.add(imageUrl);
        Image image = new Image(0, 0, url, imageUrlList, false, false);
        display(imageView, image);
    }

    // 可监控图片的露出情况
    public static void displayMonitored(SimpleDraweeView imageView, Image image) {
        // Same as the plain display, but the success and failure callbacks also report visibility
        // to FrescoDisplayMonitor.
        display(imageView, image, null, null, false, true);
    }

    public static void display(SimpleDraweeView imageView, Image image, ImageRequestConfig requestConfig, DraweeBuilder draweeBuilder, boolean animate, boolean isMonitoredImg) {
        // Does nothing unless the view and image are non-null and the URL list passes the
        // collection check.
        if (imageView != null && image != null && !com.bytedance.common.utility.collection.b_2.a(image.getUrl_list())) {
            AbstractDraweeControllerBuilder builder;
            if (draweeBuilder != null) {
                // The DraweeBuilder's builder already carries its listener, its old controller and
                // its auto-play setting.
                builder = draweeBuilder.build();
            } else {
                // Passing the view's current controller lets Fresco reuse it instead of allocating
                // a new one.
                builder = Fresco.newDraweeControllerBuilder()
                        .setOldController(imageView.getController());
            }
            // Both write through setAutoPlayAnimations, so a draweeBuilder asking for animation
            // keeps it even when animate is false.
            builder.setAutoPlayAnimations(animate || (draweeBuilder != null && draweeBuilder.isAnimate()));

            // An empty array means every URL was empty. Returning here leaves the view's previous
            // image and controller in place.
            ImageRequest[] requests = buildRequests(requestConfig, image);
            if (requests == null || requests.length == 0) { // 元信息异常
                return;
            }
            // Fresco shows the first request in the array that can be served. The true flag is its
            // try-cache-only-first option, so caches are checked before any fetch starts.
            builder.setFirstAvailableImageRequests(requests, true);

            // Read before the listener is replaced, so the wrapper below can forward each callback
            // to the caller's own listener.
            final ControllerListener controllerListener = builder.getControllerListener();
            final boolean shouldMonitorImg = isMonitoredImg;
            builder.setControllerListener(new BaseControllerListener() {
                // 记录开始展示的时间
                private long startTime = System.currentTimeMillis();
                // Window y of the view when the request was submitted. onSubmit also resets
                // startTime, so elapsed times are measured from submission, not from building the
                // controller.
                private int startY = 0;

                @Override
                public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                    notifySuccess(id, (ImageInfo) imageInfo, animatable);
                }

                // Runs in this order: the caller's listener first, then the prefetch and load
                // observers, then the has-image tag, then visibility reporting.
                public void notifySuccess(String id, ImageInfo imageInfo, Animatable animatable) {
                    if (controllerListener != null) {
                        controllerListener.onFinalImageSet(id, imageInfo, animatable);
                    }
                    if (prefetchListener != null) {
                        // The URL list's toString stands in for the URL, so observers get every
                        // candidate, not just the one that loaded.
                        prefetchListener.onPrefetched(true, System.currentTimeMillis() - startTime, image.getUrl_list().toString());
                    }
                    if (imageLoadListener != null) {
                        int[] location = new int[2];
                        imageView.getLocationInWindow(location);
                        // visibleTop is the window y at submit and visibleBottom is the y now. A
                        // view submitted at y=300 and scrolled to y=120 by the time it loads
                        // reports 300 and 120.
                        imageLoadListener.onLoad(true, System.currentTimeMillis() - startTime, imageInfo.getWidth(), imageInfo.getHeight(), startY, location[1], image.getUrl_list().toString());
                    }
                    // Set only on success; the failure path leaves any earlier true in place.
                    imageView.setTag(R.id.FRESCO_HAS_IMAGE, true);
                    if (shouldMonitorImg) {
                        // The tag under commont_drawee_tag_key must be a String or null, or the
                        // cast throws inside the callback.
                        FrescoDisplayMonitor.INSTANCE.reportVisibility((String) imageView.getTag(R.id.commont_drawee_tag_key), imageView, true);
                    }
                }

                @Override
                public void onFailure(String id, Throwable throwable) {
                    if (controllerListener != null) {
                        controllerListener.onFailure(id, throwable);
                    }
                    if (prefetchListener != null) {
                        prefetchListener.onPrefetched(false, System.currentTimeMillis() - startTime, image.getUrl_list().toString());
                    }
                    if (imageLoadListener != null) {
                        // Failures report zero for width, height and both positions.
                        imageLoadListener.onLoad(false, System.currentTimeMillis() - startTime, 0, 0, 0, 0, image.getUrl_list().toString());
                    }
                    if (shouldMonitorImg) {
                        FrescoDisplayMonitor.INSTANCE.reportVisibility((String) imageView.getTag(R.id.commont_drawee_tag_key), imageView, false);
                    }
                }

                @Override
                public void onSubmit(String id, Object callerContext) {
                    // Fresco calls onSubmit when the request starts, which may be well after this
                    // listener was created.
                    startTime = System.currentTimeMillis();
                    int[] location = new int[2];
                    imageView.getLocationInWindow(location);
                    startY = location[1];
                    if (controllerListener != null) {
                        controllerListener.onSubmit(id, callerContext);
                    }
                }

                @Override
                public void onIntermediateImageSet(String id, Object imageInfo) {
                    notifyIntermediate(id, (ImageInfo) imageInfo);
                }

                public void notifyIntermediate(String id, ImageInfo imageInfo) {
                    if (controllerListener != null) {
                        controllerListener.onIntermediateImageSet(id, imageInfo);
                    }
                }

                @Override
                public void onIntermediateImageFailed(String id, Throwable throwable) {
                    if (controllerListener != null) {
                        controllerListener.onIntermediateImageFailed(id, throwable);
                    }
                }

                @Override
                public void onRelease(String id) {
                    if (controllerListener != null) {
                        controllerListener.onRelease(id);
                    }
                }
            });
            // Must come before applyNoRetry, which acts on whatever controller the view holds at
            // that moment.
            imageView.setController(builder.build());
            // The retry manager is swapped only when the builder keeps the last image on failure.
            if (builder.getRetainImageOnFailure()) {
                applyNoRetry(imageView);
            }
        }
    }

    /**
     * Builds one request per non-empty URL, in list order, using plain defaults or the config's
     * settings. A null image or list, or all-empty URLs, give an empty array, never null. For URLs
     * ["", "a", "b"] the result has two requests, for a and b.
     */
    public static ImageRequest[] buildRequests(ImageRequestConfig requestConfig, Image image) {
        if (image == null || image.getUrl_list() == null) {
            return new ImageRequest[0];
        }
        List<ImageRequest> requests = new ArrayList<>();
        for (ImageUrl url : image.getUrl_list()) {
            if (!TextUtils.isEmpty(url.getUrl())) {
                Uri uri = Uri.parse(url.getUrl());
                ImageRequest request = null;
                if (requestConfig == null) {
                    request = ImageRequestBuilder
                            .newBuilderWithSource(uri)
                            .build();
                } else {
                    request = ImageRequestConfig.buildRequest(requestConfig, uri).build();
                }

                requests.add(request);
            }
        }
        return requests.isEmpty() ? new ImageRequest[0] : requests.toArray(new ImageRequest[requests.size()]);
    }

    /**
     * Same filtering as the other overload, but it takes no config and every request has rotation
     * disabled.
     */
    public static ImageRequest[] buildRequests(List<ImageUrl> imageUrls) {
        if (imageUrls == null || imageUrls.isEmpty()) {
            return new ImageRequest[0];
        }
        List<ImageRequest> requests = new ArrayList<>();
        for (ImageUrl imageUrl : imageUrls) {
            String url = imageUrl.getUrl();
            if (!TextUtils.isEmpty(url)) {
                Uri uri = Uri.parse(url);
                ImageRequest request = ImageRequestBuilder
                        .newBuilderWithSource(uri)
                        .setRotationOptions(RotationOptions.disableRotation()) // 关掉图片的自动旋转
                        .build();
                requests.add(request);
            }
        }
        return requests.isEmpty() ? new ImageRequest[0] : requests.toArray(new ImageRequest[requests.size()]);
    }

    /**
     * Looks only at the first entry, so for ["", "b"] it returns null rather than b.
     */
    public static String getFirstUrl(Image image) {
        if (image == null || image.getUrl_list() == null || image.getUrl_list().size() == 0) {
            return null;
        }
        String url = image.getUrl_list().get(0).getUrl();
        if (url != null && !url.isEmpty()){
            return url;
        }
        return null;
    }

    /**
     * Installs a DraweeRetryManager on the view's current controller. setRetryManager is looked up
     * by reflection on AbstractDraweeController and made accessible. It must be called after
     * setController and does nothing for other controller types.
     */
    public static void applyNoRetry(SimpleDraweeView imageView) {
        if (imageView == null) {
            return;
        }

        DraweeController draweeController = imageView.getController();
        if (draweeController instanceof AbstractDraweeController) {
            try {
                Method method = AbstractDraweeController.class.getDeclaredMethod("setRetryManager", RetryManager.class);
                if (method != null) {
                    method.setAccessible(true);
                    method.invoke(draweeController, new DraweeRetryManager());
                }
            } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException exception) {
                // keep the controller's current retry manager
            }
        }
    }

    /**
     * Fetches url into the disk cache without decoding it. Because of CallerThreadExecutor,
     * callbacks run on the thread that delivers the result.
     */
    public static void prefetch(final String url, final PrefetchListener listener) {
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url)).build();
        Fresco.getImagePipeline().prefetchToDiskCache(request, null)
                .subscribe(new DataSubscriber<Void>() {
                    // 记录prefetch图片的时间
                    private long startTime = System.currentTimeMillis();

                    @Override
                    public void onNewResult(DataSource<Void> dataSource) {
                        // Both the global observer and the per-call listener hear the result, each
                        // with its own elapsed-time reading.
                        if (prefetchListener != null) {
                            prefetchListener.onPrefetched(true, System.currentTimeMillis() - startTime, url);
                        }
                        if (listener != null) {
                            listener.onPrefetched(true, System.currentTimeMillis() - startTime, url);
                        }
                    }

                    @Override
                    public void onFailure(DataSource<Void> dataSource) {
                        if (prefetchListener != null) {
                            prefetchListener.onPrefetched(false, System.currentTimeMillis() - startTime, url);
                        }
                        if (listener != null) {
                            listener.onPrefetched(false, System.currentTimeMillis() - startTime, url);
                        }
                    }

                    // Cancellation and progress are ignored, so a cancelled prefetch notifies
                    // neither listener.
                    @Override
                    public void onCancellation(DataSource<Void> dataSource) {
                    }

                    @Override
                    public void onProgressUpdate(DataSource<Void> dataSource) {
                    }
                }, com.facebook.common.executors.CallerThreadExecutor.getInstance());
    }

    /**
     * Replaces the view's controller with one that loads the first URL through a box blur, decoded
     * at one eighth of the image's size. A 1600x1200 image is requested at 200x150. Any exception,
     * such as one from a null first URL, is printed and the current controller is kept.
     */
    public static void blur(SimpleDraweeView draweeHolder, Image image, int iterations, int blurRadius) {
        try {
            ImageRequest request = ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse(getFirstUrl(image)))
                    .setPostprocessor(new IterativeBoxBlurPostProcessor(iterations, blurRadius))  //设置模糊参数
                    .setResizeOptions(new ResizeOptions(image.getWidth() / 8, image.getHeight() / 8)) // 设置缩小1/8 ；
                    .build();
            AbstractDraweeController newController =
                    ((PipelineDraweeControllerBuilder) Fresco.newDraweeControllerBuilder()
                            .setOldController(draweeHolder.getController()))      //原来的controller
                            .setImageRequest(request)                           //把带有模糊效果的imagerequest附上
                            .build();
            draweeHolder.setController(newController);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Looks for the first URL's image in three places in order: the decoded memory cache, the
     * encoded memory cache, then the main disk cache, using the bitmap cache key for all three.
     * The image must be non-null with at least one URL. Null means no tier had it.
     */
    public static Bitmap findCachedBitmap(Image image) {
        ImageRequest request = ImageRequest.fromUri(Uri.parse(image.getUrl_list().get(0).getUrl()));

        CacheKey key = Fresco.getImagePipeline().getCacheKeyFactory().getBitmapCacheKey(request, null);
        CloseableReference<CloseableImage> cachedImage = Fresco.getImagePipelineFactory().getBitmapMemoryCache().get(key);
        // try to get it from bitmap cache
        if (cachedImage != null) {
            try {
                CloseableImage closeableImage = cachedImage.get();
                if (closeableImage != null && closeableImage instanceof CloseableBitmap) {
                    // The reference is closed in finally, so the returned bitmap is the cache's
                    // own object, not a copy.
                    return ((CloseableBitmap) closeableImage).getUnderlyingBitmap();
                }
            } finally {
                CloseableReference.closeSafely(cachedImage);
            }
        }
        // try to get it from encoded cache
        CloseableReference pooledImage = Fresco.getImagePipelineFactory().getEncodedMemoryCache().get(key);
        if (pooledImage != null) {
            EncodedImage encodedImage = new EncodedImage(pooledImage);
            try {
                CloseableReference<Bitmap> bitmapRef = Fresco.getImagePipelineFactory().getPlatformDecoder().decodeFromEncodedImage(encodedImage, Bitmap.Config.ARGB_8888, null);
                try {
                    // Copied because bitmapRef is closed right after; the immutable copy outlives
                    // it.
                    return bitmapRef.get().copy(Bitmap.Config.ARGB_8888, false);
                } finally {
                    CloseableReference.closeSafely(bitmapRef);
                }
            } finally {
                EncodedImage.closeSafely(encodedImage);
                CloseableReference.closeSafely(pooledImage);
            }
        }
        // try to get it from disk cache
        BinaryResource cachedResource = Fresco.getImagePipelineFactory().getMainFileCache().getResource(key);
        if (cachedResource != null && cachedResource instanceof FileBinaryResource) {
            // Only file-backed resources are decoded; other resource types fall through to null.
            return BitmapFactory.decodeFile(((FileBinaryResource) cachedResource).getFile().getAbsolutePath());
        }
        return null;
    }

    /**
     * get reference of CloseableImage from cache with the image model
     * */
    public static CloseableReference<CloseableImage> getCachedImageRef(Image image) {
        // Unlike findCachedBitmap, checks only the decoded memory cache. It returns a clone that
        // the caller owns and must close.
        if (image == null) {
            return null;
        }
        ImageRequest request = ImageRequest.fromUri(Uri.parse(image.getUrl_list().get(0).getUrl()));

        CacheKey key = Fresco.getImagePipeline().getCacheKeyFactory().getBitmapCacheKey(request, null);
        CloseableReference<CloseableImage> cachedImage = Fresco.getImagePipelineFactory().getBitmapMemoryCache().get(key);
        // try to get it from bitmap cache
        if (cachedImage != null) {
            // The clone holds its own reference, so the cache's reference can be closed straight
            // away.
            CloseableReference<CloseableImage> bitmap = cachedImage.clone();
            CloseableReference.closeSafely(cachedImage);
            if (bitmap.get() != null) {
                return bitmap;
            }
            // An empty clone is closed and the method falls through to null.
            CloseableReference.closeSafely(bitmap);
        }
        b.a.a_2.a("FrescoHelper").b("Oops!bitmap already recycled!");
        return null;
    }

    /**
     * to drawable object from image cache reference
     * */
    public static Drawable toDrawable(Context context, CloseableReference<CloseableImage> imageRef) {
        // Static bitmaps become a BitmapDrawable, and animated images go through Fresco's animated
        // drawable factory. A recycled bitmap, any other image type or a missing factory gives
        // null.
        if (imageRef == null || imageRef.get() == null) {
            return null;
        }
        CloseableImage image = imageRef.get();
        if (image instanceof CloseableBitmap) {
            Bitmap bitmap = ((CloseableBitmap) image).getUnderlyingBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                // The drawable shares the bitmap with imageRef rather than copying it.
                return new BitmapDrawable(context.getResources(), bitmap);
            }
        } else if (image instanceof CloseableAnimatedImage) {
            DrawableFactory factory = Fresco.getImagePipelineFactory().getAnimatedDrawableFactory(context);
            if (factory != null) {
                return factory.createDrawable(image);
            }
        }
        return null;
    }

    public interface ImageLoadListener {
        /**
         * cost is milliseconds from submit. visibleTop and visibleBottom are the view's window y
         * at submit and at completion. url is the URL list's string form.
         */
        public void onLoad(boolean success, long cost, int width, int height, int visibleTop, int visibleBottom, String url);
    }

    public interface PrefetchListener {
        /**
         * cost is milliseconds since the prefetch or display started. url is the prefetched URL
         * or, from display, the URL list's string form.
         */
        public void onPrefetched(boolean success, long cost, String url);
    }
}
