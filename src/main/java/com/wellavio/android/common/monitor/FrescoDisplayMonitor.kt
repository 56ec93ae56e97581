/*
 * Tracks where a feed image view sits on screen and reports a display event with code 0, 1 or 2 to
 * EventTracker. recordPosition stores the view's screen location under a key, reportVisibility
 * later compares the current location with that stored one to compute a visible fraction, and
 * clearPosition drops the entry. reportVisibility reports nothing for a key unless recordPosition
 * stored it earlier and the view is still reachable. Views tagged with a true FRESCO_HAS_IMAGE
 * flag skip storing and clearing.
 */
package com.wellavio.android.common.monitor

import com.bytedance.common.utility.k
import com.facebook.drawee.view.SimpleDraweeView
import com.wellavio.android.common.AppContext
import com.wellavio.android.common.R
import org.json.JSONObject
import java.lang.ref.WeakReference

object FrescoDisplayMonitor {

    private val TAG = "DraweeDisplayMonitor"

    /**
     * Divisor for every visible fraction computed below.
     */
    private val screenHeight = k.b(AppContext.getContext())

    /**
     * Each value pairs a weak reference to the view, so the map does not keep it alive, with its
     * [x, y] screen location at record time.
     */
    private val positionMap = HashMap<String, Pair<WeakReference<SimpleDraweeView>, IntArray>>(16)

    fun recordPosition(key: String, sdv: SimpleDraweeView) {
        val hasImage = sdv.getTag(R.id.FRESCO_HAS_IMAGE)
        // Only a Boolean true tag takes this path; null or another type falls through to recording
        // the position.
        if (hasImage is Boolean && hasImage) {
            EventTracker.reportEvent("life_feed_image_display", 0, JSONObject(), null)
            return
        }

        val loc = IntArray(2)
        sdv.getLocationOnScreen(loc)
        positionMap.put(key, Pair<WeakReference<SimpleDraweeView>, IntArray>(WeakReference(sdv), loc))
    }

    fun reportVisibility(key: String, sdv: SimpleDraweeView, visible: Boolean) {
        if (visible) {
            val ref = positionMap[key]?.first
            // A missing entry or a collected view ends the call without reporting.
            val draweeView = ref?.get() ?: return
            val loc = IntArray(2)
            draweeView.getLocationOnScreen(loc)
            val beforeLoc = positionMap[key]?.second!!
            // Only y is compared: a smaller y than at record time means the view moved up.
            if (loc[1] < beforeLoc[1]) {
                //图片向上移动，按图片顶部位置计算占比
                val visibleRate = (screenHeight - loc[1] + 0f) / screenHeight
                if (visibleRate < 0) {
                    //图片顶部位于屏幕下方，未显示出来
                    EventTracker.reportEvent("life_feed_image_display", 0, JSONObject(), null)
                } else {
                    val argJson = JSONObject()
                    argJson.put("location", visibleRate)
                    EventTracker.reportEvent("life_feed_image_display", 1, argJson, null)
                }
            } else {
                //图片向下移动，按图片底部位置计算占比
                val visibleRate = (loc[1] + sdv.measuredHeight + 0f) / screenHeight
                if (visibleRate < 0) {
                    //图片底部位于屏幕上方，未显示出来
                    EventTracker.reportEvent("life_feed_image_display", 0, JSONObject(), null)
                } else {
                    val argJson = JSONObject()
                    argJson.put("location", visibleRate)
                    EventTracker.reportEvent("life_feed_image_display", 1, argJson, null)
                }
            }
        }
    }

    fun clearPosition(key: String, sdv: SimpleDraweeView) {
        val hasImage = sdv.getTag(R.id.FRESCO_HAS_IMAGE)
        // The cast runs only for a non-null tag, so an untagged view goes on to removal and a code
        // 2 report.
        if (hasImage != null && hasImage as Boolean) {
            return
        }
        positionMap.remove(key)
        EventTracker.reportEvent("life_feed_image_display", 2, JSONObject(), null)
    }

}
