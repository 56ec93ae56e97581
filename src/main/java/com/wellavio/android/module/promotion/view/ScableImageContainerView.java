/*
 * Builds a horizontal row of scaled icon ImageViews inside itself and works out where that row
 * should sit in a FrameLayout parent. Callers pass every sizing value to setup, call show, then
 * read getResultLayoutParams; show does nothing when the icon map is null or empty, so the result
 * params stay null on a first call. layoutIcons measures the row with computeIconsWidth, sets
 * padding, adds one view per map entry through addIconViews and loadScaledIcon, and stores margins
 * derived from offsetX, offsetY and that width. Each ImageView takes its map key as view id, so
 * click handlers elsewhere can find it by that id.
 */
package com.wellavio.android.module.promotion.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.wellavio.android.module.promotion.image.PromotionImageUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ScableImageContainerView extends LinearLayout {

    /**
     * Margins for placing this row in a FrameLayout parent; assigned only inside layoutIcons.
     */
    private FrameLayout.LayoutParams resultLayoutParams;

    /** key: 按钮id, value: 图片资源Id **/
    private HashMap<Integer, Integer> iconResourceIds;

    /** 根据屏幕宽度，图片缩放比率 **/
    private float iconScale;

    private int iconGap;
    private int paddingLeft;
    private int paddingRight;
    private int iconSize;
    /**
     * Horizontal centre of the row in parent pixels: layoutIcons puts the left margin half the row
     * width to the left of it.
     */
    private int offsetX;
    /**
     * Vertical centre of the icons: the top margin is this minus half the scaled icon size.
     */
    private int offsetY;
    /**
     * The smaller of containerWidth and maxWidth caps the row width; containerWidth also feeds the
     * right margin.
     */
    private int containerWidth;
    private int maxWidth;
    /**
     * Replaced by show's argument, then used to create the ImageViews and decode icon resources.
     */
    private Context context;

    public ScableImageContainerView(Context context) {
        super(context);
        this.context = context;
    }

    public ScableImageContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ScableImageContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * Only stores values and draws nothing; it must run before show, otherwise iconResourceIds is
     * null and show returns at once. The two padding values become the row's padding and also
     * count in the width formula.
     */
    public void setup(HashMap<Integer, Integer> iconResourceIds, float iconScale, int iconGap,
                      int leftProdding, int rightProdding, int iconSize, int offsetX, int offsetY,
                      int containerWidth, int maxWidth) {
        this.iconResourceIds = iconResourceIds;
        this.iconScale = iconScale;
        this.iconGap = iconGap;
        this.paddingLeft = leftProdding;
        this.paddingRight = rightProdding;
        this.iconSize = iconSize;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.containerWidth = containerWidth;
        this.maxWidth = maxWidth;
    }

    public void show(Context context) {
        if (iconResourceIds == null || iconResourceIds.size() == 0) {
            return;
        }

        this.context = context;

        layoutIcons(this);
    }

    /**
     * Example: 3 icons, gap 10, paddings 5 and 5, size 40, scale 1.5 give width (2*10 + 10 + 120)
     * * 1.5 = 225; with offsetX 540 and containerWidth 1080 both side margins come out as 428, and
     * offsetY 300 gives top margin 300 - 30 = 270.
     */
    private void layoutIcons(LinearLayout container) {

        int desireWidth = computeIconsWidth(iconResourceIds.size(),
                iconScale, iconGap, paddingLeft, paddingRight, iconSize);

        container.setOrientation(HORIZONTAL);

        int leftMargin = offsetX;
        // Half the row width is taken with integer division, so an odd width loses one pixel here
        // and in the left margin.
        int rightMargin = containerWidth - (this.offsetX + desireWidth / 2);
        int topMargin = (int) (this.offsetY - iconSize * iconScale / 2F);

        // Padding is applied unscaled here, while computeIconsWidth multiplies it by iconScale.
        container.setPadding(paddingLeft, 0, paddingRight, 0);

        addIconViews(container, iconResourceIds, context, iconSize);

        // With MATCH_PARENT width the row spans the parent minus the left and right margins set
        // below.
        resultLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        resultLayoutParams.topMargin = topMargin;
        // Shifting left by half the row width makes offsetX the row's centre rather than its left
        // edge.
        resultLayoutParams.leftMargin = leftMargin - desireWidth / 2;
        resultLayoutParams.rightMargin = rightMargin;
    }

    public FrameLayout.LayoutParams getResultLayoutParams() {
        return resultLayoutParams;
    }

    /**
     * ImageViews总宽度 = ((个数 - 1) * 间距 + 左右内边距 + 个数 * 图标宽度) * 缩放比率，不超过可用宽度
     */
    private int computeIconsWidth(int imageCount, float scale, int iconGap,
                                  int paddingLeft, int paddingRight, int iconSize) {
        // No icons gives width 0; layoutIcons never reaches this case because show rejects an
        // empty map.
        if (imageCount - 1 < 0) {
            return 0;
        }

        // The sum is scaled as a float and then truncated, e.g. 150 * 1.5 = 225.
        int desireWidth =
                (int) (((imageCount - 1) * iconGap + paddingLeft + paddingRight
                        + imageCount * iconSize) * scale);

        // Picks the smaller of the two widths as the cap.
        int actualWidth = 0;
        if (containerWidth > maxWidth) {
            actualWidth = maxWidth;
        } else {
            actualWidth = containerWidth;
        }

        // A cap of 0 means no limit; otherwise a width of 1000 against a cap of 900 becomes 900.
        if (actualWidth != 0) {
            if (desireWidth > actualWidth) {
                desireWidth = actualWidth;
            }
        }

        return desireWidth;
    }

    private void addIconViews(LinearLayout container, HashMap<Integer, Integer> iconResIdMap,
                              Context context, int imageSize) {

        // One LayoutParams object is shared by all icons; weight 1 splits any spare row width
        // equally between them.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        layoutParams.weight = 1;

        Set<Map.Entry<Integer, Integer>> entries = iconResIdMap.entrySet();
        // Icons appear in the map's iteration order; SharePopupView passes a LinkedHashMap, so
        // insertion order holds there.
        for (Map.Entry<Integer, Integer> entry : entries) {
            int buttonId = entry.getKey();
            int resId = entry.getValue();

            ImageView imageView = new ImageView(context);
            imageView.setLayoutParams(layoutParams);
            imageView.setId(buttonId);

            Bitmap bitmap = loadScaledIcon(context, resId, imageSize);
            // An entry whose bitmap comes back null is skipped, so no view carries its id.
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
                container.addView(imageView);
            }
        }
    }

    /**
     * Decodes the full resource and scales it to a square whose side is imageSize * iconScale,
     * e.g. 40 * 1.5 = 60.
     */
    private Bitmap loadScaledIcon(Context context, int resId, int imageSize) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        int desireSize = (int)(imageSize * iconScale);
        bitmap = PromotionImageUtils.scaleBitmap(bitmap, desireSize, desireSize);
        return bitmap;
    }
}
