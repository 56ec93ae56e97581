/*
 * Lays out one feed item's pictures as one to three rounded tiles: one full-size picture, two
 * squares side by side, or a large picture beside two stacked squares, plus a "+N" badge for
 * pictures beyond three. bind() sizes the whole view. It then either reloads the tiles in place,
 * when canReuseViews() finds the arrangement unchanged, or rebuilds them through bindImagesFlat().
 * Both paths go through loadImage() and createImageParams() and expect the tiles to be the first
 * children, in picture order, with the badge at child position 3. shownCount carries the tile
 * count from one bind to the next. Tapping opens the item's detail page for item types other than
 * 19.
 */
package com.wellavio.android.life.basefeed.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.common.utility.DeviceUtils;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.wellavio.android.auto.GoDetailService_Proxy;
import com.wellavio.android.common.callback.LogDataCache;
import com.wellavio.android.common.ui.binding.ImageLoader;
import com.wellavio.android.common.ui.binding.ImageRequestConfig;
import com.wellavio.android.common.ui.binding.DraweeBuilder;
import com.wellavio.android.common.utils.ImageUrlUtils;
import com.wellavio.android.life.basefeed.BaseFeedFragment;
import com.wellavio.android.life.basefeed.FeedItemWrapper;
import com.wellavio.android.life.basefeed.R;
import com.wellavio.android.model.Image;

import java.util.ArrayList;
import java.util.List;

public class MultiImageLayout extends RelativeLayout {

    /**
     * Total number of pictures: the list size plus the item's more_img_count when present, so it
     * can exceed the number of images passed to bind().
     */
    private int imageCount;
    /**
     * Available width in pixels, screen width minus 30dp, from which the view height and every
     * tile size derive. Example: a 1080px screen at density 3 gives 1080 - 90 = 990.
     */
    int contentWidth;
    int screenWidth;
    Context context;
    private RelativeLayout.LayoutParams moreIndexParams;
    private RelativeLayout.LayoutParams cornerTagParams;
    private RelativeLayout.LayoutParams essenceParams;
    private FeedItemWrapper feedItem;
    private BaseFeedFragment feedContext;
    /**
     * imageCount from the previous bind(), or 0 after an empty bind; canReuseViews() compares it
     * with the new count.
     */
    int shownCount;
    private View moreIndexView;

    public MultiImageLayout(Context context) {
        super(context);
    }

    public MultiImageLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiImageLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        screenWidth = DeviceUtils.getScreenWidth(this.context);
        contentWidth = screenWidth - (int) DeviceUtils.dp2px(this.context, 30);

        // Badge and tag views are inflated once without a parent, so each bind() can attach or
        // detach the same instances as items change.
        moreIndexView = LayoutInflater.from(context).inflate(R.layout.feed_index_plus_view, null, false);
        essenceView = (TextView) LayoutInflater.from(context).inflate(R.layout.feed_essence_view, null, false);

        moreIndexParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        moreIndexParams.addRule(12);
        moreIndexParams.addRule(11);

        // Essence tag is 46x22dp at the top-left corner with 8dp top and left margins.
        essenceParams = new RelativeLayout.LayoutParams((int) DeviceUtils.dp2px(getContext(), 46),
                (int) DeviceUtils
                        .dp2px(getContext(), 22));
        essenceParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        essenceParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        essenceParams
                .setMargins((int) DeviceUtils.dp2px(getContext(), 8), (int) DeviceUtils.dp2px(getContext(), 8), 0, 0);

        cornerTagView = LayoutInflater.from(context).inflate(R.layout.feed_corner_tag_view, null);

