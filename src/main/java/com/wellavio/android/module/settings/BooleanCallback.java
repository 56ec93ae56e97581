/*
 * Callback interface that receives one boolean telling whether an operation succeeded.
 */
package com.wellavio.android.module.settings;

public interface BooleanCallback {
  public void onResult(boolean success);
}
