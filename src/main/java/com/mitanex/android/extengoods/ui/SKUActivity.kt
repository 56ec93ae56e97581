/*
 * Goods-detail screen for SKU cards, built on ExtenGoodsActivity by filling in its hooks: a
 * SkuWebModule JS bridge, WebView rendering and preloading under the "SKU" key, an embedded
 * RelativeFeedFragment, and an SKUPresenter. The logging methods share setMobCommonData, which
 * merges card fields and the item's log_pb into a JSON object before EventTracker sends it. The
 * companion builders pack a good's id, title, JSON and optional extras into the Intent this
 * activity reads.
 */
package com.mitanex.android.extengoods.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import com.google.gson.Gson
import com.mitanex.android.extengoods.R
import com.mitanex.android.extengoods.SkuWebModule
import com.mitanex.android.extengoods.presenter.SKUPresenter
import com.wellavio.android.auto.PersonService_Proxy
import com.wellavio.android.common.ActivityMenuHelper
import com.wellavio.android.common.callback.EventTracker
import com.wellavio.android.common.callback.LogDataCache
import com.wellavio.android.model.ExtensiveGoodsItem
import com.wellavio.android.moblog.LogDataWrapper
import com.wellavio.android.module.web.WebViewPreloader
import kotlinx.android.synthetic.main.activity_exten_goods.*
import org.json.JSONException
import org.json.JSONObject

class SKUActivity : ExtenGoodsActivity() {
    override fun updateTitleIfNeed() {
        val text  = tv_title.text
        // Fills the title only when it is empty. The fallback is the "name" field of the SKU item
        // held by the object that findPreviousActivity() returns; that object must be an
        // SKUPresenter or the cast throws.
        if (text.isNullOrEmpty()) {
            tv_title.text = (findPreviousActivity() as SKUPresenter).getSkuItem()?.goods_items?.optString("name")
        }
    }

    override fun initConstructHelper() {
        setJsBridge(SkuWebModule())
    }

    override fun renderItemData() {
        // Nothing is rendered when there is no previous pair.
        getPreviousPair()?.let {
            WebViewPreloader.renderItem(it, "SKU", mGoodId, releasePreviousActivity())
        }
    }

    override fun preloadNextWebView() {
        // Uses the same "SKU" key as renderItemData.
        WebViewPreloader.preloadWebViewFor("SKU")
    }

    override fun initRelativeFeedFragment() {
        val feedType = ExtenGoodsActivity.getValueOne()
        val goodId = intent.getStringExtra(ExtenGoodsActivity.getGoodIdKey()) ?: ""
        // Uses list id 0 and the id stored under the intent key the companion builders write. A
        // missing id becomes an empty string.
        feedFragment = RelativeFeedFragment.newInstance(RelativeFeedFragment::class.java, feedType, goodId, 0)
        // commitAllowingStateLoss lets the add proceed even after the activity state was saved,
        // but then this transaction may be lost on restoration.
        supportFragmentManager.beginTransaction().add(R.id.fl_container, feedFragment!!).commitAllowingStateLoss()
    }

    override fun initPresenter() {
        setGoodPresenter(SKUPresenter(this))
        // Force-unwrapped: a null from findPreviousActivity() throws here.
        findPreviousActivity()!!.setListener(this)
    }

    override fun showFavourToast(url: String) {
        ActivityMenuHelper.setIconAction(this, 0, View.OnClickListener {
            // Opens the favourite list for myUserId and passes this screen's log context.
            PersonService_Proxy.INSTANCHE.openFavoriteList(this, PersonService_Proxy.INSTANCHE.myUserId, 0, logDataWrapper)
        }, url)
    }

    override fun mobCollectLog(type: String, element: JSONObject?) {
        val realParams = setMobCommonData(element)
        EventTracker.getInstance().onEvent(type, realParams)
    }

