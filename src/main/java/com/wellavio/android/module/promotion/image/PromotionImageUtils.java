/*
 * Static helpers for promotion images: unit and screen-size measurement, decoding, scaling and
 * saving bitmaps, rendering a View to a bitmap, and generating QR codes. The file helpers share
 * one location, the app cache directory from getImageDir. getFileName derives a name from a URL,
 * getImagePath and imageExists resolve that name there, and saveBitmap writes WEBP data under it.
 * createQrCodeBitmap chains encoding, trimMatrix, addBorder and scaleBitmap. Most failures surface
 * as null, 0 or an empty string rather than as exceptions.
 */
package com.wellavio.android.module.promotion.image;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 营销运营图片相关
 */
public class PromotionImageUtils {

    /**
     * dp单位转换为px
     */
    public static int dpToPx(Context context, float dpValue) {
        final DisplayMetrics metrics = getDisplayMetrics(context);
        // Rounds to the nearest pixel by adding 0.5 before truncating. At density 2.75, 10dp gives
        // 27.5 + 0.5 = 28px. A null context or null resources yields 0.
        return metrics != null ? (int) (dpValue * metrics.density + 0.5f) : 0;
    }

    /**
     * px单位转换为dp
     */
    public static int pxToDp(Context context, float pxValue) {
        final DisplayMetrics metrics = getDisplayMetrics(context);
        // Applies the same rounding in reverse: 28px at density 2.75 is 10.18, plus 0.5, truncated
        // to 10dp.
        return metrics != null ? (int) (pxValue / metrics.density + 0.5f) : 0;

    }

    private static DisplayMetrics getDisplayMetrics(Context context) {
        if (context == null) {
            return null;
        }
        Resources resources = context.getResources();
        if (resources == null) {
            return null;
        }
        return resources.getDisplayMetrics();
    }

