package com.wellavio.android.auto.callback;

import com.wellavio.android.model.data.publish.PublishImage;

import java.util.List;

/**
 * Told by the image edit screen opened through PublishService.cropImages (without publishing)
 * which images it rewrote.
 */
public interface ImageEditCallback {
    void onImagesEdited(List<PublishImage> images);
}
