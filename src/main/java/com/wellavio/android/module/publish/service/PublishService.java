/*
 * Single entry point for publishing, held as one enum instance. It sends logged-out users to login
 * and blocks new publishing while an upload is running. Otherwise it shows a guide once per user,
 * tracked in shared preferences, or starts the publish flow directly. Initialisation creates the
 * notification helper and rebuilds working directories and bundled resources on a background task.
 * Other methods build and update status views, look up or remove drafts, and send images to the
 * edit screen while keeping the caller's callback to return later.
 */
package com.wellavio.android.module.publish.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.wellavio.android.auto.LoginService_Proxy;
import com.wellavio.android.auto.PersonService_Proxy;
import com.wellavio.android.auto.callback.ImageEditCallback;
import com.wellavio.android.common.ui.BaseActivity;
import com.wellavio.android.common.ui.ToastManager;
import com.wellavio.android.common.utils.FileUtils2;
import com.wellavio.android.common.utils.task.TaskManager;
import com.wellavio.android.moblog.LogDataWrapper;
import com.wellavio.android.model.data.publish.PublishDraft;
import com.wellavio.android.model.data.publish.PublishImage;
import com.wellavio.android.model.event.PublishStatusEvent;
import com.wellavio.android.module.publish.R;
import com.wellavio.android.module.publish.activity.PublishStatusView;
import com.wellavio.android.module.publish.activity.publishimageedit.PublishImageEditActivity;
import com.wellavio.android.module.publish.draft.PublishDraftStore;
import com.wellavio.android.module.publish.draft.PublishLauncher;
import com.wellavio.android.module.publish.upload.PublishManager;
import com.wellavio.android.module.publish.view.PublishGuideDialog;
import com.ss.android.socialbase.mediamanager.MediaModel;
import com.ss.android.vesdk.h;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public enum  PublishService {
    INSTANCE;

    public static final String SHARED_PUBLISH_USE = "shared_publish_use";


    /**
     * Null until initPublishService runs; notification clicks before that are ignored.
     */
    PublishNotificationHelper publishNotifactionHelper;

    public void dealNotificationClick(Intent paramIntent) {
        if (this.publishNotifactionHelper != null)
            this.publishNotifactionHelper.handleIntent(paramIntent);
    }

    public View getPublishStatusView(BaseActivity activity, PublishDraft draft, int index) throws Throwable {
        PublishStatusView publishStatusView = new PublishStatusView(0, index, draft, activity);
        // Tagged with the draft id, e.g. draft 17 gets "PublishDraft_17", so each draft's view
        // carries a distinct tag.
        publishStatusView.setTag("PublishDraft_" + draft.getId());
        return publishStatusView;
    }

    public void updatePublishStatusView(View statusView, PublishStatusEvent event) {
        // Views of any other type are left as they are.
        if (statusView instanceof PublishStatusView) {
            ((PublishStatusView) statusView).updateStatus(event.getProgress(), event.getStatusCode());
        }
    }

    public void openPublishDialog(BaseActivity activity, long topicId, String topicTitle, LogDataWrapper logDataWrapper, boolean hideStatusBar, boolean setNavBarImmersive) {
        // Logged-out users are sent to login and nothing else happens; logDataWrapper must be
        // non-null on this path.
        if (!PersonService_Proxy.INSTANCHE.isLogin()) {
            LoginService_Proxy.INSTANCE.goToLoginActivity(activity, "click_publish", logDataWrapper.getPage(), logDataWrapper.getPage_type());
            return;
        }
        // While an upload is running, only a toast is shown.
        if (!PublishManager.INSTANCE.isPublishingNow()) {
            if (this.isNeedShowGuide(activity)) {
                // The flag is written before the dialog is shown, so the guide appears at most
                // once per user even if it is dismissed.
                this.setNeedShowGuide(activity);
                new PublishGuideDialog(activity, 80, topicId, topicTitle, logDataWrapper, hideStatusBar, setNavBarImmersive).show();
            } else {
                PublishLauncher.Companion.startPublish(activity, topicId, topicTitle, logDataWrapper, hideStatusBar, setNavBarImmersive);
            }
        } else {
            ToastManager.showCentered(activity, activity.getString(R.string.publishing));
        }
    }

    private boolean isNeedShowGuide(BaseActivity activity) {
        // Flags live in the shared_publish_use file keyed by the user id as text, e.g. user 42
        // uses key "42".
        SharedPreferences sharedPreferences = activity.getSharedPreferences(SHARED_PUBLISH_USE, Context.MODE_PRIVATE);
        Long userId = PersonService_Proxy.INSTANCHE.getMyUserId();
        // A null user id means no guide; a missing key counts as not yet shown.
        if (userId != null && !sharedPreferences.getBoolean(userId.toString(), false)) {
            return true;
        }
        return false;
    }

    private void setNeedShowGuide(BaseActivity activity) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences(SHARED_PUBLISH_USE, Context.MODE_PRIVATE);
        Long userId = PersonService_Proxy.INSTANCHE.getMyUserId();
        sharedPreferences.edit().putBoolean(userId.toString(), true).apply();
    }

    public void checkDraft(Context context) {
        PublishDraftStore.INSTANCE.checkUnsentDraft(context);
    }

    /**
     * Sets up the notification helper and the SDK, then prepares the working
     * directories and copies the bundled resources in the background.
     */
    public void initPublishService(Context context) {
        publishNotifactionHelper = new PublishNotificationHelper(context);
        h.a(context.getApplicationContext(), context.getExternalFilesDir(null).getAbsolutePath());
        // The root must be set here, before the background task reads FileUtils2.rootDir.
        FileUtils2.setRootDir(FileUtils2.getRootDir(context));

        // Runs off the calling thread, so callers cannot assume the folders and resources are
        // ready when this method returns.
        TaskManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    File rootDirFile = new File(FileUtils2.rootDir);
                    // An existing root keeps its other folders, but the resource and cache folders
                    // are deleted so they are rebuilt from scratch.
                    if (rootDirFile.exists()) {
                        FileUtils2.deleteDir(FileUtils2.resourceDir);
                        FileUtils2.deleteDir(FileUtils2.cacheDir);
                    } else {
                        FileUtils2.makeDir(FileUtils2.rootDir);
                    }
                    // Each working folder is created in turn; resourceDir must exist before the
                    // asset copy below fills it.
                    FileUtils2.makeDir(FileUtils2.resourceDir);
                    FileUtils2.makeDir(FileUtils2.tempDir);
                    FileUtils2.makeDir(FileUtils2.effectDir);
                    FileUtils2.makeDir(FileUtils2.modelDir);
                    FileUtils2.makeDir(FileUtils2.cacheDir);
                    // The video cover screen writes the chosen cover straight into this one.
                    FileUtils2.makeDir(FileUtils2.pictureCacheDir);

                    FileUtils2.copyAssets(context, FileUtils2.assetName, FileUtils2.resourceDir);
                    // Stores cacheDir under the setting key algorithmResource.
                    FileUtils2.saveSetting(context, "algorithmResource", FileUtils2.cacheDir);

                    if (h.a()) {
                        h.b();
                    }
                } catch (Exception e) {
                    // A failure is only printed; steps after the failing one are skipped and
                    // nothing is retried.
                    e.printStackTrace();
                }
            }
        });
    }


    public Boolean isPublishing() {
        return PublishManager.INSTANCE.isPublishingNow();
    }


    public void jumpSelectImage(Activity activity, long topicId, String topicTitle, boolean hideStatusBar) {
        PublishLauncher.Companion.startPublish(activity, topicId, topicTitle, null, hideStatusBar, false);
    }

    public void jumpSelectVideo(Activity activity, long topicId, String topicTitle, boolean hideStatusBar) {
        // Starts the same launch as jumpSelectImage, with no log data and no immersive navigation
        // bar.
        PublishLauncher.Companion.startPublish(activity, topicId, topicTitle, null, hideStatusBar, false);
    }

    public PublishDraft getDraftById(long id) {
        return PublishDraftStore.INSTANCE.findByItemId(id);
    }

    public void removeDraft(PublishDraft publishDraft) {
        PublishDraftStore.INSTANCE.removeDraft(publishDraft, true);
    }

    /**
     * Holds only the latest callback; each cropImages call replaces it.
     */
    ImageEditCallback mCallback;

    public void cropImages(Activity activity, ImageEditCallback imageEditCallback, List<MediaModel> mediaModels, int maxPhotoCount, int type) {
        mCallback = imageEditCallback;
        Intent intent = new Intent(activity, PublishImageEditActivity.class);
        List<PublishImage> imageDatas = new ArrayList<>();
        // Each media item becomes a PublishImage with its path, width and height, and its other
        // fields start empty, zero or null.
        for (MediaModel model : mediaModels) {
            imageDatas.add(new PublishImage(model.getFilePath(), model.getWidth(), model.getHeight(), "", "", 0
                    , null));
        }
        // The cast to ArrayList lets the Serializable overload of putExtra accept the list.
        intent.putExtra("image_data", (ArrayList) imageDatas);
        intent.putExtra("image_width", maxPhotoCount);
        intent.putExtra("image_height", type);
        intent.putExtra("need_to_publish_activity", false);
        activity.startActivity(intent);
    }

    /**
     * Returns the callback from the latest cropImages call, or null if there has been none.
     */
    public ImageEditCallback getImageEditCallbackCallback() {
        return mCallback;
    }
}
