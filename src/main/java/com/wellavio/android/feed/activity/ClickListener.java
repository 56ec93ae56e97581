/*
 * Shared click listener that starts a new thread for each click to run the feed request, so the
 * request runs off the UI thread.
 */
package com.wellavio.android.feed.activity;

import android.view.View;

final class ClickListener implements View.OnClickListener {
   public static final ClickListener instance;

   @Override
   public final void onClick(View view) {
      (new Thread((Runnable)ClickListener$1.instance)).start();
   }

   static {
      ClickListener clickListener = new ClickListener();
      instance = clickListener;
   }
}
