/*
 * Shows local images and videos from a MediaManager as a grid, groups them into folders by their
 * parent directory, and lets the user pick up to maxCount items. Media arrive through the load
 * listener or updateMedia into allMedia. buildFolders then groups them into folderMap and the
 * ordered folders list. The chosen folder's items are copied into displayedMedia, which drives the
 * RecyclerView and is handed back to the manager. The manager owns the selection: the adapter
 * mirrors it in selectedMedia through a listener and writes changes through toggleSelection. The
 * constructor needs a non-null host, and the two listeners are added and removed as a pair by
 * registerListeners and unregisterListeners.
 */
package com.wellavio.android.module.chooser;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.UIUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.wellavio.android.auto.autochooser.ChooserCallback;
import com.wellavio.android.common.callback.EventTracker;
import com.wellavio.android.common.ui.ToastManager;
import com.wellavio.android.common.ui.binding.GiantImagePostprocessor;
import com.wellavio.android.common.utils.AppUtils;
import com.wellavio.android.common.utils.FileUtils2;
import com.wellavio.android.common.utils.ViewUtils;
import com.wellavio.android.module.choose.R;
import com.ss.android.socialbase.mediamanager.MediaFileUtils;
import com.ss.android.socialbase.mediamanager.MediaManager;
import com.ss.android.socialbase.mediamanager.MediaModel;