    /**
     * 获取屏幕宽度
     */
    public static int getScreenWidth(Context context) {
        // The context must be non-null. Returns 0 when the window service or its default display
        // is unavailable.
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return 0;
        }
        Display display = wm.getDefaultDisplay();
        if (display == null) {
            return 0;
        }
        Point point = new Point();
        display.getSize(point);
        return point.x;
    }

    /**
     * 获取屏幕高度
     */
    public static int getScreenHeight(Context context) {
        // Same lookup as getScreenWidth, reading the y component instead.
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return 0;
        }
        Display display = wm.getDefaultDisplay();
        if (display == null) {
            return 0;
        }
        Point point = new Point();
        display.getSize(point);
        return point.y;
    }

    /**
     * 获取图片尺寸
     */
    public static int[] getImageSize(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, only the header is read and no pixels are allocated.
        // decodeFile then returns null but fills outWidth and outHeight, which stay -1 if the file
        // cannot be decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{options.outWidth, options.outHeight};
    }

    /**
     * 加载缩放图片
     */
    public static Bitmap loadScaledBitmap(String path, int dstWidth, int dstHeight) {
        Bitmap src;
        Bitmap dst;
        if (!TextUtils.isEmpty(path)) {
            // Decodes at full resolution before scaling, so memory peaks at the source size.
            // Returns null for an empty path or an undecodable file.
            src = BitmapFactory.decodeFile(path);
            if (src != null) {
                dst = scaleBitmap(src, dstWidth, dstHeight);
                return dst;
            }
        }
        return null;
    }

    /**
     * 缩放图片
     */
    public static Bitmap scaleBitmap(Bitmap src, int dstWidth, int dstHeight) {
        if (src == null) {
            return null;
        }
        int sourceWidth = src.getWidth();
        int sourceHeight = src.getHeight();
        // Guards the divisions below against zero.
        if (sourceWidth == 0 || sourceHeight == 0) {
            return null;
        }
        Matrix matrix = new Matrix();
        // Width and height are scaled independently, so the aspect ratio is not preserved. For
        // example, 200x100 scaled to 100x100 uses factors 0.5 and 1.0. The true flag enables
        // filtering.
        matrix.postScale((float) dstWidth / sourceWidth, (float) dstHeight
                / sourceHeight);
        Bitmap dst;
        dst = Bitmap.createBitmap(src, 0, 0, sourceWidth,
                sourceHeight, matrix, true);
        return dst;
    }

    /**
     * 保存图片
     */
    public static void saveBitmap(Context context, Bitmap bitmap, String fileName) {
        if (bitmap == null || TextUtils.isEmpty(fileName)) {
            return;
        }
        // Writes directly into the app cache directory. Nothing happens when the bitmap, the file
        // name or the directory is missing.
        String dirPath = getImageDir(context);
        if (TextUtils.isEmpty(dirPath)) {
            return;
        }
        File file;
        FileOutputStream fos = null;
        try {
            file = new File(dirPath, fileName);
            fos = new FileOutputStream(file);
            // Saves as WEBP at quality 100. Exceptions are printed and swallowed, and the method
            // returns void, so the caller cannot tell whether the write failed.
            bitmap.compress(Bitmap.CompressFormat.WEBP, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is flushed and closed only if it was opened. Errors while closing are
            // ignored.
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    private static View getContentView(Activity activity) {
        if (activity != null) {
            Window window = activity.getWindow();
            if (window != null) {
                // Looks up the android.R.id.content frame, which holds the activity's own layout,
                // rather than the whole decor.
                View decorView = window.findViewById(android.R.id.content);
                return decorView;
            }
        }
        return null;
    }

    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        Resources resources = context.getResources();
        if (resources == null) {
            return 0;
        }
        // Resolves the platform's status_bar_height dimension by name. An id of 0 means it was not
        // found, and the result stays 0. The context must be non-null.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = resources.getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    /**
     * 获取屏幕内容区域的top
     */
    public static int getContentTop(Activity activity) {
        View view = getContentView(activity);
        if (view != null) {
            // getTop is relative to the content frame's parent, not to the screen.
            return view.getTop();
        } else {
            return 0;
        }
    }

    /**
     * 获取屏幕内容区域的bottom
     */
    public static int getContentBottom(Activity activity) {
        View view = getContentView(activity);
        if (view != null) {
            return view.getBottom();
        } else {
            return 0;
        }
    }

    /**
     * 通过view创建bitmap
     */
    public static Bitmap createViewBitmap(View view) {
        // Measuring with UNSPECIFIED lets the view take its own desired size regardless of any
        // parent. layout then places it at the origin, so drawing starts at 0,0.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(),
                view.getMeasuredHeight());
        Bitmap bitmap;
        final int sdkVersion = Build.VERSION.SDK_INT;
        // Below Android P, the drawing cache is copied and then released. From P on, the view is
        // drawn onto a new ARGB_8888 bitmap of its measured size.
        if (sdkVersion < Build.VERSION_CODES.P) {
            view.buildDrawingCache();
            bitmap = Bitmap.createBitmap(view.getDrawingCache());
            view.destroyDrawingCache();
        } else {
            bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(),
                    Bitmap.Config.ARGB_8888);
            final Canvas bitmapCanvas = new Canvas(bitmap);
            Drawable background = view.getBackground();
            if (background != null) {
                background.draw(bitmapCanvas);
            } else {
                // Without a background, the bitmap is filled white first, because a new ARGB_8888
                // bitmap starts fully transparent.
                bitmapCanvas.drawColor(Color.WHITE);
            }
            view.draw(bitmapCanvas);
        }
        return bitmap;
    }

    /**
     * 获取缓存目录
     */
    public static String getImageDir(Context context) {
        String dirPath = "";
        // An empty string signals failure here, and every caller in this class checks for it.
        if (context == null) {
            return dirPath;
        }
        File dir = context.getCacheDir();
        if (dir != null && dir.exists()) {
            dirPath = dir.getAbsolutePath();
        }
        return dirPath;
    }

    /**
     * 获取缓存目录下的文件路径
     */
    public static String getImagePath(Context context, String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }
        String path = "";
        String dirPath = getImageDir(context);
        if (TextUtils.isEmpty(dirPath)) {
            return path;
        }
        // Joins with a literal slash. An empty file name or a missing directory gives an empty
        // path.
        path = dirPath + "/" + fileName;
        return path;
    }

    /**
     * 判断文件是否存在
     */
    public static boolean imageExists(Context context, String fileName) {
        String dirPath = getImageDir(context);
        return fileExists(dirPath, fileName);
    }

    /**
     * 判断文件是否存在
     */
    public static boolean fileExists(String dirPath, String fileName) {
        boolean success = false;
        if (TextUtils.isEmpty(dirPath) || TextUtils.isEmpty(fileName)) {
            return success;
        }
        File file = null;
        try {
            file = new File(dirPath, fileName);
        } catch (Exception ignored) {
        }
        // Checks existence only, so a directory with that name also counts as found.
        if (file != null && file.exists()) {
            success = true;
        }
        return success;
    }

    /**
     * 生成二维码图片，加白边后缩放到指定尺寸
     */
    public static Bitmap createQrCodeBitmap(String url, int codeWidth, int codeHeight) {
        Bitmap bmp = null;
        QRCodeWriter writer = new QRCodeWriter();
        final Map<EncodeHintType, Object> hints = new HashMap<>();
        // UTF-8 lets non-ASCII URLs encode. MARGIN 1 asks for a one-module quiet zone, but the
        // encoder may still pad the matrix out to the requested size; trimMatrix removes that
        // padding.
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hints.put(EncodeHintType.MARGIN, 1);
        try {
            // Any encoding failure, such as an empty url, is swallowed and leaves bmp null.
            BitMatrix matrix = writer.encode(url, BarcodeFormat.QR_CODE, codeWidth, codeHeight, hints);
            matrix = trimMatrix(matrix);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (matrix.get(x, y)) {
                        // 0 becomes black once stored in RGB_565, which has no alpha. Unset
                        // modules become white.
                        pixels[y * width + x] = 0;
                    } else {
                        pixels[y * width + x] = 0xffffffff;
                    }
                }
            }
            bmp = Bitmap.createBitmap(pixels, 0, width, width, height,
                    Bitmap.Config.RGB_565);
        } catch (Exception ignored) {
        }
        if (bmp != null) {
            int borderWidth = 5;
            int halfWidth = codeWidth / 2;
            int halfHeight = codeHeight / 2;
            // The 5 px border is added only when both requested sides are at least 10. For a 9 px
            // width, halfWidth is 4, so the trimmed bitmap is returned without a border and
            // without scaling.
            if (borderWidth <= halfWidth && borderWidth <= halfHeight) {
                bmp = addBorder(Color.WHITE, bmp, borderWidth);
                // Scaling back to the requested size stretches the bordered code, so the final
                // border is not exactly 5 px. For example, a 41 px trimmed code becomes 51 px with
                // its border, and scaled to 200 the border is about 19.6 px.
                bmp = scaleBitmap(bmp, codeWidth, codeHeight);
            }
        }
        return bmp;
    }

    /**
     * 裁掉二维码外围的空白区域
     */
    private static BitMatrix trimMatrix(BitMatrix original) {
        // getEnclosingRectangle gives left, top, width and height of the dark area. The +1 adds
        // one blank column and row past it, which lie in the margin. An all-white matrix makes rec
        // null, and the resulting exception is caught in createQrCodeBitmap.
        int[] rec = original.getEnclosingRectangle();
        int resWidth = rec[2] + 1;
        int resHeight = rec[3] + 1;

        // Example: rec {4, 4, 21, 21} gives a 22x22 matrix that reads original columns and rows 4
        // through 25.
        BitMatrix resMatrix = new BitMatrix(resWidth, resHeight);
        resMatrix.clear();
        for (int i = 0; i < resWidth; i++) {
            for (int j = 0; j < resHeight; j++) {
                if (original.get(i + rec[0], j + rec[1]))
                    resMatrix.set(i, j);
            }
        }
        return resMatrix;
    }

    /**
     * 图片添加边框
     */
    public static Bitmap addBorder(int color, Bitmap bitmap, int strokeWidth) {
        if (bitmap == null) {
            return bitmap;
        }
        Paint mPaint = new Paint();
        // The output grows by the stroke on each side: 100x100 with stroke 5 becomes 110x110, with
        // the source drawn at 5,5 over a full colour fill. The source's config is reused, so
        // RGB_565 input stays RGB_565.
        int width = bitmap.getWidth() + strokeWidth * 2;
        int height = bitmap.getHeight() + strokeWidth * 2;
        Bitmap output = Bitmap.createBitmap(width, height, bitmap.getConfig());
        Canvas canvas = new Canvas(output);
        canvas.drawColor(color);
        float drawX = 0 + strokeWidth;
        canvas.drawBitmap(bitmap, drawX, drawX, mPaint);
        return output;
    }

    /**
     * 根据url生成对应的图片缓存名字
     */
    public static String getFileName(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String params = "";
        try {
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            if (host != null) {
                // Removes the first occurrence of the host, so the same path under different hosts
                // maps to one name. replaceFirst treats the host as a regular expression.
                params = url.toString().replaceFirst(host, "");
            } else {
                params = url.toString();
            }
        } catch (Exception e) {
        }
        if (TextUtils.isEmpty(params)) {
            return "";
        }
        // String.hashCode may be negative, which gives names like promotion_share_-123.img.
        // Distinct URLs can also collide on the same name.
        return "promotion_share_" + params.hashCode() + ".img";
    }

}
