/*
 * Keeps the grid adapter's selectedSet in step with the media manager by refilling it with the
 * manager's selection on each change.
 */
package com.wellavio.android.module.chooser;

import com.ss.android.socialbase.mediamanager.MediaManager;

class MediaGridAdapterSelectionSync implements MediaManager.OnMediaChangedListener {
   MediaGridAdapter adapter;

   @Override
   public void onChanged() {
      this.adapter.selectedSet.clear();
      this.adapter.selectedSet.addAll(this.adapter.mediaManager.getSelectedMedia());
   }
}
