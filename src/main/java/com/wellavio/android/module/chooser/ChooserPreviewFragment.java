/*
 * Shows a full-screen, swipeable preview of media items and lets the user toggle each item's
 * selection before finishing. onCreateView wires the pager and buttons. onActivityCreated then
 * builds a MediaManager, reads the arguments into the list to show and hands that list to a
 * PreviewPagerAdapter. Page changes, selection toggles and manager change events all end in
 * updateBottomBar or the finish button, which read selection state from the shared MediaManager.
 * The manager listener is registered only between onStart and onStop, and leaving goes through
 * cancelAndFinish or finishWithResult, which set the host activity's result before finishing it.
 */
package com.wellavio.android.module.chooser;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.common.utility.DeviceUtils;
import com.bytedance.ies.uikit.base.BaseFragment;
import com.wellavio.android.module.choose.R;
import com.ss.android.socialbase.mediamanager.MediaManager;
import com.ss.android.socialbase.mediamanager.MediaModel;

import java.util.Arrays;
import java.util.List;

public class ChooserPreviewFragment extends BaseFragment {
    private EnhancedViewPager viewPager;
    private View titleBar;
    private View backView;
    private View selectedStatus;
    private View opBar;
    private TextView finishButton;
    /**
     * Created in onActivityCreated, so it is null until then; the task posted in onCreateView
     * checks for that.
     */
    private PreviewPagerAdapter adapter;

    /**
     * Page to open on; it is applied only when it is smaller than the list size.
     */
    private int entryIndex;
    private boolean viewSelectedOnly;
    private int maxSelectCount;
    private int cacheType;
    /**
     * Paths whose selection toggle is disabled when checkDisable is set.
     */
    private String[] oriFiles;
    private List<String> selectedFiles;
    private List<String> previewFiles;
    /**
     * When true, finishing also passes the selection to the ChooserService callback.
     */
    private boolean fromOutside;
    private boolean checkDisable;

    private List<MediaModel> mediaList;

    private MediaManager mediaManager;

    public MediaManager getMediaManager() {
        return mediaManager;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.media_chooser_preview_fragment, null);
        viewPager = (EnhancedViewPager) root.findViewById(R.id.viewpager);
        titleBar = root.findViewById(R.id.title_bar);
        backView = root.findViewById(R.id.back_view);
        selectedStatus = root.findViewById(R.id.selected_status);
        opBar  = root.findViewById(R.id.op_bar);
        finishButton = (TextView) root.findViewById(R.id.tv_finish);

