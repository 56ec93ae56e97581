/*
 * Abstract callback that receives a boolean loading flag through setLoading.
 */
package com.wellavio.android.module.web.listener;

public abstract class WebLoadingState {
    public abstract void setLoading(boolean isLoading);
}
