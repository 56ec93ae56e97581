package com.wellavio.android.common.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.common.internal.Objects;

/**
 * Calls holder.a() whenever the view gains its window and holder.b() whenever it loses it,
 * temporary detaches included, so the calls stay paired.
 */
public class DraweePartialImageView extends PartialTouchImageView {

  private com.facebook.drawee.view.c<com.facebook.drawee.c.c> holder;

  public DraweePartialImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  private void init() {
    holder = new com.facebook.drawee.view.c<>();
  }

  public void addHolderListener(com.facebook.drawee.view.b_2<com.facebook.drawee.c.c> listener) {
    this.holder.a(listener);
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    this.holder.a();
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    this.holder.b();
  }

  @Override
  public void onStartTemporaryDetach() {
    super.onStartTemporaryDetach();
    this.holder.b();
  }

  @Override
  public void onFinishTemporaryDetach() {
    super.onFinishTemporaryDetach();
    this.holder.a();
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