        viewPager.setOnPageChangeListener(pageChangeListener);
        // Posting defers the first bar refresh until the view runs its queued work; if the adapter
        // exists by then, the current page's state is applied as though that page had just been
        // selected.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    pageChangeListener.onPageSelected(viewPager.getCurrentItem());
                }
            }
        });
        backView.setOnClickListener(clickListener);
        selectedStatus.setOnClickListener(clickListener);
        finishButton.setOnClickListener(clickListener);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mediaManager = new MediaManager(getActivity());
        // Without arguments there is nothing to show, so the host is finished with a cancelled
        // result and no adapter is built.
        if (!loadArguments()) {
            cancelAndFinish();
            return;
        }
        adapter = new PreviewPagerAdapter(getContext());
        adapter.addItems(mediaList);
        viewPager.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // An entry index past the end leaves the pager on its default page and skips this refresh,
        // e.g. entryIndex 5 with 3 items.
        if (entryIndex < mediaList.size()) {
            viewPager.setCurrentItem(entryIndex);
            updateBottomBar(mediaList.get(entryIndex));
        }
    }

    /**
     * Reads the launch arguments and picks the list to show. With view_selected_only, the
     * manager's selection is set to the selected paths; otherwise a non-empty preview list is used
     * the same way; otherwise every media item is shown. In both selection cases the list is what
     * getSelectedMedia returns after setSelectedPaths, so it is also the starting selection.
     * Returns false only when there are no arguments.
     */
    private boolean loadArguments() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            return false;
        }
        entryIndex = arguments.getInt("entry_index");
        viewSelectedOnly = arguments.getBoolean("view_selected_only");
        maxSelectCount = arguments.getInt("media_max_select_count");
        cacheType = arguments.getInt("media_cache_type");
        oriFiles = arguments.getStringArray("key_preview_ori_files");
        selectedFiles = arguments.getStringArrayList("key_preview_selected_files");
        previewFiles = arguments.getStringArrayList("key_preview_files");

        if (viewSelectedOnly) {
            mediaManager.setSelectedPaths(selectedFiles);
            mediaList = mediaManager.getSelectedMedia();
        } else if(previewFiles != null && previewFiles.size() > 0){
            mediaManager.setSelectedPaths(previewFiles);
            mediaList = mediaManager.getSelectedMedia();
        } else {
            mediaList = mediaManager.getAllMedia();
        }

        fromOutside = arguments.getBoolean("bundle_enter_preview_from_outside", false);
        checkDisable = arguments.getBoolean("key_preview_check_disable", false);
        // remove camera
        if (mediaList != null && mediaList.size() > 0 && mediaList.get(0).getId() == -1L) {
            mediaList.remove(0);
        }
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with removal in onStop, so change events reach this screen only while it is
        // started.
        mediaManager.addListener(mediaListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        mediaManager.removeListener(mediaListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.back_view) {
                cancelAndFinish();
            } else if (id == R.id.selected_status) {
                toggleSelect();
            } else if (id == R.id.tv_finish) {
                finishWithResult();
            }
        }
    };

    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            toggleChrome();
            return true;
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Each newly shown page refreshes the check state and finish button for its own item.
            updateBottomBar(adapter.getMediaAt(position));
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private MediaManager.OnMediaChangedListener mediaListener = new MediaManager.OnMediaChangedListener() {
        @Override
        public void onChanged() {
            // Skips the update unless isViewValid() holds, since this listener can fire outside
            // the view's lifetime.
            if (!isViewValid()) {
                return;
            }
            // Sets the label to the bare selected count; updateBottomBar writes the finish_num
            // text instead.
            finishButton.setText(getSelectedCountText());
            if (mediaManager.getSelectedCount() == 0) {
                finishButton.setEnabled(false);
            } else {
                finishButton.setEnabled(true);
            }
        }
    };


    /**
     * Confirms the selection: the host gets RESULT_OK and is finished. Then, only for an outside
     * entry with a registered callback, the callback receives the manager's selected media.
     * Nothing happens if the fragment has no activity.
     */
    private void finishWithResult() {
        Activity host = getActivity();
        if (host == null) {
            return;
        }
        host.setResult(Activity.RESULT_OK);
        host.finish();
        if (fromOutside && ChooserService.INSTANCE.getChooserCallback() != null) {
            ChooserService.INSTANCE.getChooserCallback().onMediaSelected(null, mediaManager.getSelectedMedia());
        }
    }

    /**
     * Flips selection of the item on the current page. Adding is refused with a toast once the
     * count reaches maxSelectCount, e.g. 9 of 9 selected; the single-choice message is used when
     * the maximum is 1 or less. The bar is refreshed whichever branch ran.
     */
    private void toggleSelect() {
        MediaModel media = adapter.getMediaAt(viewPager.getCurrentItem());
        if (mediaManager.getSelectedMedia().contains(media)) {
            mediaManager.removeSelected(media);
        } else {
            if (mediaManager.getSelectedCount() >= maxSelectCount) {
                String toastText;
                if (maxSelectCount > 1) {
                    toastText = getActivity().getString(R.string.media_choose_select_limit_error, maxSelectCount);
                } else {
                    toastText = getActivity().getString(R.string.media_choose_only_single);
                }
                DeviceUtils.showToast(getActivity(), toastText);
            } else {
                mediaManager.addSelected(media);
            }
        }
        updateBottomBar(media);
    }

    private void updateBottomBar(MediaModel current) {
        // Original files cannot be toggled here while checkDisable is on. Every other item
        // re-enables the control, which is needed because one control serves every page.
        if (checkDisable && oriFiles != null && Arrays.asList(oriFiles).contains(current.getFilePath())) {
            selectedStatus.setEnabled(false);
        } else {
            selectedStatus.setEnabled(true);
        }

        // Example: 2 selected with a maximum of 9 formats finish_num with 2 and 9.
        finishButton.setText(getString(R.string.finish_num, mediaManager.getSelectedCount(), maxSelectCount));
        selectedStatus.setSelected(mediaManager.getSelectedMedia().contains(current));
        // An empty selection cannot be confirmed.
        if (mediaManager.getSelectedCount() == 0) {
            finishButton.setEnabled(false);
        } else {
            finishButton.setEnabled(true);
        }
    }

    private String getSelectedCountText() {
        return "" + mediaManager.getSelectedCount();
    }

    /**
     * Leaves without confirming, and nothing is sent to the callback.
     */
    private void cancelAndFinish() {
        Activity host = getActivity();
        if (host == null) {
            return;
        }
        host.setResult(Activity.RESULT_CANCELED);
        host.finish();
    }

    /**
     * Both bars follow the title bar's current visibility, so they hide and show together.
     */
    private void toggleChrome() {
        boolean visible = titleBar.getVisibility() == View.VISIBLE;
        titleBar.setVisibility(visible ? View.GONE : View.VISIBLE);
        opBar.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

}
