/*
 * Wraps a preview fragment in its own activity. The static starter packs the preview options into
 * intent extras, and onCreate passes all of those extras to a new ChooserPreviewFragment as its
 * arguments. The result returns through startActivityForResult to whichever fragment or activity
 * launched it. When the intent carries bundle_enter_preview_from_outside set to true, this screen
 * also handles cleanup on destroy: it releases the fragment's media manager and clears the shared
 * chooser callback.
 */
package com.wellavio.android.module.chooser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.bytedance.apm.agent.instrumentation.ActivityInstrumentation;
import com.bytedance.apm.agent.instrumentation.PageInstrumentation;
import com.wellavio.android.common.ui.BaseActivity;
import com.wellavio.android.module.choose.R;

import java.util.ArrayList;

public class LocalImagePreviewActivity extends BaseActivity {

    private ChooserPreviewFragment previewFragment;
    private boolean enterFromOutside;

    public static void startPreviewForResult(final Activity activity, final Fragment fragment, final int requestCode
            , int mediaCacheType, boolean viewSelectedOnly, int entryIndex, int maxSelectCount, boolean checkDisable
            , String[] extraMedia, ArrayList<String> extraMedias, ArrayList<String> allMedias) {

        // A null activity makes the call do nothing. The activity is needed even when a fragment
        // is given, because it is used to build the intent.
        if (null == activity) {
            return;
        }

        Intent intent = new Intent(activity, LocalImagePreviewActivity.class);
        intent.putExtra("media_cache_type", mediaCacheType);
        intent.putExtra("entry_index", entryIndex);
        intent.putExtra("view_selected_only", viewSelectedOnly);
        intent.putExtra("media_max_select_count", maxSelectCount);
        intent.putExtra("key_preview_check_disable", checkDisable);
        // The array extra, the selected list and the full list travel under separate keys, and the
        // fragment reads them back from its arguments.
        intent.putExtra("key_preview_ori_files", extraMedia);
        intent.putExtra("key_preview_selected_files",extraMedias);
        intent.putExtra("key_preview_files", allMedias);


        // Starting through the fragment sends the result to the fragment's onActivityResult rather
        // than the activity's.
        if (null != fragment) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The paired onTrace calls, with true and then false, mark the start and end of this
        // lifecycle method for the monitoring library.
        PageInstrumentation.onAction("com.wellavio.android.module.chooser.LocalImagePreviewActivity", "onCreate");
        ActivityInstrumentation.onTrace("com.wellavio.android.module.chooser.LocalImagePreviewActivity", "onCreate", true);
        super.onCreate(savedInstanceState);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        previewFragment = new ChooserPreviewFragment();
        Bundle bundle = getIntent().getExtras();
        // The whole extras bundle is passed, so the fragment reads the same keys that
        // startPreviewForResult wrote.
        previewFragment.setArguments(bundle);
        transaction.add(R.id.root_view, previewFragment);
        // commitAllowingStateLoss does not throw if the activity's state has already been saved.
        transaction.commitAllowingStateLoss();

        // Defaults to false when the extra is absent, and in that case onDestroy leaves the media
        // manager and the chooser callback untouched.
        enterFromOutside = getIntent().getBooleanExtra("bundle_enter_preview_from_outside", false);
        ActivityInstrumentation.onTrace("com.wellavio.android.module.chooser.LocalImagePreviewActivity", "onCreate", false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (enterFromOutside) {
            // previewFragment is checked again, although onCreate always assigns it, before its
            // media manager is released.
            if (previewFragment != null) {
                previewFragment.getMediaManager().release();
            }
            ChooserService.INSTANCE.removeChooserCallback();
        }
    }

    @Override
    public int getRootViewId() {
        return R.id.root_view;
    }

    @Override
    public void onResume() {
        PageInstrumentation.onAction("com.wellavio.android.module.chooser.LocalImagePreviewActivity", "onResume");
        ActivityInstrumentation.onTrace("com.wellavio.android.module.chooser.LocalImagePreviewActivity", "onResume", true);
        super.onResume();
        ActivityInstrumentation.onTrace("com.wellavio.android.module.chooser.LocalImagePreviewActivity", "onResume", false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityInstrumentation.onTrace("com.wellavio.android.module.chooser.LocalImagePreviewActivity",
                "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }
}
