package com.wellavio.android.common.ui.binding;

import com.facebook.drawee.components.RetryManager;

/**
 * Retry manager installed on drawee controllers by
 * {@link ImageLoader#applyNoRetry}.
 */
public class DraweeRetryManager extends RetryManager {
    /**
     * Only d() is changed; everything else comes from RetryManager.
     */
    @Override
    public boolean d() {
        return !this.c();
    }
}
