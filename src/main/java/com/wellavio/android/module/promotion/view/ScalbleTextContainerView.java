/*
 * Lays out a title and a subtitle TextView side by side, centred, and shortens both strings so
 * they fit the width between two points. setTexts stores the strings and corners; render checks
 * for some text and both points, then layoutTexts builds the views. Widths are estimated as
 * character count times text size in pixels, without measuring the text. Each layout clears
 * earlier children first, and truncation writes back into subtitleText, so a later render starts
 * from the shortened subtitle.
 */
package com.wellavio.android.module.promotion.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ScalbleTextContainerView extends LinearLayout {

    private String titleText;
    private String subtitleText;
    private Point startPoint;
    private Point endPoint;

    private Context context;

    public ScalbleTextContainerView(Context context) {
        super(context);

        this.context = context;
    }

    public ScalbleTextContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
    }

    public ScalbleTextContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;
    }

    /**
     * Stores values only; render must follow for anything to appear.
     */
    public void setTexts(String titleText, String subtitleText, Point start, Point end) {
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        startPoint = start;
        endPoint = end;
    }

    /**
     * Returns silently, leaving the container without children, when both texts are empty or
     * either corner is null.
     */
    public void render(Context context) {
        if (TextUtils.isEmpty(titleText) && TextUtils.isEmpty(subtitleText)) {
            return;
        }

        if (startPoint == null) {
            return;
        }

        if (endPoint == null) {
            return;
        }

        this.context = context;

        layoutTexts(this);
    }

    private void layoutTexts(LinearLayout container) {
        container.setOrientation(HORIZONTAL);
        container.setGravity(Gravity.CENTER); // 居中

        LinearLayout.LayoutParams titleTextViewParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView titleTextView = new TextView(context);
        titleTextView.setLayoutParams(titleTextViewParams);

        LinearLayout.LayoutParams subtitleParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Gap between title and subtitle, applied directly as pixels.
        int marginLeftDp = 9;
        int marginLeftValue = marginLeftDp;
        subtitleParams.leftMargin = marginLeftValue;
        TextView subtitleTextView = new TextView(context);
        subtitleTextView.setLayoutParams(subtitleParams);

        int textSizeDp = 12;
        // Text size is a fixed 24 pixels, set in COMPLEX_UNIT_PX and so not scaled by screen
        // density.
        int textSizeValue = textSizeDp * 2;
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeValue);
        subtitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeValue);

        subtitleTextView.setTextColor(Color.parseColor("#5f5a60"));
        titleTextView.setTextColor(Color.parseColor("#5f5a60"));

        // Clearing first keeps repeated layouts from stacking duplicate TextViews.
        container.removeAllViews();
        container.addView(titleTextView);
        container.addView(subtitleTextView);

        // Estimated from the subtitle before it is shortened, one text size per character: 5
        // characters give 120.
        int subtitleActualWidth = subtitleText == null ? 0 : subtitleText.length() * textSizeValue;
        int containerWidth = endPoint.x - startPoint.x;
        int containerHeight = endPoint.y - startPoint.y;

        // A box with no width or height leaves both TextViews attached but without text.
        if (containerWidth <= 0 || containerHeight <= 0) {
            return;
        }

        int desireSubtitleWidth = containerWidth;
        // The subtitle may use the whole box width: 200 / 24 = 8 characters, so a longer subtitle
        // is cut to 8.
        int maxWordCount4Subtitle = desireSubtitleWidth / textSizeValue;
        if (subtitleText != null && maxWordCount4Subtitle < subtitleText.length()) {
            subtitleText = subtitleText.substring(0, maxWordCount4Subtitle);
        }

        subtitleTextView.getPaint().setFakeBoldText(true);
        subtitleTextView.setText(subtitleText);
        subtitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeValue);
        subtitleTextView.setTextColor(Color.parseColor("#5f5a60"));
        // 字间距 1/32EM
        subtitleTextView.setLetterSpacing(0.03F);

        // The title gets what is left: box 300 minus subtitle 120 minus gap 9 leaves 171, which is
        // 7 characters.
        int desireTitleWidth = containerWidth - subtitleActualWidth - marginLeftValue;
        if (desireTitleWidth <= 0) {
            return;
        }
        int maxWordCount4Title = desireTitleWidth / textSizeValue;
        String adaptedTitle;
        if (titleText != null && maxWordCount4Title < titleText.length()) {
            // 省略
            if (maxWordCount4Title > 1) {
                adaptedTitle = titleText.substring(0, maxWordCount4Title - 2) + "...";
            } else {
                adaptedTitle = "";
            }
        } else {
            adaptedTitle = titleText;
        }

        titleTextView.getPaint().setFakeBoldText(true);
        titleTextView.setText(adaptedTitle);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeValue);
        // Only the title uses this colour; the subtitle keeps the shared one.
        titleTextView.setTextColor(Color.parseColor("#efad39"));
        // 字间距 1/32EM
        titleTextView.setLetterSpacing(0.03F);
    }
}
