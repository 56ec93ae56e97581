/*
 * ShareMessage built from a ShareContent. The constructor picks the image source and passes the
 * content's fields to BaseShareData. h() builds a fresh ShareThumbHelper on each call, so the
 * badge and size follow whether the content is video, copyable or extended.
 */
package com.wellavio.android.module.share.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.wellavio.android.common.utils.ImageUrlUtils;
import com.wellavio.android.model.Image;
import com.wellavio.android.module.share.ExtendedShareContent;
import com.wellavio.android.module.share.ShareContent;
import com.wellavio.android.module.share.ShareImageUtils;
import com.wellavio.android.module.share.controller.ShareThumbHelper;
import com.wellavio.android.module.share.data.BaseShareData;

public class ShareItemData extends BaseShareData {
    private final Context context;
    protected final ShareContent shareModel;
    private final String description;
    private boolean compressThumb;

    public ShareItemData(Context context, ShareContent share) {
        // share.enabled serves here as useOriginal and, through getImageUrl, decides whether a
        // local image path is preferred over the image's first URL.
        super(context, share.url, share.title, share.text, getImageUrl(share, share.enabled), share.enabled);
        this.compressThumb = share.enabled;
        this.context = context;
        this.shareModel = share;
        this.description = share.text;
    }

    private static String getImageUrl(ShareContent share, boolean useOriginal) {
        Image image = share.image;
        String imageUrl = "";
        if (useOriginal) {
            // When no mounted local path is found, the empty result falls through to the remote
            // URL below.
            imageUrl = ShareImageUtils.getFirstMountedPath(share.imagePaths);
        }

        if (TextUtils.isEmpty(imageUrl)) {
            imageUrl = ImageUrlUtils.INSTANCE.getFirstUrl(image);
        }

        return imageUrl;
    }

    public byte[] h() {
        // The source is the one chosen at construction; thumb bytes are not cached across calls
        // because the helper is new each time.
        ShareThumbHelper.Builder builder = (new ShareThumbHelper.Builder(this.context)).setSource(this.i()).setUseOriginal(this.compressThumb).setIconType(ShareThumbHelper.AdditionIconType.get(shareModel));
        if (shareModel instanceof ExtendedShareContent) {
            builder = builder.setIconSize(250).setCompressEnabled(false);
        }
        return builder.build().getThumbBytes();
    }

    public boolean b() {
        return false;
    }

    public boolean c() {
        return false;
    }
}
