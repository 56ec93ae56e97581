/*
 * A media chooser fragment that blocks a click on an item of type 1 when selected is true, passing
 * the media_choose_img_error_video string to k.a. It also empties its cachedItems map when its
 * view is destroyed.
 */
package com.wellavio.android.module.chooser.mix.video;

import android.content.Context;
import android.view.View;

import com.bytedance.common.utility.k;
import com.wellavio.android.module.choose.R;
import com.wellavio.android.module.chooser.MediaChooserFragment;
import com.ss.android.socialbase.mediamanager.MediaModel;

import java.util.HashMap;

public final class VideoSelectFragment extends MediaChooserFragment {
    private HashMap cachedItems;


    @Override
    protected boolean interceptItemClick(View view, MediaModel item, int position, boolean selected) {
        boolean invalid = false;
        if ((item != null && item.getType() == 1) && selected) {
            invalid = true;
        }
        if (invalid) {
            k.a((Context) getActivity(), getActivity().getString(R.string.media_choose_img_error_video));
        }
        return !invalid;
    }

    public void launchCamera() {
        if (cachedItems != null) {
            cachedItems.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        launchCamera();
    }
}
