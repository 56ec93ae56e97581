/*
 * PartialTouchImageView that collects Fresco DraweeHolders into one MultiDraweeHolder through
 * addHolderListener and forwards the view's window attach and detach callbacks to all of them at
 * once.
 */
package com.wellavio.android.common.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.common.internal.Objects;

/**
 * Calls holder.onAttach() whenever the view gains its window and holder.onDetach() whenever it loses it,
 * temporary detaches included, so the calls stay paired.
 */
public class DraweePartialImageView extends PartialTouchImageView {

  /**
   * Null only until init runs after the superclass constructor, which is when toString's fallback
   * text can appear.
   */
  private com.facebook.drawee.view.MultiDraweeHolder<com.facebook.drawee.interfaces.DraweeHierarchy> holder;

  /**
   * Only the (Context, AttributeSet) constructor exists, the one layout inflation uses.
   */
  public DraweePartialImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  private void init() {
    holder = new com.facebook.drawee.view.MultiDraweeHolder<>();
  }

  public void addHolderListener(com.facebook.drawee.view.DraweeHolder<com.facebook.drawee.interfaces.DraweeHierarchy> listener) {
    this.holder.add(listener);
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    this.holder.onAttach();
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    this.holder.onDetach();
  }

  @Override
  public void onStartTemporaryDetach() {
    super.onStartTemporaryDetach();
    this.holder.onDetach();
  }

  @Override
  public void onFinishTemporaryDetach() {
    super.onFinishTemporaryDetach();
    this.holder.onAttach();
  }

  @Override
  public String toString() {
    return Objects
        .toStringHelper(this)
        .add(
            "holder",
            this.holder != null ? this.holder.toString() : "<no holder set>")
        .toString();
  }
}
