/*
 * Backs a grid of media thumbnails whose selection is held in a MediaManager. getView binds each
 * cell from mediaList, reading selectedSet, maxCount and originalFiles to choose dimming, the
 * numbered check mark and the click target; an id -1 item is drawn as a capture placeholder
 * instead. Taps on a cell's select area go to toggleItem, which checks original files, the
 * ChooserCallback and the count limit before changing the manager's selection, then informs the
 * SelectionListener and redraws the grid. selectedSet is read here but refilled from the manager
 * by a separate change listener.
 */
package com.wellavio.android.module.chooser;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.common.utility.DeviceUtils;
import com.bytedance.common.utility.StringUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.wellavio.android.auto.autochooser.ChooserCallback;
import com.wellavio.android.common.ui.ToastManager;
import com.wellavio.android.common.ui.binding.GiantImagePostprocessor;
import com.wellavio.android.module.choose.R;
import com.ss.android.socialbase.mediamanager.ImageUtils;
import com.ss.android.socialbase.mediamanager.MediaManager;
import com.ss.android.socialbase.mediamanager.MediaModel;

import java.util.List;
import java.util.Locale;
import java.util.Set;

public class MediaGridAdapter extends BaseAdapter {
    private Context context;
    MediaManager mediaManager;

    /**
     * Callbacks from toggleItem: a position was added or removed, or the limit state flipped.
     */
    interface SelectionListener {
        void onItemAdded(int position);

        void onItemRemoved(int position);

        void onLimitStateChanged(boolean limitReached);
    }

    private List<MediaModel> mediaList;
    /**
     * Mirror of the manager's selection, used for contains checks and size comparisons while
     * binding.
     */
    Set<MediaModel> selectedSet;
    private SelectionListener listener;
    MediaChooserFragment chooser;
    private int selectMode;
    private int maxCount;
    private int cameraType;
    private int minDuration;
    private int thumbSize;
    /**
     * Last limit state reported to the listener; toggleItem compares against it so
     * onLimitStateChanged fires only on a change.
     */
    private boolean limitReached;
    /**
     * Matching items are dimmed in getView and, for type 0, cannot be toggled.
     */
    private String[] originalFiles;

    /**
     * A value of -1 in any of these three style fields leaves the duration label's own style for
     * that attribute.
     */
    private int durationTextSize;
    private int durationTextColor;
    private int durationShadowColor;
    private double aspectRatio;

    private static class ViewHolder {
        SimpleDraweeView thumbnail;
        TextView selectedIndicator;
        ImageView typeIndicator;
        View selectArea;
        TextView durationText;
        View shadowView;
    }


    @Override
    public int getCount() {
        return mediaList.size();
    }


