/*
 * Media picker screen. The static starter checks storage read permission, asks for it if needed,
 * and then opens this activity with the chooser options as extras. onCreate sets the title from
 * the chooser type, adds a MediaChooserFragment that gets the same extras, and builds a folder
 * dialog that the title and arrow toggle. Folder lists come back through mediaListListener, and
 * onSelect from SelectionListener keeps the finish button in step with the selection count. The
 * callback stored in ChooserService is notified on create, start, stop and selection, and it is
 * cleared in onDestroy.
 */
package com.wellavio.android.module.chooser;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Pair;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.TextView;

import com.bytedance.apm.agent.instrumentation.ActivityInstrumentation;
import com.bytedance.apm.agent.instrumentation.PageInstrumentation;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.wellavio.android.auto.autochooser.ChooserCallback;
import com.wellavio.android.common.ui.BaseActivity;
import com.wellavio.android.common.ui.ToastManager;
import com.wellavio.android.module.choose.R;
import com.ss.android.socialbase.mediamanager.MediaTypes;

import java.util.ArrayList;
import java.util.List;

/**
 * 展示图片和视频的界面
 */

public class MediaChooserActivity extends BaseActivity implements SelectionListener {

    /**
     * Static field for the pending permission callback. The callback reads this field to
     * unregister itself once a matching result arrives.
     */
    public static BaseActivity.PermissionResultCallback pendingPermissionCallback;
    protected MediaChooserFragment mediaFragment;
    private int maxSelectCount;
    /**
     * Starts as the image title. onCreate switches it for mixed and video modes, and
     * mediaListListener uses it to rename the all-media folder.
     */
    private int titleResId = R.string.media_image_chooser;
    private View expandMoreView;
    private TextView finishButton;
    private TextView titleView;
    private DirectoryChooserDialog folderDialog;
    private List<Pair<MediaFolder, String>> mediaItems;
    /**
     * Index of the folder now shown, restored as the selected row each time the dialog opens.
     */
    private int selectedFolderIndex = 0;
    private final View.OnClickListener titleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //点击标题
            if (folderDialog != null) {
                // Tapping the title or the arrow toggles the folder dialog. Before the dialog is
                // shown, the current folder is marked as selected.
                if (folderDialog.isShowing()) {
                    folderDialog.dismiss();
                } else {
                    folderDialog.setSelectedIndex(selectedFolderIndex);
                    folderDialog.show();
                }
            }
        }
    };

    private final AdapterView.OnItemClickListener folderItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // The bounds check keeps the clicked position inside mediaItems, which is assigned
            // together with the dialog's directory list.
            if (null != mediaFragment && position < mediaItems.size()) {
                mediaFragment.removeMediaAt(position);

                String title = mediaItems.get(position).first.getName();
                // Names longer than 10 characters are cut to their first 10 plus "...", so a
                // 14-character name shows 10 characters followed by three dots.
                if (title.length() > 10) {
                    title = title.substring(0, 10) + "...";
                }
                titleView.setText(title);
                selectedFolderIndex = position;
            }
        }
    };

    protected final FolderSelectCallback mediaListListener = new FolderSelectCallback() {
        @Override
        public void onPathsSelected(ArrayList<Pair<MediaFolder, String>> items) {
            if (null != folderDialog) {
                //记录下目录的集合
                folderDialog.setDirectories(items);
                // The dialog list and mediaItems are updated only when the dialog exists, which
                // keeps the two in step for folderItemClickListener.
                mediaItems = items;

                if (null != items && items.size() > 0) {
                    MediaFolder firstFolder = items.get(0).first;
                    // If the first entry is the all-media folder, it is renamed to the current
                    // title string so that it matches the screen title.
                    if (firstFolder.isAllFolder()) {
                        firstFolder.setName(getString(titleResId));
                    }
                }
            }
        }
    };

    public static void startMediaChooser(final Activity activity, final int chooserType, final int selectType,
                                         final int maxSelectCount, final boolean showCamera,
                                         final String[] selectedList, final boolean filterSelected) {
        if (null == activity) {
            return;
        }

        // Only READ_EXTERNAL_STORAGE is checked. Without it, the chooser opens only after the user
        // grants the request.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {

            // Only a BaseActivity gets a registered callback. For any other activity the request
            // is shown, but nothing in this method launches the chooser afterwards.
            if (activity instanceof BaseActivity) {
                pendingPermissionCallback = new BaseActivity.PermissionResultCallback() {
                    @Override
                    public void onPermissionsResult(String[] permissions, int[] grantResults) {
                        // Results for any other request return early, so the callback stays
                        // registered for the next result.
                        if (permissions.length != 1 || !Manifest.permission.READ_EXTERNAL_STORAGE.equals(permissions[0])) {
                            return;
                        }

                        // If permission granted, start media chooser activity via intent
                        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                            startChooserIntent(activity, chooserType, selectType, maxSelectCount, showCamera, selectedList, filterSelected);
                        } else {
                            // 永久禁止并且显示"不再提示"或用户只是直接点击了"拒绝"
                            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                ToastManager.showCentered(activity, "请允许存储空间权限");
                            }
                        }
                        ((BaseActivity) activity).removePermissionResultCallback(pendingPermissionCallback);
                    }
                };
                ((BaseActivity) activity).registerPermissionsResultCallback(pendingPermissionCallback);
            }

            // The permission request is sent whether or not a callback was registered.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
        } else {
            startChooserIntent(activity, chooserType, selectType, maxSelectCount, showCamera, selectedList, filterSelected);
        }
    }

    private static void startChooserIntent(final Activity activity, final int chooserType, final int selectType,
                                           final int maxSelectCount, final boolean showCamera,
                                           final String[] selectedList, final boolean filterSelected) {
        Intent chooserIntent = new Intent(activity, MediaChooserActivity.class);
        chooserIntent.putExtra("media_chooser_type", chooserType);
        chooserIntent.putExtra("media_choose_select_type", selectType);
        chooserIntent.putExtra("media_max_select_count", maxSelectCount);
        chooserIntent.putExtra("media_with_camera", showCamera);
        // The selection list extra is left out when null, so readers find no key at all rather
        // than a null array.
        if(null != selectedList) {
            chooserIntent.putExtra("media_select_list", selectedList);
        }
        chooserIntent.putExtra("media_filter_selected", filterSelected);
        // A plain startActivity is used, so picked media come back through ChooserCallback, not
        // onActivityResult.
        activity.startActivity(chooserIntent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Every permission result is also forwarded to the fragment. mediaFragment is assigned in
        // onCreate, which runs before any result can arrive.
        mediaFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.media_chooser_activity;
    }

    @Override
    protected void onResume() {
        PageInstrumentation.onAction("com.wellavio.android.module.chooser.MediaChooserActivity", "onResume");
        ActivityInstrumentation.onTrace("com.wellavio.android.module.chooser.MediaChooserActivity", "onResume", true);
        super.onResume();

        // The listener is set again on each resume because onFinishClicked unbinds it, so
        // returning to the screen re-enables the button.
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //解除finish按键的onClick事件，防止多次触发
                finishButton.setOnClickListener(null);
                onFinishClicked();
            }
        });
        ActivityInstrumentation.onTrace("com.wellavio.android.module.chooser.MediaChooserActivity", "onResume", false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        PageInstrumentation.onAction("com.wellavio.android.module.chooser.MediaChooserActivity", "onCreate");
        ActivityInstrumentation.onTrace("com.wellavio.android.module.chooser.MediaChooserActivity", "onCreate", true);
        super.onCreate(savedInstanceState);

        // Image memory caches are cleared when the screen is created and again in onDestroy.
        Fresco.getImagePipeline().clearMemoryCaches();

        Intent intent = getIntent();
        // Missing extras default to all media types and a max select count of 0.
        int chooserType = intent.getIntExtra("media_chooser_type", MediaTypes.getAllType());
        maxSelectCount = intent.getIntExtra("media_max_select_count", 0);
        findViewById(R.id.back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        finishButton = (TextView) findViewById(R.id.tv_finish);
        titleView = (TextView) findViewById(R.id.title_view);
        // Both the all type and image plus video show the mixed title. Video only shows the video
        // title and hides the finish button. Image only and unknown types keep the image title.
        if (MediaTypes.getAllType() == chooserType ||
                (MediaTypes.hasVideo(chooserType) && MediaTypes.hasImage(chooserType))) {
            // media
            titleView.setText(R.string.media_all_chooser);
            titleResId = R.string.media_all_chooser;
        } else if (MediaTypes.hasVideo(chooserType)) {
            // video
            titleView.setText(R.string.media_video_chooser);
            titleResId = R.string.media_video_chooser;
            finishButton.setVisibility(View.INVISIBLE);
        } else if (MediaTypes.hasImage(chooserType)) {
            // image
            titleView.setText(R.string.media_image_chooser);
        } else {
            // default image
            titleView.setText(R.string.media_image_chooser);
        }
        // The fragment is created before the folder dialog, which is why mediaListListener checks
        // for a null dialog.
        initMediaFragment();

        expandMoreView = findViewById(R.id.expand_more_view);
        final View titleBar = findViewById(R.id.title_bar);
        // The runnable is posted so that the title bar has been measured. It reads folderDialog,
        // which is assigned later in this same onCreate and so exists when the runnable runs.
        titleBar.post(new Runnable() {
            @Override
            public void run() {
                int titleHeight = titleBar.getMeasuredHeight();
                folderDialog.setYOffset(titleHeight);
            }
        });
        titleView.setOnClickListener(titleClickListener);
        expandMoreView.setOnClickListener(titleClickListener);

        folderDialog = new DirectoryChooserDialog(this, folderItemClickListener);
        folderDialog.setCanceledOnTouchOutside(true);
        // Show and dismiss both use the same arrow builder, which picks the rotation direction
        // from isShowing at that moment.
        folderDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                expandMoreView.startAnimation(createArrowAnimation());

            }
        });
        folderDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                expandMoreView.startAnimation(createArrowAnimation());
            }
        });

        // The stored callback is told the chooser exists only after the views and the dialog are
        // built.
        ChooserCallback callback = ChooserService.INSTANCE.getChooserCallback();
        if (null != callback) {
            callback.onChooserCreate();
        }
        ActivityInstrumentation.onTrace("com.wellavio.android.module.chooser.MediaChooserActivity", "onCreate", false);
    }

    protected void initMediaFragment() {

        // In case this activity was started with special instructions from an
        // Intent, pass the Intent's extras to the fragment as arguments
        mediaFragment = new MediaChooserFragment();
        if (null != getIntent()) {
            mediaFragment.setArguments(getIntent().getExtras());
        }
        // Sends the fragment's folder reports back to this activity.
        mediaFragment.setResultCallback(mediaListListener);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fTran = fragmentManager.beginTransaction();
        // The commit is asynchronous, so the fragment's views do not exist yet while onCreate
        // continues.
        fTran.replace(R.id.media_container, mediaFragment);
        fTran.commit();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Start and stop are passed on to the stored callback, if there is one.
        ChooserCallback callback = ChooserService.INSTANCE.getChooserCallback();
        if (null != callback) {
            callback.onStart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        ChooserCallback callback = ChooserService.INSTANCE.getChooserCallback();
        if (null != callback) {
            callback.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the fragment's media manager and clears image caches. It then closes an open
        // dialog so its window is not leaked, and finally drops the shared callback.
        if (null != mediaFragment) {
            mediaFragment.getMediaManager().release();
        }
        Fresco.getImagePipeline().clearMemoryCaches();
        if(null != folderDialog && folderDialog.isShowing()) {
            folderDialog.dismiss();
        }
        ChooserService.INSTANCE.removeChooserCallback();
    }

    /**
     * 产生标题右侧箭头的动画
     */
    private Animation createArrowAnimation() {
        // While the dialog is showing, the arrow turns from 0 to -180 degrees; otherwise it turns
        // back from -180 to 0. It rotates around its own centre over 300 ms and keeps the final
        // angle.
        int rotate[] = {0, -180};
        if (null != folderDialog && folderDialog.isShowing()) {
            rotate[0] = 0;
            rotate[1] = -180;
        } else {
            rotate[0] = -180;
            rotate[1] = 0;
        }
        Animation imgAni = new RotateAnimation(rotate[0], rotate[1], Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        imgAni.setDuration(300);
        imgAni.setFillAfter(true);
        return imgAni;
    }

    @Override
    public void onSelect(int count, MediaChooserFragment fragment) {
        // sync finish button
        if (count > 0) {
            // For example, with 3 of a maximum 9 selected, the button is enabled and shows
            // finish_num formatted with 3 and 9. At 0 it is disabled and reads the plain label.
            finishButton.setEnabled(true);
            finishButton
                    .setText(this.getString(R.string.finish_num,
                            count, maxSelectCount));
        } else {
            finishButton.setEnabled(false);
            finishButton.setText("完成");
        }
    }


    private void onFinishClicked() {
        // The selection is handed over only when both a callback and the fragment exist. With no
        // callback, the screen simply finishes.
        ChooserCallback chooserCallback = ChooserService.INSTANCE.getChooserCallback();
        // The selection is handed over before shouldFinishOnSelect is checked. If shouldFinishOnSelect returns false,
        // the screen stays open and the button stays unbound until the next onResume.
        if (null != chooserCallback && null != mediaFragment) {
            chooserCallback.onMediaSelected(MediaChooserActivity.this,
                    mediaFragment.getMediaManager().getSelectedMedia());
        }

        if (null != chooserCallback && !chooserCallback.shouldFinishOnSelect()) {
            return;
        }

        //关闭这个页面
        finish();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A request code of 1 returning RESULT_OK from a child screen also closes the chooser.
        if (requestCode == 1 &&
                resultCode == Activity.RESULT_OK) {
            finish();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityInstrumentation.onTrace("com.wellavio.android.module.chooser.MediaChooserActivity", "onWindowFocusChanged",
                true);
        super.onWindowFocusChanged(hasFocus);
    }
}
