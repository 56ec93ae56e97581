/*
 * Shows an overflow icon popup for an activity, reusing one FavourPopupManager per activity. The
 * managers are kept in a WeakHashMap keyed by the activity, so an entry disappears once its
 * activity is collected.
 */
package com.wellavio.android.common

import android.app.Activity
import android.view.View
import com.wellavio.android.common.ui.FavourPopupManager
import java.util.WeakHashMap

object ActivityMenuHelper {

    private var helperCache = WeakHashMap<Activity,FavourPopupManager>();

    /**
     * overFlowIconId is used only on first creation; later calls with another id get the existing
     * manager unchanged.
     */
    private fun getOrCreateHelper(activity: Activity,overFlowIconId:Int): FavourPopupManager{
        val cache = helperCache[activity];
        if(cache == null){
            val helper = FavourPopupManager(activity,overFlowIconId);
            helperCache[activity] = helper;

            return helper;
        }else{
            return cache;
        }
    }

     fun setIconAction(activity: Activity?,overFlowIconId:Int,iconOnclickListener: View.OnClickListener,iconUrl:String){
        // A null activity is ignored silently.
        if(activity == null){
            return;
        }

        getOrCreateHelper(activity,overFlowIconId).show(iconUrl,iconOnclickListener);
    }
}