    override fun mobEnterLog() {
        val params = setMobCommonData(null)
        try {
            // Overwrites the "card" page_type that setMobCommonData wrote.
            params.put("page_type", "card_note")
            EventTracker.getInstance().onEvent("enter_card", params)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    override fun mobStayLog(time: Long) {
        val params = setMobCommonData(null)
        try {
            params.put("stay_time", time)
            // Same page_type override as in mobEnterLog; stay_time is the given time unchanged.
            params.put("page_type", "card_note")

            EventTracker.getInstance().onEvent("stay_card", params)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    override fun mobEnterGoodLog(ext: JSONObject?) {
        val params = setMobCommonData(ext)
        EventTracker.getInstance().onEvent("enter_goods", params)
    }

    fun setMobCommonData(element: JSONObject?): JSONObject {
        // A passed object is filled in place and returned, so the caller's JSON gains these keys.
        val objectParams = element ?: JSONObject()
        val item = (findPreviousActivity() as? SKUPresenter)?.getSkuItem()
        try {
            val itemLog = item?.log_pb
            // An empty or missing log_pb on the item falls back to the cached channel. For
            // example, log_pb "" puts LogDataCache.getChannel() instead.
            if (itemLog.isNullOrEmpty()) {
                objectParams.put("log_pb", LogDataCache.getChannel())
            } else {
                objectParams.put("log_pb", item?.log_pb)
            }
            objectParams.put("scene_name", LogDataCache.getSource())

            objectParams.put("from_page", logDataWrapper?.from_page)
            objectParams.put("from_page_type", logDataWrapper?.from_page_type)

            objectParams.put("page", "card")
            objectParams.put("card_id", item?.item_id)
            objectParams.put("page_type", "card")
            objectParams.put("card_type", "sku")

            // from_item_id is added only when non-empty, so without it the key is left out rather
            // than sent blank.
            if (!mFromItemId.isNullOrEmpty()) {
                objectParams.put("from_item_id", mFromItemId)
            }

        } catch (e: JSONException) {
            // A JSONException stops the remaining puts, but keys already written stay in the
            // object.
            e.printStackTrace()
        }

        return objectParams
    }

    companion object {
        /**
         * Serializes the whole item with Gson into the JSON extra. The title comes from the item's
         * alias_name and may be null.
         */
        fun startWithItem(activity: Activity, item: ExtensiveGoodsItem, dataWrapper: LogDataWrapper?, extra: JSONObject?) {
            val intent = Intent(activity, SKUActivity::class.java)
            intent.putExtra(ExtenGoodsActivity.getGoodIdKey(), item.item_id)
            intent.putExtra(ExtenGoodsActivity.getGoodTitleKey(), item.goods_items?.alias_name)
            intent.putExtra(ExtenGoodsActivity.getGoodJsonKey(), Gson().toJson(item))
            if (extra != null) {
                // optString returns an empty string for a missing key, so all four extras are set
                // whenever extra is non-null.
                intent.putExtra("item_id", extra.optString("item_id"))
                intent.putExtra("author_id", extra.optString("author_id"))
                intent.putExtra("topic_id", extra.optString("topic_id"))
                intent.putExtra("topic_name", extra.optString("topic_name"))
            }
            intent.putExtra("intent_mob_constant", dataWrapper)
            activity.startActivity(intent)
        }

        /**
         * Builds the same Intent layout as startWithItem, but from values the caller already holds
         * as strings.
         */
        fun startWithIds(activity: Activity, goodId: String, goodJsonStr: String, titleStr: String, dataWrapper: LogDataWrapper?, extra: JSONObject?) {
            val intent = Intent(activity, SKUActivity::class.java)
            intent.putExtra(ExtenGoodsActivity.getGoodIdKey(), goodId)
            intent.putExtra(ExtenGoodsActivity.getGoodTitleKey(), titleStr)
            intent.putExtra(ExtenGoodsActivity.getGoodJsonKey(), goodJsonStr)
            if (extra != null) {
                intent.putExtra("item_id", extra.optString("item_id"))
                intent.putExtra("author_id", extra.optString("author_id"))
                intent.putExtra("topic_id", extra.optString("topic_id"))
                intent.putExtra("topic_name", extra.optString("topic_name"))
            }
            intent.putExtra("intent_mob_constant", dataWrapper)
            activity.startActivity(intent)
        }

    }
}
