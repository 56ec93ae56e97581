/*
 * Base ShareMessage built from a URL, title, content and image source. An empty title or content
 * falls back to text from ShareAppInfo. The thumbnail, image source, resolved path and large image
 * bytes all come from one ShareThumbHelper built with no badge.
 */
package com.wellavio.android.module.share.data;

import android.content.Context;

import com.bytedance.common.utility.StringUtils;
import com.wellavio.android.module.share.ShareAppInfo;
import com.wellavio.android.module.share.controller.ShareThumbHelper;
import com.ss.android.share.sdk.content.ShareMessage;

public abstract class BaseShareData extends ShareMessage {
    private final ShareThumbHelper thumbHelper;
    private final Context context;
    private final String title;
    private final String content;
    private final ShareAppInfo shareInfoProvider;
    private final String url;

    public BaseShareData(Context context, String url, String title, String content, String imageSource, boolean useOriginal) {
        this.context = context.getApplicationContext();
        this.shareInfoProvider = new ShareAppInfo(this.context);
        this.title = title;
        this.content = content;
        this.url = url;
        // The helper is built once here, so its cached thumbnail bytes and resolved path are
        // reused across calls to h() and j().
        this.thumbHelper = (new ShareThumbHelper.Builder(this.context)).setSource(imageSource).setUseOriginal(useOriginal).setIconType(ShareThumbHelper.AdditionIconType.NONE).build();
    }

    public String a() {
        return this.url;
    }

    public boolean c() {
        return false;
    }

    public String e() {
        return this.shareInfoProvider.getAppName();
    }

    public String f() {
        // When StringUtils.isEmpty reports the title empty, the provider's subject is returned
        // instead; g() does the same with content and the provider's description.
        return StringUtils.isEmpty(this.title) ? this.shareInfoProvider.getSubject() : this.title;
    }

    public String g() {
        return StringUtils.isEmpty(this.content) ? this.shareInfoProvider.getDescription() : this.content;
    }

    public byte[] h() {
        return this.thumbHelper.getThumbBytes();
    }

    public String i() {
        return this.thumbHelper.getSource();
    }

    public String j() {
        return this.thumbHelper.getImagePath();
    }

    /**
     * Uses the helper's 720 decode path; the path is cached, but the bytes are encoded again on
     * every call.
     */
    public byte[] k() {
        return this.thumbHelper.getThumbFromPath();
    }
}
