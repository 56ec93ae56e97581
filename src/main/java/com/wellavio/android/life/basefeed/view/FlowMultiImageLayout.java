/*
 * Shows up to nine feed images as a sized grid, opens a gallery when one is tapped, and reports
 * the tap as an event. bindData matches the child count to the image list, copies it into
 * imageInfos, gives each child a fresh RoundingParams, then calls updateChildSizes and bindImages.
 * onMeasure repeats the sizing from the measured width, and onLayout picks the children nearest
 * each outer corner and rounds only those corners. The click listener and GalleryListener read
 * imageInfos, images and the children by the same index, so bindData must have run before a tap or
 * a layout pass with children.
 */
package com.wellavio.android.life.basefeed.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bytedance.common.utility.k;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.nex3z.flowlayout.FlowLayout;
import com.wellavio.android.auto.GalleryService_Proxy;
import com.wellavio.android.common.AppContext;
import com.wellavio.android.common.R;
import com.wellavio.android.common.callback.EventTracker;
import com.wellavio.android.common.callback.LogDataCache;
import com.wellavio.android.common.monitor.FrescoDisplayMonitor;
import com.wellavio.android.common.ui.binding.ImageLoader;
import com.wellavio.android.common.utils.ThrottledClickListener;
import com.wellavio.android.common.utils.image.CenterCropScaleType;
import com.wellavio.android.common.utils.view.ViewRects;
import com.wellavio.android.life.basefeed.BaseFeedFragment;
import com.wellavio.android.life.basefeed.FeedItemWrapper;
import com.wellavio.android.moblog.LogDataWrapper;
import com.wellavio.android.model.FocusPoint;
import com.wellavio.android.model.IGalleryAnimListener;
import com.wellavio.android.model.Image;
import com.wellavio.android.model.ImageInfo;
import com.wellavio.android.model.Topic;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FlowMultiImageLayout extends FlowLayout {
    /**
     * Callback from the gallery screen back into this layout; it holds the layout only through a
     * WeakReference, so an open gallery does not keep the view reachable, and each method does
     * nothing or returns null once the layout is gone.
     */
    private static class GalleryListener extends IGalleryAnimListener.Stub {
        WeakReference<FlowMultiImageLayout> layoutRef;

        private GalleryListener(FlowMultiImageLayout flowMultiImageLayout) {
            this.layoutRef = new WeakReference<>(flowMultiImageLayout);
        }

        @Override
        public void onPageSelectedChanged(int position) {
            if (this.layoutRef.get() != null) {
                ((FlowMultiImageLayout) this.layoutRef.get()).highlightChild(position);
            }
        }

        @Override
        public void onOriginPictureDownloaded(int position) {
            FlowMultiImageLayout layout = (FlowMultiImageLayout) this.layoutRef.get();
            if (layout != null) {
                View childView = layout.getChildAt(position);
                if (childView != null) {
                    SimpleDraweeView image = (SimpleDraweeView) childView.findViewById(com.wellavio.android.life.basefeed.R.id.image_flow_item_sdv);
                    if (image != null && !image.getHierarchy().hasImage()) {
                        b.a.a_2.a("FlowMultiImageLayout").d("large image instead of thumb,may cause OOM,failed request of thumb is %s", ((Image) layout.images.get(position)).getUrl_list());
                        ImageLoader.loadImage(image, ((ImageInfo) layout.imageInfos.get(position)).getLarge());
                    }
                }
            }
        }

        @Override
        public Rect getViewRect(int position) {
            if (this.layoutRef.get() == null) {
                return null;
            }
            View childView = ((FlowMultiImageLayout) this.layoutRef.get()).getChildAt(position);
            if (childView != null) {
                View imageView = childView.findViewById(com.wellavio.android.life.basefeed.R.id.image_flow_item_sdv);
                if (imageView != null) {
                    return ViewRects.INSTANCE.getViewRect(imageView);
                }
            }
            return null;
        }

        @Override
        public Rect getVisibleRect(int position) {
            if (this.layoutRef.get() == null) {
                return null;
            }
            View childView = ((FlowMultiImageLayout) this.layoutRef.get()).getChildAt(position);
            if (childView != null) {
                View imageView = childView.findViewById(com.wellavio.android.life.basefeed.R.id.image_flow_item_sdv);
                if (imageView != null) {
                    return ViewRects.INSTANCE.getVisibleRect(imageView);
                }
            }
            return null;
        }
    }

    /**
     * Mutable int box; the SizeSpecs in layoutTable share these instances, so changing value in
     * updateChildSizes resizes every table entry that refers to it.
     */
    private static class Dimension {
        int value;

        public Dimension(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    /**
     * Size of one cell: width is the shared Dimension's value, height is that width times ratio,
     * truncated toward zero.
     */
    private static class SizeSpec {
        Dimension size;
        float ratio;

        SizeSpec(Dimension size, float ratio) {
            this.size = size;
            this.ratio = ratio;
        }

        public int getWidth2() {
            return this.size.getValue();
        }

        public int getHeight2() {
            // For example a width of 345 with ratio 0.55813956 gives (int) 192.56, so a height of
            // 192.
            return (int) (((float) this.size.getValue()) * this.ratio);
        }
    }

    private BaseFeedFragment hostFragment;
    private FeedItemWrapper feedItem;
    /**
     * Starting widths; updateChildSizes overwrites all four each time it runs. These initializers
     * round to nearest with + 0.5f, whereas updateChildSizes truncates by integer division.
     */
    private Dimension viewWidth = new Dimension(k.c(AppContext.getContext(), k.a(AppContext.getContext())));
    /**
     * Gap counted once between two half cells and twice among three third cells when halfWidth and
     * thirdWidth are derived.
     */
    private Dimension spacing = new Dimension(3);
    private Dimension fullWidth = new Dimension(this.viewWidth.getValue());
    private Dimension halfWidth = new Dimension((int) (((((float) (this.viewWidth.getValue() - this.spacing.getValue())) / 2.0f) + 0.5f)));
    private Dimension thirdWidth = new Dimension((int) (((((float) (this.viewWidth.getValue() - (this.spacing.getValue() * 2))) / 3.0f) + 0.5f)));
    // Child sizes indexed by the number of images minus one
    private SizeSpec[][] layoutTable = new SizeSpec[][]{new SizeSpec[]{new SizeSpec(new Dimension(250), 0.696f)}, new SizeSpec[]{new SizeSpec(this.halfWidth, 1.0f), new SizeSpec(this.halfWidth, 1.0f)}, new SizeSpec[]{new SizeSpec(this.thirdWidth, 1.0f), new SizeSpec(this.thirdWidth, 1.0f), new SizeSpec(this.thirdWidth, 1.0f)}, new SizeSpec[]{new SizeSpec(this.fullWidth, 0.55813956f), new SizeSpec(this.thirdWidth, 1.0f), new SizeSpec(this.thirdWidth, 1.0f), new SizeSpec(this.thirdWidth, 1.0f)}, new SizeSpec[]{new SizeSpec(this.halfWidth, 1.0f), new SizeSpec(this.halfWidth, 1.0f), new SizeSpec(this.thirdWidth, 1.0f), new SizeSpec(this.thirdWidth, 1.0f), new SizeSpec(this.thirdWidth, 1.0f)}, new SizeSpec[]{new SizeSpec(this.thirdWidth, 1.0f), new SizeSpec(this.thirdWidth, 1.0f), new SizeSpec(this.thirdWidth, 1.0f), new SizeSpec(this.thirdWidth, 1.0f), new SizeSpec(this.thirdWidth, 1.0f), new SizeSpec(this.thirdWidth, 1.0f)}, new SizeSpec[]{new SizeSpec(this.fullWidth, 0.55813956f), new SizeSpec(this.thirdWidth, 1.0f), new SizeSpec(this.thirdWidth, 1.0f), new SizeSpec(this.thirdWidth, 1.0f), new SizeSpec(this.thirdWidth, 1.0f), new SizeSpec(this.thirdWidth, 1.0f), new SizeSpec(this.thirdWidth, 1.0f)}, new SizeSpec[]{new SizeSpec(this.thirdWidth, 1.0f), new SizeSpec(this.thirdWidth, 1.0f), new SizeSpec(this.thirdWidth, 1.0f), new SizeSpec(this.halfWidth, 0.6627907f), new SizeSpec(this.halfWidth, 0.6627907f), new SizeSpec(this.thirdWidth, 1.0f), new SizeSpec(this.thirdWidth, 1.0f), new SizeSpec(this.thirdWidth, 1.0f)}, new SizeSpec[]{new SizeSpec(this.thirdWidth, 1.0f), new SizeSpec(this.thirdWidth, 1.0f), new SizeSpec(this.thirdWidth, 1.0f), new SizeSpec(this.thirdWidth, 1.0f), new SizeSpec(this.thirdWidth, 1.0f), new SizeSpec(this.thirdWidth, 1.0f), new SizeSpec(this.thirdWidth, 1.0f), new SizeSpec(this.thirdWidth, 1.0f), new SizeSpec(this.thirdWidth, 1.0f)}};
    /**
     * Copy of the bound image list, at most nine entries, created on the first bind that reaches
     * it and cleared and refilled on each later one; null until then.
     */
    private java.util.ArrayList<ImageInfo> imageInfos;
    /**
     * Number of children added by bindData, so the next bind adds or removes only the difference;
     * reset to 0 when the note or its image list is missing or empty.
     */
    private int childCount = 0;
    private Context context;
    /**
     * Image shown in each child, in child order, rebuilt by bindImages and passed to
     * goToGalleryActivity next to the large images.
     */
    private java.util.ArrayList<Image> images = new ArrayList();
    /**
     * Index of the child currently hidden for the gallery, or -1 when none is hidden.
     */
    private int selectedIndex = -1;
    /**
     * Indices of the children nearest each outer corner, found in onLayout; -1 until the first
     * layout with children.
     */
    private int topLeftIndex = -1;
    private int topRightIndex = -1;
    private int bottomLeftIndex = -1;
    private int bottomRightIndex = -1;
    /**
     * One RoundingParams per child, rebuilt in bindData; onLayout reads it by child index, so its
     * size has to equal getChildCount().
     */
    private List<RoundingParams> roundingParamsList = new ArrayList();
    /**
     * One listener shared by every image cell; the cell index comes from the Integer tag set in
     * bindImages.
     */
    private OnClickListener clickListener = new ThrottledClickListener(new OnClickListener() {
        // Reports the click first, then stops if the drawee's FRESCO_HAS_IMAGE tag is Boolean
        // false, so the event is sent even when no gallery opens; otherwise it passes the large
        // images, the shown images, the focus points and the tapped index, with a new
        // GalleryListener for this layout.
        private void openGallery(View v, int index) {
            FlowMultiImageLayout.this.reportPictureClick();
            if (v instanceof SimpleDraweeView) {
                Object obj = v.getTag(R.id.FRESCO_HAS_IMAGE);
                if (obj != null && (obj instanceof Boolean) && !((Boolean) obj).booleanValue()) {
                    return;
                }
            }
            ArrayList<FocusPoint> focusPoints = new ArrayList();
            ArrayList<Image> largeImages = new ArrayList();
            for (ImageInfo info : FlowMultiImageLayout.this.imageInfos) {
                focusPoints.add(info.getFocus());
                largeImages.add(info.getLarge());
            }
            GalleryService_Proxy.INSTANCE.goToGalleryActivity(FlowMultiImageLayout.this.hostFragment.getActivity(), null, largeImages, FlowMultiImageLayout.this.images, focusPoints, index, new GalleryListener(FlowMultiImageLayout.this));
        }

        @Override
        public void onClick(View v) {
            // The plain tag must hold the cell index as an Integer, as bindImages sets it.
            openGallery(v, ((Integer) v.getTag()).intValue());
        }
    });

    public FlowMultiImageLayout(Context context) {
        this(context, null);
    }

    public FlowMultiImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // 51 is Gravity.TOP | Gravity.LEFT, so rows start at the top-left corner.
        setGravity(51);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        int i = 0;
        while (i < getChildCount()) {
            View view = getChildAt(i);
            if (view != null) {
                SimpleDraweeView image = (SimpleDraweeView) view.findViewById(com.wellavio.android.life.basefeed.R.id.image_flow_item_sdv);
                if (image != null) {
                    FrescoDisplayMonitor.INSTANCE.clearPosition((String) image.getTag(R.id.commont_drawee_tag_key), image);
                }
            }
            i++;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        b.a.a_2.a("FlowMultiImageLayout").b("onMeasure");
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        updateChildSizes();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Corners are matched against child centers using this view's measured size; the strict <
        // keeps the lowest index on ties. For example, with four images and the full-width child
        // alone in the top row, that child is nearest both top corners and gets both rounded.
        super.onLayout(changed, left, top, right, bottom);
        double minDistanceSquaredTopLeft = Double.MAX_VALUE;
        double minDistanceSquaredTopRight = Double.MAX_VALUE;
        double minDistanceSquaredBottomLeft = Double.MAX_VALUE;
        double minDistanceSquaredBottomRight = Double.MAX_VALUE;
        // Find the child closest to each corner of this layout
        for (int i = 0; i < getChildCount(); i++) {
            int centerX = (getChildAt(i).getLeft() + getChildAt(i).getRight()) / 2;
            int centerY = (getChildAt(i).getTop() + getChildAt(i).getBottom()) / 2;
            double distanceTopLeft = distanceTo(0, 0, centerX, centerY);
            if (distanceTopLeft < minDistanceSquaredTopLeft) {
                minDistanceSquaredTopLeft = distanceTopLeft;
                this.topLeftIndex = i;
            }
            double distanceTopRight = distanceTo(getMeasuredWidth(), 0, centerX, centerY);
            if (distanceTopRight < minDistanceSquaredTopRight) {
                minDistanceSquaredTopRight = distanceTopRight;
                this.topRightIndex = i;
            }
            double distanceBottomLeft = distanceTo(0, getMeasuredHeight(), centerX, centerY);
            if (distanceBottomLeft < minDistanceSquaredBottomLeft) {
                minDistanceSquaredBottomLeft = distanceBottomLeft;
                this.bottomLeftIndex = i;
            }
            double distanceBottomRight = distanceTo(getMeasuredWidth(), getMeasuredHeight(), centerX, centerY);
            if (distanceBottomRight < minDistanceSquaredBottomRight) {
                minDistanceSquaredBottomRight = distanceBottomRight;
                this.bottomRightIndex = i;
            }
        }
        // Round only the outer corners of the whole image grid
        float corner = k.b(getContext(), 2.0f);
        // A child nearest several corners gets each of them rounded, and all other corners get
        // radius 0, which also clears rounding left from an earlier layout.
        for (int i2 = 0; i2 < getChildCount(); i2++) {
            SimpleDraweeView draweeView = (SimpleDraweeView) getChildAt(i2).findViewById(com.wellavio.android.life.basefeed.R.id.image_flow_item_sdv);
            if (draweeView != null) {
                float f;
                RoundingParams params = (RoundingParams) this.roundingParamsList.get(i2);
                float f2 = i2 == this.topLeftIndex ? corner : 0.0f;
                if (i2 == this.topRightIndex) {
                    f = corner;
                } else {
                    f = 0.0f;
                }
                float f3 = i2 == this.bottomRightIndex ? corner : 0.0f;
                float f4 = i2 == this.bottomLeftIndex ? corner : 0.0f;
                // Radii go in the order top-left, top-right, bottom-right, bottom-left, as
                // RoundingParams.setCornersRadii takes them.
                params.setCornersRadii(f2, f, f3, f4);
                draweeView.getHierarchy().setRoundingParams(params);
            }
        }
    }

    /**
     * Plain Euclidean distance; onLayout only compares results, so the square root does not change
     * which child wins.
     */
    private double distanceTo(int x1, int y1, int x2, int y2) {
        return Math.sqrt(Math.pow((double) (x1 - x2), 2.0d) + Math.pow((double) (y1 - y2), 2.0d));
    }

    public void bindData(BaseFeedFragment fragment, FeedItemWrapper feedItem) {
        // A null anywhere along the chain down to the note, or an empty image list below, clears
        // the grid and resets childCount so the next bind starts from zero.
        if (feedItem.getFeedData() == null || feedItem.getFeedData().getCommunity_cell() == null || feedItem.getFeedData().getCommunity_cell().getCommunity_item() == null || feedItem.getFeedData().getCommunity_cell().getCommunity_item().getNote() == null) {
            removeAllViews();
            this.childCount = 0;
            return;
        }
        List<ImageInfo> imageList = feedItem.getFeedData().getCommunity_cell().getCommunity_item().getNote().getImage_list();
        if (imageList.size() == 0) {
            removeAllViews();
            this.childCount = 0;
            return;
        }
        // Capped at nine because layoutTable has rows for one to nine images; subList is a view of
        // the original list, and imageInfos takes a copy below.
        if (imageList.size() > 9) {
            imageList = imageList.subList(0, 9);
        }
        this.hostFragment = fragment;
        this.feedItem = feedItem;
        int imageCount = imageList.size();
        // Children are reused and only the difference is inflated or removed; for example, going
        // from 5 to 3 images removes the first two children and keeps the last three.
        if (imageCount > this.childCount) {
            for (int i = 0; i < imageCount - this.childCount; i++) {
                addView(LayoutInflater.from(this.context).inflate(com.wellavio.android.life.basefeed.R.layout.image_flow_item, this, false));
            }
        } else if (imageCount < this.childCount) {
            for (int i2 = 0; i2 < this.childCount - imageCount; i2++) {
                removeViewAt(0);
            }
        }
        this.childCount = imageCount;
        if (this.imageInfos == null) {
            this.imageInfos = new ArrayList();
        }
        // Fresh RoundingParams per child on each bind, so onLayout never applies corner radii left
        // from the previous image count.
        this.roundingParamsList.clear();
        for (int i3 = 0; i3 < getChildCount(); i3++) {
            this.roundingParamsList.add(new RoundingParams());
        }
        this.imageInfos.clear();
        this.imageInfos.addAll(imageList);
        // updateChildSizes reads imageInfos for a single image, so the copy above has to come
        // first.
        updateChildSizes();
        bindImages(imageList);
        // Records each image's position with FrescoDisplayMonitor just before the next draw, then
        // unregisters itself, so it runs once per bind; onDetachedFromWindow clears these entries.
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                for (int i = 0; i < FlowMultiImageLayout.this.getChildCount(); i++) {
                    View view = FlowMultiImageLayout.this.getChildAt(i);
                    if (view != null) {
                        SimpleDraweeView image = (SimpleDraweeView) view.findViewById(com.wellavio.android.life.basefeed.R.id.image_flow_item_sdv);
                        if (image != null) {
                            FrescoDisplayMonitor.INSTANCE.recordPosition((String) image.getTag(R.id.commont_drawee_tag_key), image);
                        }
                    }
                }
                FlowMultiImageLayout.this.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
    }

    /**
     * Recomputes the shared Dimensions from k.c of the measured width minus 15, which resizes
     * every SizeSpec in layoutTable, then sets each child's image size. Worked example: if the
     * width value comes to 345, halfWidth is (345 - 3) / 2 = 171 and thirdWidth is (345 - 6) / 3 =
     * 113.
     */
    private void updateChildSizes() {
        boolean z = true;
        this.viewWidth.value = k.c(this.context, getMeasuredWidth()) - 15;
        this.fullWidth.value = this.viewWidth.value;
        this.halfWidth.value = (this.viewWidth.value - this.spacing.getValue()) / 2;
        this.thirdWidth.value = (this.viewWidth.value - (this.spacing.getValue() * 2)) / 3;
        // A lone image is sized from its small image's height-to-width ratio instead of
        // layoutTable; if that info or its small image is null, the sizes stay as they were.
        if (getChildCount() > 0) {
            if (getChildCount() != 1) {
                z = false;
            }
            if (z) {
                if (!(this.imageInfos.get(0) == null || ((ImageInfo) this.imageInfos.get(0)).getSmall() == null)) {
                    // A zero width gives Infinity for a positive height, which takes the first
                    // branch, or NaN for 0/0, which fails every test and takes the last branch.
                    float ratio = ((float) (((ImageInfo) this.imageInfos.get(0)).getSmall().getHeight() + 0.0f)) / ((float) ((ImageInfo) this.imageInfos.get(0)).getSmall().getWidth());
                    SimpleDraweeView image = (SimpleDraweeView) getChildAt(0).findViewById(com.wellavio.android.life.basefeed.R.id.image_flow_item_sdv);
                    ViewGroup.LayoutParams para = image.getLayoutParams();
                    // Very tall images get a fixed narrow box. Between 1 and 3 the height is fixed
                    // and the width follows, so ratio 2 makes the width half the height. Between
                    // 1/3 and 1 the width is fixed and the height follows. Anything wider gets a
                    // fixed wide box.
                    if (ratio >= 3.0f) {
                        para.width = (int) k.b(this.context, 83.333336f);
                        para.height = (int) k.b(this.context, 250.0f);
                    } else if (ratio < 3.0f && ratio >= 1.0f) {
                        para.height = (int) k.b(this.context, 250.0f);
                        para.width = (int) (((float) para.height) / ratio);
                    } else if (ratio < 1.0f && ratio >= 0.33333334f) {
                        para.width = (int) k.b(this.context, 250.0f);
                        para.height = (int) (((float) para.width) * ratio);
                    } else {
                        para.height = (int) k.b(this.context, 83.333336f);
                        para.width = (int) k.b(this.context, 250.0f);
                    }
                    image.setLayoutParams(para);
                    return;
                }
                return;
            }
            // Two or more images take the row for their count, one SizeSpec per child in order;
            // every value passes through k.b before use.
            SizeSpec[] childSizeSpecs = this.layoutTable[getChildCount() - 1];
            for (int i = 0; i < getChildCount(); i++) {
                SimpleDraweeView image2 = (SimpleDraweeView) getChildAt(i).findViewById(com.wellavio.android.life.basefeed.R.id.image_flow_item_sdv);
                ViewGroup.LayoutParams para2 = image2.getLayoutParams();
                para2.width = (int) k.b(this.context, (float) childSizeSpecs[i].getWidth2());
                para2.height = (int) k.b(this.context, (float) childSizeSpecs[i].getHeight2());
                image2.setLayoutParams(para2);
            }
        }
    }

    /**
     * Binds each child to the data entry at the same index, so data needs at least getChildCount()
     * entries.
     */
    private void bindImages(List<ImageInfo> data) {
        this.images.clear();
        for (int i = 0; i < getChildCount(); i++) {
            FrameLayout frameLayout = (FrameLayout) getChildAt(i);
            SimpleDraweeView sdv = (SimpleDraweeView) frameLayout.findViewById(com.wellavio.android.life.basefeed.R.id.image_flow_item_sdv);
            ImageView gif = (ImageView) frameLayout.findViewById(com.wellavio.android.life.basefeed.R.id.image_flow_item_gif);
            ImageInfo data_item = (ImageInfo) data.get(i);
            Image image;
            // The wide first cell of the 1, 4 and 7 image layouts uses the middle-sized image
            if ((getChildCount() == 1 || getChildCount() == 4 || getChildCount() == 7) && i == 0) {
                image = data_item.getMiddle();
            } else {
                image = data_item.getSmall();
            }
            // images gets one entry per child, null included, so its indexes stay aligned with the
            // children.
            this.images.add(image);
            // A cell is only set up when both the shown image and the large image exist.
            if (image != null && data_item.getLarge() != null) {
                boolean is_gif = data_item.getLarge().is_gif();
                // The GIF badge becomes INVISIBLE rather than GONE when not needed, so it keeps
                // its space in the cell.
                if (is_gif) {
                    gif.setVisibility(0);
                } else {
                    gif.setVisibility(4);
                }
                // The drawee focuses on the center of the focus rect; a missing rect defaults to
                // the whole image, which puts the focus at (0.5, 0.5).
                FocusPoint focusPoint = data_item.getFocus();
                if (focusPoint == null) {
                    focusPoint = new FocusPoint(0.0d, 0.0d, 1.0d, 1.0d);
                }
                // Marked as having no image before display starts; openGallery ignores taps while
                // this tag is Boolean false.
                sdv.setTag(R.id.FRESCO_HAS_IMAGE, Boolean.valueOf(false));
                sdv.getHierarchy().setActualImageFocusPoint(new PointF((float) (focusPoint.getLeft() + (focusPoint.getWidth() / 2.0d)), (float) (focusPoint.getTop() + (focusPoint.getHeight() / 2.0d))));
                sdv.getHierarchy().setActualImageScaleType(new CenterCropScaleType((float) focusPoint.getHeight(), (float) focusPoint.getWidth()));
                sdv.getHierarchy().setPlaceholderImage(new ColorDrawable(Color.parseColor("#f5f5f7")));
                ImageLoader.displayMonitored(sdv, image);
                // The plain tag carries the index for the click listener, and the URI tag is the
                // key passed to FrescoDisplayMonitor.
                sdv.setTag(Integer.valueOf(i));
                sdv.setTag(R.id.commont_drawee_tag_key, image.getUri());
                sdv.setOnClickListener(this.clickListener);
            }
        }
    }

    /**
     * Hides the cell the gallery is showing and makes the previously hidden cell visible again; an
     * out-of-range position hides nothing but is still stored. For example, moving from page 2 to
     * page 3 hides child 3 and shows child 2 again. INVISIBLE keeps the cell's space, so the grid
     * does not shift.
     */
    private void highlightChild(int selectedPosition) {
        if (selectedPosition >= 0 && selectedPosition < getChildCount()) {
            ((FrameLayout) getChildAt(selectedPosition)).setVisibility(4);
        }
        if (!(this.selectedIndex < 0 || this.selectedIndex == selectedPosition || this.selectedIndex >= getChildCount())) {
            ((FrameLayout) getChildAt(this.selectedIndex)).setVisibility(0);
        }
        this.selectedIndex = selectedPosition;
    }

    /**
     * Builds the item_picture_click event from the bound feed item and the host fragment's log
     * data, adding each page field only when it is non-null; any exception, such as a null along
     * the getter chain, is printed and the event is not sent.
     */
    private void reportPictureClick() {
        try {
            LogDataWrapper wRapper = LogDataCache.getLogData(this.hostFragment);
            JSONObject json = new JSONObject();
            json.put("log_pb", this.feedItem.getFeedData().getCommunity_cell().getCommunity_item().getLog_pb());
            json.put("scene_name", LogDataCache.getSource());
            if (wRapper.getPage() != null) {
                json.put("page", wRapper.getPage());
            }
            if (wRapper.getPage_type() != null) {
                json.put("page_type", wRapper.getPage_type());
            }
            if (wRapper.getFrom_page() != null) {
                json.put("from_page", wRapper.getFrom_page());
            }
            if (wRapper.getFrom_page_type() != null) {
                json.put("from_page_type", wRapper.getFrom_page_type());
            }
            json.put("item_id", this.feedItem.getFeedData().getCommunity_cell().getCommunity_item().getItem_id());
            // Only item types 1, 2 and 6 get an item_type name; any other value leaves the key
            // out.
            switch ((int) this.feedItem.getFeedData().getCommunity_cell().getCommunity_item().getItem_type()) {
                case 1:
                    json.put("item_type", "note");
                    break;
                case 2:
                    json.put("item_type", "video");
                    break;
                case 6:
                    json.put("item_type", "article");
                    break;
            }
            json.put("item_level", this.feedItem.getFeedData().getCommunity_cell().getCommunity_item().getLevel());
            json.put("author_id", this.feedItem.getFeedData().getCommunity_cell().getCommunity_item().getAuthor().getId());
            // Only the first topic is reported, and only when the list is non-null and non-empty.
            if (!(this.feedItem.getFeedData().getCommunity_cell().getCommunity_item().getTopic_list() == null || this.feedItem.getFeedData().getCommunity_cell().getCommunity_item().getTopic_list().size() == 0)) {
                json.put("topic_id", ((Topic) this.feedItem.getFeedData().getCommunity_cell().getCommunity_item().getTopic_list().get(0)).getId());
                json.put("topic_name", ((Topic) this.feedItem.getFeedData().getCommunity_cell().getCommunity_item().getTopic_list().get(0)).getTitle());
            }
            EventTracker.getInstance().onEvent("item_picture_click", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
