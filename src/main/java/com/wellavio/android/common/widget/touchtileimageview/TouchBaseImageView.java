/*
 * Abstract view that draws a stack of drawables inside a logical image rectangle, transformed by
 * one current matrix. setImageAspectRatio must come first: it clears the stack and defines the
 * rectangle that placeholders, image drawables and tile decoders are all sized against. File
 * sources are decoded on a shared six-thread pool, which reads EXIF rotation and builds region
 * decoders, then posts the result back to the main thread. Once the view has a size,
 * updateScaleState builds the scale matrices, resets the current matrix to the default, runs any
 * deferred enter animation and recomputes zoom limits. animateIn and animateOut tween the matrix
 * and clip bounds over 300 ms.
 */
package com.wellavio.android.common.widget.touchtileimageview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.support.media.ExifInterface;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.system.ErrnoException;
import android.system.Os;
import android.system.OsConstants;
import android.util.AndroidRuntimeException;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.wellavio.android.common.widget.touchtileimageview.drawable.DrawableHolder;
import com.wellavio.android.common.widget.touchtileimageview.drawable.PlaceholderDrawable;
import com.wellavio.android.common.widget.touchtileimageview.drawable.RegionTileDrawable;
import com.wellavio.android.common.widget.touchtileimageview.matrix.MatrixEvaluator;
import com.wellavio.android.common.widget.touchtileimageview.matrix.MatrixSet;
import com.wellavio.android.common.widget.touchtileimageview.matrix.MatrixUtil;
import com.wellavio.android.common.widget.touchtileimageview.transform.RectMatrixProvider;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class TouchBaseImageView extends View {

    /**
     * Shared by every instance because it is static; threads are numbered from 1 in creation order
     * across all views.
     */
    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger threadCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r,"TouchTileImageViewExecutor #"+ threadCount.getAndIncrement());
        }
    };

    private static final ExecutorService decodeExecutor;

    static {
        // Six core threads plus an unbounded queue, so submitted work is queued rather than
        // rejected. Core threads may time out after 30 idle seconds, which lets the pool shrink to
        // zero threads. The same executor runs setImageFileInternal and is handed to each
        // RegionTileDrawable.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(6,6,30, TimeUnit.SECONDS,new LinkedBlockingQueue<Runnable>(),threadFactory);
        executor.allowCoreThreadTimeOut(true);
        decodeExecutor = executor;
    }


    private boolean debugEnabled = false;
    /**
     * Copy of the default matrix from the last updateScaleState; getBaseDisplayRect maps through
     * it.
     */
    private Matrix baseRectMatrix = new Matrix();
    /**
     * Matrix that onDraw applies; animations and subclasses replace it through setImageMatrix.
     */
    private Matrix currentMatrix = new Matrix();
    /**
     * Null until an aspect ratio is set. Its object identity also tags pending decode results, see
     * addRegionDecoders.
     */
    private RectF imageRect;
    private final DrawableStack drawableStack = new DrawableStack();
    /**
     * Null until both a non-zero view size and an image rectangle exist; updateDisplay does
     * nothing while it is null.
     */
    protected MatrixSet scaleCalculator;
    private DefaultScaleType defaultScaleType = DefaultScaleType.AUTO;
    private AnimatorSet currentAnimator;
    protected TransitionCallback callback;
    /**
     * Absolute scale values, not ratios; updateScaleLimits derives them from the ratios below and
     * the default matrix.
     */
    protected float maxScale = 1f;
    protected float minScale = 1f;
    /**
     * Enter animation waiting for layout; updateScaleState runs it, and the runnable clears this
     * field itself.
     */
    private Runnable pendingAnimation;
    private TimeInterpolator interpolator = new FastOutSlowInInterpolator();
    /**
     * When true, two region decoders are built per file instead of one.
     */
    private boolean multiThreadDecodeEnabled = false;

    public TouchBaseImageView(Context context) {
        super(context);
        init();
    }

    public TouchBaseImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TouchBaseImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {

    }


    public void setDebug(boolean enabled) {
        debugEnabled = enabled;
        drawableStack.setDebug(debugEnabled);
    }

    public void setUseInBitmap(boolean useInBitmap) {
        // Below API level 16 the request is dropped without notice.
        if (Build.VERSION.SDK_INT < 16) return;
        drawableStack.setUseInBitmap(useInBitmap);
    }

    public void setUseLruCache(boolean useLruCache) {
        drawableStack.setUseLruCache(useLruCache);
    }

    public void setUsePrefetch(boolean usePrefetch) {
        drawableStack.setUsePrefetch(usePrefetch);
    }

    public Drawable getTopDrawable() {
        if (drawableStack != null) {
            return drawableStack.getTopDrawable();
        } else {
            return null;
        }
    }


    private void setImageRect(RectF imageRect) {
        // Must run before the assignment, because resetDisplayState also sets imageRect to null.
        resetDisplayState();
        this.imageRect = imageRect;
        // Does nothing until the view has a non-zero size; onSizeChanged repeats it later.
        updateScaleState();
        ViewCompat.postInvalidateOnAnimation(this);
    }

    public void setImageAspectRatio(float aspectRatio) {
        checkMainThread();
        // Only the ratio matters: the height is fixed at 100 units. A ratio of 1.5 gives a 150 x
        // 100 rectangle. Every call discards all drawables and cancels any running animation.
        setImageRect(new RectF(0, 0, aspectRatio * 100, 100));
    }


    public void setDefaultScaleType(DefaultScaleType scaleType) {
        checkMainThread();
        // The early return matters because updateScaleState resets the current matrix to the
        // default, which would drop the user's zoom.
        if (defaultScaleType == scaleType) return;
        defaultScaleType = scaleType;
        updateScaleState();
        updateDisplay();
        ViewCompat.postInvalidateOnAnimation(this);
    }

    public float getImageAspectRatio() {
        // Returns -1 while no aspect ratio has been set.
        if (imageRect == null) return -1;
        return imageRect.width() / imageRect.height();
    }

    public void setPlaceHolderBackgroundColor(int placeHolderColor) {
        // The placeholder is sized to the current rectangle, so one must exist. This check runs
        // before the thread check.
        if (imageRect == null) {
            throw new IllegalArgumentException("call setImageAspectRatio first");
        }
        checkMainThread();
        drawableStack.add(new DrawableHolder<Drawable>(new PlaceholderDrawable(placeHolderColor, imageRect)));
        ViewCompat.postInvalidateOnAnimation(this);
    }

    public void setImageDrawable(Drawable image) {
        setImageDrawable(image, ThumbnailRelativePositionType.NONE);
    }

    public void setImageDrawable(Drawable image, ThumbnailRelativePositionType thumbnailRelativePositionType) {
        // A null image is ignored before any check, so it neither throws nor needs the main
        // thread.
        if (image == null) {
            return;
        }
        if (imageRect == null) {
            throw new IllegalArgumentException("call setImageAspectRatio first");
        }
        checkMainThread();
        ImageDrawableHolder tileDrawable = new ImageDrawableHolder(image, this, imageRect, thumbnailRelativePositionType);
        drawableStack.add(tileDrawable);
        updateDisplay();
        ViewCompat.postInvalidateOnAnimation(this);
    }

    public void addImageDrawable(Drawable image, boolean addFront) {
        if (image == null) {
            return;
        }
        if (imageRect == null) {
            throw new IllegalArgumentException("call setImageAspectRatio first");
        }
        checkMainThread();
        ImageDrawableHolder tileDrawable = new ImageDrawableHolder(image, this, imageRect, ThumbnailRelativePositionType.NONE);
        // Index 0 puts the drawable at the front of the stack; otherwise it is appended.
        if (addFront) {
            drawableStack.add(0, tileDrawable);
        } else {
            drawableStack.add(tileDrawable);
        }

        updateDisplay();
        ViewCompat.postInvalidateOnAnimation(this);
    }

    /**
     * Adds the raw drawable with no holder or base matrix, and it does not require an aspect
     * ratio.
     */
    public void appendDrawable(Drawable drawable) {
        if (drawable == null) {
            return;
        }
        checkMainThread();
        drawableStack.add(drawable);
        updateDisplay();
        ViewCompat.postInvalidateOnAnimation(this);
    }

    public List<Drawable> getImageDrawables() {
        return drawableStack.getDrawables();
    }

    public void setImageFile(String path) {
        setImageFile(new File(path));
    }

    /**
     * openStream is called several times per decode, once for EXIF and once per decoder, so every
     * call opens a new stream. A missing file yields null, and the decode then ends without
     * showing anything.
     */
    public void setImageFile(final File file) {
        setImageFileInternal(new StreamSource() {
            @Override
            public InputStream openStream() {
                try {

                    return new FileInputStream(file);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onFinish() {

            }
        });
    }

    public void setImageFile(final FileDescriptor fileDescriptor) {
        setImageFileInternal(new StreamSource() {
            @Override
            public InputStream openStream() {
                // Each stream reads a duplicate from the start, so closing it leaves the given
                // descriptor open for the next openStream.
                try {
                    ParcelFileDescriptor copy = ParcelFileDescriptor.dup(fileDescriptor);
                    // A duplicated descriptor shares one file offset with the original, so this
                    // rewind also moves the caller's descriptor position.
                    Os.lseek(copy.getFileDescriptor(), 0, OsConstants.SEEK_SET);
                    return new ParcelFileDescriptor.AutoCloseInputStream(copy);
                } catch (IOException | ErrnoException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            public void onFinish() {

            }
        });
    }

    public void setImageFile(final Uri uri) {
        setImageFileInternal(new StreamSource() {
            @Override
            public InputStream openStream() {
                try {
                    // The content resolver opens a new stream on each call; a missing entry yields
                    // null.
                    return getContext().getContentResolver().openInputStream(uri);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * A custom source must return a fresh stream positioned at the start on every openStream call,
     * because each stream is read and then closed. onFinish is called once on every path that
     * returns normally, on the decode thread.
     */
    public void setImageFile(final StreamSource source) {
        setImageFileInternal(source);
    }

    private void addRegionDecoders(final RectF rect, final List<BitmapRegionDecoder> regionDecoders, int orientation) {
        // The rectangle captured when the request started is compared by identity. If
        // setImageAspectRatio or reset has replaced imageRect since then, the decoded result is
        // dropped.
        if (imageRect != rect) return;
        RegionTileDrawable tileDrawable = new RegionTileDrawable(regionDecoders, orientation, decodeExecutor);
        TileDrawableHolder drawableHolder = new TileDrawableHolder(tileDrawable, this, imageRect);
        drawableStack.add(drawableHolder);
        updateDisplay();
        ViewCompat.postInvalidateOnAnimation(this);
    }


    public void setMultiThreadDecodeEnabled(boolean multiThreadDecodeEnabled) {
        // Read when a decode task runs, not when setImageFile is called.
        this.multiThreadDecodeEnabled = multiThreadDecodeEnabled;
    }

    private void setImageFileInternal(final StreamSource source) {
        // Captured on the calling thread so the result can later be matched against the rectangle
        // that is current at that point.
        final RectF rect = imageRect;
        decodeExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // This first stream is used only to read the EXIF orientation.
                InputStream inputStream = source.openStream();
                if (inputStream == null) {
                    source.onFinish();
                    return;
                }
                int degree = 0;
                try {
                    int exifOrientation = new ExifInterface(inputStream).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    // Only the three pure rotations are mapped, for example ORIENTATION_ROTATE_90
                    // becomes 90. Flipped, transposed and unknown values leave the degree at 0.
                    switch (exifOrientation) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            degree = 90;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            degree = 180;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            degree = 270;
                            break;
                        default:
                            break;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                final List<BitmapRegionDecoder> decoders = new ArrayList<>();

                // Each decoder is built from its own freshly opened stream.
                int decoderCount = 1;
                if (multiThreadDecodeEnabled) {
                    decoderCount = 2;
                }
                for (int i = 0; i < decoderCount; i++) {
                    InputStream streamToDecode = source.openStream();
                    // A source that stops returning streams ends the task without showing
                    // anything.
                    if (streamToDecode == null) {
                        source.onFinish();
                        return;
                    }
                    try {
                        // With isShareable set to false the decoder keeps its own copy of the
                        // input, which is why the stream can be closed right after.
                        decoders.add(BitmapRegionDecoder.newInstance(streamToDecode, false));
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            streamToDecode.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // only show the decoded image when it has a valid size
                if (decoders != null && decoders.size() > 0 && decoders.get(0).getWidth() > 0
                        && decoders.get(0).getHeight() > 0) {
                    final int finalDegree = degree;
                    // Hops to the main thread, because the drawable stack and invalidation belong
                    // to it.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            addRegionDecoders(rect, decoders, finalDegree);
                        }
                    });
                }
                // Runs on the worker thread, possibly before the posted runnable has run.
                source.onFinish();
            }
        });
    }


    /**
     * Cancelling the animator here stops any enter or exit animation. pendingAnimation is left as
     * it is.
     */
    private void resetDisplayState() {
        drawableStack.clear();
        imageRect = null;
        // Fresh objects are used so that later in-place set calls cannot write into a matrix that
        // a subclass passed to setImageMatrix.
        baseRectMatrix = new Matrix();
        currentMatrix = new Matrix();
        scaleCalculator = null;
        if (currentAnimator != null) {
            currentAnimator.cancel();
            currentAnimator = null;
        }
    }

    /**
     * 重置view的所有显示状态，包括drawables等
     */
    public void reset() {
        checkMainThread();
        // Also restores the interpolator, scale type and decoder count. Values set through
        // setDebug, setMinScale and setMaxScale are kept.
        resetDisplayState();
        interpolator = new FastOutSlowInInterpolator();
        defaultScaleType = DefaultScaleType.AUTO;
        multiThreadDecodeEnabled = false;
        ViewCompat.postInvalidateOnAnimation(this);
    }


    protected TimeInterpolator getInterpolator() {
        return interpolator;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A resize rebuilds the scale matrices and resets the current matrix to the default, so
        // any zoom is lost.
        updateScaleState();
        updateDisplay();
    }

    private void updateDisplay() {
        // Does nothing until updateScaleState has built the scale calculator.
        if (scaleCalculator != null) {
            scaleCalculator.updateCurrentMatrix(drawableStack.getContentMatrix());
            updateScaleLimits();
        }
    }

    /**
     * Ratio relative to the default scale, used to derive maxScale.
     */
    private float maxScaleRatio = 3F;

    public void setMaxScale(float maxScale) {
        // updateScaleLimits reassigns maxScaleRatio from the image aspect ratio each time it runs.
        this.maxScaleRatio = maxScale;
    }

    private float minScaleRatio = 0.5F;

    public void setMinScale(float minScale) {
        // Kept as given. For example, 0.5 with a default scale of 2 yields a minScale of 1.
        this.minScaleRatio = minScale;
    }

    /**
     * Requires imageRect and scaleCalculator; both callers ensure this. Images taller than 1:2 get
     * a ratio of 2, and other images narrower than 2:1 get 3. Wide images get the ratio at which
     * the image height fills the view. With a 300 x 100 rectangle, a 1920-pixel-high view and a
     * default scaleX of 3.6, the ratio is 1920 / 360, about 5.33, giving a maxScale of 19.2.
     */
    private void updateScaleLimits() {
        RectF rectF = new RectF(getBaseOriginDisplayRect());
        float imageRatio = rectF.width() / rectF.height();
        if (imageRatio < 0.5f) {
            maxScaleRatio = 2f;
        } else if (imageRatio >= 2f) {
            maxScaleRatio = getHeight() / (rectF.height() * MatrixUtil.getScaleX(scaleCalculator.getDefaultMatrix()));
        } else {
            maxScaleRatio = 3f;
        }
        maxScale = maxScaleRatio * MatrixUtil.getScaleX(scaleCalculator.getDefaultMatrix());
        minScale = minScaleRatio * MatrixUtil.getScaleX(scaleCalculator.getDefaultMatrix());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until an aspect ratio is set.
        if (imageRect != null) {
            drawableStack.draw(canvas, imageRect, getViewRect(), currentMatrix);
        }
    }


    protected void setImageMatrix(Matrix matrix) {
        // Stores the reference, not a copy; callers in this class pass fresh copies.
        currentMatrix = matrix;
        ViewCompat.postInvalidateOnAnimation(this);
    }

    public void setCallback(TransitionCallback callback) {
        this.callback = callback;
    }

    /**
     * Without both rectangles and a provider, the enter animation falls back to a 300 ms fade from
     * 0 to 1. Otherwise the image moves from the source rectangle to the default matrix while the
     * clip grows to the full view. enableScaleAnimation is not read.
     */
    public void animateIn(final Rect fromRect, final Rect toRect, final RectMatrixProvider matrixProvider, boolean enableScaleAnimation, final Runnable onEnd) {
        if (fromRect == null || toRect == null || matrixProvider == null) {
            pendingAnimation = new Runnable() {
                @Override
                public void run() {
                    pendingAnimation = null;
                    currentAnimator = new AnimatorSet();
                    currentAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            currentAnimator = null;
                            if (onEnd != null) {
                                onEnd.run();
                            }
                        }
                    });
                    ValueAnimator alphaAnimator = ValueAnimator.ofFloat(0f, 1f);
                    alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            if (callback != null) {
                                // Progress is the same 0-to-1 value that drives the alpha.
                                callback.onProgress(((Float) (animation.getAnimatedValue())).floatValue());
                            }
                            setAlpha((Float) (animation.getAnimatedValue()));
                        }
                    });
                    currentAnimator.playTogether(alphaAnimator);
                    currentAnimator.setInterpolator(getInterpolator());
                    currentAnimator.setDuration(300);
                    currentAnimator.start();
                }
            };
        } else {
            pendingAnimation = new Runnable() {
                @Override
                public void run() {
                    pendingAnimation = null;
                    int[] location = new int[2];
                    getLocationInWindow(location);
                    // Converts window coordinates to view-local ones by changing the caller's Rect
                    // objects in place.
                    fromRect.offset(-location[0], -location[1]);
                    toRect.offset(-location[0], -location[1]);
                    Matrix toMatrix = matrixProvider.computeMatrix(imageRect, fromRect);
                    // The matrix computed for fromRect is the start value, despite its name, and
                    // the default matrix is the end value.
                    ValueAnimator matrixAnimator = ValueAnimator.ofObject(new MatrixEvaluator(), toMatrix, new Matrix(currentMatrix));
                    matrixAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            currentMatrix = (Matrix) animation.getAnimatedValue();
                            // After this line currentMatrix holds the copy, not the animator's
                            // value object.
                            setImageMatrix(new Matrix(currentMatrix));
                            if (callback != null) {
                                callback.onProgress(animation.getAnimatedFraction());
                            }
                        }
                    });
                    final Rect targetClip = new Rect(toRect);
                    final Rect viewRect = new Rect(0, 0, getWidth(), getHeight());
                    final Rect curClip = new Rect(targetClip);
                    ValueAnimator clipAnimator = ValueAnimator.ofFloat(0, 1f);
                    clipAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        // setClipBounds needs API level 18.
                        @TargetApi(18)
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float fraction = animation.getAnimatedFraction();
                            // Linear tween from toRect to the full view. With toRect (100, 200,
                            // 300, 400), a 1080 x 1920 view and a fraction of 0.5, the clip is
                            // (50, 100, 690, 1160). The fraction comes from the set's
                            // interpolator.
                            curClip.left = (int) (targetClip.left + (viewRect.left - targetClip.left) * fraction);
                            curClip.right = (int) (targetClip.right + (viewRect.right - targetClip.right) * fraction);
                            curClip.top = (int) (targetClip.top + (viewRect.top - targetClip.top) * fraction);
                            curClip.bottom = (int) (targetClip.bottom + (viewRect.bottom - targetClip.bottom) * fraction);
                            setClipBounds(curClip);
                        }
                    });
                    currentAnimator = new AnimatorSet();
                    currentAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            currentAnimator = null;
                            // Clearing the clip lets the whole view draw again once the animation
                            // ends.
                            setClipBounds(null);
                            if (onEnd != null) {
                                onEnd.run();
                            }
                        }
                    });
                    currentAnimator.playTogether(matrixAnimator, clipAnimator);
                    currentAnimator.setInterpolator(getInterpolator());
                    currentAnimator.setDuration(300);
                    currentAnimator.start();
                }
            };
        }
        // currentMatrix stays identity until updateScaleState installs the default matrix, so an
        // unmeasured view defers the animation and updateScaleState runs it later.
        if (imageRect != null && !currentMatrix.isIdentity()) {
            pendingAnimation.run();
        }
    }

    protected abstract Animator getAlphaToFullTransparentAnimator();

    protected abstract Animator getAlphaToOpacityAnimator();

    protected ValueAnimator getDefaultDisappearFallbackAnimator() {
        // Fades the view's own alpha from 1 to 0.
        ValueAnimator alphaAnimator = ValueAnimator.ofFloat(1f, 0f);
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setAlpha((Float) (animation.getAnimatedValue()));
            }
        });
        return alphaAnimator;
    }

    public void animateOut(final Rect fromRect, final Rect toRect, RectMatrixProvider matrixProvider, boolean enableScaleAnimation, final Runnable onEnd, final boolean resetBackgroundWhenStart) {
        // An animation already in progress makes this call a no-op, and onEnd is not run.
        if (currentAnimator != null && currentAnimator.isRunning()) {
            return;
        }
        if (!ViewCompat.isAttachedToWindow(this)) {
            // onEnd is run without a null check, so callers must pass one.
            onEnd.run();
            return;
        }

        // With no image rectangle, rectangles or provider, the view only fades out, together with
        // the subclass's background animator when it supplies one. onEnd runs when the fade ends.
        if (imageRect == null || fromRect == null || toRect == null || matrixProvider == null) {
            ValueAnimator disappearAnimator = getDefaultDisappearFallbackAnimator();
            disappearAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    onEnd.run();
                }
            });
            currentAnimator = new AnimatorSet();
            if (getAlphaToFullTransparentAnimator() == null) {
                currentAnimator.playTogether(disappearAnimator);
            } else {
                currentAnimator.playTogether(disappearAnimator, getAlphaToFullTransparentAnimator());
            }
            currentAnimator.setInterpolator(getInterpolator());
            currentAnimator.setDuration(300);
            currentAnimator.start();
            return;
        }


        int[] location = new int[2];
        getLocationInWindow(location);
        // Same window-to-view conversion as in animateIn, again changing the caller's rectangles.
        fromRect.offset(-location[0], -location[1]);
        toRect.offset(-location[0], -location[1]);
        Matrix toMatrix = matrixProvider.computeMatrix(imageRect, fromRect);
        // Reverse of the enter animation: from the current matrix to the matrix for fromRect.
        ValueAnimator matrixAnimator = ValueAnimator.ofObject(new MatrixEvaluator(), new Matrix(currentMatrix), toMatrix);
        matrixAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentMatrix = (Matrix) animation.getAnimatedValue();
                setImageMatrix(new Matrix(currentMatrix));
                // Reports progress falling from 1 to 0, unless the subclass's background fade runs
                // alongside, in which case no progress is reported.
                if (!resetBackgroundWhenStart || getAlphaToFullTransparentAnimator() == null) {
                    if (callback != null) {
                        callback.onProgress(1 - animation.getAnimatedFraction());
                    }
                }
            }
        });
        matrixAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // onEnd runs before the clip is cleared.
                onEnd.run();
                setClipBounds(null);
            }
        });
        RectF displayRect = getCurrentDisplayRect();
        // Adding 0.5 before truncating rounds non-negative coordinates to the nearest pixel; for
        // example, 10.6 becomes 11.
        final Rect curClip = new Rect((int) (displayRect.left + 0.5F), (int) (displayRect.top + 0.5F), (int) (displayRect.right + 0.5F), (int) (displayRect.bottom + 0.5F));
        final Rect targetClip = new Rect(toRect);
        // startClip is the mutable rectangle rewritten on each frame, while curClip keeps the
        // start value.
        final Rect startClip = new Rect(curClip);

        ValueAnimator clipAnimator = ValueAnimator.ofFloat(0, 1f);
        clipAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @TargetApi(18)
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                startClip.left = (int) (curClip.left + (targetClip.left - curClip.left) * fraction);
                startClip.right = (int) (curClip.right + (targetClip.right - curClip.right) * fraction);
                startClip.top = (int) (curClip.top + (targetClip.top - curClip.top) * fraction);
                startClip.bottom = (int) (curClip.bottom + (targetClip.bottom - curClip.bottom) * fraction);
                setClipBounds(startClip);
            }
        });
        currentAnimator = new AnimatorSet();
        // The background fade joins only when requested and available.
        if (getAlphaToFullTransparentAnimator() != null && resetBackgroundWhenStart) {
            currentAnimator.playTogether(matrixAnimator, clipAnimator, getAlphaToFullTransparentAnimator());
        } else {
            currentAnimator.playTogether(matrixAnimator, clipAnimator);
        }
        currentAnimator.setInterpolator(getInterpolator());
        currentAnimator.setDuration(300);
        currentAnimator.start();
    }

    private void updateScaleState() {
        // Needs a measured view and an aspect ratio; onSizeChanged and setImageRect each retry it.
        if (getWidth() <= 0 || getHeight() <= 0) return;
        if (imageRect == null) return;
        RectF bound = new RectF(imageRect);
        scaleCalculator = MatrixSet.create(getViewRect(), bound, defaultScaleType);
        Matrix defaultMatrix = new Matrix(scaleCalculator.getDefaultMatrix());
        baseRectMatrix.set(defaultMatrix);
        // The current zoom and pan are discarded in favour of the default matrix.
        currentMatrix.set(defaultMatrix);
        setImageMatrix(new Matrix(currentMatrix));
        if (pendingAnimation != null) {
            // Runs after the default matrix is installed, so the enter animation ends at the
            // default matrix.
            pendingAnimation.run();
        }
        // Runs last, because it reads the default matrix from the new scale calculator.
        updateScaleLimits();
    }

    public DefaultScaleType getDefaultScaleType() {
        return defaultScaleType;
    }

    protected boolean isIdle() {
        // Treats a finished animator that has not been cleared as idle too.
        return currentAnimator == null || !currentAnimator.isRunning();
    }

    protected Matrix getCurrentDisplayMatrix() {
        // Returns a copy, so callers cannot change the drawn matrix through it.
        return new Matrix(currentMatrix);
    }

    protected Matrix getBaseRectMatrix() {
        return new Matrix(baseRectMatrix);
    }

    protected RectF getBaseOriginDisplayRect() {
        // Null while no aspect ratio is set.
        return imageRect != null ? new RectF(imageRect) : null;
    }

    protected RectF getBaseDisplayRect() {
        // The image rectangle as placed by the base matrix. It matches getDefaultDisplayRect right
        // after updateScaleState.
        RectF bound = new RectF(getBaseOriginDisplayRect());
        getBaseRectMatrix().mapRect(bound);
        return bound;
    }


    protected RectF getMiniBaseDisplayRect() {
        RectF bound = new RectF(getBaseOriginDisplayRect());
        // Requires scaleCalculator, so the view must be measured and have an aspect ratio.
        scaleCalculator.getMinScaleMatrix().mapRect(bound);
        return bound;
    }

    protected Matrix getMiniMatrix() {
        return scaleCalculator.getMinScaleMatrix();
    }

    protected RectF getViewRect() {
        // Local view coordinates with the origin at the top-left corner.
        return new RectF(0, 0, this.getWidth(), this.getHeight());
    }

    protected RectF getCurrentDisplayRect() {
        // Where the image currently sits on screen, including zoom and animation.
        RectF bound = new RectF(getBaseOriginDisplayRect());
        getCurrentDisplayMatrix().mapRect(bound);
        return bound;
    }

    protected RectF getDefaultDisplayRect() {
        RectF bound = new RectF(getBaseOriginDisplayRect());
        scaleCalculator.getDefaultMatrix().mapRect(bound);
        return bound;
    }

    public float getMaxScaleValue() {
        return maxScale;
    }

    public void setMaxScaleValue(float scale) {
        // Absolute scale; the next updateScaleLimits overwrites it.
        maxScale = scale;
    }

    public void setMinScaleValue(float scale) {
        minScale = scale;
    }

    public float getMinScaleValue() {
        return minScale;
    }


    protected void log(String s) {
        if (debugEnabled) {
            Log.d("TouchBaseImageView", s);
        }
    }


    @Override
    protected boolean verifyDrawable(Drawable who) {
        if (super.verifyDrawable(who)) return true;
        // Lets drawables in the stack schedule and invalidate through this view.
        return drawableStack.verifyDrawable(who);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Frees the stack's resources whenever the view leaves its window.
        drawableStack.release();
    }


    private void checkMainThread() {
        // Any thread without the main looper, including threads with no looper at all, fails this
        // test.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new AndroidRuntimeException("TouchTileImageView method can only be call on main thread");
        }
    }

    public boolean hasTopDrawable() {
        return drawableStack.getTopDrawable() != null;
    }
}
