package com.wellavio.android.module.publish.mediachooser;

import android.util.Pair;

import com.wellavio.android.auto.autochooser.ChooserCallback;
import com.wellavio.android.common.ui.BaseActivity;
import com.ss.android.socialbase.mediamanager.MediaModel;

import java.util.List;

/**
 * A permissive chooser callback. It closes the chooser on select, never hands a capture over at once,
 * returns null from checkMedia for every item, and its lifecycle and selection hooks do nothing.
 */
public class PublishMediaCallback implements ChooserCallback {
    @Override
    public boolean shouldFinishOnSelect() {
        return true;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public boolean shouldFinishAfterCapture() {
        return false;
    }

    @Override
    public void onActivityAttached(BaseActivity activity) {
    }

    @Override
    public void onChooserCreate() {
    }

    @Override
    public Pair<String, Boolean> checkMedia(MediaModel media) {
        return null;
    }

    @Override
    public void onMediaSelected(BaseActivity activity, List<MediaModel> select) {
    }
}
