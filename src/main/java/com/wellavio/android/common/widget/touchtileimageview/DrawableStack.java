package com.wellavio.android.common.widget.touchtileimageview;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.wellavio.android.common.widget.touchtileimageview.drawable.DrawableHolder;
import com.wellavio.android.common.widget.touchtileimageview.drawable.PlaceholderDrawable;
import com.wellavio.android.common.widget.touchtileimageview.drawable.RegionTileDrawable;
import com.wellavio.android.common.widget.touchtileimageview.matrix.MatrixBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * The drawables of a touch image view, bottom to top: placeholder, thumbnails, the decoded image,
 * region tiles. Each layer has a base matrix that places it in the image rect; the view's current
 * matrix places the image rect on screen.
 */
class DrawableStack {

    private static final class Layer {
        final Drawable drawable;
        final Matrix baseMatrix;
        final RegionTileDrawable tiles;

        Layer(Drawable drawable, Matrix baseMatrix, RegionTileDrawable tiles) {
            this.drawable = drawable;
            this.baseMatrix = baseMatrix;
            this.tiles = tiles;
        }

        /** The drawable as the caller gave it (unwrapped). */
        Drawable content() {
            if (drawable instanceof DrawableHolder) {
                return ((DrawableHolder<?>) drawable).getWrapped();
            }
            return drawable;
        }

        boolean isPlaceholder() {
            return content() instanceof PlaceholderDrawable;
        }
    }

    private final List<Layer> layers = new ArrayList<>();
    private boolean debug;
    private boolean useInBitmap;
    private boolean useLruCache;
    private boolean usePrefetch;

    void setDebug(boolean debug) {
        this.debug = debug;
        for (Layer layer : layers) {
            if (layer.tiles != null) {
                layer.tiles.setDebugEnabled(debug);
            }
        }
    }

    void setUseInBitmap(boolean useInBitmap) {
        this.useInBitmap = useInBitmap;
        for (Layer layer : layers) {
            if (layer.tiles != null) {
                layer.tiles.setReuseEnabled(useInBitmap);
            }
        }
    }

    void setUseLruCache(boolean useLruCache) {
        this.useLruCache = useLruCache;
        for (Layer layer : layers) {
            if (layer.tiles != null) {
                layer.tiles.setLruCacheEnabled(useLruCache);
            }
        }
    }

    void setUsePrefetch(boolean usePrefetch) {
        this.usePrefetch = usePrefetch;
        for (Layer layer : layers) {
            if (layer.tiles != null) {
                layer.tiles.setPrefetchEnabled(usePrefetch);
            }
        }
    }

    /**
     * A plain drawable (or placeholder holder): laid out at its intrinsic size and fitted over the
     * image rect when drawn; one without a size is drawn in image-rect units as it is.
     */
    void add(Drawable drawable) {
        layers.add(new Layer(drawable, null, null));
    }

    void add(ImageDrawableHolder holder) {
        layers.add(new Layer(holder.drawable, holder.baseMatrix, null));
    }

    void add(int index, ImageDrawableHolder holder) {
        layers.add(index, new Layer(holder.drawable, holder.baseMatrix, null));
    }

    void add(TileDrawableHolder holder) {
        RegionTileDrawable tiles = holder.drawable.getWrapped();
        tiles.setDebugEnabled(debug);
        tiles.setReuseEnabled(useInBitmap);
        tiles.setLruCacheEnabled(useLruCache);
        tiles.setPrefetchEnabled(usePrefetch);
        layers.add(new Layer(holder.drawable, holder.baseMatrix, tiles));
        holder.startDecoding();
    }

    /**
     * The topmost image drawable, placeholders aside; null while only a placeholder is shown.
     */
    Drawable getTopDrawable() {
        for (int i = layers.size() - 1; i >= 0; i--) {
            Layer layer = layers.get(i);
            if (!layer.isPlaceholder()) {
                return layer.content();
            }
        }
        return null;
    }

    List<Drawable> getDrawables() {
        List<Drawable> result = new ArrayList<>();
        for (Layer layer : layers) {
            result.add(layer.content());
        }
        return result;
    }

    /**
     * The matrix that maps the top image's own pixels onto the image rect (identity when there is
     * none), so its inverse scale shows the image at one screen pixel per image pixel.
     */
    Matrix getContentMatrix() {
        for (int i = layers.size() - 1; i >= 0; i--) {
            Layer layer = layers.get(i);
            if (!layer.isPlaceholder() && layer.baseMatrix != null) {
                return new Matrix(layer.baseMatrix);
            }
        }
        return new Matrix();
    }

    boolean verifyDrawable(Drawable who) {
        for (Layer layer : layers) {
            if (layer.drawable == who || layer.content() == who) {
                return true;
            }
        }
        return false;
    }

    void draw(Canvas canvas, RectF imageRect, RectF viewRect, Matrix currentMatrix) {
        for (Layer layer : layers) {
            Matrix base = layer.baseMatrix;
            if (base == null) {
                base = placementOf(layer.drawable, imageRect);
            }
            if (layer.tiles != null) {
                layer.tiles.setViewport(base, currentMatrix, viewRect);
            }
            int save = canvas.save();
            canvas.concat(currentMatrix);
            canvas.concat(base);
            layer.drawable.draw(canvas);
            canvas.restoreToCount(save);
        }
    }

    private static Matrix placementOf(Drawable drawable, RectF imageRect) {
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        if (w <= 0 || h <= 0) {
            if (drawable.getBounds().isEmpty()) {
                drawable.setBounds(0, 0, Math.round(imageRect.width()), Math.round(imageRect.height()));
            }
            Matrix matrix = new Matrix();
            matrix.setTranslate(imageRect.left, imageRect.top);
            return matrix;
        }
        if (drawable.getBounds().isEmpty()) {
            drawable.setBounds(0, 0, w, h);
        }
        return MatrixBuilder.createFillMatrix(MatrixBuilder.getDrawableBounds(drawable), new RectF(imageRect));
    }

    /**
     * Frees decoder threads and tile bitmaps; tile layers are dropped, the others stay.
     */
    void release() {
        for (int i = layers.size() - 1; i >= 0; i--) {
            Layer layer = layers.get(i);
            if (layer.tiles != null) {
                layer.tiles.destroy();
                layers.remove(i);
            }
        }
    }

    void clear() {
        release();
        layers.clear();
    }
}