        // Corner tag has the essence tag's size and corner but a 6dp inset.
        cornerTagParams = new RelativeLayout.LayoutParams((int) DeviceUtils.dp2px(getContext(), 46), (int) DeviceUtils
                .dp2px(getContext(), 22));
        cornerTagParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        cornerTagParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        cornerTagParams
                .setMargins((int) DeviceUtils.dp2px(getContext(), 6), (int) DeviceUtils.dp2px(getContext(), 6), 0, 0);
    }

    private View cornerTagView;
    private TextView essenceView;

    /**
     * Binds one feed item: images supplies the pictures to draw, while feedItem supplies the extra
     * picture count, item type, level and click data. One instance is rebound across items, so
     * each step reuses or removes what the previous bind left.
     */
    public void bind(final BaseFeedFragment feedContext, List<Image> images, FeedItemWrapper feedItem) {
        this.feedContext = feedContext;
        // Example: three images and more_img_count 5 give imageCount 8, so the badge later reads
        // "+5".
        if (feedItem.getFeedData() != null && feedItem.getFeedData().getItem() != null
                && feedItem.getFeedData().getItem().getMore_img_count() != null) {
            imageCount = feedItem.getFeedData().getItem().getMore_img_count().intValue() + images.size();
        }else{
            imageCount = images.size();
        }

        // An empty list removes every child, badge and tags included, and resets shownCount, so
        // the next non-empty bind goes through bindImagesFlat().
        if (images.isEmpty()) {
            shownCount = 0;
            removeAllViews();
            return;
        }
        this.feedItem = feedItem;

        LayoutParams layoutParams;
        // Height by type and count, with contentWidth 990 at density 3: type 6 gives 990*140/345 =
        // 401; an imageCount of 2 gives (990 - 15)/2 = 487; otherwise 990*3/4 = 742. Type 6 always
        // gets a 15dp left margin, and the other branches get 0 for type 19 and 15dp otherwise.
        if (getItemType() == 6) {
            layoutParams = new LayoutParams(contentWidth, contentWidth * 140 / 345);
            layoutParams.setMargins((int) DeviceUtils.dp2px(getContext(), 15), 0, 0, 0);
        } else if (!((imageCount == 1) || (imageCount >= 3))) {
            layoutParams = new LayoutParams(contentWidth, (int) (contentWidth - DeviceUtils.dp2px(context, 5)) / 2);
            layoutParams.setMargins((int) (DeviceUtils.dp2px(getContext(), getItemType() == 19 ? 0 : 15)), 0, 0, 0);
        } else {
            layoutParams = new LayoutParams(contentWidth, contentWidth * 3 / 4);
            layoutParams.setMargins((int) (DeviceUtils.dp2px(getContext(), getItemType() == 19 ? 0 : 15)), 0, 0, 0);
        }
        setLayoutParams(layoutParams);
        // Reuse path: the tiles left by the last bind are still children 0 to 2, so only their
        // pictures and params are reloaded.
        if (canReuseViews()) {
            for (int i = 0; i < shownCount && i <= 2; i++) {
                loadImage(images, i, false);
            }

            // Example: imageCount 5 shows "+2". The parent check is needed because adding a view
            // that is already attached throws.
            if (imageCount > 3) {
                if (moreIndexView.getParent() == null) {
                    addView(moreIndexView, 3, moreIndexParams);
                }
                ((TextView) moreIndexView.findViewById(R.id.index)).setText("+" + (imageCount - 3));
            } else {
                removeView(moreIndexView);
            }
        } else {
            bindImagesFlat(images);
        }

        // Type 6 shows the corner tag; type 19 leaves both tags as they are; any other type drops
        // the corner tag and shows the essence tag only when the level equals LIFE_ESSENCE_LEVEL.
        if (getItemType() == 6) {
            if (cornerTagView.getParent() == null) {
                addView(cornerTagView, cornerTagParams);
            }
        } else if (getItemType() != 19) {
            removeView(cornerTagView);

            // A null anywhere from feed data to level hides the tag.
            boolean show = feedItem.getFeedData() != null && feedItem.getFeedData().getItem() != null
                    && feedItem.getFeedData().getItem().getLevel() != null && feedItem.getFeedData().getItem()
                    .getLevel().longValue() == LIFE_ESSENCE_LEVEL ? true : false;

            if (show) {
                if (essenceView.getParent() == null) {
                    addView(essenceView, essenceParams);
                }
            } else {
                removeView(essenceView);
            }
        }

        // Saved after the views are set, so the next bind compares its count with this one.
        shownCount = imageCount;

        if (getItemType() != 19) {
            // The listener reads the feedItem field when clicked, not when created, so it opens
            // the item bound most recently.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Nothing happens unless item, author and extra 0 are all present; context
                    // must be an Activity for the cast below.
                    if (MultiImageLayout.this.feedItem != null && MultiImageLayout.this.feedItem.getFeedData() != null
                            && MultiImageLayout.this.feedItem.getFeedData().getItem() != null
                            && MultiImageLayout.this.feedItem.getFeedData().getItem().getAuthor() != null
                            && MultiImageLayout.this.feedItem.getExtra(0) != null) {
                        GoDetailService_Proxy.INSTANCHE.startDetail(
                                LogDataCache.getLogData(MultiImageLayout.this.feedContext), (Activity) context,
                                MultiImageLayout.this.feedItem.getFeedData().getItem().getItem_id(),
                                MultiImageLayout.this.feedItem.getFeedData().getItem().getAuthor().getId(),
                                (int) MultiImageLayout.this.feedItem.getFeedData().getItem().getItem_type(),
                                MultiImageLayout.this.feedItem.getFeedData().getItem().getLog_pb(),
                                MultiImageLayout.this.feedItem.getFeedData().getItem(), false, null);
                    }
                }
            });
        }
    }

    /**
     * Cell type 19 takes precedence over the item's item_type; missing data yields 0, which
     * matches neither special case in bind().
     */
    private long getItemType() {
        if (feedItem != null && feedItem.getFeedData() != null
                && feedItem.getFeedData().getCell_type() == 19) {
            return 19;
        } else {
            if (feedItem != null && feedItem.getFeedData() != null && feedItem.getFeedData().getItem() != null) {
                return feedItem.getFeedData().getItem().getItem_type();
            }
            return 0;

        }
    }

    /**
     * Any two counts of three or more share the three-tile layout, while smaller counts must match
     * exactly. Example: 5 then 4 reuses, but 2 then 3 rebuilds.
     */
    private boolean canReuseViews() {
        return imageCount >= 3 ? shownCount >= 3 : imageCount == shownCount;
    }

    /**
     * Rebuild path: collects existing drawee children, hides those past imageCount, reloads the
     * rest and creates missing tiles.
     */
    private void bindImagesFlat(List<Image> images) {
        List<View> imageViews = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof SimpleDraweeView) {
                imageViews.add(getChildAt(i));
            }
        }

        // Example: three existing tiles and imageCount 1 reload tile 0 and hide tiles 1 and 2.
        for (int i = 0; i < imageViews.size(); i++) {
            if (i >= imageCount) {
                imageViews.get(i).setVisibility(GONE);
            } else {
                loadImage(images, i, false);
            }
        }

        // 需要创建不足的
        for (int i = imageViews.size(); i < imageCount && i <= 2; i++) {//最多显示3张,不要创建多余的
            // Example: one existing tile and imageCount 8 reload tile 0 above, then create tiles 1
            // and 2 here.
            loadImage(images, i, true);
        }

        ((TextView) moreIndexView.findViewById(R.id.index)).setText("+" + (imageCount - 3));
        if (imageCount > 3) {
            addView(moreIndexView, 3, moreIndexParams);
        } else {
            removeView(moreIndexView);
        }
    }

    /**
     * Loads picture index into a new drawee when createView is true, else into the existing child
     * at that index. An OutOfMemoryError is caught and printed, which skips the rest of this
     * tile's setup; other exceptions reach bind().
     */
    private void loadImage(List<Image> images, int index, boolean createView) {
        try {
            RoundingParams roundingParams = RoundingParams.fromCornersRadius(15);

            Image image = images.get(index);
            SimpleDraweeView imageView;
            if (createView) {
                imageView = new SimpleDraweeView(getContext());
            } else {
                imageView = (SimpleDraweeView) getChildAt(index);
            }
            imageView.setVisibility(VISIBLE);
            // Placement follows imageCount, the total picture count, not the list size.
            imageView.setLayoutParams(createImageParams(imageCount, index));

            imageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
            imageView.getHierarchy().setRoundingParams(roundingParams);
            // The large placeholder is used only when the list holds one picture, matching the
            // full-size single tile.
            if (images.size() == 1) {
                imageView.getHierarchy().setPlaceholderImage(R.drawable.image_large_placeholder, ScalingUtils.ScaleType.CENTER_CROP);
                imageView.getHierarchy().setFailureImage(R.drawable.image_large_placeholder, ScalingUtils.ScaleType.CENTER_CROP);
            } else {
                imageView.getHierarchy().setPlaceholderImage(R.drawable.image_small_placeholder, ScalingUtils.ScaleType.CENTER_CROP);
                imageView.getHierarchy().setFailureImage(R.drawable.image_small_placeholder, ScalingUtils.ScaleType.CENTER_CROP);
            }

            ImageRequestConfig imageOptions = ImageRequestConfig.create();

            // The view's current controller is handed to the builder, and GIF pictures are set to
            // animate.
            DraweeBuilder imageRequestBuilder = DraweeBuilder.create().setOldController(imageView.getController());
            imageRequestBuilder.setAnimate(image.is_gif());

            // Inserting at position index keeps child order equal to picture order, which
            // getChildAt(index) on later binds relies on.
            if (createView) {
                addView(imageView, index);
            }
            // The URL is sized to the view's current width and height, which are still 0 for a
            // tile created in this call because it has not been laid out.
            ImageLoader.load(imageView, ImageUrlUtils.INSTANCE
                    .resizeImageUrls(image, imageView.getWidth(), imageView.getHeight()), imageOptions,imageRequestBuilder);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * Tile params for one picture out of count: count 1 fills the view, count 2 makes two equal
     * squares at left and right, and any other count uses the three-tile arrangement.
     */
    private RelativeLayout.LayoutParams createImageParams(int count, int index) {
        switch (count) {
            case 1:
                return new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            case 2: {
                int wh;
                // Example with contentWidth 990, density 3 and no padding: (990 - 15)/2 = 487, so
                // the two squares leave a 16px gap.
                wh = (int) (contentWidth - DeviceUtils.dp2px(context, 5) - getPaddingLeft()
                        - getPaddingRight()) / 2;
                RelativeLayout.LayoutParams marginParams = new RelativeLayout.LayoutParams(
                        wh, wh);
                if (index == 1) {
                    marginParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                }
                return marginParams;
            }
            default: {
                // Example with contentWidth 990, density 3 and no padding: small side (742 - 15)/2
                // = 363, main width 990 - 363 - 12 = 615 and main height 742; the two stacked
                // 363px squares leave 16px between them.
                int otherPicWidth = (int) ((contentWidth - getPaddingLeft() - getPaddingRight()) * 3 / 4
                        - DeviceUtils.dp2px(context, 5)) / 2;
                int mainPicWidth = (int) (contentWidth - getPaddingLeft()
                        - getPaddingRight() - otherPicWidth - DeviceUtils.dp2px(context,
                        4));
                int mainPictHeight = contentWidth * 3 / 4;

                RelativeLayout.LayoutParams marginParams = null;
                if (index == 0) {
                    marginParams = new RelativeLayout.LayoutParams(
                            mainPicWidth, mainPictHeight);
                } else {
                    marginParams = new RelativeLayout.LayoutParams(
                            otherPicWidth, otherPicWidth);
                    marginParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    // Index 1 stays at the top right, and index 2 also aligns to the bottom.
                    if (index > 1) {
                        marginParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    }
                }
                return marginParams;
            }
        }
    }

    /**
     * Item level at which bind() shows the essence tag.
     */
    private static final long LIFE_ESSENCE_LEVEL = 50;
}