    @Override
    public Object getItem(int position) {
        return getMediaAt(position);
    }


    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable when the list changes.
        return position;
    }


    public MediaModel getMediaAt(int position) {
        return mediaList.get(position);
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        // Recycled cells reuse the holder stored as the view's tag, so each branch below must
        // reset any state a previous item set.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.media_chooser_item, null);
            vh = new ViewHolder();
            vh.thumbnail = (SimpleDraweeView) convertView.findViewById(R.id.media_view);
            vh.typeIndicator = (ImageView) convertView.findViewById(R.id.media_type_indicator);
            vh.selectedIndicator = (TextView) convertView.findViewById(R.id.media_selected_indicator);
            vh.selectArea = convertView.findViewById(R.id.fl_select);
            vh.durationText = (TextView) convertView.findViewById(R.id.video_duration);
            vh.shadowView = convertView.findViewById(R.id.shadow_view);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        ViewGroup.LayoutParams params = vh.thumbnail.getLayoutParams();
        if (params != null) {
            params.width = thumbSize;
            // Height follows aspectRatio, e.g. thumbSize 300 and aspectRatio 1.5 give a 300 by 450
            // thumbnail.
            params.height = (int)(thumbSize * aspectRatio);
        }

        vh.selectedIndicator.setVisibility(selectMode == 1 ? View.VISIBLE : View.GONE);

        final MediaModel media = mediaList.get(position);


        // make sure image width & height set
        if (media.getWidth() == 0 || media.getHeight() == 0) {
            // The size read from the file is stored on the model, so later binds of the same item
            // skip this lookup; if it cannot be read, the zeros stay.
            Pair<Integer, Integer> sizePair = ImageUtils.getImageSize(media.getFilePath());
            if (sizePair != null) {
                media.setWidth(sizePair.first);
                media.setHeight(sizePair.second);
            }
        }

        // The placeholder gets padding, a mask background, no indicators and no click handler, and
        // returns before any selection or image request logic.
        if (media.getId() == -1L) {
            // build placeholder
            int padding = (int) DeviceUtils.dipToPx(context, 20f);
            vh.thumbnail.setPadding(padding, padding, padding, padding);
            // The icon follows cameraType; if it is neither image nor video type, no icon URI is
            // set.
            if (MediaManager.isImageType(cameraType)) {
                vh.thumbnail.setImageURI("res://" + context.getPackageName() + "/" + R.drawable.media_chooser_ic_take_picture);
            } else if (MediaManager.isVideoType(cameraType)) {
                vh.thumbnail.setImageURI("res://" + context.getPackageName() + "/" + R.drawable.media_chooser_ic_take_video);
            }
            vh.thumbnail.setBackground(context.getDrawable(R.drawable.bg_camera_mask));
            vh.typeIndicator.setVisibility(View.INVISIBLE);
            vh.durationText.setVisibility(View.INVISIBLE);
            vh.selectedIndicator.setVisibility(View.INVISIBLE);
            vh.shadowView.setVisibility(View.INVISIBLE);
            vh.selectArea.setOnClickListener(null);
            vh.selectArea.setClickable(false);
            return convertView;
        } else {
            // Undoes the placeholder padding and background in case this view last showed the
            // placeholder.
            vh.thumbnail.setPadding(0, 0, 0, 0);
            vh.thumbnail.setBackground(null);
            vh.durationText.setVisibility(View.INVISIBLE);
        }

        java.util.Iterator<MediaModel> it = selectedSet.iterator();
        boolean disabled = false;
        if (originalFiles != null) {
            for (int i = 0; i < originalFiles.length; i++) {
                if (originalFiles[i].equals(media.getFilePath())) {
                    disabled = true;
                }
            }
        }
        final int type = media.getType();
        // Dimming, first match wins. When the selection is full, an unselected item not of type 1
        // gets the first filter. Otherwise a selected item, or an original file not of type 1,
        // gets the second. Anything else is cleared.
        if (type != 1 && selectedSet.size() == maxCount && !selectedSet.contains(media)) {
            vh.thumbnail.setColorFilter(0xb2000000);
        } else if ((type != 1 && disabled) || selectedSet.contains(media)) {
            vh.thumbnail.setColorFilter(0x59000000);
        } else {
            vh.thumbnail.clearColorFilter();
        }
        if (selectedSet.contains(media)) {
            vh.selectedIndicator.setSelected(true);
            // The number is the 1-based position in the manager's selected list, e.g. the third
            // item picked shows 3.
            vh.selectedIndicator.setText(String.valueOf(chooser.getMediaManager().getSelectedMedia().indexOf(media) +1 ));
        } else {
            vh.selectedIndicator.setSelected(false);
            vh.selectedIndicator.setText("");
        }
        TextView selectedIndicator = vh.selectedIndicator;
        // A new listener on each bind captures this item and position, replacing the one from the
        // view's previous item.
        vh.selectArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleItem(media, position);
            }
        });
        if (type == 2) {
            vh.typeIndicator.setVisibility(View.VISIBLE);
            Drawable indicatorDrawable = vh.typeIndicator.getDrawable();
            // The indicator drawable's level is set from the media type, which is 2 in this
            // branch.
            indicatorDrawable.setLevel(media.getType());
        } else {
            vh.typeIndicator.setVisibility(View.INVISIBLE);
        }
        if (1 == type) {
            vh.durationText.setVisibility(View.VISIBLE);
            if (durationTextSize != -1) {
                vh.durationText.setTextSize(TypedValue.COMPLEX_UNIT_SP, durationTextSize);
            }

            if (durationTextColor != -1) {
                vh.durationText.setTextColor(durationTextColor);
            }

            if (durationShadowColor != -1) {
                vh.durationText.setShadowLayer(1.0f, 0, 1.0f, durationShadowColor);
            }
            // Items shorter than minDuration get the shadow overlay; the duration is divided by
            // 1000 and formatted as seconds.
            if (media.getDuration() < minDuration) {
                vh.shadowView.setVisibility(View.VISIBLE);
            } else {
                vh.shadowView.setVisibility(View.INVISIBLE);
            }
            vh.durationText.setText(formatDuration(Math.round(media.getDuration() / 1000)));
        } else {
            vh.durationText.setVisibility(View.INVISIBLE);
            vh.shadowView.setVisibility(View.INVISIBLE);
        }

        final Uri imageUri = Uri.parse("file://" + media.getFilePath());
        ImageRequest imageRequest;
        // Both requests downsample to a thumbSize square; items not of type 1 also run
        // GiantImagePostprocessor bounded by the screen width.
        if (type == 1) {
            imageRequest = ImageRequestBuilder
                    .newBuilderWithSource(imageUri)
                    .setResizeOptions(new ResizeOptions(thumbSize, thumbSize))
                    .build();
        } else {
            int maxSize = Resources.getSystem().getDisplayMetrics().widthPixels;
            imageRequest = ImageRequestBuilder
                    .newBuilderWithSource(imageUri)
                    .setResizeOptions(new ResizeOptions(thumbSize, thumbSize))
                    .setPostprocessor(new GiantImagePostprocessor(maxSize, maxSize, media.getFilePath()))
                    .build();
        }

        // Passing the old controller lets Fresco reuse it for the recycled view.
        AbstractDraweeController controller =
                Fresco.newDraweeControllerBuilder()
                        .setOldController(vh.thumbnail.getController())
                        .setImageRequest(imageRequest)
                        .build();
        vh.thumbnail.setController(controller);
        vh.thumbnail.setTag(imageUri);
        return convertView;
    }

    /**
     * Applies a tap on an item's select area, in order: original-file check, callback check, then
     * add or remove within the limit.
     */
    private void toggleItem(MediaModel media, int position) {
        // Original files of type 0 are ignored silently, whether selected or not.
        if (originalFiles != null) {
            for (int i = 0; i < originalFiles.length; i++) {
                if (originalFiles[i].equals(media.getFilePath()) && media.getType() == 0) {
                    return;
                }
            }
        }


        // if not in selected set, check media callback valid.
        if ((!selectedSet.contains(media))) {
            ChooserCallback callback = ChooserService.INSTANCE.getChooserCallback();
            if (callback != null) {
                Pair<String, Boolean> result = callback.checkMedia(media);
                // A non-empty message is always shown, but the tap is blocked only when the flag
                // is also true; a null result or empty message never blocks.
                if (result != null && !StringUtils.isEmpty(result.first)) {
                    ToastManager.showCentered(context, result.first);
                    if (result.second) {
                        return;
                    }
                }
            }
        }

        // reached tracks whether the limit will be hit after this tap.
        boolean oldReached = limitReached;
        boolean reached = oldReached;
        if (selectedSet.contains(media)) {
            reached = false;
            mediaManager.removeSelected(media);
            if (listener != null) {
                listener.onItemRemoved(position);
            }
        } else {
            // Adding at maxCount - 1 fills the selection, e.g. 8 of 9, so reached becomes true. At
            // 9 of 9 the add is refused with a toast and the method returns before the redraw and
            // limit update.
            if (mediaManager.getSelectedCount() >= maxCount - 1) {
                reached = true;
            }
            if (mediaManager.getSelectedCount() >= maxCount) {
                String toastText;
                if (maxCount > 1) {
                    toastText = context.getString(R.string.media_choose_select_limit_error, maxCount);
                } else {
                    toastText = context.getString(R.string.media_choose_only_single);
                }
                DeviceUtils.showToast(context, toastText);
                return;
            } else {
                // The listener hears of the addition before the manager records it.
                if (listener != null) {
                    listener.onItemAdded(position);
                }
                mediaManager.addSelected(media);
            }
        }
        // Redraws so every cell re-reads its selection number and dimming.
        notifyDataSetChanged();

        if (reached != oldReached) {
            limitReached = reached;
            if (listener != null) {
                listener.onLimitStateChanged(reached);
            }
        }
    }


    /**
     * Splits a count of seconds into fields, e.g. 125 gives 02:05 and 3725 gives 01:02:05; the
     * hour field appears only from 3600 up. The fixed locale keeps the output independent of the
     * device default.
     */
    private String formatDuration(int duration) {
        int second = duration % 60;
        int minute = duration / 60;
        int hour = minute / 60;
        minute = minute % 60;
        if (hour == 0) {
            return String.format(Locale.CHINA, "%02d:%02d", minute, second);
        } else {
            return String.format(Locale.CHINA, "%02d:%02d:%02d", hour, minute, second);
        }
    }
}
