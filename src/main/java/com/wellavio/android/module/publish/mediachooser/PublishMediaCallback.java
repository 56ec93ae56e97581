package com.wellavio.android.module.publish.mediachooser;

import android.util.Pair;

import com.wellavio.android.auto.autochooser.ChooserCallback;
import com.wellavio.android.common.ui.BaseActivity;
import com.ss.android.socialbase.mediamanager.MediaModel;

import java.util.List;

/**
 * A permissive chooser callback. It is always supported and never locked, returns null from
 * validateMedia for every item, and its lifecycle and selection hooks do nothing.
 */
public class PublishMediaCallback implements ChooserCallback {
    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public boolean isLocked() {
        return false;
    }

    @Override
    public void onActivityAttached(BaseActivity activity) {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public Pair<String, Boolean> validateMedia(MediaModel media) {
        return null;
    }

    @Override
    public void onMediaSelected(BaseActivity activity, List<MediaModel> select) {
    }
}
