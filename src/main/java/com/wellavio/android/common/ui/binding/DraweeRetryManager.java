package com.wellavio.android.common.ui.binding;

import com.facebook.drawee.components.RetryManager;

/**
 * Retry manager installed on drawee controllers by
 * {@link ImageLoader#applyNoRetry}.
 */
public class DraweeRetryManager extends RetryManager {
    /**
     * Only shouldRetryOnTap() is changed; everything else comes from RetryManager.
     */
    @Override
    public boolean shouldRetryOnTap() {
        return !this.isTapToRetryEnabled();
    }
}
