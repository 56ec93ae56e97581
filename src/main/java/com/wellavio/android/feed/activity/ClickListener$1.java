/*
 * Shared Runnable that asks the feed requester for the feed stream at a fixed URL, with request
 * params built from 1 and the flag true. The static block creates its single instance.
 */
package com.wellavio.android.feed.activity;

import com.wellavio.android.common.utils.RequestParams;
import com.wellavio.android.life.basefeed.request.FeedRequester;

final class ClickListener$1 implements Runnable {
   public static final ClickListener$1 instance;

   @Override
   public final void run() {
      FeedRequester.instance.requestFeed("http://i.feedhost.example/life/client/feed/stream",
            RequestParams.BUILDER.build(1), true);
   }

   static {
      ClickListener$1 clickListener$1 = new ClickListener$1();
      instance = clickListener$1;
   }
}
