/*
 * Hosts a web-based POI picker. onCreate reads the photo locations and the already chosen POI ids
 * from the intent, then attach gets a bridge from PoiPicker and swaps its web view into the
 * layout. Once the web view is ready, pushJsData calls RenderPage with that data. If the bridge
 * reports a status other than 200, the web view is hidden and an empty view with a back button is
 * shown instead. getPoiPickerData returns a PoiStruct with RESULT_OK, and cancelPoiPicker finishes
 * with no result. onDestroy detaches the bridge and preloads a web view for POI_PICKER.
 */
package com.wellavio.android.module.publish.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import logging.core.Logger2
import com.wellavio.android.common.JsBridge
import com.wellavio.android.common.LifeWebview
import com.wellavio.android.common.ui.BaseActivity
import com.wellavio.android.common.ui.ViewReplacer
import com.wellavio.android.common.x5.WebViewUtils
import com.wellavio.android.model.PoiStruct
import com.wellavio.android.model.data.publish.Location
import com.wellavio.android.module.concurrent.MainThreadHelper
import com.wellavio.android.module.publish.R
import com.wellavio.android.module.publish.draft.PoiPicker
import com.wellavio.android.module.web.WebViewPreloader
import org.json.JSONArray
import org.json.JSONObject
import java.lang.ref.WeakReference

class PoiPickerActivity : BaseActivity() {
    val TAG = "PoiPickerActivity"

    /**
     * The bridge is held weakly, so every use goes through get() and is skipped once the bridge is
     * gone.
     */
    protected var jsBridgeRef: WeakReference<JsBridge>? = null
    private var webView: LifeWebview? = null
    private var jsBridgeManager: PoiPicker? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_poi_search
    }

    private var locations: List<Location>? = null
    private var chosenPoiIds: List<String>? = null

    private val locationsExtraKey = "location_image_infos"
    private val chosenIdsExtraKey = "chosen_poi_id_list"

    private var activity: Activity? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity = this
        jsBridgeManager = PoiPicker()
        // A missing extra leaves locations null, which pushJsData sends as an empty coords array.
        locations = intent.getSerializableExtra(locationsExtraKey) as List<Location>?
        intent.getStringArrayListExtra(chosenIdsExtraKey)?.let {
            chosenPoiIds = it
        }
        attach()
    }

    override fun onStart() {
        super.onStart()
        // attach runs from both onCreate and onStart. The early return in attach stops the second
        // call from attaching again while the bridge is still alive.
        attach()
    }

    override fun onPause() {
        super.onPause()
        jsBridgeRef?.get()?.webView?.onPause()
    }

    override fun onResume() {
        super.onResume()
        jsBridgeRef?.get()?.webView?.onResume()
    }

    fun attach() {
        Logger2.tag(TAG).log("attach")
        if (jsBridgeRef?.get() != null) {
            return
        }

        try {
            val reference = WeakReference<Activity>(this)
            // The activity is handed over only inside a WeakReference.
            jsBridgeRef = jsBridgeManager?.attachPoiPicker(reference, null)
            val httpCode = jsBridgeRef?.get()?.httpCode
            Logger2.tag(TAG).log("attach jsbridge httpcode is ${httpCode.toString()}")
            val si = ViewReplacer(this)
            jsBridgeRef?.get()?.webView?.let {
                // A web view that is not a LifeWebview leaves webView null, so it is not placed in
                // the layout and pushJsData is never scheduled.
                webView = it as? LifeWebview
                webView?.let { localWeb ->
                    si.replaceView(findViewById(R.id.poi_webview_layout), localWeb)
                    localWeb.onResume()
                }
            }

            // page failed to load: hide the web view and show the empty view with a back button
            jsBridgeRef?.get()?.let { bridge ->
                if (bridge.httpCode!! != 200) {
                    // All view changes for the failed-load state are posted to the main thread.
                    MainThreadHelper.runOnMainThread {
                        jsBridgeRef?.get()?.webView?.visibility = View.GONE
                        findViewById<View>(R.id.poi_webview_layout)!!.visibility = View.GONE
                        findViewById<ImageView>(R.id.iv_poi_picker_back)!!.visibility = View.VISIBLE
                        findViewById<View>(R.id.line_title_bar)!!.visibility = View.VISIBLE
                        findViewById<TextView>(R.id.empty_poi_picker_view)!!.visibility = View.VISIBLE

                        findViewById<ImageView>(R.id.iv_poi_picker_back)!!.setOnClickListener {
                            onBackPressed()
                        }
                    }
                }
            }

            // pushJsData runs through runWhenReady rather than being called directly.
            webView?.runWhenReady(Runnable {
                pushJsData()
            })
        } catch (ex: Exception) {
            // Any exception while attaching ends the activity.
            finish()
        }
    }

    fun detach() {
        Logger2.tag(TAG).log("detach")
        val reference = WeakReference<Activity>(this)
        jsBridgeManager?.detachPoiPicker(reference)
        // Clearing jsBridgeRef means a later attach would request a new bridge.
        jsBridgeRef = null
        WebViewPreloader.preloadWebViewFor("POI_PICKER")
    }

    override fun onDestroy() {
        super.onDestroy()
        detach()
    }

    protected fun pushJsData() {
        Logger2.tag(TAG).log("sendJsDataIfAlready")
        if (jsBridgeRef?.get() == null) {
            return
        }

        // With one location at 31.2,121.5 and chosen id "a", the call becomes
        // RenderPage({"pageType":"poi_picker","coords":[{"latitude":31.2,"longitude":121.5}],"chosenPoiIds":["a"]}).
        val postJSON = JSONObject()
        postJSON.put("pageType", "poi_picker")
        val coordsArray = JSONArray()
        locations?.let { locations ->
            for (element in locations) {
                // Null entries are skipped, so coords can be shorter than locations.
                if (element == null) continue
                val coord = JSONObject()
                coord.put("latitude", element.latitude)
                coord.put("longitude", element.longitude)
                coordsArray.put(coord)
            }
        }
        postJSON.put("coords", coordsArray)

        val chosenPoiIdsArray = JSONArray()
        chosenPoiIds?.let { chosenPoiIds ->
            for (element in chosenPoiIds) {
                if (element == null) continue
                chosenPoiIdsArray.put(element)
            }
        }
        postJSON.put("chosenPoiIds", chosenPoiIdsArray)

        // The JSON text is placed directly into a javascript: URL as the argument of RenderPage.
        WebViewUtils.loadUrl(webView, "javascript:RenderPage($postJSON)")
    }


    fun getPoiPickerData(data: PoiStruct) {
        val resultIntent = Intent()
        // The cast selects the Parcelable overload of putExtra, stored under the key
        // poi_picker_data.
        resultIntent.putExtra("poi_picker_data", data as android.os.Parcelable)
        setResult(Activity.RESULT_OK, resultIntent)
        finish()
    }

    fun cancelPoiPicker() {
        finish()
    }
}
