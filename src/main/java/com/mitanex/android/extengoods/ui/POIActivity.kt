/*
 * Screen for a point-of-interest card, built on the ExtenGoodsActivity hooks that it overrides.
 * initPresenter installs a POIPresenter and registers this activity as its listener. The title and
 * the analytics code later read the POI item back through findPreviousActivity(), so they depend
 * on that setup having run. Every analytics method builds its payload with setMobCommonData and
 * then sends it through EventTracker. The two start overloads pack the good id, title, JSON and
 * tracking extras into an Intent that opens this screen.
 */
package com.mitanex.android.extengoods.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.google.gson.Gson
import com.mitanex.android.extengoods.PoiWebModule
import com.mitanex.android.extengoods.R
import com.mitanex.android.extengoods.presenter.POIPresenter
import com.wellavio.android.auto.PersonService_Proxy
import com.wellavio.android.common.ActivityMenuHelper
import com.wellavio.android.common.callback.EventTracker
import com.wellavio.android.common.callback.LogDataCache
import com.wellavio.android.model.ExtensiveGoodsItem
import com.wellavio.android.module.web.WebViewPreloader
import com.wellavio.android.moblog.LogDataWrapper
import org.json.JSONException
import org.json.JSONObject

class POIActivity : ExtenGoodsActivity() {