import logging.core.Logger2;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class MediaChooserAdapter extends RecyclerView.Adapter {


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createItemHolder is the only source of holders and always builds
        // an ItemViewHolder.
        bindItem((ItemViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    /**
     * Caches the child views of one grid cell so that binding does not repeat the findViewById
     * lookups.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView thumbnail;
        ImageView typeIndicator;
        TextView selectedIndicator;
        View selectArea;
        TextView durationView;
        View shadowView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.media_view);
            typeIndicator = itemView.findViewById(R.id.media_type_indicator);
            selectedIndicator = itemView.findViewById(R.id.media_selected_indicator);
            selectArea = itemView.findViewById(R.id.fl_select);
            durationView = itemView.findViewById(R.id.video_duration);
            shadowView = itemView.findViewById(R.id.shadow_view);
        }
    }

    /**
     * -1 means no item is highlighted; any other value gets padding and a highlight background in
     * bindItem.
     */
    public int selectedPosition = -1;
    protected int selectedPadding = -1;

    private final Context            context;
    private final int                chooseMode;
    private final int                maxCount;
    private final List<MediaModel>   displayedMedia = new ArrayList<>();
    /**
     * Mirror of the manager's selection, used for quick contains checks while binding; the
     * manager's own list keeps the pick order.
     */
    private final Set<MediaModel>    selectedMedia  = new HashSet<>(9);
    /**
     * Dereferenced in the constructor and after every rebuild to reach the shared MediaManager, so
     * it has to be set when the adapter is created.
     */
    MediaChooserFragment host           = null;

    /**
     * Used once in the constructor to split the screen width into itemWidth.
     */
    private int columnCount; // 列数
    /**
     * Thumbnail height is itemWidth times this value.
     */
    private double aspectRatio; // 宽高比，为1时宽和高一致

    private MediaManager mediaManager;

    // 已选媒体变化时同步选中集合
    private MediaManager.SelectedChangeListener mediaSetListener = new MediaManager.SelectedChangeListener() {
        // Runs whenever the manager's selection changes and replaces the mirror wholesale. It does
        // not rebind cells by itself; toggleSelection refreshes the grid after it selects or
        // unselects.
        @Override
        public void onSelectedChanged() {
            selectedMedia.clear();
            selectedMedia.addAll(mediaManager.getSelectedMedia());
        }
    };

    // 媒体加载完成后重建列表和文件夹
    private MediaManager.MediaLoadListener mediaLoadListener = new MediaManager.MediaLoadListener() {
        @Override
        public void onMediaLoaded(int type) {
            allMedia.clear();
            if (showCamera && MediaManager.isImageType(cameraType)) {
                allMedia.add(MediaModel.buildCameraModel(0));
            }
            allMedia.addAll(MediaManager.getMediaList(type));
            buildFolders(allMedia);

            displayedMedia.clear();
            if (folderIndex == 0) {
                displayedMedia.addAll(allMedia);
            } else {
                // An index outside the list gives a null path; no folder matches it, so the grid is
                // shown empty.
                String path = folderIndex > 0 && folderIndex < folders.size() ? folders.get(folderIndex).second : null;
                MediaFolder folder = folderMap.get(path);
                if (folder != null) {
                    displayedMedia.addAll(folder.getMedias());
                }
            }
            notifyDataSetChanged();
            // Tells the manager which items the grid now shows, so its view matches the adapter's.
            host.getMediaManager().setDisplayedMedia(displayedMedia);

            if (folderListener != null) {
                folderListener.onPathsSelected(folders);
            }
        }
    };

    /**
     * Every item of the current load, including a leading camera tile; the folders are built from
     * it.
     */
    private final List<MediaModel> allMedia = new ArrayList<>();
    /**
     * 0 shows all of allMedia; a positive index picks that entry of folders, whose first entry is
     * the all-media pseudo folder when one was built.
     */
    private int folderIndex;

    /**
     * Ordered folder list handed to the folder listener; each pair holds the folder and its
     * directory path, and the all-media entry uses "/".
     */
    private final ArrayList<Pair<MediaFolder, String>> folders = new ArrayList<>();

    /**
     * Folders keyed by parent directory path, so each directory is grouped into exactly one
     * folder.
     */
    private final Map<String, MediaFolder> folderMap = new HashMap<>();

    /**
     * Maps a media id to its index in the list given to buildFolders; that index counts the camera
     * tile when one leads the list.
     */
    private HashMap<Long, Integer> mediaIndexById = new HashMap<>();
    private int   itemWidth    = 0;
    private boolean allowVideoSelection = false;

    /**
     * Last limit state reported to onLimitStateChanged, so the listener is told only when the
     * state flips.
     */
    private boolean         limitReached = false;
    private FolderSelectCallback folderListener;
    /**
     * -1 in these three style fields means keep whatever the item layout defines.
     */
    private int             durationTextSize = -1;
    private int             durationTextColor = -1;
    private int             durationShadowColor = -1;
    private int             minDuration;
    private int             maxDuration;


    private boolean showCamera;
    private int cameraType;

    private String[] excludedPaths;

    public void setDurationTextSize(int size) {
        durationTextSize = size;
    }

    public void setDurationTextColor(int color) {
        durationTextColor = color;
    }

    public void setDurationShadowColor(int color) {
        durationShadowColor = color;
    }

    public String[] getExcludedPaths() {
        return excludedPaths;
    }

    public void selectFolder(int folderIndex) {
        // Same folder lookup as the rebuild paths, but there is no folder listener callback
        // because the folder list itself is unchanged. An index of 0 shows everything; an index
        // outside the list leaves the grid empty.
        this.folderIndex = folderIndex;

        displayedMedia.clear();
        if (this.folderIndex == 0) {
            displayedMedia.addAll(allMedia);
        } else if (folderIndex > 0 && folderIndex < folders.size()) {
            String path = folders.get(folderIndex).second;
            MediaFolder folder = folderMap.get(path);
            if (folder != null) {
                displayedMedia.addAll(folder.getMedias());
            }
        }
        notifyDataSetChanged();
        host.getMediaManager().setDisplayedMedia(displayedMedia);
    }

    public void setDurationRange(int durationMin, int durationMax) {
        // Invalid ranges are ignored and the previous bounds stay. For example (5000, 3000) and
        // (-1, 10) both leave the defaults of 0 in place.
        if (durationMin < 0 || durationMax < 0) {
            return;
        }

        if (durationMin >= durationMax) {
            return;
        }

        this.minDuration = durationMin;
        this.maxDuration = durationMax;
    }

    private SelectionListener       selectionListener;

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    private AdapterView.OnItemClickListener itemClickListener;

    public void setItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void updateMedia(Collection<? extends MediaModel> medias, Collection<? extends MediaModel> selectedIds) {
        // Unlike the load listener, this adds no camera tile; whatever the caller passes is shown
        // as given.
        allMedia.clear();
        allMedia.addAll(medias);

        buildFolders(allMedia);

        displayedMedia.clear();
        if (folderIndex == 0) {
            displayedMedia.addAll(allMedia);
        } else {
            String path = null;
            if (folderIndex > 0 && folderIndex < folders.size()) {
                path = folders.get(folderIndex).second;
            }
            MediaFolder folder = folderMap.get(path);
            if (folder != null) {
                displayedMedia.addAll(folder.getMedias());
            }
        }

        // The selection set is replaced here from the caller's collection rather than read from
        // the manager.
        selectedMedia.clear();
        selectedMedia.addAll(selectedIds);
        notifyDataSetChanged();
        host.getMediaManager().setDisplayedMedia(displayedMedia);

        if (folderListener != null) {
            folderListener.onPathsSelected(folders);
        }
    }

    public void setFolderListener(FolderSelectCallback folderListener) {
        this.folderListener = folderListener;
    }

    private void buildFolders(List<MediaModel> medias) {
        // Builds the grouping in one pass. Camera tiles (id -1) are skipped but remembered,
        // together with their type. Other items are grouped by the parent directory of a file that
        // exists on disk; items with no path, a missing file, or the excluded folder are dropped.
        // For example, /a/1.jpg, /b/2.jpg, /a/3.jpg give folders /a with two items and /b with
        // one, plus a leading all-media entry.
        if (medias == null) {
            return;
        }

        // Starts at -1 so the first increment makes it the item's index in the list, with camera
        // tiles counted.
        int index = -1;
        folderMap.clear();
        folders.clear();
        int type = 0;
        boolean hasCamera = false;
        for (MediaModel media : medias) {
            index++;
            if (media.getId() == -1L) {
                type = media.getType();
                hasCamera = true;
                continue;
            }
            String path = null;
            final String mediaPath = media.getFilePath();
            if (!TextUtils.isEmpty(mediaPath)) {
                File mediaFile = new File(mediaPath);
                if (mediaFile.exists()) {
                    path = mediaFile.getParent();
                }
            }
            if (TextUtils.isEmpty(path) || path.equals(FileUtils2.EXCLUDED_FOLDER_PATH)) {
                continue;
            }
            MediaFolder folder = folderMap.get(path);
            if (folder == null) {
                folder = new MediaFolder(path);
                // This only sees a camera tile that came earlier in the list, which is the case
                // because the rebuild puts it first.
                folder.setHasCameraItem(hasCamera);
                folderMap.put(path, folder);
                folders.add(new Pair<>(folder, path));
            }
            mediaIndexById.put(media.getId(), index);
            folder.addMedia(media);
        }

        // An all-media entry is added only when at least one item besides a possible camera tile
        // exists. Its cover is the first such item and its count is the whole list size, camera
        // tile included. It goes to index 0, which is why folderIndex 0 means all media.
        if (allMedia != null && allMedia.size() > (hasCamera ? 1 : 0)) {
            MediaFolder extraFolder = new MediaFolder(true, allMedia.get(hasCamera ? 1 : 0));
            extraFolder.setMediaCount(medias.size());
            extraFolder.setHasCameraItem(hasCamera);
            folders.add(0, new Pair<>(extraFolder, "/"));
        }

        // Every real folder gets its own camera tile at its top, so the tile also shows when a
        // single folder is displayed.
        if (hasCamera) {
            for (String key : folderMap.keySet()) {
                // The type recorded from the camera tile is passed on, so every folder's tile
                // matches it.
                folderMap.get(key).insertMedia(0, MediaModel.buildCameraModel(type));
            }
        }
    }

    public void registerListeners() {
        // Once added, a load rebuilds this adapter and notifies it; unregisterListeners has to
        // remove both before the adapter is thrown away, or the manager keeps calling into it.
        mediaManager.addSelectedChangeListener(mediaSetListener);
        mediaManager.addMediaLoadListener(mediaLoadListener);
    }

    public void unregisterListeners() {
        mediaManager.removeSelectedChangeListener(mediaSetListener);
        mediaManager.removeMediaLoadListener(mediaLoadListener);
    }

    public ItemViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.media_chooser_item, parent, false);

        return new ItemViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return displayedMedia.size();
    }

    public MediaModel getItem(int position) {
        return displayedMedia.get(position);
    }

    /**
     * Matches with equals on MediaModel and returns the first match in the current folder, or -1
     * when the item is not shown.
     */
    public int indexOfMedia(MediaModel model) {
        for (int i = 0; i < displayedMedia.size(); i++) {
            if (model.equals(displayedMedia.get(i))) {
                return i;
            }
        }

        return -1;
    }

    public void setSelectedPosition(int position) {
        // Both the old and the new cell are rebound so that the old highlight is cleared.
        // Positions outside the current list are stored but not notified.
        int earlyPosition = selectedPosition;
        // 重绘原选中项
        if (earlyPosition >= 0 && getItemCount() > earlyPosition) {
            notifyItemChanged(selectedPosition);
        }
        selectedPosition = position;
        if (selectedPosition >= 0 && getItemCount() > selectedPosition) {
            notifyItemChanged(selectedPosition);
        }
    }

    public void bindItem(final ItemViewHolder holder, final int position) {
        // The thumbnail is resized on every bind because recycled cells may come from anywhere;
        // for example itemWidth 263 and aspectRatio 1.5 give 263 by 394.
        ViewGroup.LayoutParams thumbnailParams = holder.thumbnail.getLayoutParams();
        if (thumbnailParams != null) {
            thumbnailParams.width = itemWidth;
            thumbnailParams.height = (int) (itemWidth * aspectRatio);
        }

        // The numbered selection badge is shown only in mode 1.
        holder.selectedIndicator.setVisibility(chooseMode == 1 ? View.VISIBLE : View.GONE);

        final MediaModel model = displayedMedia.get(position);

        // 宽高缺失时读取文件尺寸
        if (model.getWidth() == 0 || model.getHeight() == 0) {
            Pair<Integer, Integer> pair = MediaFileUtils.getMediaSize(model.getFilePath());
            if (pair != null) {
                model.setWidth(pair.first);
                model.setHeight(pair.second);
            }
        }

        // 点击事件
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    // The parent view is null and the id is 0, so listeners have only the view and
                    // the position.
                    itemClickListener.onItemClick(null, view, position, 0);
                }
            }
        });

        // Camera tile: it shows a padded capture icon for the configured camera type, hides all
        // overlays, and disables the select area. Clearing the tag makes the next real bind of
        // this holder load its image again.
        if (model.getId() == -1) {
            int padding = (int) UIUtils.dip2Px(context, 20);
            holder.thumbnail.setPadding(padding, padding, padding, padding);
            if (MediaManager.isImageType(cameraType)) {
                String uriString = "res://" + context.getPackageName() + "/" + R.drawable.media_chooser_ic_take_picture;
                Uri uri = Uri.parse(uriString);
                reportImageLoad(uriString);
                holder.thumbnail.setImageURI(uri);
            } else if (MediaManager.isVideoType(cameraType)) {
                String uriString = "res://" +
                        context.getPackageName()
                        + "/"
                        + R.drawable.media_chooser_ic_take_video;
                Uri uri = Uri.parse(uriString);
                reportImageLoad(uriString);
                holder.thumbnail.setImageURI(uri);
            }
            holder.thumbnail.setBackground(context.getDrawable(R.drawable.bg_camera_mask));
            holder.typeIndicator.setVisibility(View.INVISIBLE);
            holder.durationView.setVisibility(View.INVISIBLE);
            holder.selectedIndicator.setVisibility(View.INVISIBLE);
            holder.shadowView.setVisibility(View.INVISIBLE);
            holder.thumbnail.setTag(null);
            holder.selectArea.setOnClickListener(null);
            holder.selectArea.setClickable(false);
            return;
        }
        try {
            // 设置选中状态背景
            if (this.selectedPosition != position) {
                holder.thumbnail.setPadding(0, 0, 0, 0);
                holder.thumbnail.setBackground(null);
            } else {
                holder.thumbnail.setPadding(selectedPadding, selectedPadding, selectedPadding, selectedPadding);
                holder.thumbnail.setBackgroundResource(R.drawable.media_chooser_item_bg);
            }
        } catch (Exception ex) {
            Logger2.tag("MediaChooserAdapter").debug("SetBackground crash:  " + ex.getMessage());
        }

        holder.durationView.setVisibility(View.INVISIBLE);

        boolean invalid = false;
        selectedMedia.iterator();

        // 排除列表中的文件标记为不可用
        if (excludedPaths != null) {
            for (int i = 0; i < excludedPaths.length; i++) {
                if (excludedPaths[i].equals(model.getFilePath())) {
                    invalid = true;
                }
            }
        }

        int type = model.getType();
        // When this flag is set, every video (type 1) is drawn as unavailable.
        if (!invalid && 1 == type && allowVideoSelection) {
            invalid = true;
        }

        // 图片最大数量
        if (1 != type && selectedMedia.size() == maxCount && !selectedMedia.contains(model)) {
            holder.thumbnail.setColorFilter(0xb2000000);
        } else if (1 != type && invalid || selectedMedia.contains(model)) {
            // Image.
            holder.thumbnail.setColorFilter(0x59000000);
        } else if (1 == type && invalid) {
            // Video
            holder.thumbnail.setColorFilter(0x99000000);
        } else {
            holder.thumbnail.clearColorFilter();
        }

        // 图片选中
        if (selectedMedia.contains(model)) {
            holder.selectedIndicator.setSelected(true);
            holder.selectedIndicator.setText(
                    String.valueOf(host.getMediaManager().getSelectedMedia().indexOf(model) + 1));
        } else {
            holder.selectedIndicator.setSelected(false);
            holder.selectedIndicator.setText("");
        }

        TextView textview = holder.selectedIndicator;

        // The select area toggles the pick, while a tap on the thumbnail only reports a click;
        // these are two separate actions.
        holder.selectArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSelection(model, position);
            }
        });

        //显示动图标识
        if (type == 2) {
            holder.typeIndicator.setVisibility(View.VISIBLE);
            holder.typeIndicator.getDrawable().setLevel(model.getType());
        } else {
            holder.typeIndicator.setVisibility(View.INVISIBLE);
        }

        //显示视频时长
        if (1 == type) {
            holder.durationView.setVisibility(View.VISIBLE);
            if (durationTextSize != -1) {
                holder.durationView.setTextSize(TypedValue.COMPLEX_UNIT_SP, durationTextSize);
            }
            if (durationTextColor != -1) {
                holder.durationView.setTextColor(durationTextColor);
            }
            if (durationShadowColor != -1) {
                holder.durationView.setShadowLayer(1, 0, 1, durationShadowColor);
            }
            // 时长不足时显示遮罩
            if (model.getDuration() < minDuration) {
                holder.shadowView.setVisibility(View.VISIBLE);
            } else {
                holder.shadowView.setVisibility(View.INVISIBLE);
            }
            holder.durationView.setText(formatDuration(Math.round(model.getDuration() / 1000)));
        } else {
            holder.durationView.setVisibility(View.INVISIBLE);
            holder.shadowView.setVisibility(View.INVISIBLE);
        }

        //图片的小图
        String filePath = model.getFilePath();
        Logger2.tag("MediaChooserAdapter").debug("loadimage:  " + filePath);
        reportImageLoad(filePath);
        // The URI doubles as the holder's tag. A rebind with the same file keeps the current
        // controller instead of sending a new request.
        Uri uri = Uri.parse("file://" + filePath);
        // 同一图片已加载时不再重复请求
        if (!uri.equals(holder.thumbnail.getTag())) {
            ImageRequest request;
            // Both branches decode down to an itemWidth square. Images also get a postprocessor
            // sized to the screen width, while videos (type 1) do not.
            if (type == 1) {
                request = ImageRequestBuilder.newBuilderWithSource(uri)
                        .setResizeOptions(new ResizeOptions(itemWidth, itemWidth))
                        .build();
            } else {
                int imageSize = Resources.getSystem().getDisplayMetrics().widthPixels;
                request = ImageRequestBuilder.newBuilderWithSource(uri)
                        .setResizeOptions(new ResizeOptions(itemWidth, itemWidth))
                        .setPostprocessor(
                                new GiantImagePostprocessor(imageSize, imageSize,
                                        model.getFilePath()))
                        .build();

            }
            AbstractDraweeController controller =
                    Fresco.newDraweeControllerBuilder()
                            .setOldController(holder.thumbnail.getController()).setImageRequest(request).build();
            holder.thumbnail.setController(controller);
            holder.thumbnail.setTag(uri);
        }
    }

    private void reportImageLoad(String path) {
        // Sends the path and the current item count as an event, except on the local test channel.
        // Any failure here is only printed, so binding goes on.
        try {
            if (!AppUtils.isLocalTestChannel(context)) {
                JSONObject params = new JSONObject();
                params.put("path", path == null ? "" : path);
                params.put("count", getItemCount());
                EventTracker.getInstance().onEvent("image_load_action", params);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public MediaChooserAdapter(MediaChooserFragment host, Context context, int mode, int maxCount, int columnCount, double aspectRatio, int dpGridColumnSpacing, int padding, int folderIndex, boolean showCamera, int cameraType, String[] excludePaths, boolean isSingleChoice) {
        this.host = host;
        this.mediaManager = host.getMediaManager();
        this.context = context;
        this.chooseMode = mode;
        this.maxCount = maxCount;
        this.columnCount = columnCount;
        this.aspectRatio = aspectRatio;
        this.folderIndex = folderIndex;
        this.showCamera = showCamera;
        this.cameraType = cameraType;
        this.excludedPaths = excludePaths;
        // Sets the padding used by the highlighted cell; the constructor argument named padding is
        // used only for the width below.
        selectedPadding = ViewUtils.INSTANCE.dpToPx(2);
        this.allowVideoSelection = isSingleChoice;
        // A spacing of -1 keeps the dimension resource; any other value is taken as dp.
        int columnSpacing = context.getResources().getDimensionPixelOffset(R.dimen.media_chooser_grid_column_spacing);
        if (dpGridColumnSpacing != -1) {
            columnSpacing = (int) UIUtils.dip2Px(this.context, dpGridColumnSpacing);
        }

        // This is the screen width minus the gaps between columns and the outer padding on both
        // sides, split evenly with integer division. For example, 1080 px, 4 columns, 4 px spacing
        // and 8 px padding give (1080 - 12 - 16) / 4 = 263.
        itemWidth = (UIUtils.getScreenWidth(context) - (this.columnCount - 1) * columnSpacing - padding * 2) / this.columnCount;
    }

    private void toggleSelection(final MediaModel model, final int position) {
        // Excluded paths block toggling only for type 0 items; other types fall through.
        if (excludedPaths != null) {
            if (model.getType() == 0) {
                for (int i = 0; i < excludedPaths.length; i++) {
                    if (excludedPaths[i].equals(model.getFilePath())) {
                        return;
                    }
                }
            }
        }

        // The external check runs only when adding. A non-empty message is always shown, and the
        // add stops only when the second value is true.
        if (!selectedMedia.contains(model)) {
            ChooserCallback chooserCallback = ChooserService.INSTANCE.getChooserCallback();
            if (chooserCallback != null) {
                Pair<String, Boolean> callback = chooserCallback.checkMedia(model);
                if (callback != null && !StringUtils.isEmpty(callback.first)) {
                    ToastManager.showCentered(context, callback.first);
                    if (callback.second) {
                        return;
                    }
                }
            }
        }

        // When adding, the limit counts as reached if this pick fills the last slot. For example,
        // with maxCount 9, 8 already picked makes it reached. With 9 already picked the add is
        // refused with a toast. Any removal clears the flag.
        boolean limitReachedNow = limitReached;
        if (!selectedMedia.contains(model)) {
            // 确定是否到达限制的边界
            if (mediaManager.getSelectedCount() >= maxCount - 1) {
                limitReachedNow = true;
            }
            if ((mediaManager.getSelectedCount() >= maxCount)) {
                String tips = "";
                if (maxCount > 1) {
                    tips = context.getString(R.string.media_choose_select_limit_error, maxCount);
                } else {
                    tips = context.getString(R.string.media_choose_only_single);
                }
                UIUtils.displayToast(context, tips);
                return;
            }

            // The listener hears about the added position before the manager changes the
            // selection.
            if (selectionListener != null) {
                selectionListener.onItemAdded(position);
            }

            mediaManager.select(model);
        } else {
            mediaManager.unselect(model);
            if (selectionListener != null) {
                selectionListener.onItemRemoved(position);
            }
            limitReachedNow = false;
        }

        // A full rebind is needed because a change can alter every cell's tint and badge number,
        // not only this one.
        notifyDataSetChanged();

        // 边界状态的变化
        if (limitReachedNow != limitReached) {
            limitReached = limitReachedNow;

            if (selectionListener != null) {
                selectionListener.onLimitStateChanged(limitReached);
            }
        }
    }

    private String formatDuration(int seconds) {
        // Splits the seconds into hours, minutes and seconds. Hours are shown only when non-zero,
        // and hours above 99 widen past two digits. For example, 125 gives "02:05" and 3725 gives
        // "01:02:05".
        int s = seconds % 60;
        seconds /= 60;
        int m = seconds % 60;
        seconds /= 60;

        if (seconds == 0) {
            return String.format(Locale.CHINA, "%02d:%02d", m, s);
        } else {
            return String.format(Locale.CHINA, "%02d:%02d:%02d", seconds, m, s);
        }
    }

    /** Told when a grid item is added to or removed from the selection, and when the limit is reached or released. */
    public interface SelectionListener {
        void onItemAdded(int position);

        void onItemRemoved(int position);

        void onLimitStateChanged(boolean reached);
    }
}
