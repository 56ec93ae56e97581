package com.wellavio.android.module.chooser;

import android.util.Pair;

import java.util.ArrayList;

/**
 * Receives folder choices as pairs of a MediaFolder and a string.
 */
public interface FolderSelectCallback {
    void onPathsSelected(ArrayList<Pair<MediaFolder, String>> folders);
}
