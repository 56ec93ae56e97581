/*
 * Decides whether a ModelResult, or a code and message pair, should be shown to the user, and if
 * so shows the message as a toast over the activity returned by BaseActivity.getCurrentActivity.
 * It also builds the two failure results it recognises: code -2 is the code isNetworkError tests
 * for, and a code -4 result is never shown by showResultMessage. A single instance is created in
 * the static initialiser and exposed as INSTANCE.
 */
package com.wellavio.android.common.utils;

import android.content.Context;

import com.wellavio.android.common.ui.BaseActivity;
import com.wellavio.android.common.ui.ToastManager;
import com.wellavio.android.model.ModelResult;

import kotlin.text.StringsKt;

public final class ErrorLogger {
  public static final ErrorLogger INSTANCE;

  private ErrorLogger() {
  }

  /**
   * True only for a non-null result whose message is not blank (neither empty nor only whitespace)
   * and whose code is not -4.
   */
  private final boolean isShowableResult(final ModelResult<?> result) {
    boolean showable = false;
    if (result != null) {
      String message = result.getMessage();
      if (message != null) {
        boolean notBlank;
        if (!StringsKt.isBlank((CharSequence) message)) {
          notBlank = true;
        } else {
          notBlank = false;
        }

        boolean show = showable;
        if (notBlank) {
          show = showable;
          if (result.getCode() != -4) {
            show = true;
          }
        }

        showable = show;
      }
    }

    return showable;
  }

  /**
   * True when message is not blank and code is null or any value other than 999.
   */
  private final boolean isShowableMessage(Integer code, String message) {
    boolean notShowable = false;
    boolean showable = notShowable;
    if (message != null) {
      boolean show;
      if (!StringsKt.isBlank((CharSequence) message)) {
        show = true;
      } else {
        show = false;
      }

      showable = notShowable;
      if (show) {
        if (code != null && code.intValue() == 999) {
          show = false;
        } else {
          show = true;
        }

        showable = show;
      }
    }

    return showable;
  }

  public final boolean isNetworkError(ModelResult<?> result) {
    if (result != null && result.getCode() == -2) {
      return true;
    } else {
      return false;
    }
  }

  public final void showResultMessage(ModelResult<?> result) {
    if (this.isShowableResult(result)) {
      // The toast is shown on whichever activity BaseActivity reports as current at the time of
      // the call.
      Context context = (Context) BaseActivity.getCurrentActivity();
      String message;
      if (result != null) {
        message = result.getMessage();
      } else {
        message = null;
      }

      ToastManager.show(context, message);
    }

  }

  public final void showMessage(Integer code, String message) {
    if (this.isShowableMessage(code, message)) {
      ToastManager.show((Context) BaseActivity.getCurrentActivity(), message);
    }

  }

  public final <T> ModelResult<T> networkErrorResult() {
    return new ModelResult<>(false, -2, "网络有点问题，请检查一下你的网络设置", null, null, null, null, null);
  }

  public final <T> ModelResult<T> silentErrorResult() {
    return new ModelResult<>(false, -4, "", null, null, null, null, null);
  }

  static {
    ErrorLogger instance = new ErrorLogger();
    INSTANCE = instance;
  }
}
