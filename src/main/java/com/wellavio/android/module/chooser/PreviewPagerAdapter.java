/*
 * Supplies one page per media item for the preview pager, drawing each from the list passed to
 * addItems. Pages for items not of type 1 are zoomable PhotoDraweeViews that load the file through
 * Fresco at up to screen width. Type 1 items get an empty FrameLayout tagged with the item.
 * instantiateItem returns the page view itself, which is why isViewFromObject compares by identity
 * and destroyItem removes that object from the container.
 */
package com.wellavio.android.module.chooser;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.ss.android.image.photodraweeview.PhotoDraweeView;
import com.ss.android.socialbase.mediamanager.MediaModel;

import java.util.ArrayList;
import java.util.List;

public class PreviewPagerAdapter extends PagerAdapter {
    /**
     * The adapter's own list; addItems copies the entries in, so later changes to the caller's
     * list are not seen.
     */
    private List<MediaModel> items = new ArrayList<>();
    private int screenWidth;
    private Context context;

    public PreviewPagerAdapter(Context context) {
        this.context = context;
        // Screen width in pixels, used as the square resize bound for page images.
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Appends rather than replaces, so calling twice shows both lists.
     */
    public void addItems(List<MediaModel> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return createPageView(container, position);
    }

    public View createPageView(ViewGroup container, int position) {
        final MediaModel item = items.get(position);
        // Type 1 pages hold no image view; the item is kept only as the tag.
        if (item.getType() == 1) {
            FrameLayout container1 = new FrameLayout(container.getContext());
            container1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            ViewCompat.setLayerType(container, ViewCompat.LAYER_TYPE_HARDWARE, null);
            container.addView(container1);


            container1.setTag(item);
            return container1;
        } else {
            PhotoDraweeView photoDraweeView = new PhotoDraweeView(container.getContext());
            photoDraweeView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            ViewCompat.setLayerType(container, ViewCompat.LAYER_TYPE_HARDWARE, null);
            Uri uri = Uri.parse("file://" + item.getFilePath());

            photoDraweeView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
            // A fixed backdrop color fills the area the fitted image leaves uncovered.
            ColorDrawable bgDrawable = new ColorDrawable(Color.parseColor("#f7f7f7"));
            photoDraweeView.getHierarchy().setBackgroundImage(bgDrawable);

            ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri)
                    .setResizeOptions(new ResizeOptions(screenWidth, screenWidth))
                    .build();
            // The listener passes the final image's width and height to the view once loading
            // finishes.
            AbstractDraweeController controller =
                    Fresco.newDraweeControllerBuilder()
                            .setOldController(photoDraweeView.getController())
                            .setImageRequest(imageRequest)
                            .setControllerListener(new BaseControllerListener<ImageInfo>() {
                                @Override
                                public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                                    photoDraweeView.a(imageInfo.getWidth(), imageInfo.getHeight());
                                }
                            })
                            .build();

            photoDraweeView.setController(controller);
            container.addView(photoDraweeView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return photoDraweeView;
        }

    }

    public MediaModel getMediaAt(int position) {
        if (position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so identity is enough.
        return view == object;
    }
}
