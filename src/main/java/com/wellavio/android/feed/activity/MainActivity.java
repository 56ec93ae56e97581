/*
 * Launch screen: it sets up startup statistics, inflates the layout and gives its button the
 * shared feed click listener. Views are found through a lazily created map from view id to view.
 */
package com.wellavio.android.feed.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.wellavio.android.common.AppProvider;
import com.wellavio.android.common.startup.StartupManager;
import com.wellavio.android.feed.R;
import com.ss.android.common.AppContext;

import java.util.HashMap;

public final class MainActivity extends Activity {
   private HashMap viewCache;

   @Override
   protected void onCreate(Bundle bundle) {
      super.onCreate(bundle);
      initStatistics();
      setContentView(R.layout.main_activity);
      ((Button)this._$_findCachedViewById(R.id.button))
            .setOnClickListener((View.OnClickListener)ClickListener.instance);
   }

   private final void initStatistics() {
      // Disables the startup manager and then starts it. Each step fetches the manager separately
      // from the application's context.
      StartupManager
            .from((AppContext)AppProvider.get(this.getApplication()))
            .setEnabled(false);
      StartupManager
            .from((AppContext)AppProvider.get(this.getApplication()))
            .start();
   }

   public void _$_clearFindViewByIdCache() {
      if (this.viewCache != null) {
         this.viewCache.clear();
      }
   }

   public View _$_findCachedViewById(int i) {

      if (this.viewCache == null) {
         this.viewCache = new HashMap<>();
      }

      View view = (View)this.viewCache.get(Integer.valueOf(i));
      // A null lookup result is stored as well. Because get returns null for it again, a missing
      // id is looked up anew on each call.
      if (view == null) {
         view = this.findViewById(i);
         this.viewCache.put(Integer.valueOf(i), view);
      }

      return view;
   }
}
