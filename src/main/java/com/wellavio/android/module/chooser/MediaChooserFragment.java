package com.wellavio.android.module.chooser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.bytedance.common.utility.CollectionUtils;
import com.bytedance.common.utility.DeviceUtils;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.collection.WeakHandler;
import com.bytedance.ies.uikit.base.BaseFragment;
import android.graphics.drawable.Animatable;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.DraweeHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.wellavio.android.auto.autochooser.ChooserCallback;
import com.wellavio.android.common.ui.BaseActivity;
import com.wellavio.android.common.ui.DraweeImageViewTouch;
import com.wellavio.android.common.ui.ToastManager;
import com.wellavio.android.common.ui.binding.ImageLoader;
import com.wellavio.android.common.utils.CameraUtils;
import com.wellavio.android.common.widget.touchtileimageview.DefaultScaleType;
import com.wellavio.android.model.ImageUrl;
import com.wellavio.android.module.choose.R;
import com.ss.android.socialbase.mediamanager.MediaManager;
import com.ss.android.socialbase.mediamanager.MediaModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Grid chooser for local media loaded by MediaManager, optionally led by a camera entry. Type 0
 * items are images and type 1 are videos. With selectType 0, a tap picks exactly one item and
 * hands it to the ChooserCallback. Other select types finish at once on a video and open the
 * preview on an image.
 */
public class MediaChooserFragment extends BaseFragment implements WeakHandler.MessageHandler {
    private String[] selectedPaths;
    private boolean filterSelected;
    private boolean openNewPreview;
    private MediaManager mediaManager;
    private long lastClickTime;
    private String tempFileName;
    private double itemHeightWidthRatio;
    private FolderSelectCallback resultCallback;
    protected RecyclerView recyclerView;
    protected MediaChooserAdapter mediaAdapter;
    private View previewButton;
    private View loadingProgress;
    protected DraweeImageViewTouch previewImage;
    private GridView previewGrid;
    private View previewGridWrapper;
    private List<MediaModel> previewList;
    private PreviewGridAdapter previewAdapter;
    private int previewGridWidth;
    private int previewGridPadding;
    private int previewGridSpacing;
    private int previewItemSize;
    private int previewGridMargin;
    private int selectType;
    /**
     * Request codes for camera, preview and crop launches. onActivityResult and the launch calls
     * use the same numeric values as literals, so a change here must be mirrored there.
     */
    private final int REQUEST_CODE_TAKE_PICTURE;
    private final int REQUEST_CODE_PREVIEW;
    private final int REQUEST_CODE_TAKE_VIDEO;
    private final int REQUEST_CODE_CROP;
    /**
     * What value of the handler message that carries a scanned capture into handleMsg.
     */
    private final int MSG_MEDIA_SELECTED;
    private volatile int chooserType;
    private int maxSelectCount;
    private boolean withCamera;
    private boolean fromPublish;
    private boolean hasSelectedList;
    private WeakHandler handler;
    private List<String> excludedSuffixes;
    private AdapterView.OnItemClickListener itemClickListener;
    private MediaChooserAdapter.SelectionListener mediaListener;
    private int numColumns;
    private int horizontalSpacing;
    private int verticalSpacing;
    private int gridPadding;
    private int textColor;
    private int shadowColor;
    private int textSize;
    private View.OnClickListener previewClickListener;
    private AdapterView.OnItemClickListener previewGridClickListener;
    private View opBar;
    private BaseControllerListener<ImageInfo> imageListener;
    private DraweeHolder<GenericDraweeHierarchy> previewHolder;
    private MediaManager.OnSelectChangedListener mediaChangeListener;
    private MediaManager.OnLoadListener mediaLoadListener;

