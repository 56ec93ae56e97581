/*
 * Receives SharePresenter.share's result: false when skipped or when the dispatcher returned
 * false.
 */
package com.wellavio.android.module.share.presenter;

public interface ShareResultCallback {
    void onResult(boolean shared);
}
