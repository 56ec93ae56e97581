/*
 * Turns an image source into JPEG thumbnail bytes for sharing. Builder collects the options and
 * build() makes the helper. getImagePath resolves the source to a local file, falling back to a
 * default icon file. encodeThumb and encodeThumbFromPath decode that file, fall back to the app
 * icon drawable when decoding gives null, and pass the bitmap through b_2.a before compressing it;
 * encodeThumb can also draw a centred badge first. getThumbBytes caches its bytes and getImagePath
 * caches the resolved path in fields, so both results live for the helper's lifetime.
 */
package com.wellavio.android.module.share.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.b_2;
import com.wellavio.android.module.share.R;
import com.wellavio.android.module.share.ShareContent;
import com.wellavio.android.module.share.ShareImageUtils;
import com.wellavio.android.module.share.action.ShareUrlConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class ShareThumbHelper {
    /**
     * Cached result of getThumbBytes; an empty array counts as missing, so a failed encode is
     * tried again on the next call.
     */
    private byte[] imageBytes;
    private final Context context;
    private String imagePath;
    private String source;
    private AdditionIconType iconType;
    private String packageName;
    /**
     * Edge length that encodeThumb passes to b_2.a and also uses to scale the fallback icon; the
     * Builder supplies the value actually used.
     */
    private int iconSize = ShareUrlConfig.maxLength;
    private boolean compressEnabled = true;
    /**
     * When true, getImagePath returns source as-is, with no cache lookup and no default icon
     * fallback.
     */
    private boolean useOriginal;

    private ShareThumbHelper(Context context, String source, boolean useOriginal, int iconSize, boolean compressEnabled, AdditionIconType type) {
        // Only the application context is kept, while the package name is read from the context
        // passed in.
        this.context = context.getApplicationContext();
        this.source = source;
        this.iconType = type;
        this.packageName = context.getPackageName();
        this.useOriginal = useOriginal;
        this.iconSize = iconSize;
        this.compressEnabled = compressEnabled;
    }

    public byte[] getThumbBytes() {
        if (this.imageBytes == null || this.imageBytes.length <= 0) {
            this.imageBytes = this.encodeThumb(this.getImagePath(), this.iconType);
        }

        return this.imageBytes;
    }

    /**
     * Returns the fixed icon file under the app's external storage data folder, or an empty string
     * when that file does not exist, which getImagePath treats as no path.
     */
    private String getDefaultIconPath() {
        String path = Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + this.packageName + File.separator + "JokeAppShareIcon.jpg";
        return !new File(path).exists() ? "" : path;
    }

    public String getSource() {
        return this.source;
    }

    public String getImagePath() {
        if (this.useOriginal) {
            return this.source;
        } else {
            String path;
            // A non-empty cached path skips both lookups on later calls, while an empty result
            // leaves the field empty so the lookups run again next time.
            if (StringUtils.isEmpty(this.imagePath)) {
                path = ShareImageUtils.getCachedImagePath(this.context, this.getSource());
                this.imagePath = path;
            }

            if (StringUtils.isEmpty(this.imagePath)) {
                path = this.getDefaultIconPath();
                this.imagePath = path;
            }

            path = this.imagePath;
            return path;
        }
    }

    /**
     * Decodes at iconSize by iconSize; a type of null or NONE means no badge. Every failure
     * returns an empty array rather than null.
     */
    public byte[] encodeThumb(String path, AdditionIconType type) {
        Bitmap bitmap = b_2.a(path, iconSize, iconSize, Bitmap.Config.ARGB_8888);
        if (bitmap == null) {
            Drawable drawable = this.context.getResources().getDrawable(R.drawable.icon);
            if (!(drawable instanceof BitmapDrawable)) {
                return new byte[0];
            }

            bitmap = Bitmap.createScaledBitmap(((BitmapDrawable) drawable).getBitmap(), iconSize, iconSize, false);
            if (bitmap == null) {
                return new byte[0];
            }
        }

        if (type != null && type != AdditionIconType.NONE) {
            // Canvas drawing needs a mutable bitmap, so an immutable one is copied first.
            if (!bitmap.isMutable()) {
                bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            }

            if (type == AdditionIconType.VIDEO) {
                this.drawBadge(bitmap, R.drawable.bg_video_play_normal);
            } else if (type == AdditionIconType.GIF) {
                this.drawBadge(bitmap, R.drawable.btn_gif);
            }
        }

        if (this.compressEnabled) {
            // When compressEnabled is false this step is skipped; ShareItemData turns it off for
            // extended content.
            bitmap = b_2.a(bitmap, 32768L);
        }
        if (bitmap == null) {
            return new byte[0];
        } else {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            byte[] bytes = stream.toByteArray();

            try {
                stream.close();
            } catch (Exception ignored) {
            }

            // The bitmap is recycled once its bytes are written, so nothing here may touch it
            // afterwards.
            bitmap.recycle();
            return bytes;
        }
    }

    private void drawBadge(Bitmap bitmap, int resId) {
        if (bitmap != null && resId >= 0) {
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            Canvas canvas = new Canvas(bitmap);
            Bitmap badge = BitmapFactory.decodeResource(this.context.getResources(), resId);
            if (badge == null) {
                return;
            }

            int badgeWidth = badge.getWidth();
            // The badge is limited to a third of the bitmap's shorter side and never grows. For a
            // 150x120 thumb and a badge 64 pixels wide, min(40, 64) is 40, so the badge is scaled
            // to 40x40 and drawn at ((150-40)/2, (120-40)/2) = (55, 40), the centre.
            int badgeSize = Math.min(Math.min(bitmapWidth, bitmapHeight) / 3, badgeWidth);
            if (badgeWidth > badgeSize) {
                // Scaling always yields a square, whatever the badge's own aspect ratio, and the
                // unscaled original is recycled.
                Bitmap badge2 = Bitmap.createScaledBitmap(badge, badgeSize, badgeSize, true);
                badge.recycle();
                badge = badge2;
            }

            canvas.drawBitmap(badge, (bitmapWidth - badgeSize) / 2, (bitmapHeight - badgeSize) / 2, null);
        } else {
            return;
        }
    }

    public byte[] getThumbFromPath() {
        return this.encodeThumbFromPath(this.getImagePath());
    }

    public byte[] encodeThumbFromPath(String path) {
        // Unlike encodeThumb, this uses a fixed 720 request, a 100x100 icon fallback and no badge,
        // and it always calls b_2.a with its own limit.
        Bitmap bitmap = b_2.a(path, 720, 720, Bitmap.Config.ARGB_8888);
        if (bitmap == null) {
            Drawable drawable = this.context.getResources().getDrawable(R.drawable.icon);
            if (!(drawable instanceof BitmapDrawable)) {
                return new byte[0];
            }

            bitmap = Bitmap.createScaledBitmap(((BitmapDrawable) drawable).getBitmap(), 100, 100, false);
            if (bitmap == null) {
                return new byte[0];
            }
        }

        bitmap = b_2.a(bitmap, 2097152L);
        if (bitmap == null) {
            return new byte[0];
        } else {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            byte[] bytes = stream.toByteArray();

            try {
                stream.close();
            } catch (Exception ignored) {
            }

            bitmap.recycle();
            return bytes;
        }
    }

    public enum AdditionIconType {
        NONE,
        GIF,
        VIDEO;

        /**
         * Null content gives null, which encodeThumb handles like NONE; the video flag wins over
         * copyable, so content with both gets the VIDEO badge.
         */
        public static AdditionIconType get(ShareContent shareContent) {
            if (shareContent == null) {
                return null;
            } else if (shareContent.video) {
                return AdditionIconType.VIDEO;
            } else {
                return shareContent.copyable ? AdditionIconType.GIF : AdditionIconType.NONE;
            }
        }
    }

    public static class Builder {
        String source;
        final Context context;
        AdditionIconType iconType;
        boolean useOriginal;
        /**
         * These defaults match the helper's own field defaults: ShareUrlConfig.maxLength as the
         * size, compression on, useOriginal false and no icon type.
         */
        int iconSize = ShareUrlConfig.maxLength;
        boolean compressEnabled = true;

        public Builder(Context context) {
            this.context = context;
        }

        public ShareThumbHelper.Builder setSource(String source) {
            this.source = source;
            return this;
        }

        public ShareThumbHelper.Builder setUseOriginal(boolean useOriginal) {
            this.useOriginal = useOriginal;
            return this;
        }

        public ShareThumbHelper.Builder setIconSize(int iconSize) {
            this.iconSize = iconSize;
            return this;
        }

        public ShareThumbHelper.Builder setCompressEnabled(boolean compressEnabled) {
            this.compressEnabled = compressEnabled;
            return this;
        }

        public ShareThumbHelper.Builder setIconType(AdditionIconType type) {
            this.iconType = type;
            return this;
        }

        public ShareThumbHelper build() {
            return new ShareThumbHelper(this.context, this.source, this.useOriginal, this.iconSize, this.compressEnabled, this.iconType);
        }
    }
}