    /**
     * Listeners are built once so onStart and onStop can add and remove the same instances.
     */
    public MediaChooserFragment() {
        this.REQUEST_CODE_TAKE_PICTURE = 1001;
        this.REQUEST_CODE_PREVIEW = 1002;
        this.REQUEST_CODE_TAKE_VIDEO = 1003;
        this.REQUEST_CODE_CROP = 1004;
        this.MSG_MEDIA_SELECTED = 100;
        this.chooserType = 0;
        this.maxSelectCount = 9;
        this.fromPublish = false;
        this.hasSelectedList = false;
        this.handler = new WeakHandler(this);
        // Compared by exact equality with the text from the last dot of a video path, so entries
        // keep the dot, e.g. "clip.flv" gives ".flv".
        this.excludedSuffixes = Arrays.asList(new String[]{".mkv", ".mpg", ".ts", ".webm", ".flv", ".avi", ".wmv"});
        this.itemClickListener = new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ignore clicks that follow the previous one within 200 ms
                if (System.currentTimeMillis() - MediaChooserFragment.this.lastClickTime >= 200L) {
                    MediaChooserFragment.this.lastClickTime = System.currentTimeMillis();
                    MediaModel model = MediaChooserFragment.this.mediaAdapter.getItem(position);
                    // Subclasses may return false to swallow the tap; the base version always
                    // returns true.
                    if (MediaChooserFragment.this.interceptItemClick(view, model, position, MediaChooserFragment.this.fromPublish)) {
                        // In single-select mode the click listener is detached so a second tap
                        // cannot start another selection. selectMedia restores it when validation
                        // fails, and onResume restores it otherwise.
                        if (model.getId() != -1L && MediaChooserFragment.this.selectType == 0) {
                            MediaChooserFragment.this.mediaAdapter.setItemClickListener((AdapterView.OnItemClickListener) null);
                        }

                        // an id of -1 marks the camera entry
                        if (model.getId() == -1L) {
                            // A capture is added to the selection when it returns, so the camera
                            // is refused once the limit is reached.
                            if (MediaChooserFragment.this.mediaManager.getSelectedCount() >= MediaChooserFragment.this.maxSelectCount) {
                                String tip;
                                if (MediaChooserFragment.this.maxSelectCount > 1) {
                                    tip = MediaChooserFragment.this.getActivity().getString(R.string.media_choose_select_limit_error, new Object[]{MediaChooserFragment.this.maxSelectCount});
                                } else {
                                    tip = MediaChooserFragment.this.getActivity().getString(R.string.media_choose_only_single);
                                }

                                DeviceUtils.displayToast(MediaChooserFragment.this.getActivity(), tip);
                                return;
                            }

                            MediaChooserFragment.this.launchCamera();
                        } else {
                            if (MediaChooserFragment.this.selectType == 0) {
                                MediaChooserFragment.this.selectMedia(model);
                            } else {
                                MediaChooserFragment.this.onGridItemSelected(position);
                            }

                            // The host activity gets the selection count after every non-camera
                            // pick.
                            if (MediaChooserFragment.this.getActivity() instanceof SelectionListener) {
                                ((SelectionListener) MediaChooserFragment.this.getActivity()).onSelect(MediaChooserFragment.this.mediaManager.getSelectedCount(), MediaChooserFragment.this);
                            }
                        }

                    }
                }
            }
        };
        this.mediaListener = new MediaChooserAdapter.SelectionListener() {
            public void onItemAdded(int position) {
                MediaChooserFragment.this.showPreview(MediaChooserFragment.this.mediaAdapter.getItem(position));
            }

            public void onItemRemoved(int position) {
            }

            // Redraw so cells can reflect the reached or released limit.
            public void onLimitStateChanged(boolean reached) {
                if (MediaChooserFragment.this.recyclerView != null) {
                    MediaChooserFragment.this.recyclerView.invalidate();
                }

            }
        };
        this.numColumns = 3;
        this.horizontalSpacing = 5;
        this.verticalSpacing = 5;
        this.gridPadding = -1;
        this.textColor = -1;
        this.shadowColor = -1;
        this.textSize = 12;
        this.previewClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the preview only when something is selected, showing the selection from
                // index 0.
                if (v.getId() == R.id.preview && MediaChooserFragment.this.mediaManager.getSelectedCount() > 0) {
                    LocalImagePreviewActivity.startPreviewForResult(MediaChooserFragment.this.getActivity(), MediaChooserFragment.this, 1002, MediaChooserFragment.this.chooserType, true, 0, MediaChooserFragment.this.maxSelectCount, MediaChooserFragment.this.hasSelectedList, MediaChooserFragment.this.mediaAdapter.getExcludedPaths(), MediaChooserFragment.this.getMediaManager().getSelectedPaths(), null);
                }
            }
        };
        this.previewGridClickListener = new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Unlike the preview button, this always opens at index 0 and passes no excluded
                // paths.
                LocalImagePreviewActivity.startPreviewForResult(getActivity(), MediaChooserFragment.this, REQUEST_CODE_PREVIEW, chooserType, true, 0, maxSelectCount, false, null, getMediaManager().getSelectedPaths(), null);
            }
        };
        this.imageListener = new BaseControllerListener<ImageInfo>() {
            // A finished image sizes the preview to the image and is shown in it.
            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                if (imageInfo == null || MediaChooserFragment.this.previewHolder == null) {
                    return;
                }
                if (MediaChooserFragment.this.previewImage != null) {
                    // Width over height as a float, e.g. 1920 x 1080 gives about 1.78.
                    MediaChooserFragment.this.previewImage.setImageAspectRatio(1.0F * (float)imageInfo.getWidth() / (float)imageInfo.getHeight());
                    MediaChooserFragment.this.previewImage.setImageDrawable(MediaChooserFragment.this.previewHolder.getTopLevelDrawable());
                }
            }
        };
        this.mediaChangeListener = new MediaManager.OnSelectChangedListener() {
            public void onSelectChanged() {
                MediaChooserFragment.this.notifySelectChanged();
            }
        };
        this.mediaLoadListener = new MediaManager.OnLoadListener() {
            public void onLoaded(boolean success, List<MediaModel> medias) {
                // Results arriving after the view is gone are dropped. The spinner is hidden
                // whether or not loading succeeded, and a failed load leaves the grid as it was.
                if (MediaChooserFragment.this.isViewValid()) {
                    if (MediaChooserFragment.this.loadingProgress != null) {
                        // 4 is INVISIBLE, which keeps the spinner's layout space.
                        MediaChooserFragment.this.loadingProgress.setVisibility(4);
                    }

                    if (success) {
                        MediaChooserFragment.this.loadMediaList();
                    }

                }
            }
        };
    }

    /**
     * selectFolder is called with the index, then the item at position 1 is previewed. This needs
     * at least two items.
     */
    public void removeMediaAt(int index) {
        if (this.mediaAdapter != null) {
            this.mediaAdapter.selectFolder(index);
            if (this.mediaAdapter.getItemCount() > 1) {
                this.showPreview(this.mediaAdapter.getItem(1));
            }

        }
    }

    public void setResultCallback(FolderSelectCallback callback) {
        this.resultCallback = callback;
    }

    public MediaManager getMediaManager() {
        return this.mediaManager;
    }

    /**
     * Does nothing without an activity or when the camera is disabled. Image choosers need the
     * CAMERA permission first; the request is made on the activity with request code 0.
     */
    private void launchCamera() {
        if (getActivity() != null) {
            if (this.withCamera) {
                if (MediaManager.includesImage(this.chooserType)) {
                    if (ContextCompat.checkSelfPermission(this.getActivity(), "android.permission.CAMERA") != 0) {
                        ActivityCompat.requestPermissions(this.getActivity(), new String[]{"android.permission.CAMERA"}, 0);
                    } else {
                        if (MediaManager.includesVideo(this.chooserType)) {
                            this.tempFileName = System.currentTimeMillis() + ".mp4";
                        }

                        this.takePicture();
                    }
                } else if (MediaManager.includesVideo(this.chooserType) && ChooserService.INSTANCE.getChooserCallback() != null) {
                    ChooserService.INSTANCE.getChooserCallback().onActivityAttached((BaseActivity) this.getActivity());
                }

            }
        }
    }

    /**
     * Handled only for choosers without video. A grant result of 0 means granted. A denial without
     * a rationale to show gets a centered hint instead of a new request.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (!MediaManager.includesVideo(this.chooserType)) {
            // A cancelled request delivers empty arrays, and this length check keeps
            // grantResults[0] in range.
            if (permissions.length == 1 && "android.permission.CAMERA".equals(permissions[0])) {
                if (grantResults[0] == 0) {
                    this.takePicture();
                } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this.getActivity(), "android.permission.CAMERA")) {
                    ToastManager.showCentered(this.getActivity(), "请允许相机权限");
                }
            }

        }
    }

    private void takePicture() {
        // The name is kept in a field so onActivityResult can rebuild the path as picture dir +
        // separator + name, e.g. "<millis>.jpg".
        this.tempFileName = System.currentTimeMillis() + ".jpg";
        String dir = ChooserService.INSTANCE.getPicturePath();
        // Without a picture directory the camera is silently not opened.
        if (!TextUtils.isEmpty(dir)) {
            String errorMsg = CameraUtils.openCamera(this.getActivity(), this, 1001, dir, this.tempFileName);
            // openCamera reports failure as a message; an empty result means the camera was
            // started.
            if (!TextUtils.isEmpty(errorMsg)) {
                DeviceUtils.displayToast(this.getContext(), errorMsg);
            }

        }
    }

    /**
     * Non-single-select tap. A video that passes validation is selected and the activity finishes;
     * an image opens the preview. Other types are ignored.
     */
    private void onGridItemSelected(int position) {
        MediaModel model = this.mediaAdapter.getItem(position);
        if (model.getType() == 1) {
            if (!this.checkMediaValid(model)) {
                return;
            }

            this.mediaManager.addSelected(model);
            Activity activity = this.getActivity();
            if (activity != null) {
                ChooserCallback callback = ChooserService.INSTANCE.getChooserCallback();
                if (callback != null) {
                    callback.onMediaSelected((BaseActivity) activity, this.getSelectedMedia());
                }

                activity.finish();
            }
        } else {
            if (model.getType() != 0) {
                return;
            }

            this.previewMedia(position, model);
        }

    }

    /**
     * Does nothing unless openNewPreview is set. The tapped file is passed as the list to show.
     */
    protected void previewMedia(int position, final MediaModel model) {
        if (this.openNewPreview) {
            // the camera entry takes the first grid slot
            LocalImagePreviewActivity.startPreviewForResult(this.getActivity(), this, 1002, this.chooserType, false, this.withCamera ? position - 1 : position, this.maxSelectCount, this.hasSelectedList, this.mediaAdapter.getExcludedPaths(), this.getMediaManager().getSelectedPaths(), new ArrayList<String>() {
                {
                    this.add(model.getFilePath());
                }
            });
        }

    }

    /**
     * Single-select pick: the selection becomes exactly this model. Only videos go through
     * checkMediaValid first.
     */
    private void selectMedia(MediaModel model) {
        if (model.getType() == 1) {
            if (!this.checkMediaValid(model)) {
                this.mediaAdapter.setItemClickListener(this.itemClickListener);
                return;
            }
        }

        this.showPreview(model);
        this.mediaManager.clearSelected();
        this.mediaManager.addSelected(model);
        Activity activity = this.getActivity();
        if (activity != null) {
            ChooserCallback callback = ChooserService.INSTANCE.getChooserCallback();
            if (callback != null) {
                callback.onMediaSelected((BaseActivity) activity, this.getSelectedMedia());
            }

            // The activity finishes unless a callback asks to stay. When it stays, the selection
            // is cleared so the next pick starts empty.
            if (callback == null || callback.shouldFinishOnSelect()) {
                activity.finish();
                return;
            }

            this.mediaManager.clearSelected();
        }

    }

    /**
     * Returns false when there is no preview view or nothing to show. A null model falls back to
     * position 1 only while the preview is empty, so reloading the list keeps the current image.
     */
    protected boolean showPreview(MediaModel model) {
        if (this.previewImage == null) {
            return false;
        } else {
            if (model == null && !this.previewImage.hasTopDrawable() && this.mediaAdapter.getItemCount() > 1) {
                model = this.mediaAdapter.getItem(1);
            }

            if (model == null) {
                return false;
            } else {
                this.previewImage.reset();
                this.previewImage.setDefaultScaleType(DefaultScaleType.FIT_CENTER);
                PipelineDraweeControllerBuilder imageRequestBuilder = Fresco.newDraweeControllerBuilder();
                DraweeHolder<GenericDraweeHierarchy> controllerBuilder = DraweeHolder.create(new GenericDraweeHierarchyBuilder(this.previewImage.getResources()).build(), this.previewImage.getContext());
                this.previewHolder = controllerBuilder;
                imageRequestBuilder.setFirstAvailableImageRequests(ImageLoader.buildRequests(Collections.singletonList(new ImageUrl("file://" + model.getFilePath()))));
                imageRequestBuilder.setControllerListener(this.imageListener);
                controllerBuilder.setController(imageRequestBuilder.build());
                this.previewImage.setController((DraweeHolder) controllerBuilder);
                return true;
            }
        }
    }

    /**
     * No callback means every item is valid. A non-empty first element of the returned pair is a
     * rejection message, which is shown, and the item is refused.
     */
    protected boolean checkMediaValid(MediaModel model) {
        ChooserCallback callback = ChooserService.INSTANCE.getChooserCallback();
        if (callback != null) {
            Pair pair = callback.checkMedia(model);
            if (pair != null && !StringUtils.isEmpty((String) pair.first)) {
                ToastManager.showCenteredWithIcon(this.getActivity(), (String) pair.first, 1000);
                return false;
            }
        }

        return true;
    }

    private void notifySelectChanged() {
        // The selection listener can fire after the view is gone, so nothing is reported then.
        if (this.isViewValid() && this.mediaAdapter != null) {
            this.mediaManager.getSelectedCount();
            if (this.getActivity() instanceof SelectionListener) {
                ((SelectionListener) this.getActivity()).onSelect(this.mediaManager.getSelectedCount(), this);
            }
        }
    }


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this.getArguments() != null) {
            // Layout arguments fall back to the same values as the field initializers.
            this.numColumns = this.getArguments().getInt("ARG_NUM_COLUMNS", 3);
            this.horizontalSpacing = this.getArguments().getInt("ARG_HORIZONTAL_SPACING", 5);
            this.verticalSpacing = this.getArguments().getInt("ARG_VERTICAL_SPACING", 5);
            this.gridPadding = this.getArguments().getInt("ARG_GRID_PADDING", -1);
            this.textColor = this.getArguments().getInt("ARG_TEXT_COLOR", -1);
            this.shadowColor = this.getArguments().getInt("ARG_SHADOW_COLOR", -1);
            this.itemHeightWidthRatio = this.getArguments().getDouble("ARG_ITEM_HEIGHT_WIDTH_RATIO", 1.0D);
            this.textSize = this.getArguments().getInt("ARG_TEXT_SIZE", 12);
        }

        // Created before any view, since onStart and initAdapters use it.
        this.mediaManager = new MediaManager(this.getActivity());
    }

    protected View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.media_chooser_fragment, null);
    }

    @SuppressLint({"InflateParams"})
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = this.createView(inflater);
        this.recyclerView = (RecyclerView) view.findViewById(R.id.grid);
        // Orientation 1 is vertical, with no reversed layout.
        this.recyclerView.setLayoutManager(new GridLayoutManager(this.getContext(), this.numColumns, 1, false));
        // Spacing arguments are in dp and converted to pixels here.
        int horizontalPadding = (int) DeviceUtils.dip2Px(this.getActivity(), this.horizontalSpacing);
        int verticalPadding = (int) DeviceUtils.dip2Px(this.getActivity(), this.verticalSpacing);
        this.recyclerView.addItemDecoration(new GridSpacingItemDecoration(horizontalPadding, verticalPadding, this.numColumns));
        Bundle extras = this.getArguments();
        if (extras != null) {
            this.selectType = extras.getInt("media_choose_select_type");
            this.chooserType = extras.getInt("media_chooser_type", 0);
            // With arguments present the limit defaults to 1; the field value of 9 applies only
            // when there are no arguments.
            this.maxSelectCount = extras.getInt("media_max_select_count", 1);
            this.withCamera = extras.getBoolean("media_with_camera", false);
            this.selectedPaths = extras.getStringArray("media_select_list");
            this.filterSelected = extras.getBoolean("media_filter_selected", false);
            this.openNewPreview = extras.getBoolean("media_open_new_preview", true);
            this.fromPublish = extras.getBoolean("is_from_publish", false);
        }

        // Set once here. It stays true after loadMediaList clears selectedPaths.
        if (this.selectedPaths != null) {
            this.hasSelectedList = true;
        }

        this.opBar = view.findViewById(R.id.op_bar);
        if (this.opBar != null) {
            // 8 is GONE and 0 is VISIBLE.
            this.opBar.setVisibility(!this.shouldShowOpBar() ? 8 : 0);
        }

        this.loadingProgress = view.findViewById(R.id.loading_progress);
        this.previewButton = view.findViewById(R.id.preview);
        if (this.previewButton != null) {
            this.previewButton.setOnClickListener(this.previewClickListener);
        }

        this.previewGrid = (GridView) view.findViewById(R.id.preview_grid);
        if (this.previewGrid != null) {
            this.previewGrid.setOnItemClickListener(this.previewGridClickListener);
        }

        this.previewGridWrapper = view.findViewById(R.id.preview_grid_wrapper);
        if (this.previewGridWrapper != null) {
            this.previewGridWrapper.setVisibility(8);
        }

        if (this.previewGrid != null) {
            this.previewGrid.setVisibility(8);
        }

        this.previewImage = (DraweeImageViewTouch) view.findViewById(R.id.choose_image_preview);
        return view;
    }

    public boolean shouldShowOpBar() {
        return 1 == this.selectType && this.openNewPreview;
    }

    /**
     * Adapters need the activity and the inflated grid, so they are built here and loading starts.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.initAdapters();
        this.notifySelectChanged();
    }

    private void initAdapters() {
        // The load listener is attached only in onStart, after this call, so onResume also calls
        // loadMediaList to show whatever is already loaded.
        this.mediaManager.loadMedia(this.chooserType, false);
        this.mediaAdapter = new MediaChooserAdapter(this, this.getActivity(), this.selectType, this.maxSelectCount, this.numColumns, this.itemHeightWidthRatio, this.horizontalSpacing, this.gridPadding, 0, this.withCamera, this.chooserType, this.selectedPaths, this.fromPublish);
        this.mediaAdapter.setSelectionListener(this.mediaListener);
        this.mediaAdapter.setFolderListener(this.resultCallback);
        this.mediaAdapter.setDurationShadowColor(this.shadowColor);
        this.mediaAdapter.setDurationTextColor(this.textColor);
        this.mediaAdapter.setDurationTextSize(this.textSize);
        MediaLoader.getInstance();
        this.mediaAdapter.setDurationRange(ChooserService.INSTANCE.getMinVideoDuration(), ChooserService.INSTANCE.getMaxVideoDuration());
        this.recyclerView.setAdapter(this.mediaAdapter);
        this.recyclerView.setAdapter(this.mediaAdapter);
        Resources resources = this.getContext().getResources();
        this.previewGridWidth = resources.getDimensionPixelSize(R.dimen.media_chooser_preview_grid_width);
        this.previewGridPadding = resources.getDimensionPixelSize(R.dimen.media_chooser_preview_grid_padding);
        this.previewGridSpacing = resources.getDimensionPixelSize(R.dimen.media_chooser_preview_grid_spacing);
        this.previewGridMargin = resources.getDimensionPixelSize(R.dimen.media_chooser_preview_grid_margin);
        // Three columns with two gaps. For example, width 300, padding 10 and spacing 5 give (300
        // - 20 - 10) / 3 = 90 px, truncated toward zero.
        this.previewItemSize = (this.previewGridWidth - (this.previewGridPadding << 1) - this.previewGridSpacing * 2) / 3;
        this.previewList = new ArrayList<>();
        // The adapter keeps this same list, so changes to previewList show after the adapter is
        // notified.
        this.previewAdapter = new PreviewGridAdapter(this.previewList, this.getActivity(), this.previewItemSize);
        if (this.previewGrid != null) {
            this.previewGrid.setAdapter(this.previewAdapter);
        }

    }

    public void onStart() {
        super.onStart();
        // Every registration here has a matching removal in onStop.
        this.mediaAdapter.registerListeners();
        this.mediaManager.addSelectChangeListener(this.mediaChangeListener);
        this.mediaManager.addLoadListener(this.mediaLoadListener);
    }

    public void onResume() {
        super.onResume();
        // Restores the click listener detached after a single-select tap.
        this.mediaAdapter.setItemClickListener(this.itemClickListener);
        this.loadMediaList();
        this.notifySelectChanged();
    }

    public void onStop() {
        super.onStop();
        this.mediaAdapter.unregisterListeners();
        this.mediaManager.removeSelectChangeListener(this.mediaChangeListener);
        this.mediaManager.removeLoadListener(this.mediaLoadListener);
        // MediaManager is released on every stop, and onStart re-registers on the same instance.
        this.mediaManager.release();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Activity activity = this.getActivity();
        // 0 is RESULT_CANCELED. Only a cancelled crop closes the activity; other cancels are
        // ignored.
        if (resultCode == 0) {
            if (requestCode == 1004) {
                activity.finish();
            }

        } else {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == 1001 || requestCode == 1003 || requestCode == 1004) {
                String filePath = ChooserService.INSTANCE.getPicturePath() + File.separator + this.tempFileName;
                if (StringUtils.isEmpty(filePath)) {
                    return;
                }

                // The camera can report success without writing the file, so a missing file is
                // ignored.
                if (!(new File(filePath)).exists()) {
                    return;
                }

                // Pictures (1001) are scanned as type 0 and everything else as type 1. The scanned
                // model returns through the handler as message 100.
                int type = requestCode == 1001 ? 0 : 1;
                MediaLoader.scanAndNotify(this, this.getActivity(), null, filePath, this.handler, 100, type, true);
            } else if (requestCode == 1002) {
                // Returning from the preview delivers the current selection, then finishes unless
                // the callback asks to stay.
                ChooserCallback callback = ChooserService.INSTANCE.getChooserCallback();
                if (callback != null) {
                    callback.onMediaSelected((BaseActivity) activity, this.getSelectedMedia());
                }

                if (callback == null || callback.shouldFinishOnSelect()) {
                    activity.finish();
                }
            }

        }
    }

    protected List<MediaModel> getSelectedMedia() {
        return this.mediaManager.getSelectedMedia();
    }

    private void loadMediaList() {
        ArrayList medias = new ArrayList();
        List raw = MediaManager.getMediaList(this.chooserType);
        List selected;
        // The initial paths are applied on each load and dropped only once a non-empty list has
        // loaded, so an early empty load does not lose them.
        if (this.selectedPaths != null && this.selectedPaths.length > 0) {
            this.mediaManager.setSelectedPaths(Arrays.asList(this.selectedPaths));
            if (!CollectionUtils.isEmpty(raw)) {
                this.selectedPaths = null;
            }
        }

        selected = this.getSelectedMedia();
        // The camera entry goes first, matching the position shift in previewMedia.
        if (this.withCamera) {
            if (MediaManager.includesImage(this.chooserType)) {
                medias.add(MediaModel.buildCameraModel(0));
            } else if (MediaManager.includesVideo(this.chooserType)) {
                medias.add(MediaModel.buildCameraModel(1));
            }
        }

        medias.addAll(raw);
        Iterator iterator = medias.iterator();

        // drop videos whose container format is not supported
        while (iterator.hasNext()) {
            MediaModel m = (MediaModel) iterator.next();
            String path = m.getFilePath();
            if (m.getType() == 1 && !TextUtils.isEmpty(path)) {
                int index = path.lastIndexOf(".");
                if (index != -1) {
                    String suffix = path.substring(index);
                    if (m != null && !TextUtils.isEmpty(path) && this.excludedSuffixes.contains(suffix)) {
                        iterator.remove();
                    }
                }
            }
        }

        // The adapter gets the filtered list together with the current selection.
        this.mediaAdapter.updateMedia(medias, selected);
        this.showPreview((MediaModel) null);
    }

    /**
     * A capture is inserted at index 0 and selected; in single-select mode it replaces the
     * selection. With no callback the activity finishes without delivering. With a callback it
     * finishes only when shouldFinishAfterCapture is true.
     */
    public void handleMsg(Message msg) {
        if (msg.what == 100) {
            this.mediaManager.refresh();
            Object obj = msg.obj;
            if (obj instanceof MediaModel) {
                MediaModel m = (MediaModel) obj;
                this.mediaManager.insertMedia(0, this.chooserType, m);
                if (this.selectType == 0) {
                    this.mediaManager.clearSelected();
                }

                this.mediaManager.addSelected(m);
                this.showPreview(m);
                Activity activity = this.getActivity();
                if (activity != null) {
                    ChooserCallback callback = ChooserService.INSTANCE.getChooserCallback();
                    if (callback != null && callback.shouldFinishAfterCapture()) {
                        callback.onMediaSelected((BaseActivity) activity, this.getSelectedMedia());
                        activity.finish();
                    }

                    if (callback == null) {
                        activity.finish();
                    }

                }
            }
        }
    }

    protected boolean interceptItemClick(View view, MediaModel model, int position, boolean fromPublish) {
        return true;
    }

    /**
     * Square cells of itemSize pixels; images are decoded at cell size. Recycled views are reused
     * as they are.
     */
    private class PreviewGridAdapter extends BaseAdapter {
        private List<MediaModel> items;
        private Context context;
        private int itemSize;

        public PreviewGridAdapter(List<MediaModel> items, Context context, int itemSize) {
            this.items = items;
            this.context = context;
            this.itemSize = itemSize;
            if (this.items == null) {
                this.items = new ArrayList<>();
            }

        }

        public int getCount() {
            return this.items.size();
        }

        public Object getItem(int position) {
            return this.items.get(position);
        }

        public long getItemId(int position) {
            return (long) position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            SimpleDraweeView drawee;
            if (convertView == null) {
                drawee = new SimpleDraweeView(this.context);
                drawee.setLayoutParams(new AbsListView.LayoutParams(this.itemSize, this.itemSize));
            } else {
                drawee = (SimpleDraweeView) convertView;
            }

            MediaModel item = this.items.get(position);
            if (item != null) {
                ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse("file://" + item.getFilePath())).setResizeOptions(new ResizeOptions(this.itemSize, this.itemSize)).build();
                PipelineDraweeControllerBuilder imageRequestBuilder = Fresco.newDraweeControllerBuilder();
                drawee.setController(imageRequestBuilder.setOldController(drawee.getController()).setImageRequest(request).build());
            }

            return drawee;
        }
    }
}
