package com.wellavio.android.auto.publish;

/**
 * Told by the share dialog shown after a post is published: onShare when a share target is
 * tapped, onFinish when the dialog goes away.
 */
public interface PublishCallback {
    void onShare();

    void onFinish();
}
