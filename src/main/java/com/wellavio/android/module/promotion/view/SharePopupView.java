/*
 * Assembles the share popup: a share-content image scaled to the screen width minus 48 dp, a close
 * button row below it, and a row of share icons placed relative to the image. showShareContent
 * checks its input and stores icon sizing in fields, then layoutContent measures the screen,
 * builds the three children and adds them only when all three have content. Icon offsets and sizes
 * are given in the image's own pixel scale and multiplied by the same factor that fits the image
 * to the screen. getShareIconResourceIds decides which channels appear, keyed by the view ids
 * ShareDialogFragment listens for.
 */
package com.wellavio.android.module.promotion.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.wellavio.android.module.promotion.R;
import com.wellavio.android.module.promotion.image.PromotionImageUtils;
import com.wellavio.android.module.share.ShareUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class SharePopupView extends FrameLayout {

    private Context context;

    private int iconSpacing;
    private int iconPaddingLeft;
    private int iconPaddingRight;
    private int iconSize;
    private int iconOffsetX;
    private int iconOffsetY;

    public SharePopupView(Context context) {
        super(context);
        this.context = context;
    }

    public SharePopupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public SharePopupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * Returns with no children when the path is empty or spacing, size or either offset is zero or
     * negative; paddings may be zero.
     */
    public void showShareContent(String shareContentImagePath,
                                 int screenWidth, int screenHeight,
                                 int iconSpacing, int iconPaddingLeft, int iconPaddingRight,
                                 int iconSize,
                                 int iconOffsetX, int iconOffsetY) {
        if (TextUtils.isEmpty(shareContentImagePath)) {
            return;
        }

        if (iconSpacing <= 0
                || iconSize <= 0 || iconOffsetX <= 0 || iconOffsetY <= 0 ) {
            return;
        }

        this.iconSpacing = iconSpacing;
        this.iconPaddingLeft = iconPaddingLeft;
        this.iconPaddingRight = iconPaddingRight;
        this.iconSize = iconSize;
        this.iconOffsetX = iconOffsetX;
        this.iconOffsetY = iconOffsetY;

        // The fields stored above are read by layoutContent and passed on to the icon row.
        layoutContent(context, shareContentImagePath, this, screenWidth, screenHeight);
    }

    /**
     * 把需要的组装好
     * @param systemScreenWidth 调用方传入的屏幕宽度
     * @param systemScreenHeight 调用方传入的屏幕高度
     */
    private void layoutContent(
            Context context,
            String shareContentImagePath,
            ViewGroup container,
            int systemScreenWidth,
            int systemScreenHeight) {

        // Screen size is read again here; the two size parameters only reach computeCenteredTop.
        int screenWidth = PromotionImageUtils.getScreenWidth(context);
        int screenHeight = PromotionImageUtils.getScreenHeight(context);

        int widthDp = PromotionImageUtils.pxToDp(context, screenWidth);
        int heightDp = PromotionImageUtils.pxToDp(context, screenHeight);

        // Leaves 24 dp on each side of the image; the left margin is set to 24 dp below.
        int desireWidthDp = widthDp - 48;
        if (desireWidthDp <= 0) {
            return;
        }

        // 获取背景图宽高
        int[] imageSize = PromotionImageUtils.getImageSize(shareContentImagePath);
        // getImageSize is expected to return width then height; any other shape ends layout with
        // no children.
        if (imageSize == null || imageSize.length != 2) {
            return;
        }
        int imageWidth = imageSize[0];
        int imageHeight = imageSize[1];

        if (imageWidth == 0 || imageHeight == 0) {
            return;
        }

        // 计算适配后的目标宽度
        int desireWidthPx = PromotionImageUtils.dpToPx(context, desireWidthDp);
        // Example: a 1080 px screen at density 3 is 360 dp, so the target is 312 dp = 936 px; an
        // image 1248 px wide gives scale 0.75, and a height of 2000 becomes 1500.
        float scale = desireWidthPx / (float) imageWidth;
        int adaptedImageWidthPx = desireWidthPx;
        int adaptedImageHeightPx = (int) (imageHeight * scale);

        int adaptedImageHeightDp = PromotionImageUtils.pxToDp(context, adaptedImageHeightPx);

        FrameLayout.LayoutParams shareContentParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        ImageView shareContentImage = createQrImageView(
                context, shareContentImagePath, adaptedImageWidthPx, adaptedImageHeightPx);

        int adaptedImageMarginLeft = PromotionImageUtils.dpToPx(context, 24.0F);

        shareContentParams.leftMargin = adaptedImageMarginLeft;

        int defaultPaddingTop = PromotionImageUtils.dpToPx(context, 28.0F);
        // The image top is chosen so the image plus one padding step sits near the vertical
        // centre, below a minimum top.
        int adaptedImageMarginTop = computeCenteredTop(
                context, screenHeight, adaptedImageHeightPx, defaultPaddingTop, systemScreenWidth, systemScreenHeight);

        shareContentParams.topMargin = adaptedImageMarginTop;
        
        // When the image fails to load, its params are never attached and nothing is added to the
        // container below.
        if (shareContentImage != null) {
            shareContentImage.setLayoutParams(shareContentParams);
        }

        // 操作
        FrameLayout.LayoutParams actionParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // The close row starts one padding step below the bottom of the image.
        actionParams.topMargin = sumOffsets(adaptedImageMarginTop, adaptedImageHeightPx, defaultPaddingTop);
        LinearLayout action = createCloseButtonLayout(context, scale);
        action.setLayoutParams(actionParams);

        // 图标

        int leftMargin = (int) (iconOffsetX * scale)
                + adaptedImageMarginLeft;
        int topMargin = (int) (iconOffsetY * scale)
                + adaptedImageMarginTop;

        HashMap<Integer, Integer> shareIconResIds = getShareIconResourceIds();
        ScableImageContainerView iconContainer = new ScableImageContainerView(context);
        // Passing desireWidthPx as maxWidth caps the icon row at the image width, because it is
        // smaller than the screen width.
        iconContainer.setup(
                shareIconResIds, scale, iconSpacing, iconPaddingLeft, iconPaddingRight, iconSize,
                leftMargin, topMargin, screenWidth, desireWidthPx);
        iconContainer.show(context);
        ViewGroup.LayoutParams finalIconLayoutParams = iconContainer.getResultLayoutParams();
        iconContainer.setLayoutParams(finalIconLayoutParams);

        // All three views are added only when the icon row has children, the image loaded and the
        // close button decoded; otherwise the popup stays empty and ShareDialogFragment discards
        // it.
        if (iconContainer.getChildCount() > 0) {
            if (shareContentImage != null && action.getChildCount() > 0) {
                container.addView(shareContentImage);
                container.addView(action);
                container.addView(iconContainer);
            }
        }
    }

    private HashMap<Integer, Integer> getShareIconResourceIds() {
        // A LinkedHashMap keeps insertion order, so icons appear in the order put here with the
        // save entry always last.
        HashMap<Integer, Integer> shareChannel2IconMap = new LinkedHashMap<>();
        boolean qqInstalled = ShareUtils.isQqSupported(context);
        if (qqInstalled) {  // QQ已安装
            shareChannel2IconMap.put(
                    4097, R.drawable.promotion_share_qq_friends);
            shareChannel2IconMap.put(
                    4098, R.drawable.promotion_share_qzone);
        }
        boolean wechatInstalled = ShareUtils.isWechatInstalled(context);
        if (wechatInstalled) {  // 微信已安装
            shareChannel2IconMap.put(
                    4099, R.drawable.promotion_share_wechat);
            shareChannel2IconMap.put(
                    4100, R.drawable.promotion_share_moments);
        }
        boolean weiboInstalled = ShareUtils.isWeiboInstalled(context);
        if (weiboInstalled) {   // 微博已安装
            shareChannel2IconMap.put(
                    4101, R.drawable.promotion_share_weibo);
        }

        // 兜底保存图片
        shareChannel2IconMap.put(
                4102, R.drawable.promotion_share_save);

        return shareChannel2IconMap;
    }

    /**
     * Example: measured height 2340 and passed height 2200 give bottomOffset 140; a status bar of
     * 80 gives minTop 80; an image of 1500 with padding 84 gives (2340 - 140 - 1500 - 84) / 2 - 80
     * = 228.
     */
    private int computeCenteredTop(Context context, int screenHeight, int adaptedImageHeightPx,
                                   int defaultPaddingTop, int systemScreenWidth, int systemScreenHeight) {
        // 计算内容顶部偏移，使内容在屏幕中垂直居中
        int bottomOffset = screenHeight - systemScreenHeight;
        // When the passed height exceeds the measured one, no bottom offset is subtracted.
        if (bottomOffset < 0) {
            bottomOffset = 0;
        }

        int statusBarHeight = PromotionImageUtils.getStatusBarHeight(context);

        // 顶部最小偏移
        int minTop = statusBarHeight >= 60 ? statusBarHeight : 60;

        int result = (screenHeight - bottomOffset - adaptedImageHeightPx - defaultPaddingTop) / 2 - minTop;
        // A negative result is clamped to 0, so the image is never pushed above the container's
        // top.
        return result < 0 ? 0 : result;
    }

    private ImageView createQrImageView(
            Context context, String qrImagePath, int width, int height) {
        ViewGroup.LayoutParams imageParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(imageParams);

        // The target width and height come from layoutContent's scale, keeping the image's aspect
        // ratio.
        Bitmap bitmap = PromotionImageUtils.loadScaledBitmap(qrImagePath, width, height);

        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return imageView;
        }

        // A null return tells layoutContent not to add any views.
        return null;
    }

    private LinearLayout createCloseButtonLayout(Context context, float imageScale) {
        LinearLayout action = new LinearLayout(context);
        action.setOrientation(LinearLayout.HORIZONTAL);

        ViewGroup.LayoutParams actionLayoutParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ((LinearLayout.LayoutParams) actionLayoutParams).gravity = Gravity.CENTER_HORIZONTAL;

        // The close button's id is set only when its bitmap decodes, so a failed decode leaves an
        // empty row and blocks the whole popup.
        ImageView bottomImage = new ImageView(context);
        bottomImage.setLayoutParams(actionLayoutParams);

        int designBottomImageWidth = bottomImage.getWidth();
        int designBottomImageHeight =bottomImage.getHeight();

        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.promotion_close);

        if (bitmap != null) {
            bottomImage.setImageBitmap(bitmap);
            bottomImage.setId(4096);
            action.addView(bottomImage);
        }

        return action;
    }

    /**
     * Top of the close row: image top plus image height plus one padding step.
     */
    private int sumOffsets(int adaptedImageMarginTop, int adaptedImageHeightPx, int defaultPaddingTop) {
        return adaptedImageMarginTop + adaptedImageHeightPx + defaultPaddingTop;
    }
}
