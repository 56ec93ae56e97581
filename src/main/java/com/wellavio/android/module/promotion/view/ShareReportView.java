/*
 * Composes a report image: a logo at the top left, a QR image scaled to the width of one box, and
 * a title/subtitle block in another box, all placed by absolute margins inside this FrameLayout.
 * setup rejects incomplete input, then layoutChildren creates and adds the children;
 * getConvertedeBitmap renders the view to a bitmap through PromotionImageUtils. Each box is given
 * by top-left and bottom-right points in this view's pixels. Every accepted setup call adds
 * children without removing earlier ones.
 */
package com.wellavio.android.module.promotion.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.wellavio.android.module.promotion.image.PromotionImageUtils;

public class ShareReportView extends FrameLayout {

    private Context context;

    private String logoPath;
    private String qrImagePath;
    private Point qrTopLeft;
    private Point qrBottomRight;
    private Point textTopLeft;
    private Point textBottomRight;
    private String titleText;
    private String subtitleText;

    public ShareReportView(Context context) {
        super(context);

        this.context = context;
    }

    public ShareReportView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
    }

    public ShareReportView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;
    }

    /**
     * Returns with no children when either path is empty, both texts are empty or any point is
     * null; one of the two texts may be empty.
     */
    public void setup(String logoPath, String qrImagePath,
                      Point qrTopLeft, Point qrBottomRight,
                      Point textTopLeft, Point textBottomRight,
                      String titleText, String subtitleText) {
        if (TextUtils.isEmpty(logoPath) || TextUtils.isEmpty(qrImagePath)) {
            return;
        }

        if (TextUtils.isEmpty(titleText) && TextUtils.isEmpty(subtitleText)) {
            return;
        }

        if (qrTopLeft == null || qrBottomRight == null
                || textTopLeft == null || textBottomRight == null) {
            return;
        }

        this.logoPath = logoPath;
        this.qrImagePath = qrImagePath;
        this.qrTopLeft = qrTopLeft;
        this.qrBottomRight = qrBottomRight;
        this.textTopLeft = textTopLeft;
        this.textBottomRight = textBottomRight;
        this.titleText = titleText;
        this.subtitleText = subtitleText;

        layoutChildren();
    }

    /**
     * Children are added as logo, QR, then text, so later ones draw over earlier ones where they
     * overlap.
     */
    private void layoutChildren() {
        // logo
        FrameLayout.LayoutParams logoLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ImageView logoImage = createImage(context, logoPath);
        logoLayoutParams.leftMargin = 0;
        logoLayoutParams.topMargin = 0;
        if (logoImage != null) {
            logoImage.setLayoutParams(logoLayoutParams);
            this.addView(logoImage);
        }

        // qr
        FrameLayout.LayoutParams qrImageParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Only the box width sets the QR size; its height follows the bitmap's aspect ratio, and
        // the bottom-right y is not used.
        ImageView qrImage = createScaledImage(context, qrBottomRight.x - qrTopLeft.x);
        qrImageParams.leftMargin = qrTopLeft.x;
        qrImageParams.topMargin = qrTopLeft.y;

        if (qrImage != null) {
            qrImage.setLayoutParams(qrImageParams);
            this.addView(qrImage);
        }

        // 文案
        FrameLayout.LayoutParams textLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // The text block is rendered with the same corners that size it below, so its
        // character-count truncation matches the box it is given.
        ScalbleTextContainerView textContainer = new ScalbleTextContainerView(context);
        textContainer.setTexts(titleText, subtitleText,
                textTopLeft, textBottomRight);
        textContainer.render(context);
        this.addView(textContainer);
        textLayoutParams.leftMargin = textTopLeft.x;
        textLayoutParams.topMargin = textTopLeft.y;
        // Exact box size in pixels, e.g. corners (40, 900) and (640, 960) give 600 by 60.
        textLayoutParams.width = textBottomRight.x - textTopLeft.x;
        textLayoutParams.height = textBottomRight.y - textTopLeft.y;
        textContainer.setLayoutParams(textLayoutParams);
    }

    private ImageView createScaledImage(Context context, int desireQrWidth) {
        ImageView qrImage = new ImageView(context);

        Bitmap bitmap = BitmapFactory.decodeFile(qrImagePath);
        if (bitmap != null) {
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            if (bitmapWidth != 0) {
                // Example: a box 300 px wide and a 600 by 600 bitmap give scale 0.5 and a 300 by
                // 300 QR image.
                float scale = desireQrWidth / (float)bitmapWidth;
                bitmap = PromotionImageUtils.scaleBitmap(
                        bitmap,
                        (int)(bitmapWidth * scale),
                        (int)(bitmapHeight * scale));
            }
        }

        if (bitmap != null) {
            qrImage.setImageBitmap(bitmap);
            return qrImage;
        }

        // Null when the file does not decode, so layoutChildren adds no QR view.
        return null;
    }

    /**
     * Loads the logo at its stored pixel size with no scaling.
     */
    private ImageView createImage(Context context, String imagePath) {
        ImageView qrImage = new ImageView(context);

        // 加载原始图片
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);

        if (bitmap != null) {
            qrImage.setImageBitmap(bitmap);
            return qrImage;
        }

        return null;
    }

    /**
     * Captures whatever children this view currently holds, so setup must have succeeded for the
     * bitmap to show any content.
     */
    public Bitmap getConvertedeBitmap() {
        return PromotionImageUtils.createViewBitmap(this);
    }
}
