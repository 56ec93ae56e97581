package com.wellavio.android.common.widget.touchtileimageview.drawable;

import android.graphics.Bitmap;
import android.support.v4.util.ArrayMap;

/**
 * The decoded tiles of one sample size.
 */
final class TileLevel {
    final int scale;
    final ArrayMap<TileKey, Bitmap> tiles = new ArrayMap<>();

    TileLevel(int scale) {
        this.scale = scale;
    }
}
