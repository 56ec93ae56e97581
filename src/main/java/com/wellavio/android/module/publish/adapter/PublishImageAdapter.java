/*
 * Backs the grid of picked images on the publish screen, plus a trailing add cell while fewer than
 * maxCount images exist. The images list and a locations list read from each file's EXIF GPS tags
 * are set by setImages and trimmed by removeImage, and the chooser callback rebuilds locations.
 * removeImage and moveImage also push the changed list to the hosting PublishActivity through
 * updateDraft. Tapping an image opens PublishImageEditActivity for the whole list, while tapping
 * the add cell opens the media chooser, which checks each pick's size and aspect ratio and then
 * sends the new picks to the same edit screen.
 */
package com.wellavio.android.module.publish.adapter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.support.v4.view.animation.PathInterpolatorCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bytedance.common.utility.k;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.wellavio.android.auto.ChooserService_Proxy;
import com.wellavio.android.common.ui.BaseActivity;
import com.wellavio.android.model.data.publish.Location;
import com.wellavio.android.model.data.publish.PublishImage;
import com.wellavio.android.model.upload.UploadConfig;
import com.wellavio.android.module.publish.R;
import com.wellavio.android.module.publish.activity.PublishActivity;
import com.wellavio.android.module.publish.activity.publishimageedit.PublishImageEditActivity;
import com.wellavio.android.module.publish.mediachooser.PublishMediaCallback;
import com.ss.android.socialbase.mediamanager.MediaModel;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PublishImageAdapter extends RecyclerView.Adapter {

    /**
     * Images in display order; adapter position i shows index i, and the add cell, when present,
     * comes after the last one.
     */
    private List<PublishImage> images = new ArrayList<>();
    /**
     * Filled in the same order as the paths it is read from; an entry is null when ExifInterface
     * could not open the file.
     */
    private ArrayList<Location> locations = new ArrayList<>();
    /**
     * Must be a PublishActivity, because removeImage and moveImage cast it to call updateDraft.
     */
    private Activity activity;
    /**
     * Time of the last accepted chooser result, used to drop a repeat that arrives within 500 ms.
     */
    private long lastClickTime;
    /**
     * Upper bound on images; when images reaches this size the add cell is no longer counted or
     * shown.
     */
    private int maxCount;
    private int itemHeight, itemWidth;
    boolean isFromWebviewDetail = false;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ImageViewHolder imageViewHolder = (ImageViewHolder) viewHolder;
        bindImageItem(imageViewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createImageViewHolder(parent, viewType);
    }

    public PublishImageAdapter(Activity activity, int maxCount,boolean isFromWebviewDetail) {
        this.maxCount = maxCount;
        this.activity = activity;
        // itemHeight copies itemWidth so every cell is square; the width is the difference of the
        // two k results divided by four.
        itemWidth = (k.a(activity) - (int) k.b(activity, 55)) / 4;
        itemHeight = itemWidth;
        this.isFromWebviewDetail = isFromWebviewDetail;
    }

    public void setImages(List<PublishImage> images) {
        // A list longer than maxCount is ignored as a whole, leaving the old images and locations
        // in place.
        if (images.size() > maxCount) {
            return;
        }
        // Counted before the swap so the removal notice covers the old cells, add cell included;
        // e.g. 2 old images with maxCount 9 remove 3 cells, then 5 new images insert 6.
        int startPos = getItemCount();

        this.images = images;
        locations.clear();
        for (PublishImage image : images) {
            locations.add(readExifLocation(image.getFilePath()));
        }
        notifyItemRangeRemoved(0, startPos);
        notifyItemRangeInserted(0, getItemCount());
    }

    public void removeImage(int position) {
        images.remove(position);
        // locations can be shorter than images, so its removal is guarded.
        if (locations.size() > position) locations.remove(position);
        notifyDataSetChanged();

        ((PublishActivity) activity).updateDraft(images);

    }

    public boolean isValidPosition(int position) {
        return position >= 0 && position < images.size();
    }

    /**
     * Uses the original file paths, not processed ones; the result is handed to the chooser along
     * with maxCount.
     */
    public String[] getImagePaths() {
        String[] imagePaths = new String[images.size()];
        for (int i = 0; i < images.size(); i++) {
            imagePaths[i] = images.get(i).getFilePath();
        }
        return imagePaths;
    }


    public ImageViewHolder createImageViewHolder(ViewGroup parent, int viewType) {
        return new ImageViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_image, parent, false));
    }

    public void bindImageItem(final ImageViewHolder holder, int position) {

        // The last cell acts as the "add image" button while there is room for more images
        if (images.size() != maxCount && position == getItemCount() - 1) {
            holder.getImage().setImageURI(Uri.parse("res://" + activity.getPackageName() + "/" + R.drawable.ic_add_image));
            holder.getRemoveButton().setVisibility(View.INVISIBLE);
        } else {
            // Decoding is resized to the cell size to keep bitmaps small; toUri prefers the
            // processed file when it exists.
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(toUri(images.get(position)))
                    .setResizeOptions(new ResizeOptions(itemWidth, itemHeight))
                    .build();
            // Passing the old controller lets Fresco reuse it when a recycled holder is rebound.
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().
                    setOldController(holder.getImage().getController())
                    .setImageRequest(request)
                    .build();
            holder.getImage().setController(controller);
            holder.getRemoveButton().setVisibility(View.VISIBLE);
            holder.getRemoveButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Position is read at click time, so the right image is removed even after
                    // earlier removals or moves have shifted this holder.
                    removeImage(holder.getAdapterPosition());
                }
            });

        }

        // Size and margins are reset on every bind, so a recycled holder always gets the current
        // cell size.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
        params.setMargins(0, (int) k.b(activity, 3), 0, (int) k.b(activity, 7));
        holder.getImage().setLayoutParams(params);

        holder.getImage().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same test as at bind time, redone with the holder's current position: any cell
                // other than the add cell opens the editor on the full list at that index with
                // request code 3.
                if (!(images.size() != maxCount && holder.getAdapterPosition() == getItemCount() - 1)) {
                    Intent intent = new Intent(activity, PublishImageEditActivity.class);
                    intent.putParcelableArrayListExtra("image_data", (ArrayList) images);
                    intent.putExtra("image_position", holder.getAdapterPosition());
                    intent.putExtra("from_publish_edit", true);
                    intent.putExtra("need_finish", true);
                    intent.putExtra("is_from_webview_detail",isFromWebviewDetail);
                    activity.startActivityForResult(intent, 3);
                } else {
                    ChooserService_Proxy.INSTANCE.select(
                            new WeakReference<>(activity),
                            activity.getString(R.string.app_name),
                            maxCount,
                            1,
                            true,
                            getImagePaths(),
                            true,
                            null,
                            new PublishMediaCallback() {
                                @Override
                                public Pair<String, Boolean> checkMedia(MediaModel mediaModelModel) {
                                    // A null model, or one that passes every check, makes this
                                    // method return null.
                                    if (mediaModelModel != null) {
                                        // Zero or negative sizes are rejected first, which also
                                        // keeps the ratio divisions below from dividing by zero.
                                        if (mediaModelModel.getWidth() <= 0 || mediaModelModel.getHeight() <= 0) {
                                            return new Pair<>(activity.getResources().getString(R.string.image_invalid), true);
                                        }
                                        if (mediaModelModel.getWidth() < UploadConfig.IMAGE_MIN_LENGTH || mediaModelModel.getHeight() < UploadConfig.IMAGE_MIN_LENGTH) {
                                            return new Pair<>(activity.getResources().getString(R.string.image_too_small), true);
                                        } else if (mediaModelModel.getWidth() > mediaModelModel.getHeight()) {
                                            // The longer-to-shorter ratio is formatted to one
                                            // decimal with US symbols so the string always uses a
                                            // dot and Double.valueOf can parse it; e.g. 4000x1000
                                            // gives "4.0", and 2960x1000 gives 2.96, which rounds
                                            // to "3.0" before the comparison with
                                            // UploadConfig.IMAGE_MAX_RADIO.
                                            if (Double.valueOf(new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US)).format((float) mediaModelModel.getWidth() / mediaModelModel.getHeight())) > UploadConfig.IMAGE_MAX_RADIO) {
                                                return new Pair<>(activity.getResources().getString(R.string.image_too_large), false);
                                            }
                                        } else if (mediaModelModel.getHeight() > mediaModelModel.getWidth()) {
                                            if (Double.valueOf(new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US)).format((float) mediaModelModel.getHeight() / mediaModelModel.getWidth())) > UploadConfig.IMAGE_MAX_RADIO) {
                                                return new Pair<>(activity.getResources().getString(R.string.image_too_large), false);
                                            }
                                        }
                                    }
                                    return null;
                                }

                                @Override
                                public boolean shouldFinishOnSelect() {
                                    return false;
                                }

                                @Override
                                public boolean shouldFinishAfterCapture() {
                                    return true;
                                }

                                @Override
                                public void onMediaSelected(BaseActivity activity, List<MediaModel> result) {
                                    super.onMediaSelected(activity, result);
                                    long time = System.currentTimeMillis();
                                    // Results arriving within 500 ms of the last accepted one are
                                    // dropped, and the timestamp moves only when a result is
                                    // accepted.
                                    if ((time - lastClickTime) < 500) {
                                        return;
                                    }
                                    lastClickTime = time;

                                    // locations is rebuilt from every path in result, not only the
                                    // new ones.
                                    if (locations.size() > 0) {
                                        locations.clear();
                                    }
                                    ArrayList<PublishImage> totalImages = new ArrayList<>();
                                    String path = null;
                                    for (MediaModel mediaModel : result) {
                                        path = mediaModel.getFilePath();
                                        locations.add(readExifLocation(path));
                                    }
                                    // Only results beyond the current image count become new
                                    // PublishImage entries, with empty strings and zero for the
                                    // remaining fields; e.g. with 3 images and 5 results, results
                                    // 3 and 4 are sent.
                                    for (int i = images.size(); i < result.size(); i++) {
                                        totalImages.add(new PublishImage(result.get(i).getFilePath(), result.get(i).getWidth(),
                                                result.get(i).getHeight(), "", "", 0, ""));
                                    }

                                    // New picks go to the editor with request code 1, unlike the
                                    // code 3 used when editing existing images.
                                    Intent intent = new Intent(PublishImageAdapter.this.activity, PublishImageEditActivity.class);
                                    intent.putExtra("image_data", totalImages);
                                    intent.putExtra("need_finish", true);
                                    intent.putExtra("from_publish", true);
                                    intent.putExtra("is_from_webview_detail",isFromWebviewDetail);
                                    PublishImageAdapter.this.activity.startActivityForResult(intent, 1);
                                }
                            },
                            isFromWebviewDetail,
                            true);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // One extra cell holds the add button until the limit is reached; e.g. maxCount 9 with 3
        // images gives 4 cells, while 9 images give 9 cells and no add button.
        return images.size() == maxCount ? images.size() : images.size() + 1;
    }

    private Uri toUri(PublishImage pImage) {

        // The processed path is used only when it is non-empty and the file is still on disk;
        // otherwise the original file is shown.
        if (!pImage.getProcessPath().equals("") && new File(pImage.getProcessPath()).exists()) {
            return Uri.parse("file://" + pImage.getProcessPath());
        } else {
            return Uri.parse("file://" + pImage.getFilePath());
        }

    }

    public boolean moveImage(int fromPosition, int toPosition) {
        // Both indexes must name real images, so the add cell can never be moved or become a
        // target.
        if (fromPosition >= 0 && fromPosition < images.size() && toPosition >= 0 && toPosition < images.size()) {
            // Remove then insert at the target index; e.g. moving 0 to 2 in [A, B, C] gives [B, C,
            // A], matching what notifyItemMoved reports.
            PublishImage mPublishImage = images.get(fromPosition);
            images.remove(fromPosition);
            images.add(toPosition, mPublishImage);

            ((PublishActivity) activity).updateDraft(images);

            notifyItemMoved(fromPosition, toPosition);
            return true;
        } else {
            return false;
        }
    }

    public ArrayList<Location> getLocations() {
        return locations;
    }


    /**
     * @param path 图片绝对路径
     * @return 返回经纬度
     */
    public Location readExifLocation(String path) {
        // A file with no GPS tags still yields a Location, at 0,0, because parseGpsCoordinate
        // returns 0 for a missing attribute.
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            double latitude = parseGpsCoordinate(exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE));
            double longitude = parseGpsCoordinate(exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE));
            // EXIF keeps the magnitude and hemisphere apart, so south latitudes and west
            // longitudes are negated here.
            if ("S".equals(exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF))) latitude = -latitude;
            if ("W".equals(exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF))) longitude = -longitude;
            return new Location(latitude, longitude);
        } catch (IOException e) {
            // When the file cannot be opened, null is returned, and it is stored in locations like
            // any other entry.
            e.printStackTrace();
            return null;
        }
    }


    // Converts an EXIF "deg/1,min/1,sec/100" rational triple into decimal degrees
    private double parseGpsCoordinate(String str) {
        // A missing tag counts as zero degrees.
        if (str == null) {
            return 0d;
        }
        String[] strings = str.split(",");
        double coordinate = 0;
        for (int i = 0; i < strings.length; i++) {
            String[] split = strings[i].split("/");
            // Each part is numerator over denominator, divided by 60 to the power of its index;
            // e.g. "30/1,15/1,3600/100" gives 30 + 15/60 + 36/3600 = 30.26.
            coordinate += Double.parseDouble(split[0]) / Double.parseDouble(split[1]) / Math.pow(60, i);
        }
        return coordinate;
    }


    /**
     * Holds the image view and remove button of one cell, and can scale the cell up or back down.
     */
    public static class ImageViewHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView image;

        private ImageView removeButton;

        /**
         * Set and cleared by highlight and unhighlight; nothing in this class reads it.
         */
        private boolean highlighted = false;

        public ImageViewHolder(View itemView) {
            super(itemView);
            image = (SimpleDraweeView) itemView.findViewById(R.id.image);
            removeButton = (ImageView) itemView.findViewById(R.id.iv_remove);
        }

        public SimpleDraweeView getImage() {
            return image;
        }

        public ImageView getRemoveButton() {
            return removeButton;
        }


        public void highlight() {
            highlighted = true;
            animateScaleUp(itemView);
        }

        /**
         * Grows the cell to 110% on both axes together over 400 ms with a fast-start, slow-end
         * curve.
         */
        private void animateScaleUp(View v) {
            AnimatorSet set = new AnimatorSet();

            ObjectAnimator scaleX = ObjectAnimator.ofFloat(v, "scaleX", 1, 1.1f);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(v, "scaleY", 1, 1.1f);

            set.setDuration(400);
            set.setInterpolator(PathInterpolatorCompat.create(0.14f, 1f, 0.34f, 1f));
            set.play(scaleX).with(scaleY);

            set.start();
        }

        /**
         * Reverses animateScaleUp, going from 110% back to normal size with the same duration and
         * curve.
         */
        private void animateScaleDown(View v) {
            AnimatorSet set = new AnimatorSet();

            ObjectAnimator scaleX = ObjectAnimator.ofFloat(v, "scaleX", 1.1f, 1);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(v, "scaleY", 1.1f, 1);

            set.setDuration(400);
            set.setInterpolator(PathInterpolatorCompat.create(0.14f, 1f, 0.34f, 1f));
            set.play(scaleX).with(scaleY);

            set.start();
        }

        public void unhighlight() {
            highlighted = false;
            // Unlike highlight, this also clears the cell's background to transparent before
            // shrinking it.
            itemView.setBackgroundColor(Color.TRANSPARENT);
            animateScaleDown(itemView);
        }
    }

}
