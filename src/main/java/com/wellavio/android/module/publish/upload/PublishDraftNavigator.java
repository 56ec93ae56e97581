/*
 * Opens a saved publish draft, either at a list position, optionally with a category name, or with
 * a from string instead of a position.
 */
package com.wellavio.android.module.publish.upload;

import android.content.Context;

import com.wellavio.android.model.data.publish.PublishDraft;

public interface PublishDraftNavigator {

    void openDraft(Context context, PublishDraft draft, int position);

    void openDraftWithSource(Context context, PublishDraft draft, int position, String categoryName);

    void openDraftFrom(Context context, PublishDraft draft, String from);

}