    override fun updateTitleIfNeed() {
        // Writes the title only while the view is empty, so text that is already shown is kept.
        // The hard cast throws unless findPreviousActivity() yields a POIPresenter. The title
        // falls back to the POI's "name", or to null when there is no item.
        if (findViewById<TextView>(R.id.tv_title)!!.text.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tv_title)!!.text =
                (findPreviousActivity() as POIPresenter).getPoiItem()?.poi_items?.optString("name")
        }
    }

    override fun initConstructHelper() {
        setJsBridge(PoiWebModule())
    }

    @Throws(JSONException::class)
    override fun renderItemData() {
        // Nothing is rendered when getPreviousPair() is null. The "POI" key matches the one that
        // preloadNextWebView uses.
        getPreviousPair()?.let {
            WebViewPreloader.renderItem(it, "POI", mGoodId, releasePreviousActivity())
        }
    }

    override fun preloadNextWebView() {
        WebViewPreloader.preloadWebViewFor("POI")
    }

    override fun initRelativeFeedFragment() {
        // A missing good-id extra becomes an empty string, so the fragment always gets a non-null
        // id.
        feedFragment = RelativeFeedFragment.newInstance(
                RelativeFeedFragment::class.java,
                getValueTwo(),
                intent.getStringExtra(getGoodIdKey()) ?: "", 0)
        supportFragmentManager.beginTransaction()
                .add(R.id.fl_container, feedFragment!!)
                .commitAllowingStateLoss()
    }

    override fun initPresenter() {
        setGoodPresenter(POIPresenter(this))
        // The presenter must be set before this line, because the !! throws if
        // findPreviousActivity() returns null.
        findPreviousActivity()!!.setListener(this)
    }

    override fun showFavourToast(url: String) {
        ActivityMenuHelper.setIconAction(
                this, 0,
                object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // A tap opens the favourites list of the current user, passing 1 and this
                        // screen's logDataWrapper.
                        PersonService_Proxy
                                .INSTANCHE
                                .openFavoriteList(
                                        this@POIActivity,
                                        PersonService_Proxy.INSTANCHE.getMyUserId(),
                                        1,
                                        logDataWrapper)
                    }
                },
                url
        )
    }

    override fun mobCollectLog(type: String, data: JSONObject?) {
        // The caller's object is filled in place and then sent, so its own keys travel with the
        // common fields.
        val json = setMobCommonData(data)
        EventTracker.getInstance().onEvent(type, json)
    }

    override fun mobEnterLog() {
        val json = setMobCommonData(null)
        try {
            if (!mFromItemId.isNullOrEmpty()) {
                // from_item_id is added only when it is non-empty, so a blank source item leaves
                // the key out.
                json.put("from_item_id", mFromItemId)
            }
            // This put overrides the "card" page_type that setMobCommonData wrote, so enter events
            // carry "card_note".
            json.put("page_type", "card_note")
            EventTracker.getInstance().onEvent("enter_card", json)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }


    override fun mobStayLog(stay_time: Long) {
        val json = setMobCommonData(null)
        try {
            if (!mFromItemId.isNullOrEmpty()) {
                json.put("from_item_id", mFromItemId)
            }
            // stay_time is sent as given, and page_type is again overridden to "card_note".
            json.put("stay_time", stay_time)
            json.put("page_type", "card_note")
            EventTracker.getInstance().onEvent("stay_card", json)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    override fun mobEnterGoodLog(data: JSONObject?) {
        val json = setMobCommonData(data)
        // Unlike the enter and stay events, this one keeps the common page_type "card".
        EventTracker.getInstance().onEvent("enter_goods", json)
    }

    fun setMobCommonData(json: JSONObject?): JSONObject {
        // The same instance is returned when one is passed, so callers get back their own mutated
        // object.
        val jsonObject = json ?: JSONObject()
        // The safe cast means a missing presenter or item yields nulls instead of an exception.
        // org.json removes a key when it is put with null, so card_id is then left out.
        val tPoiItem = (findPreviousActivity() as? POIPresenter)?.getPoiItem()
        try {
            // A null or empty log_pb falls back to the cached channel value.
            if (tPoiItem?.log_pb.isNullOrEmpty()) {
                jsonObject.put("log_pb", LogDataCache.getChannel())
            } else {
                jsonObject.put("log_pb", tPoiItem?.log_pb)
            }
            jsonObject.put("scene_name", LogDataCache.getSource())
            jsonObject.put("from_page", logDataWrapper?.from_page)
            jsonObject.put("from_page_type", logDataWrapper?.from_page_type)
            jsonObject.put("page", "card")
            jsonObject.put("card_id", tPoiItem?.item_id)
            jsonObject.put("page_type", "card")
            jsonObject.put("card_type", "poi")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return jsonObject
    }


    companion object {
        /**
         * Overload for callers that already hold the id, title and item JSON as strings.
         */
        fun start(activity: Activity, goodId: String, goodJsonStr: String,
                  titleStr: String, dataWrapper: LogDataWrapper?, jsonObject: JSONObject?) {
            val intent = Intent(activity, POIActivity::class.java)
            intent.putExtra(ExtenGoodsActivity.getGoodIdKey(), goodId)
            intent.putExtra(ExtenGoodsActivity.getGoodTitleKey(), titleStr)
            intent.putExtra(ExtenGoodsActivity.getGoodJsonKey(), goodJsonStr)
            if (jsonObject != null) {
                // optString returns an empty string for absent keys, so all four extras are set
                // whenever jsonObject is non-null.
                intent.putExtra("item_id", jsonObject.optString(
                        "item_id"))
                intent.putExtra("author_id", jsonObject.optString(
                        "author_id"))
                intent.putExtra("topic_id", jsonObject.optString(
                        "topic_id"))
                intent.putExtra("topic_name", jsonObject.optString(
                        "topic_name"))
            }
            intent.putExtra("intent_mob_constant", dataWrapper)
            activity.startActivity(intent)
        }

        /**
         * The title comes from poi_items?.name and is null when poi_items is null. The whole item
         * is serialized with Gson as the JSON extra.
         */
        fun start(activity: Activity, item: ExtensiveGoodsItem, dataWrapper: LogDataWrapper?, jsonObject: JSONObject?) {
            val intent = Intent(activity, POIActivity::class.java)
            intent.putExtra(ExtenGoodsActivity.getGoodIdKey(), item.item_id)
            intent.putExtra(ExtenGoodsActivity.getGoodTitleKey(), item.poi_items?.name)
            intent.putExtra(ExtenGoodsActivity.getGoodJsonKey(), Gson().toJson(item))
            if (jsonObject != null) {
                intent.putExtra("item_id", jsonObject.optString(
                        "item_id"))
                intent.putExtra("author_id", jsonObject.optString(
                        "author_id"))
                intent.putExtra("topic_id", jsonObject.optString(
                        "topic_id"))
                intent.putExtra("topic_name", jsonObject.optString(
                        "topic_name"))
            }
            intent.putExtra("intent_mob_constant", dataWrapper)
            activity.startActivity(intent)
        }
    }
}
