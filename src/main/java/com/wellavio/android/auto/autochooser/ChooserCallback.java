package com.wellavio.android.auto.autochooser;

import android.util.Pair;

import com.wellavio.android.common.ui.BaseActivity;
import com.ss.android.socialbase.mediamanager.MediaModel;

import java.util.List;

/**
 * What a screen that opens the media chooser (through ChooserService_Proxy) is told. The chooser
 * service keeps one callback; the chooser screens call it.
 */
public interface ChooserCallback {

    /** The chooser screen was created. */
    void onChooserCreate();

    /** The chooser screen started (became visible). */
    void onStart();

    /** The chooser screen stopped. */
    void onStop();

    /**
     * The camera tile of a chooser that takes videos was tapped: the callback opens its own
     * recorder from the given chooser activity.
     */
    void onActivityAttached(BaseActivity activity);

    /** The user picked these items (the activity may be null). */
    void onMediaSelected(BaseActivity activity, List<MediaModel> medias);

    /**
     * Asked before an item is taken: null (or an empty message) accepts it; otherwise the
     * message is shown, and the flag tells whether the item is refused.
     */
    Pair<String, Boolean> checkMedia(MediaModel media);

    /** Whether the chooser closes once a selection has been handed over. */
    boolean shouldFinishOnSelect();

    /** Whether a photo or video just taken with the camera is handed over at once, closing the chooser. */
    boolean shouldFinishAfterCapture();
}
