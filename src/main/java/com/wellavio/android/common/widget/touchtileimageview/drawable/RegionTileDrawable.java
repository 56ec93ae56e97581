/*
 * Draws a large image as a grid of square tiles decoded from BitmapRegionDecoders on a background
 * executor, so the image is decoded region by region instead of all at once. setViewport maps the
 * viewport back into image pixels, picks a power-of-two sample size, snaps the visible area to the
 * tile grid and publishes a Viewport that draw and the decode tasks both read. draw paints tiles
 * of the current level, covers gaps with tiles of the previous level and queues missing keys.
 * Decode tasks take keys from the shared queue, decode them and post each bitmap to the main
 * thread, which stores it in the current level and triggers a redraw. Bitmaps that leave view go
 * to an LruCache, a reuse pool or are recycled, and destroy releases all of them; setViewport must
 * run before draw because draw reads the viewport, level and cache it creates.
 */
package com.wellavio.android.common.widget.touchtileimageview.drawable;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.LruCache;
import android.text.TextPaint;
import android.util.Log;

import com.wellavio.android.common.widget.touchtileimageview.matrix.MatrixUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Drawable draws tiles and manage memory e.g. bitmap, decoder
 * user call {@link #destroy()} to release memory
 */
public final class RegionTileDrawable extends Drawable {
    /**
     * Gates all log output as well as the debug background, placeholder rectangles, tile numbers
     * and the timing report.
     */
    private boolean debugEnabled = false;
    /**
     * Used to post invalidateTask and to rethrow decode-task failures on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Receives the runnables that install decoded bitmaps into the current level on the main
     * looper.
     */
    private final AsyncHandler mainRunner = new AsyncHandler(Looper.getMainLooper());

    /**
     * Size of the unrotated source, read from the first decoder; tile keys, clipping and the
     * snapped viewport are all in this coordinate space.
     */
    private final int imageWidth;
    private final int imageHeight;
    /**
     * Degrees passed to Matrix.setRotate; the intrinsic size swaps width and height for any value
     * other than 0 or 180.
     */
    private final int rotation;
    private final boolean rotated;

    /**
     * Scratch matrix reused by setViewport: first the full transform including rotation, which is
     * inverted, then the transform without rotation, from which the scale is read.
     */
    private final Matrix tileMatrix = new Matrix();
    /**
     * Inverse of the full transform; maps the viewport rectangle into visibleRect in image pixels.
     */
    private final Matrix inverseMatrix = new Matrix();
    private final RectF visibleRect = new RectF();
    /**
     * Last viewport rectangle seen; a change resizes the LRU cache because getMaxTileCount depends
     * on its size.
     */
    private final RectF viewRect = new RectF();
    /**
     * Rotation followed by a translation that moves the rotated image back to the origin; stays
     * identity when rotation is 0.
     */
    private final Matrix rotateMatrix = new Matrix();

    private final Paint tilePaint = new Paint();
    private final Paint backgroundPaint = new Paint();
    private final Paint placeholderPaint = new Paint();
    private final Paint highlightPaint = new Paint();
    /**
     * Scratch objects reused on every draw pass.
     */
    private final Rect tileRect = new Rect();
    private final Matrix tileDrawMatrix = new Matrix();

    /**
     * -1 means not yet computed; updateTileSize fills it in once and returns early afterwards.
     */
    private int tileSize = -1;

    /**
     * Atomic because decode threads read it to decide whether a tile is still wanted while the
     * main thread replaces it.
     */
    private final AtomicReference<Viewport> currentViewport = new AtomicReference<>();
    /**
     * Shared work queue: draw and prefetching add keys, every TileDecodeTask takes from it.
     */
    private final BlockingQueue<TileKey> tileQueue = new SetBlockingQueue<>();
    private boolean cacheEnabled = false;
    private boolean prefetchEnabled = false;
    private boolean reuseEnabled = false;

    /**
     * Copy of the caller's list; one TileDecodeTask is started per decoder.
     */
    private final List<BitmapRegionDecoder> decoders;
    /**
     * Tiles at the current sample size; previousLevel keeps the tiles of the last sample size to
     * cover gaps until the current level fills in.
     */
    private TileLevel currentLevel = null;
    private TileLevel previousLevel = null;
    /**
     * Created lazily in setViewport once the tile size and view size are known.
     */
    private LruCache<TileKey, Bitmap> tileLruCache = null;
    /**
     * Holds mutable tile-sized bitmaps for inBitmap reuse; filled by recycleTile and drained by
     * acquireBitmap and clearBitmapPool.
     */
    private final BitmapPool<Bitmap> bitmapPool = new BitmapPool<>(10);

    private final ExecutorService executor;
    /**
     * Null until startDecoding submits the tasks; destroy cancels them and resets it to null.
     */
    private List<Future<?>> decodeFutures;

    /**
     * Keys currently being decoded or waiting for the main thread to install them; draw checks it
     * to avoid queuing the same tile again. Concurrent because both threads touch it.
     */
    private final Set<TileKey> inFlightTiles = Collections.newSetFromMap(new ConcurrentHashMap<TileKey, Boolean>());
    /**
     * Volatile so decode threads see destroy promptly and recycle what they decode instead of
     * handing it on.
     */
    private volatile boolean destroyed = false;

    private final PerformanceTracker perfTracker = new PerformanceTracker();

    /**
     * The list must be non-empty because the image size comes from the first decoder. For rotation
     * 90 on a 4000x3000 image, setRotate maps the bounds to (-3000,0)-(0,4000), so the translation
     * adds 3000 on x and the rotated image lands at 0..3000 by 0..4000.
     */
    public RegionTileDrawable(List<BitmapRegionDecoder> decoders, int rotation, ExecutorService executor) {
        this.decoders = new ArrayList<>(decoders);
        this.imageWidth = this.decoders.get(0).getWidth();
        this.imageHeight = this.decoders.get(0).getHeight();
        this.rotation = rotation;
        this.executor = executor;

        // Translucent paints used only for debug drawing: the image background and the cells that
        // have no bitmap.
        backgroundPaint.setColor(0x36FFFF00);
        placeholderPaint.setColor(0x36FF0000);
        highlightPaint.setColor(0x360000FF);

        if (this.rotation != 0) {
            rotateMatrix.setRotate(this.rotation);
            RectF mappingRect = new RectF(0, 0, imageWidth, imageHeight);
            rotateMatrix.mapRect(mappingRect, mappingRect);
            rotateMatrix.postTranslate(-mappingRect.left, -mappingRect.top);
            this.rotated = true;
        } else {
            this.rotated = false;
        }
    }

    /**
     * compute tile size if not initialized
     */
    private void updateTileSize() {
        // Computed once from the first viewport. Example: an 8000x6000 image in a 1080x1920 view
        // gives min(8000/4=2000, 1920/2=960)=960; 960/256=3.75 rounds to 4, clamped to 1..4,
        // giving 1024px tiles. A 1000px image gives 1000/4=250, which rounds to 1, so 256px.
        if (this.tileSize != -1) {
            return;
        }
        // choose the min size between both image size and view size, and align to 256px
        this.tileSize = Math.min(Math.max(1,
                Math.round(Math.min(Math.max(imageWidth, imageHeight) / 4.0F,
                        Math.max(viewRect.width(), viewRect.height()) / 2.0F) / 256.0F)), 4)
                * 256;// 1(256px) ,2(512px), 3(768px) 4(1024px)
        log("Tile size " + this.tileSize);
    }

    /**
     * enable or disable debug
     * @param debugEnabled if true, draw background, border of tile, tile index and check memory
     */
    public void setDebugEnabled(boolean debugEnabled) {
        // Redraws at once so the debug overlay appears or disappears without waiting for a
        // viewport change.
        this.debugEnabled = debugEnabled;
        invalidateSelf();
    }

    /**
     * enable or disable {@link Bitmap} reuse via inBitmap, provide by {@link BitmapFactory}
     *
     * @param enabled if true, buffer Bitmap for reuse, return {@link Bitmap} to pool when recycle
     */
    public void setReuseEnabled(boolean enabled) {
        if (reuseEnabled == enabled) {
            return;
        }
        this.reuseEnabled = enabled;
        // Once reuse is off, pooled bitmaps would never be taken again, so they are recycled now.
        if (!this.reuseEnabled) {
            clearBitmapPool();
        }
    }

    /**
     * enable or disable {@link Bitmap} cache, use LruCache
     *
     * @param enabled if true, buffer bitmap for reuse, recycle by LruCache when capacity exceeded
     */
    public void setLruCacheEnabled(boolean enabled) {
        if (cacheEnabled == enabled) {
            return;
        }
        this.cacheEnabled = enabled;
        // Capacity depends on these flags; if the cache does not exist yet, setViewport creates it
        // with the new size.
        if (tileLruCache != null) {
            tileLruCache.resize(getMaxTileCount());
        }
    }

    /**
     * Prefetching sizes the cache for the whole image, so the capacity is recomputed when this
     * flag changes.
     */
    public void setPrefetchEnabled(boolean enabled) {
        if (prefetchEnabled == enabled) {
            return;
        }
        this.prefetchEnabled = enabled;
        if (tileLruCache != null) {
            tileLruCache.resize(getMaxTileCount());
        }
    }

    public void setViewport(Matrix viewportMatrix, Matrix contentMatrix, RectF viewportRect) {
        // Composing rotation, viewport and content transforms and inverting the result makes
        // visibleRect the viewport expressed in unrotated image pixels.
        tileMatrix.set(rotateMatrix);
        tileMatrix.postConcat(viewportMatrix);
        tileMatrix.postConcat(contentMatrix);
        tileMatrix.invert(inverseMatrix);
        inverseMatrix.mapRect(visibleRect, viewportRect);

        // Rebuilt without rotateMatrix so the scale read next comes from the viewport and content
        // transforms alone.
        tileMatrix.set(viewportMatrix);
        tileMatrix.postConcat(contentMatrix);

        final int scale;
        // Image pixels per screen pixel; below 1 when zoomed in past native size.
        float reverseScale = 1 / MatrixUtil.getScaleX(tileMatrix);
        // largest power of two not greater than reverseScale
        int div = 1;
        // Example: a scale of 0.3 gives reverseScale 3.33; div goes 1 to 2, then 4 exceeds 3.33 so
        // the loop stops and the sample size is 2. Any scale of 1 or more leaves div at 1.
        for (int next; div < reverseScale; div = next) {
            next = div * 2;
            if (next > reverseScale) {
                break;
            }
        }
        scale = div;
        // Tile size needs the viewport rectangle, so viewRect is set only for that call and then
        // emptied, which keeps the size check below true and creates the LRU cache on this first
        // call.
        if (tileSize == -1) {
            viewRect.set(viewportRect);
            updateTileSize();
            viewRect.setEmpty();
        }
        // Image pixels covered by one tile at this sample size, e.g. 512px tiles at sample size 2
        // cover 1024 pixels.
        int tileContentSize = tileSize * scale;
        // Clamps the visible area to the image so the snapped grid does not start before 0 or
        // reach past the image.
        float clippedLeft = Math.min(Math.max(0, this.visibleRect.left), imageWidth);
        float clippedTop = Math.min(Math.max(0, this.visibleRect.top), imageHeight);
        float clippedRight = Math.max(Math.min(imageWidth, this.visibleRect.right), 0);
        float clippedBottom = Math.max(Math.min(imageHeight, this.visibleRect.bottom), 0);

        // Snaps outward to the tile grid. Example with 1024 content size: left 1500 floors to 1024
        // and right 3100 ceils to 4096, so the edge tile may overhang the image; decodeTile clamps
        // it.
        final int left = (int) (tileContentSize * Math.floor((clippedLeft) / tileContentSize));
        final int top = (int) (tileContentSize * Math.floor((clippedTop) / tileContentSize));
        final int right = (int) (tileContentSize * Math.ceil((clippedRight) / tileContentSize));
        final int bottom = (int) (tileContentSize * Math.ceil((clippedBottom) / tileContentSize));
        // A new Viewport is published only if the snapped grid or sample size changed, so small
        // pans inside one tile leave it untouched.
        final Viewport currentValue = currentViewport.get();
        if (currentValue == null ||
                currentValue.left != left ||
                currentValue.top != top ||
                currentValue.right != right ||
                currentValue.bottom != bottom ||
                currentValue.scale != scale) {

            // A sample size change starts a new level and keeps the old one as fallback; any older
            // fallback is recycled first, so at most two levels are held.
            if (currentValue == null || currentValue.scale != scale) {

                // clear previous if not already cleared
                if (previousLevel != null) {
                    for (int i = 0; i < previousLevel.tiles.size(); i++) {
                        TileKey t = previousLevel.tiles.keyAt(i);
                        Bitmap b = previousLevel.tiles.valueAt(i);
                        recycleTile(t, b);
                    }
                    previousLevel = null;
                }

                // save current
                previousLevel = currentLevel;
                currentLevel = new TileLevel(scale);
            }

            // Decode threads compare queued keys against this value to skip tiles that are no
            // longer wanted.
            this.currentViewport.set(new Viewport(left, top, right, bottom, scale));
        }

        // getMaxTileCount depends on the view size in cache mode, so the cache is created or
        // resized whenever the rectangle changes.
        if (!viewRect.equals(viewportRect)) {
            viewRect.set(viewportRect);
            if (tileLruCache == null) {
                this.tileLruCache = new TileLruCache(getMaxTileCount());
            } else {
                tileLruCache.resize(getMaxTileCount());
            }
        }

        // Both calls do nothing after their first run.
        updateTileSize();
        startDecoding();
    }

    /**
     * Takes both key and bitmap: with reuse on, a mutable bitmap exactly tileSize square goes to
     * the pool, and if the pool refuses it or the bitmap is smaller (edge tiles) it is recycled.
     * The key is then passed to TileKey.release.
     */
    private void recycleTile(TileKey t, Bitmap bitmap) {
        if (reuseEnabled) {
            if (bitmap.isMutable() && bitmap.getWidth() == tileSize && bitmap.getHeight() == tileSize) {
                log("inBitmap try to recycle invisible Bitmap to pool " + bitmap.toString() + " tile " + t.toString());
                if (bitmapPool.release(bitmap)) {
                    log("inBitmap recycle invisible Bitmap to pool success " + bitmap.toString() + " tile " + t.toString());
                } else {
                    log("inBitmap recycle invisible Bitmap to pool fail, call Bitmap recycle");
                    bitmap.recycle();
                }
            } else {
                bitmap.recycle();
            }
        } else {
            bitmap.recycle();
        }
        TileKey.release(t);
    }

    /**
     * Returns the LRU capacity in entries. Prefetch example, 4000x3000 image with 512px tiles:
     * (round(7.81)+1)*(round(5.86)+1) = 9*7 = 63. Cache-only example in a 1080x1920 view: width
     * min(4000,2160), height min(3000,3840), giving (4+1)*(6+1) = 35. Returns 1 when both are off.
     */
    private int getMaxTileCount() {
        if (!cacheEnabled && !prefetchEnabled) {
            return 1;
        }

        if (prefetchEnabled) {
            float imageWidth = getIntrinsicWidth();
            float imageHeight = getIntrinsicHeight();
            return (Math.round(imageWidth / tileSize) + 1) * (Math.round(imageHeight / tileSize) + 1);
        }

        // -- cacheEnabled
        float width = Math.min(getIntrinsicWidth(), viewRect.width() * 2);
        float height = Math.min(getIntrinsicHeight(), viewRect.height() * 2);
        return (Math.round(width / tileSize) + 1) * (Math.round(height / tileSize) + 1);
    }

    /**
     * True only when the key has the viewport's sample size and overlaps it; tiles that only touch
     * an edge are not counted.
     */
    private static boolean isTileVisible(Viewport viewport, TileKey t) {
        final int left = viewport.left;
        final int top = viewport.top;
        final int right = viewport.right;
        final int bottom = viewport.bottom;
        final int scale = viewport.scale;
        return t.sampleSize == scale &&
                t.right > left && t.bottom > top && t.left < right && t.top < bottom;
    }

    /**
     * Starts one long-running task per decoder, all consuming the same queue; returns at once if
     * tasks are already submitted.
     */
    public void startDecoding() {
        if (decodeFutures != null) {
            // already submitted
            return;
        }
        log("submit decode task");
        decodeFutures = new ArrayList<>();
        for (BitmapRegionDecoder d : decoders) {
            TileDecodeTask r = new TileDecodeTask(d);
            decodeFutures.add(executor.submit(r));
        }
    }

    /**
     * decode a tile, taking it from the LruCache if present, and use recycle Bitmap as inBitmap when reuse enabled
     */
    private Bitmap decodeTile(BitmapRegionDecoder decoder,
                              TileKey t,
                              Rect mTempRect,
                              BitmapFactory.Options mDecodeOptions) {
        // Pulls a tile from the cache if present, otherwise decodes it from the given decoder; the
        // scratch rect and options belong to the calling task.
        log("decode Tile " + t.toString());
        // remove hands the bitmap from the cache to the caller; entryRemoved does nothing for a
        // removal, so the bitmap stays alive.
        LruCache<TileKey, Bitmap> cache = tileLruCache;
        if (cache != null) {
            Bitmap cacheBitmap = cache.remove(t);
            if (cacheBitmap != null) {
                log("find tile from lrucache, return");
                return cacheBitmap;
            }
        }

        // Clamps the snapped key to the image. Example: width 4000 and a key spanning 3072..4096
        // decode the region 3072..4000.
        final int right = Math.min(imageWidth, t.right);
        final int bottom = Math.min(imageHeight, t.bottom);
        mTempRect.set(t.left, t.top, right, bottom);
        // Subsampling by the tile's sample size makes a region of tileSize*sampleSize source
        // pixels decode to about tileSize pixels.
        mDecodeOptions.inSampleSize = t.sampleSize;
        mDecodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        boolean shouldReuseBitmap = false;
        mDecodeOptions.inMutable = false;
        mDecodeOptions.inBitmap = null;
        // The region is measured in source pixels, so only full, non-edge tiles at sample size 1
        // are decoded into a reused bitmap.
        if (reuseEnabled &&
                mTempRect.width() == tileSize && mTempRect.height() == tileSize) {
            shouldReuseBitmap = true;
            // acquireBitmap may return null if creating a bitmap failed; inMutable then stays
            // false and the decoder allocates.
            mDecodeOptions.inBitmap = acquireBitmap(t, mDecodeOptions);
            if (mDecodeOptions.inBitmap != null) {
                mDecodeOptions.inMutable = true;
            }
        }

        Bitmap decoded = decoder.decodeRegion(mTempRect, mDecodeOptions);

        if (decoded != null) {
            log("decode Tile success " + decoded.toString() + " tile " + t.toString());
            if (shouldReuseBitmap) {
                // If the decoder returned a different bitmap than the one supplied, the supplied
                // one is recycled.
                if (mDecodeOptions.inBitmap != null && decoded != mDecodeOptions.inBitmap) {
                    mDecodeOptions.inBitmap.recycle(); // inBitmap was not used by the decoder, recycle it
                    mDecodeOptions.inBitmap = null;
                }
            }
        } else {
            log("decode Tile failed  tile " + t.toString());
            // Only attempts that used reuse are retried, with inBitmap cleared; otherwise a failed
            // decode returns null directly.
            if (shouldReuseBitmap) {
                log("decode Tile failed, retry without inBitmap  tile " + t.toString());
                if (mDecodeOptions.inBitmap != null) { // decode fail, recycle
                    mDecodeOptions.inBitmap.recycle();
                    mDecodeOptions.inBitmap = null;
                }

                // retry, because inBitmap fail
                decoded = decoder.decodeRegion(mTempRect, mDecodeOptions);

                if (decoded != null) {
                    log("decode Tile failed, retry without inBitmap success " + decoded.toString() + " tile " + t.toString());
                } else {
                    log("decode Tile failed, retry without inBitmap failed  tile " + t.toString());
                }
            }
        }

        return decoded;
    }

    /**
     * Centres the tile's index in the area the tile covers: half of tileSize*sampleSize from the
     * top-left corner, minus the centre of the text bounds.
     */
    private void drawDebugLabel(Canvas canvas, TileKey t, int n) {
        if (!debugEnabled) {
            return;
        }
        int left = t.left;
        int top = t.top;
        int sampleSize = t.sampleSize;
        debugTextPaint.setColor(Color.RED);
        debugTextPaint.setTextSize(170);
        String text = String.valueOf(n);
        debugTextPaint.getTextBounds(text, 0, text.length(), debugTextBounds);
        canvas.drawText(text,
                left + tileSize * sampleSize / 2 - debugTextBounds.centerX(),
                top + tileSize * sampleSize / 2 - debugTextBounds.centerY(),
                debugTextPaint);
    }

    /**
     * Covers one missing current-level cell with previous-level tiles that overlap it, clipped to
     * the cell so larger old tiles do not spill over neighbours. Example: with 512px tiles, a
     * missing cell 2048..3072 at sample size 2 is covered by up to four old tiles at sample size
     * 1. Returns how many were drawn.
     */
    private int drawPreviousLevelTiles(Canvas canvas,
                                       int visibleLeft,
                                       int visibleTop,
                                       int visibleRight,
                                       int visibleBottom,
                                       int currentScale) {
        if (previousLevel == null) {
            return 0;
        }
        int count = 0;
        TileLevel pl = previousLevel;
        int scale = pl.scale;
        int tileContentSize = tileSize * scale;
        // Integer division floors the non-negative cell start down to the old level's grid.
        int left = (visibleLeft / tileContentSize) * tileContentSize;
        int top = (visibleTop / tileContentSize) * tileContentSize;
        // save, clip and restore keep the clip limited to this cell.
        canvas.save();
        canvas.clipRect(visibleLeft, visibleTop, visibleRight, visibleBottom);
        for (int y = top; y < visibleBottom; y += tileContentSize) {
            for (int x = left; x < visibleRight; x += tileContentSize) {
                int right = x + tileContentSize;
                int bottom = y + tileContentSize;
                // Temporary lookup key, released after the lookup whether or not a tile was found.
                TileKey t = TileKey.obtain(x, y, right, bottom, scale, false);
                Bitmap b = pl.tiles.get(t);
                if (b != null) {
                    // Scales the subsampled bitmap back up to the image pixels it covers, then
                    // moves it to the tile's origin.
                    tileDrawMatrix.reset();
                    tileDrawMatrix.postTranslate(t.left, t.top);
                    tileDrawMatrix.preScale(t.sampleSize, t.sampleSize);
                    canvas.drawBitmap(b, tileDrawMatrix, tilePaint);
                    count++;
                }
                TileKey.release(t);
            }
        }

        // restore
        canvas.restore();
        return count;
    }

    /**
     * Current-level tiles that fall outside the snapped viewport or have another sample size go to
     * cacheOrRecycleTile; previous-level tiles outside are recycled directly since they only serve
     * as fallback.
     */
    private void trimTiles(int visibleLeft,
                           int visibleTop,
                           int visibleRight,
                           int visibleBottom,
                           int currentScale) {
        /* trim current tiles if in invisible area */
        if (currentLevel != null && currentLevel.tiles.size() > 0) {
            Map<TileKey, Bitmap> tiles = currentLevel.tiles;
            Iterator<Map.Entry<TileKey, Bitmap>> iter = tiles.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<TileKey, Bitmap> e = iter.next();
                TileKey t = e.getKey();
                Bitmap b = e.getValue();
                if (t.right <= visibleLeft || t.bottom <= visibleTop || t.left >= visibleRight || t.top >= visibleBottom
                        || t.sampleSize != currentScale) {
                    cacheOrRecycleTile(t, b);
                    // Removal goes through the iterator so the map can be changed while walking
                    // it.
                    iter.remove();
                }
            }
        }

        /* trim old tiles if in invisible area */
        if (previousLevel != null && previousLevel.tiles.size() > 0) {
            Map<TileKey, Bitmap> tiles = previousLevel.tiles;
            Iterator<Map.Entry<TileKey, Bitmap>> iter = tiles.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<TileKey, Bitmap> e = iter.next();
                TileKey t = e.getKey();
                Bitmap b = e.getValue();
                if (t.right <= visibleLeft || t.bottom <= visibleTop || t.left >= visibleRight || t.top >= visibleBottom) {
                    discardTile(t, b);
                    iter.remove();
                }
            }
        }
    }

    /**
     * Queues at most four invisible tiles per call, spending the budget on strips in a fixed
     * order: the full-width strip above the viewport, then the areas left and right of it down to
     * the image bottom, then the area directly below it.
     */
    private void prefetchAround(int visibleLeft,
                                int visibleTop,
                                int visibleRight,
                                int visibleBottom,
                                int currentScale) {

        /* prefetch top */
        int remaining = prefetchInvisibleTiles(0, 0, imageWidth, visibleTop, currentScale, 4);

        /* prefetch left */
        remaining += prefetchInvisibleTiles(0, visibleTop, visibleLeft, imageHeight, currentScale, 4 - remaining);

        /* prefetch right */
        remaining += prefetchInvisibleTiles(visibleRight, visibleTop, imageWidth, imageHeight, currentScale, 4 - remaining);

        /* prefetch bottom */
        prefetchInvisibleTiles(visibleLeft, visibleBottom, visibleRight, imageHeight, currentScale, 4 - remaining);
    }

    /**
     * Walks the region in tile steps starting at its top-left, queuing keys flagged as prefetch
     * that are not in the cache, and returns how many were queued, up to maxCount.
     */
    private int prefetchInvisibleTiles(final int left,
                                       final int top,
                                       final int right,
                                       final int bottom,
                                       final int scale,
                                       final int maxCount) {
        if (maxCount <= 0) {
            return 0;
        }

        if (left >= right) {
            return 0;
        }

        if (top >= bottom) {
            return 0;
        }

        int count = 0;
        final int tileSize = this.tileSize * scale;
        for (int y = top; y < bottom; y += tileSize) {
            for (int x = left; x < right; x += tileSize) {
                if (count >= maxCount) {
                    return count;
                }
                int l = x;
                int t = y;
                int r = l + tileSize;
                int b = t + tileSize;
                if (l >= r || t >= b) {
                    continue;
                }
                TileKey tile = TileKey.obtain(l, t, r, b, scale, true);
                // A key already in the cache is not queued and its lookup key is released.
                Bitmap cache = tileLruCache.get(tile);
                if (cache == null) {
                    tileQueue.add(tile);
                    log("add Tile to queue for fill invisible area prefetch, current size " + tileQueue.size());
                    count++;
                } else {
                    TileKey.release(tile);
                }
            }
        }
        return count;
    }

    /**
     * Draws in unrotated image coordinates; requires a prior setViewport because it reads the
     * viewport, the current level and the LRU cache.
     */
    @Override
    public void draw(Canvas canvas) {
        log("draw");
        // Rotating the canvas lets every tile below be placed at its image coordinates.
        if (rotated) {
            canvas.save();
            canvas.concat(rotateMatrix);
        }

        if (debugEnabled) {
            canvas.drawRect(0, 0, imageWidth, imageHeight, backgroundPaint);
        }

        final Viewport current = currentViewport.get();
        final int scale = current.scale;
        final int left = current.left;
        final int top = current.top;
        final int right = current.right;
        final int bottom = current.bottom;
        final int tileContentSize = scale * tileSize;

        // Counts down as missing tiles are queued. Staying at 4 means nothing was queued in this
        // pass, which gates prefetching and the fill timing.
        int withFildScaleCount = 4;
        // Counts previous-level tiles used as fallback, for the log line after the loop.
        int withPreviousLevelFillCount = 0;
        // Set to false as soon as any cell lacks a current-level bitmap; it decides whether the
        // previous level can be dropped.
        boolean visibleFilled = true;
        if (debugEnabled) {
            perfTracker.markScaleStart(scale, System.currentTimeMillis());
        }
        // trim tiles
        trimTiles(left, top, right, bottom, scale);

        // Index shown by the debug label, increasing row by row.
        int tileCount = 0;
        Map<TileKey, Bitmap> tiles = currentLevel.tiles;
        // Walks the snapped viewport in tile steps; e.g. 0..2048 by 0..1024 with 1024px content
        // gives two cells.
        for (int y = top; y < bottom; y += tileContentSize) {
            for (int x = left; x < right; x += tileContentSize) {
                int l = x;
                int t = y;
                int r = l + tileContentSize;
                int b = t + tileContentSize;
                TileKey tile = TileKey.obtain(l, t, r, b, scale, false);
                Bitmap bitmap = tiles.get(tile);
                if (bitmap == null) {
                    // load bitmap to foreground from lrucache
                    bitmap = tileLruCache.remove(tile);
                    // A cached bitmap moves into the current level; the key is copied because the
                    // lookup key is released at the end of this iteration.
                    if (bitmap != null) {
                        tiles.put(TileKey.copy(tile), bitmap);
                        log("reuse LruCache bitmap, put to TileMap");
                    }
                }
                if (bitmap != null) {
                    tileDrawMatrix.reset();
                    tileDrawMatrix.postTranslate(tile.left, tile.top);
                    tileDrawMatrix.preScale(tile.sampleSize, tile.sampleSize);
                    canvas.drawBitmap(bitmap, tileDrawMatrix, tilePaint);
                } else {
                    // No bitmap at this sample size yet, so tiles of the previous level stand in.
                    int count = drawPreviousLevelTiles(canvas, l, t, r, b, scale);
                    withPreviousLevelFillCount += count;
                    visibleFilled = false;
                }

                if (bitmap == null && debugEnabled) {
                    tileDrawMatrix.reset();
                    tileDrawMatrix.postTranslate(l, t);
                    tileDrawMatrix.preScale(scale, scale);
                    tileRect.set(0, 0, r - l, b - t);
                    canvas.save();
                    canvas.concat(tileDrawMatrix);
                    canvas.drawRect(tileRect, placeholderPaint);
                    canvas.restore();
                }

                drawDebugLabel(canvas, tile, tileCount);

                // The counter starts at 4 and the test is >= 0, so up to five missing cells are
                // queued per pass; cells already being decoded are skipped.
                if (bitmap == null && withFildScaleCount >= 0 && !inFlightTiles.contains(tile)) {
                    // if not fill visible area, add to queue again
                    TileKey invisibleTile = TileKey.obtain(l, t, r, b, scale, false);
                    tileQueue.add(invisibleTile);
                    log("add Tile to queue for fill visible area, current size " + tileQueue.size());
                    withFildScaleCount--;
                }
                tileCount++;

                TileKey.release(tile);
            }
        }
        log("reuse " + withPreviousLevelFillCount + " previous tiles to fill visible area");

        // check if recycle previous because of current scale fill whole area of view port
        if (visibleFilled && previousLevel != null) {
            // Every cell had a current-level bitmap, so the fallback level is no longer needed and
            // its bitmaps are recycled.
            for (int i = 0; i < previousLevel.tiles.size(); i++) {
                TileKey t = previousLevel.tiles.keyAt(i);
                Bitmap b = previousLevel.tiles.valueAt(i);
                recycleTile(t, b);
            }
            previousLevel = null;
        }

        // Prefetching starts only in passes that queued no visible tile.
        if (withFildScaleCount == 4 && prefetchEnabled) { // if current scale fill whole area of view port
            prefetchAround(left, top, right, bottom, scale);
        }

        if (rotated) {
            canvas.restore();
        }

        // A pass that queued nothing marks the time this sample size was first fully filled.
        if (withFildScaleCount == 4 && debugEnabled) {
            perfTracker.markScaleFilled(scale, System.currentTimeMillis());
            perfTracker.reportScalePerformance();
        }

        logTileStats();
    }

    @Override
    public void setAlpha(int alpha) {
        // Skips a redraw when the alpha is unchanged.
        if (alpha != tilePaint.getAlpha()) {
            tilePaint.setAlpha(alpha);
            invalidateSelf();
        }
    }

    @Override
    public int getAlpha() {
        return this.tilePaint.getAlpha();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        tilePaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Tiles may be partly transparent or missing, so opacity is not declared.
        return PixelFormat.UNKNOWN;
    }

    @Override
    public int getIntrinsicWidth() {
        // Width and height swap for any rotation other than 0 or 180.
        return rotation == 0 || rotation == 180 ? imageWidth : imageHeight;
    }

    @Override
    public int getIntrinsicHeight() {
        return rotation == 0 || rotation == 180 ? imageHeight : imageWidth;
    }

    /**
     * recycle all Bitmap, BitmapRegionDecoder
     */
    public void destroy() {
        // destroyed is set first so decode threads start discarding their results; cancel(true)
        // interrupts tasks blocked in take, and each task recycles its decoder when it exits.
        // evictAll runs before clearBitmapPool because eviction goes through recycleTile, which
        // may put bitmaps into the pool.
        destroyed = true;
        if (decodeFutures != null) {
            for (Future<?> t : decodeFutures) {
                t.cancel(true);
            }
            decodeFutures = null;
        }
        if (currentLevel != null) {
            for (int i = 0; i < currentLevel.tiles.size(); i++) {
                TileKey t = currentLevel.tiles.keyAt(i);
                Bitmap b = currentLevel.tiles.valueAt(i);
                recycleTile(t, b);
            }
            currentLevel = null;
        }

        if (previousLevel != null) {
            for (int i = 0; i < previousLevel.tiles.size(); i++) {
                TileKey t = previousLevel.tiles.keyAt(i);
                Bitmap b = previousLevel.tiles.valueAt(i);
                recycleTile(t, b);
            }
            previousLevel = null;
        }

        if (tileLruCache != null) {
            tileLruCache.evictAll();
            tileLruCache = null;
        }

        clearBitmapPool();
    }

    private void clearBitmapPool() {
        while (true) {
            // Drains the pool until acquire returns null, recycling each bitmap.
            Bitmap acquired = bitmapPool.acquire();
            if (acquired == null) {
                break;
            }
            acquired.recycle();
        }
    }

    /**
     * acquire Bitmap for reuse, or create new Bitmap
     */
    private Bitmap acquireBitmap(TileKey t,
                                 final BitmapFactory.Options options) {
        // A pooled bitmap is cleared to transparent before reuse; otherwise a new tile-sized
        // bitmap is created, and any failure, including running out of memory, is printed and null
        // returned.
        Bitmap bitmap = bitmapPool.acquire();
        if (bitmap != null) {
            log("inBitmap acquire " + bitmap.toString() + " tile " + t.toString());
            bitmap.eraseColor(Color.TRANSPARENT);
        } else {
            try {
                bitmap = Bitmap.createBitmap(tileSize, tileSize, options.inPreferredConfig);
                if (bitmap != null) {
                    log("inBitmap create new Bitmap " + bitmap.toString() + " tile " + t.toString());
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * With cache or prefetch on, the bitmap passes to the cache under a copied key, since the
     * original key is released next; otherwise it is recycled.
     */
    private void cacheOrRecycleTile(TileKey t, Bitmap b) {
        if (cacheEnabled || prefetchEnabled) {
            this.tileLruCache.put(TileKey.copy(t), b);
            // evictAll自动回收(无引用)，会调用entryRemoved
            TileKey.release(t);
        } else {
            recycleTile(t, b);
        }
    }

    /**
     * Drops a previous-level tile without caching it.
     */
    private void discardTile(TileKey t, Bitmap b) {
        recycleTile(t, b);
    }

    /**
     * Handles a tile that left view while it was decoding: the same sample size as the viewport is
     * kept in the cache for later, any other is recycled.
     */
    private void routeDecodedTile(TileKey t, Bitmap bitmap) {
        if (t.sampleSize != currentViewport.get().scale) {
            recycleTile(t, bitmap);
        } else if (cacheEnabled || prefetchEnabled) {
            tileLruCache.put(TileKey.copy(t), bitmap);
            TileKey.release(t);
            // evictAll自动回收(无引用)，会调用entryRemoved
        } else {
            recycleTile(t, bitmap);
        }
    }


    /**
     * Capacity is counted in entries, one per tile.
     */
    private class TileLruCache extends LruCache<TileKey, Bitmap> {

        private TileLruCache(int maxSize) {
            super(maxSize);
        }

        /**
         * called for each element that is evicted, removed or replaced.
         */
        @Override
        protected void entryRemoved(boolean evicted, TileKey key,
                                    Bitmap oldBitmap, Bitmap newBitmap) {
            // Eviction, including shrinking through resize and evictAll, recycles via recycleTile.
            // A replaced value is recycled. A plain remove leaves the bitmap alone because the
            // caller now owns it.
            super.entryRemoved(evicted, key, oldBitmap, newBitmap);
            if (!evicted) {
                if (oldBitmap != null && newBitmap != null) {
                    // replaced by put, recycle the old bitmap
                    oldBitmap.recycle();
                }
                return;
            }
            recycleTile(key, oldBitmap);
        }
    }

    /**
     * Debug timing per sample size: the time of the first draw at that size and of the first pass
     * that queued nothing, reported once each.
     */
    private class PerformanceTracker {

        /**
         * Keyed by sample size; a fillTime of 0 means that size has not filled yet.
         */
        private ArrayMap<Integer, ScaleTimings> scaleTimings = new ArrayMap<>();


        private class ScaleTimings {
            final long startTime;
            long fillTime;
            boolean reported = false;

            private ScaleTimings(long startTime) {
                this.startTime = startTime;
            }
        }


        private void markScaleStart(int scale, long time) {
            // Only the first start is kept, so returning to a sample size does not reset its
            // timing.
            ScaleTimings timings = scaleTimings.get(scale);
            if (timings == null) {
                timings = new ScaleTimings(time);
                scaleTimings.put(scale, timings);
            }
        }

        private void markScaleFilled(int scale, long time) {
            ScaleTimings timings = scaleTimings.get(scale);
            if (timings != null && timings.fillTime == 0) {
                timings.fillTime = time;
            }
        }

        /**
         * Logs fill time minus start time for each size that has filled, once per size.
         */
        private void reportScalePerformance() {
            for (Integer s : scaleTimings.keySet()) {
                ScaleTimings timings = scaleTimings.get(s);
                if (timings.fillTime == 0) {
                    continue;
                }

                if (!timings.reported) {
                    log("performance scale " + s + " fill cost " + (timings.fillTime - timings.startTime));
                    timings.reported = true;
                }
            }
        }
    }


    /**
     * Endless worker for one decoder: takes keys, drops stale ones, decodes, and hands results to
     * the main thread until interrupted.
     */
    private class TileDecodeTask implements Runnable {

        private final BitmapRegionDecoder decoder;

        /**
         * Scratch rect and options owned by this task, since decodeTile mutates them on every
         * call.
         */
        final Rect decodeRect = new Rect();
        final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

        private TileDecodeTask(BitmapRegionDecoder decoder) {
            this.decoder = decoder;
        }

        @Override
        public void run() {
            try {
                // tiles put to the tile map before the next invalidate
                int withFildScaleCount = 4;
                while (true) {
                    if (Thread.currentThread().isInterrupted()) {
                        break;
                    }
                    TileKey tile;
                    try {
                        // Blocks until a key is queued; an interrupt restores the flag so the
                        // check at the top ends the loop.
                        tile = tileQueue.take();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        Thread.currentThread().interrupt();
                        continue;
                    }

                    Viewport viewport = currentViewport.get();
                    // Prefetch keys only need the current sample size; visible keys must also
                    // overlap the current viewport.
                    if (tile.prefetch && tile.sampleSize != viewport.scale) {
                        TileKey.release(tile);
                        continue;
                    }

                    if (!tile.prefetch && !isTileVisible(viewport, tile)) {
                        log("before decode, tile is not in visible area or scale changed, skip");
                        TileKey.release(tile);
                        continue;
                    }
                    // Marked as in flight so draw does not queue it again during decoding; a copy
                    // is stored since the key may be released later.
                    inFlightTiles.add(TileKey.copy(tile));
                    Bitmap decoded = decodeTile(decoder, tile, decodeRect, decodeOptions);
                    if (decoded == null) {
                        inFlightTiles.remove(tile);
                    }
                    // After destroy the result is recycled instead of being handed on.
                    if (destroyed && decoded != null) {
                        decoded.recycle();
                        decoded = null;
                        inFlightTiles.remove(tile);
                        TileKey.release(tile);
                    }
                    final Bitmap finalBitmap = decoded;
                    if (decoded != null) {
                        inFlightTiles.remove(tile);
                        // Visibility is checked again because the viewport may have moved during
                        // decoding.
                        if (!isTileVisible(currentViewport.get(), tile)) {
                            log("after decode, tile is not in visible area or scale changed, recycle");
                            routeDecodedTile(tile, decoded);
                        } else {
                            // Stays marked until the main thread installs it. There the bitmap is
                            // stored only if the level still has this sample size and no bitmap
                            // for this key; otherwise it is recycled.
                            inFlightTiles.add(TileKey.copy(tile));
                            // cache
                            mainRunner.postAsync(new Runnable() {
                                @Override
                                public void run() {
                                    inFlightTiles.remove(tile);
                                    if (destroyed) {
                                        TileKey.release(tile);
                                        finalBitmap.recycle();
                                        return;
                                    }
                                    // if current scale matches, put to the current tile map
                                    if (currentLevel != null &&
                                            currentLevel.scale == tile.sampleSize &&
                                            currentLevel.tiles.get(tile) == null) {
                                        currentLevel.tiles.put(tile, finalBitmap);
                                    } else {
                                        recycleTile(tile, finalBitmap);
                                    }
                                }
                            });
                            log("put Tile to tileMap" + tile.toString());
                            withFildScaleCount--;
                        }
                    }

                    // A redraw is requested after four installed tiles or whenever the queue is
                    // empty, so the last tiles of a batch also show up.
                    if (withFildScaleCount <= 0 || tileQueue.isEmpty()) {
                        mainHandler.post(invalidateTask);
                        withFildScaleCount = 4;
                    }
                }
            } catch (final Throwable any) {
                // Any failure in the loop is rethrown on the main thread as a RuntimeException.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        throw new RuntimeException(any);
                    }
                });
            }
            // The decoder is recycled only when the task ends after destroy.
            if (destroyed) {
                // recycle decoder
                decoder.recycle();
            }
        }
    }

    /**
     * Shared runnable posted by decode tasks to redraw on the main thread.
     */
    private Runnable invalidateTask = new Runnable() {
        @Override
        public void run() {
            invalidateSelf();
            log("invalidateSelf");
        }
    };

    /**
     * Estimates heap use as 4 bytes per pixel for full tileSize squares; e.g. 20 tiles of 512px
     * give 20*512*512*4 bytes, logged as 20 mb.
     */
    private void logTileStats() {
        if (!debugEnabled) {
            return;
        }
        int visibleTileCount = currentLevel.tiles.size();
        int visibleDifferentScaleTileCount = previousLevel != null ? previousLevel.tiles.size() : 0;
        int lruCount = tileLruCache.size();
        int poolCount = bitmapPool.size();
        int total = visibleTileCount + visibleDifferentScaleTileCount + lruCount + poolCount;
        log("current tile count visible " + visibleTileCount +
                " visibleDifferentScaleTileCount " + visibleDifferentScaleTileCount +
                " lruCache " + lruCount + " inBitmap pool " + poolCount + " total " + total +
                " heap " + (total * tileSize * tileSize * 4 / 1024 / 1024) + " mb");
    }

    /**
     * Reused by drawDebugLabel to measure and draw tile numbers.
     */
    private TextPaint debugTextPaint = new TextPaint();
    private Rect debugTextBounds = new Rect();

    private void log(String msg) {
        // Logging happens only in debug mode.
        if (debugEnabled) {
            Log.d("BitmapRegionDecoder", msg);
        }
    }
}
