/*
 * Runs the compose screen for a new post, where the user writes text, arranges images or previews
 * a video, and attaches a topic or a price and places before sending it. A PublishDraft read from
 * the launching intent is the shared state. Text, images, topic, price and places are written into
 * it as they change, and updateDraft persists it through PublishDraftStore. A self-reposting task
 * also saves it every ten seconds from onResume until onStop. onCreate reads the draft and picks
 * video or image mode before initRecyclerViews builds the lists, because the branches there depend
 * on that mode. Publishing validates the text, images, network and price, hands the draft to
 * PublishManager and finishes, while back asks whether to keep or delete the draft.
 */
package com.wellavio.android.module.publish.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.text.Editable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.bytedance.common.utility.NetworkUtils
import com.bytedance.common.utility.k
import com.facebook.drawee.view.SimpleDraweeView
import com.wellavio.android.auto.FeedbackService_Proxy
import com.wellavio.android.auto.MainService_Proxy
import com.wellavio.android.auto.PersonService_Proxy
import com.wellavio.android.auto.TopicService_Proxy
import com.wellavio.android.common.callback.EventTracker
import com.wellavio.android.common.callback.LogDataCache
import com.wellavio.android.common.ui.BaseActivity
import com.wellavio.android.common.ui.GridSpacingItemDecoration
import com.wellavio.android.common.ui.SimpleTextWatcher
import com.wellavio.android.common.ui.ToastManager
import com.wellavio.android.common.ui.binding.ImageLoader
import com.wellavio.android.common.ui.dialog.AlertDialogBuilder
import com.wellavio.android.common.utils.KeyboardUtils
import com.wellavio.android.common.utils.PreferenceCache
import com.wellavio.android.common.utils.TimeFormatter
import com.wellavio.android.model.Image
import com.wellavio.android.model.ImageUrl
import com.wellavio.android.model.PoiStruct
import com.wellavio.android.model.Topic
import com.wellavio.android.model.data.publish.PublishDraft
import com.wellavio.android.model.data.publish.PublishImage
import com.wellavio.android.model.data.publish.PublishVideo
import com.wellavio.android.model.upload.UploadConfig
import com.wellavio.android.module.concurrent.MainThreadHelper
import com.wellavio.android.module.publish.R
import com.wellavio.android.module.publish.adapter.PublishImageAdapter
import com.wellavio.android.module.publish.adapter.PoiAdapter
import com.wellavio.android.module.publish.adapter.TopicAdapter
import com.wellavio.android.module.publish.draft.PublishDraftStore
import com.wellavio.android.module.publish.draft.PublishLauncher
import com.wellavio.android.module.publish.upload.PublishManager
import com.wellavio.android.module.publish.view.ThumbDragCallback
import com.ss.android.ttve.utils.a_2

import kotlinx.android.synthetic.main.activity_publish.*

import org.json.JSONObject

import java.util.Collections

class PublishActivity : BaseActivity(), View.OnClickListener {

    companion object {

        /**
         * These request codes are matched in onActivityResult to decide how each returned intent
         * is applied to the draft and the lists.
         */
        const val REQUEST_CODE_CHOOSE_PICTURE = 1
        const val REQUEST_CODE_CHOOSE_TOPIC = 2
        const val REQUEST_CODE_EDIT_PICTURE = 3
        const val REQUEST_CODE_POI_PICKER = 4

        /**
         * Names the parcelable PublishDraft both in the launching intent and in the results
         * returned by the picture screens.
         */
        const val KEY_PUBLISH_DRAFT = "publish_draft"

        /**
         * When true, a successful publish opens the main screen before this activity finishes.
         */
        const val KEY_IS_FROM_SPLASH = "is_from_splash"
    }

    val TAG = "PublishActivity"

    /**
     * The limit is in weighted units from countChars, where an ASCII character costs 1 and any
     * other costs 2, so 1000 allows 1000 ASCII characters or 500 wide ones.
     */
    val INPUT_MAX_TEXT = 500 * 2

    /**
     * At a weighted count of 900 the counter becomes visible in the error colour, which is 50 wide
     * characters before the limit.
     */
    val INPUT_WARNING_START = 450 * 2

    /**
     * Set once in onCreate from a draft of type 1. It selects video preview versus image grid,
     * whether the image-count check applies, and the item_type sent with events.
     */
    private var isVideo: Boolean = false

    /**
     * Assigned only from a type 1 draft's video. initRecyclerViews and calSurfaceWidthAndHeight
     * read it in video mode, so such a draft must carry a video.
     */
    private lateinit var videoData: PublishVideo

    /**
     * Holds the working image list shown in the grid. Picture results append to it or replace it,
     * then assign it to the draft.
     */
    private var images: MutableList<PublishImage> = ArrayList()

    /**
     * Created on the main thread in onCreate, so the auto-save task posted to it runs there too.
     */
    private var mHandler: Handler? = null

    /**
     * This is the auto-save task: onResume posts it, it reposts itself, and onStop removes it.
     */
    private var runnable: Runnable? = null

    private lateinit var mTouchHelper: ItemTouchHelper

    /**
     * Both exit-dialog buttons set this before finish, so onStop and the auto-save task stop
     * writing the draft after the user has decided.
     */
    @Volatile
    private var isDiscarded: Boolean = false

    /**
     * Null when the intent has no draft; then nothing is saved or sent, though publishing still
     * validates and closes the screen.
     */
    private var draft: PublishDraft? = null

    private var isFromSplash: Boolean = false

    /**
     * Loaded in onCreate; while either is null, editChecker leaves the counter text unchanged.
     */
    var countWarningFormatStr: String? = null

    var countErrorFormatStr: String? = null

    /**
     * True while a selected topic is shown; the delayed recommendation task does nothing while it
     * is set.
     */
    private var mHasTopicSelect: Boolean = false

    /**
     * Cleared when the place list reaches 5 items after a picker result, and set again by
     * updateDraft whenever fewer than 5 remain; the choose-place click checks it.
     */
    private var canAddPoi = true

    /**
     * Time of the last accepted publish tap, so taps within 500 ms of it are ignored.
     */
    private var lastPublishClickTime = 0L


    /**
     * Extra keys for the place picker intent: image location infos and the ids of places already
     * chosen.
     */
    private val locationImageInfosKey = "location_image_infos"
    private val chosenPoiIdListKey = "chosen_poi_id_list"
    /**
     * Applies dark mode and status bar mode 8, the value getStatusBarMode also returns, and pads
     * the root view's top by statusBarHeight. It then shows a first-run guide overlay on top of
     * the content.
     */
    @SuppressLint("CheckResult")
    override fun setupImmersion() {
        super.setupImmersion()
        setDarkMode()
        statusBarUtils?.setStatusBarMode(8)

        val statusBarHeight = k.e(this)
        findViewById<View>(rootViewId)!!.setPadding(0, statusBarHeight, 0, 0)
        // The guide flag lives in a per-user preference file named by user id plus _publish. The
        // field defaults to true, so a user who has never dismissed the guide sees it.
        val key = PersonService_Proxy.INSTANCHE.myUserId.toString() + "_publish"
        val field = "publish_guide"

        if(PreferenceCache.getInstance().getPrefs(key).getBoolean(field, true)){

            val rootView = findViewById<FrameLayout>(android.R.id.content)

            // Inflates the guide into the content frame with attachToRoot true, so it covers the
            // whole layout.
            LayoutInflater.from(this).inflate(R.layout.publish_activity_guide, rootView, true)

            val guideView = rootView!!.findViewById<OneTouchRelativeLayout>(R.id.guide)

            // The first touch reported by the guide stores false for this user and hides the
            // overlay, so the guide is not shown again on later launches.
            guideView!!.listener = object : OneTouchRelativeLayout.TouchListener {
                override fun onTouch(event: MotionEvent?): Boolean {
                    PreferenceCache.getInstance().getPrefs(key).edit().putBoolean(field, false).apply()
                    guideView!!.visibility = View.GONE
                    return false
                }
            }

            val imgView = rootView!!.findViewById<SimpleDraweeView>(R.id.guide_img)
            val uri = Uri.parse("res://" + packageName + "/" + R.drawable
                    .publish_activity_guide).toString()
            val imageUrl = ImageUrl(uri)
            val image = Image(0, 0, null, Collections.singletonList(imageUrl), false, false)
            ImageLoader.loadImage(imgView, image, true)
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_publish
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mHandler = Handler()
        // This task reposts itself every 10 seconds while a draft exists and the screen is not
        // discarded. It can read runnable inside its own body because the field is assigned before
        // the first post.
        runnable = Runnable {
            val d = draft
            if (d != null && runnable != null) {
                b.a.a_2.a(TAG).b("runnable update draft: " + d.id)
                if (!isDiscarded) {
                    updateDraft()
                    mHandler?.postDelayed(runnable!!, 10 * 1000L)
                }
            }
        }
        // Reads the draft and the splash flag from the intent that started the activity.
        draft = intent.getParcelableExtra(KEY_PUBLISH_DRAFT)
        isFromSplash = intent.getBooleanExtra(KEY_IS_FROM_SPLASH, false)

        // Saves the incoming draft at once. The place list has no adapter yet, so updateDraft
        // counts 0 places and enables adding places.
        updateDraft()
        b.a.a_2.a(TAG).c("onCreate draft: " + draft)
        // A null draft yields false, so a screen opened without a draft runs in image mode.
        isVideo = draft?.type == 1

        if (isVideo) {
            if(draft != null && draft?.isFromWebviewDetail ==true){
                // The hint depends on the mode and on whether the draft comes from webview detail,
                // giving four possible hints.
                et_content.hint = UploadConfig.PUBLISH_CONTENT_VIDEO_HINT_NIANZHONG
            } else {
                et_content.hint = UploadConfig.PUBLISH_CONTENT_VIDEO_HINT_GENERAL
            }
            draft?.video?.let {
                videoData = it
            }
            activity_root_view.clipChildren = true
            activity_root_view.clipToPadding = true
        } else {
            if(draft != null && draft?.isFromWebviewDetail ==true){
                et_content.hint = UploadConfig.PUBLISH_CONTENT_IMAGE_HINT_NIANZHONG
            } else {
                et_content.hint = UploadConfig.PUBLISH_CONTENT_IMAGE_HINT_GENERAL
            }
            // Image mode copies the draft's images into a mutable list, so later appends do not
            // touch the parcelled list.
            draft?.images?.let {
                images = it.toMutableList()
            }
        }

        // The format strings must load before setText below triggers editChecker, otherwise the
        // first counter update would be skipped.
        countWarningFormatStr = getString(R.string.publish_content_warning)
        countErrorFormatStr = getString(R.string.publish_content_error)
        initRecyclerViews()
        // Debounced topic recommendation. The task reads the current text, and only when it is
        // non-empty and no topic is selected does it call fetchRecommendTopics on the main thread
        // and show the results. A null result leaves the list as it was.
        val myHandler = Handler()
        val myRunnable = Runnable {
            val query = et_content.text.toString()
            if (!TextUtils.isEmpty(query) && !mHasTopicSelect) {
                val topics = fetchRecommendTopics(query)
                if (topics != null) {
                    val adapter = rv_recommend_topic.adapter as TopicAdapter
                    adapter.replaceTopics(topics)
                    rv_recommend_topic.visibility = View.VISIBLE
                }
                b.a.a_2.a(TAG).d((topics?.toString() + topics?.size))
            }
        }

        // While a finger is down or moving on the text box, the scroll wrapper is told not to
        // intercept, so the box scrolls its own lines. On release, interception is allowed again.
        // Returning false leaves the event to the EditText's normal handling.
        et_content.setOnTouchListener { view, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                sv_wrapper.requestDisallowInterceptTouchEvent(false)
            } else {
                sv_wrapper.requestDisallowInterceptTouchEvent(true)
            }
            return@setOnTouchListener false
        }

        et_content.addTextChangedListener(object : SimpleTextWatcher() {
            @SuppressLint("LogNotTimber")
            override fun afterTextChanged(s: Editable?) {
                // The box grows to 6 visible lines once the text passes 3 lines, and shrinks back
                // to 3 otherwise.
                if (et_content.lineCount > 3) {
                    et_content.maxLines = 6
                } else {
                    et_content.maxLines = 3
                }
                // Each change cancels the pending recommendation. For drafts not from webview
                // detail it is rescheduled PUBLISH_RECOMMEND_TOPIC_INTERVAL seconds later, so it
                // fires only after typing pauses. With no draft, nothing is scheduled.
                myHandler.removeCallbacks(myRunnable)
                s?.let {
                    // editChecker refreshes the counter and the button and copies the text into
                    // the draft; saving happens later, in updateDraft.
                    editChecker(it.toString())
                    if((draft != null)&&(draft?.isFromWebviewDetail ==false)){
                        myHandler.postDelayed(myRunnable, UploadConfig.PUBLISH_RECOMMEND_TOPIC_INTERVAL * 1000L)
                    }
                }
            }
        })

        btn_publish.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Debounce: a tap within 500 ms of the last accepted one is dropped before any
                // validation.
                if (System.currentTimeMillis() - lastPublishClickTime < 500) {
                    return
                }
                lastPublishClickTime = System.currentTimeMillis()
                doPublish()
            }
        })
        iv_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                showExitDialog()
            }
        })

        login_problem.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                FeedbackService_Proxy.INSTANCE.openFeedBack(this@PublishActivity, 3)
            }
        })

        // Restores saved text. The watcher is already attached, so setText also runs editChecker
        // and may schedule a recommendation; the explicit call repeats the check. The cursor is
        // placed at the end.
        draft?.let {
            val text = it.text
            if (text != null) {
                et_content.setText(text)
                et_content.setSelection(text.length)
                editChecker(text)
            }
        }
        // Clears the topic, saves, marks the topic method as recommend for tracking, and refreshes
        // the view so recommendations can appear again.
        iv_delete_topic.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                draft?.let {
                    it.topicId = null
                    it.topicTitle = null
                    updateDraft()
                    mTopicMethod = "recommend"
                }
                this@PublishActivity.refreshTopicView()
            }
        })
        // The selected-topic label and the empty topic row open the topic group screen with
        // identical arguments; only the webview-detail flag varies with the draft.
        topic.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val isNianzhong = (draft != null && draft!!.isFromWebviewDetail)
                TopicService_Proxy.INSTANCE.goToTopicGroupActivity(
                        this@PublishActivity,
                        1,
                        null,
                        null,
                        2,
                        true,
                        0L,
                        isNianzhong
                )
            }
        })
        ll_topic_none.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {
                val isNianzhong = (draft != null && draft!!.isFromWebviewDetail)
                TopicService_Proxy.INSTANCE.goToTopicGroupActivity(
                        this@PublishActivity,
                        1,
                        null,
                        null,
                        2,
                        true,
                        0L,
                        isNianzhong
                )
            }
        })
        // Tapping the empty price row focuses the price field and asks the input method to show
        // the keyboard.
        ll_price_none.setOnClickListener {
            ll_price_none_text.requestFocus()
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(ll_price_none_text, InputMethodManager.SHOW_IMPLICIT)
        }

        // Setting the field to empty fires the price watcher, which writes "" into draft.price and
        // saves again. refreshPriceView treats that the same as null.
        iv_delete_price.setOnClickListener {
            draft?.let {
                it.price = null
                ll_price_none_text.setText("", TextView.BufferType.EDITABLE)
                updateDraft()
            }
            this@PublishActivity.refreshPriceView()
        }

        // Every edit writes the raw text into draft.price and saves, and the price hints hide
        // while the field is non-empty. editChecker reruns with the stored text because, for
        // webview-detail drafts, canPublish also needs a price.
        ll_price_none_text.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                s?.let {
                    draft?.let {
                        it.price = s.toString()
                        updateDraft()
                    }
                    if(s.isNotEmpty()){
                        tv_price.visibility= View.GONE
                        tv_price_hint.visibility= View.GONE
                    } else {
                        tv_price.visibility= View.VISIBLE
                        tv_price_hint.visibility= View.VISIBLE
                    }
                }
                editChecker(draft?.text)
            }
        })

        // Losing focus rebuilds the price row from the draft. Gaining focus with existing text
        // keeps the hints hidden.
        ll_price_none_text.onFocusChangeListener = View.OnFocusChangeListener { view, b ->
            if(!b){
                (this@PublishActivity.refreshPriceView())
            } else {
                val edText = ll_price_none_text
                val len = edText.text.length
                if(len>0){
                    tv_price.visibility= View.GONE
                    tv_price_hint.visibility= View.GONE
                }
            }
        }
    }


    /**
     * Thin wrapper over PublishManager; a null result means no recommendations, and the caller
     * then leaves the list unchanged.
     */
    private fun fetchRecommendTopics(query: String): List<Topic>? {
        return PublishManager.fetchRecommendedTopics(query)
    }

    /**
     * Drafts from webview detail show the price row; all others show the topic row.
     */
    private fun refreshExtraFields() {
        if (draft != null && draft!!.isFromWebviewDetail) {
            this@PublishActivity.refreshPriceView()
        } else {
            this@PublishActivity.refreshTopicView()
        }
    }

    /**
     * A non-empty price shows the filled row; for example, "25" gives the label "剁手了 25元".
     * Otherwise the empty row and both hints show.
     */
    private fun refreshPriceView() {
        val price = draft?.price
        if (price != null && price.isNotEmpty()) {
            ll_price.visibility = View.VISIBLE
            val priceStr = "剁手了 $price" + "元"
            this@PublishActivity.price.text = priceStr
            ll_price_none.visibility = View.GONE
        } else {
            ll_price.visibility = View.GONE
            ll_price_none.visibility = View.VISIBLE
            this@PublishActivity.tv_price.visibility = View.VISIBLE
            this@PublishActivity.tv_price_hint.visibility = View.VISIBLE
        }
    }

    /**
     * A topic counts as selected only with an id above 0 and a non-empty title. Then the label
     * shows, mHasTopicSelect is set and the recommended list is cleared and hidden.
     */
    private fun refreshTopicView() {
        val id = draft?.topicId
        if (id != null && id > 0 && !TextUtils.isEmpty(draft?.topicTitle)) {
            topic.text = draft?.topicTitle
            mHasTopicSelect = true
            ll_topic.visibility = View.VISIBLE
            ll_topic_none.visibility = View.GONE
            topic.visibility = View.VISIBLE
            val adapter = rv_recommend_topic.adapter as TopicAdapter?
            adapter?.clearTopics()
            rv_recommend_topic.visibility = View.GONE
        } else {
            mHasTopicSelect = false
            ll_topic.visibility = View.GONE
            ll_topic_none.visibility = View.VISIBLE
        }
    }

    /**
     * Counts weighted characters, updates the counter, the counter colour and the button state,
     * and stores the text in the draft. A null text counts as 0.
     */
    @SuppressLint("StringFormatInvalid")
    fun editChecker(text: String?) {
        val charCount = countChars(text)
        // Over the limit, the counter shows the excess in wide characters. For example, 1004 gives
        // (1004-1000)/2 = 2. Otherwise it shows the room left; 910 gives (1000-910)/2 = 45.
        if (charCount > INPUT_MAX_TEXT + 1) {
            if (countErrorFormatStr != null) {
                tv_count.text = String.format(countErrorFormatStr!!, (charCount - INPUT_MAX_TEXT) / 2)
            }
        } else {
            if (countWarningFormatStr != null) {
                tv_count.text = String.format(countWarningFormatStr!!, (INPUT_MAX_TEXT - charCount) / 2)
            }
        }
        // The counter is only visible from 900 upward; below that it is hidden and reset to black.
        if (charCount >= INPUT_WARNING_START) {
            tv_count.setTextColor(resources.getColor(R.color.publish_text_count_error))
            tv_count.visibility = View.VISIBLE
        } else {
            tv_count.setTextColor(resources.getColor(R.color.black))
            tv_count.visibility = View.GONE
        }
        updatePublishButton(charCount)
        draft?.text = text
    }

    /**
     * Restarts the 10-second auto-save chain that onStop cancelled.
     */
    override fun onResume() {
        super.onResume()
        // resume auto save
        runnable?.let { mHandler?.postDelayed(it, 10 * 1000L) }
    }

    /**
     * Cancels pending auto-saves, then saves once more unless the user chose an exit option. After
     * a publish, isDiscarded stays false, so this also stores the draft with status 1.
     */
    override fun onStop() {
        super.onStop()
        runnable?.let { mHandler?.removeCallbacks(it) }
        if (!isDiscarded) {
            updateDraft()
        }
    }


    /**
     * Validates the text, images, network and, for webview-detail drafts, the price, in that
     * order. The first failure shows a toast and returns with nothing changed, so the user can
     * correct it and tap again.
     */
    @SuppressLint("CheckResult")
    private fun doPublish() {
        val et_content = findViewById<EditText>(R.id.et_content)
        val text = et_content!!.text.toString()
        val count = countChars(text)
        b.a.a_2.a(TAG).c("doPublish count: $count")
        // A count of 0 means the text is empty. Anything above 1000 weighted units is too long.
        if (count <= 0) {
            ToastManager.showCentered(this, getString(R.string.publish_input_empty_error))
            return
        }

        if (count !in 1..INPUT_MAX_TEXT) {
            ToastManager.showCentered(this, getString(R.string.publish_input_too_long_error))
            return
        }
        // Image mode needs more than one grid item; one item or none is rejected.
        if (!isVideo) {
            val rv_image_grid = findViewById<RecyclerView>(R.id.rv_image_grid)
            val itemCount = rv_image_grid!!.adapter!!.getItemCount()
            if (itemCount <= 1) {
                b.a.a_2.a(TAG).c("doPublish image < 1")
                ToastManager.showCentered(this, getString(R.string.publish_image_empty_error))
                return
            }
        }
        // When NetworkUtils.c returns false, the network error toast is shown and nothing is sent.
        if ((!NetworkUtils.c(this))) {
            b.a.a_2.a(TAG).c("doPublish network lose")
            ToastManager.showResId(this, R.string.network_available_error)
            return
        }

        // Webview-detail drafts need a price that is non-empty, passes TimeFormatter.isNumeric and
        // has at most 8 characters. For example, "123456789" fails the last check. The empty check
        // runs first, so price is non-null by the time its length is read.
        if((draft != null && draft!!.isFromWebviewDetail)&&(TextUtils.isEmpty(draft!!.price))){
            b.a.a_2.a(TAG).c("doPublish price is empty")

            ToastManager.showResId(this, R.string.publish_price_empty_error)
            return
        }

        if((draft != null && draft!!.isFromWebviewDetail)&&(!TimeFormatter.isNumeric(draft!!.price))){
            b.a.a_2.a(TAG).c("doPublish price type error")

            ToastManager.showResId(this, R.string.publish_price_type_error)
            return
        }

        if((draft != null && draft!!.isFromWebviewDetail)&&(!(draft!!.price!!.length<=8))){
            b.a.a_2.a(TAG).c("doPublish price length error")

            ToastManager.showResId(this, R.string.publish_price_len_error)
            return
        }

        // From here on, the publish is committed. The button's listener is removed so further taps
        // do nothing, and the activity finishes even when draft is null.
        btn_publish.setOnClickListener(null)
        // Copies the final text, status 1 and the adapter's places into the draft, then hands it
        // to PublishManager with the application context, which outlives this activity.
        if (draft != null) {
            val et_content = findViewById<EditText>(R.id.et_content)
            draft!!.text = et_content!!.text.toString()
            draft!!.status = 1
            val rv_poi = findViewById<RecyclerView>(R.id.rv_poi)
            val poiAdapter = rv_poi!!.adapter as PoiAdapter?
            if (poiAdapter != null) {
                val pois = poiAdapter.getItems()
                if (pois != null) {
                    draft!!.poiItems = pois.toMutableList()
                }
            }
            PublishManager.publish(applicationContext, draft!!)
        }
        // Both tracking calls catch their own exceptions, so a tracking failure cannot stop the
        // finish below.
        KeyboardUtils.hideKeyboard(this)
        trackPublishEdit()
        trackPublishConfirm()

        // After a publish started from splash, the main screen opens on the discovery tab with
        // need_refresh false. The tag is community when LogDataCache.getEnabled() is true, and
        // follow otherwise.
        if (draft != null && isFromSplash) {
            val intent = Intent()
            intent.putExtra("tab", "discovery")
            val tag = if (LogDataCache.getEnabled()) "community" else "follow"
            intent.putExtra("need_refresh", false)
            intent.putExtra("tag", tag)
            MainService_Proxy.INSTANCE.startMainActivity(this, intent)
        }
        finish()
    }

    /**
     * Walks the string by char index and adds 1 for code points below 128 and 2 otherwise. For
     * example, "Hi你好" gives 1+1+2+2 = 6, and null gives 0.
     */
    private fun countChars(input: String?): Int {
        var count = 0
        if (input != null) {
            var i = 0
            while (i < input.length) {
                val ucs = input.codePointAt(i)
                // latin
                count += if (ucs < 128) {
                    1
                } else {
                    2
                }
                i++
            }
        }
        return count
    }

    /**
     * Mirrors doPublish's text, image and empty-price checks but skips the network, numeric and
     * length checks. It only decides the button background, so the button stays clickable and
     * doPublish reports the reason for any failure.
     */
    private fun canPublish(count: Int): Boolean {
        if (count !in 1..INPUT_MAX_TEXT) {
            return false
        }
        if (!isVideo) {
            val rv_image_grid = findViewById<RecyclerView>(R.id.rv_image_grid)
            val itemCount = rv_image_grid!!.adapter!!.getItemCount()
            if (itemCount <= 1) {
                return false
            }
        }
        if(draft != null && draft!!.isFromWebviewDetail && TextUtils.isEmpty(draft!!.price)){
            return false
        }

        return true
    }

    private fun updatePublishButton(count: Int) {
        if (canPublish(count)) {
            btn_publish.setBackgroundResource(R.drawable.bg_publish_image)
        } else {
            btn_publish.setBackgroundResource(R.drawable.bg_publish_image_disable)
        }
    }

    /**
     * Shows the topic or price row first, then builds the place and recommended-topic lists,
     * restores saved places, and sets up either the video preview or the image grid.
     */
    private fun initRecyclerViews() {
        refreshExtraFields()

        val rv_poi = findViewById<RecyclerView>(R.id.rv_poi)
        if (rv_poi != null) {
            val layoutManager = LinearLayoutManager(this)
            layoutManager.orientation = LinearLayoutManager.HORIZONTAL
            rv_poi.layoutManager = layoutManager
            rv_poi.adapter = PoiAdapter(this)
            rv_poi.isFocusableInTouchMode = false
            // Adds publish_poi_decoration spacing to the right of every place card except the
            // last.
            rv_poi.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    child: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    if (outRect == null) {
                        return
                    }
                    if (parent != null) {
                        val pos = parent.getChildLayoutPosition(child)
                        if (pos == rv_poi.adapter!!.itemCount - 1) {
                            return
                        }
                    }
                    outRect.left = 0
                    outRect.right = resources.getDimension(R.dimen.publish_poi_decoration).toInt()
                    outRect.bottom = 0
                    outRect.top = 0
                }
            })
        }

        val rv_recommend_topic = findViewById<RecyclerView>(R.id.rv_recommend_topic)

        if (rv_recommend_topic != null) {
            val layoutManager = LinearLayoutManager(this)
            layoutManager.orientation = LinearLayoutManager.HORIZONTAL
            rv_recommend_topic.layoutManager = layoutManager
            rv_recommend_topic.adapter = TopicAdapter(this)
            rv_recommend_topic.isFocusableInTouchMode = false
            // Same spacing rule as the place list: every recommended topic except the last gets
            // right spacing.
            rv_recommend_topic.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    child: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    if (outRect == null) {
                        return
                    }
                    if (parent != null) {
                        val pos = parent.getChildLayoutPosition(child)
                        if (pos == rv_recommend_topic.adapter!!.itemCount - 1) {
                            return
                        }
                    }
                    outRect.left = 0
                    outRect.right = resources.getDimension(R.dimen.publish_poi_decoration).toInt()
                    outRect.bottom = 0
                    outRect.top = 0
                }
            })
        }

        // Restores places saved in the draft; this needs rv_poi to exist whenever the draft has
        // places.
        val poiItems = draft?.poiItems
        if (poiItems != null && poiItems.isNotEmpty()) {
            val poiAdapter = rv_poi!!.adapter as PoiAdapter
            poiAdapter.replaceItems(poiItems)
        }
        // Launches the place picker while fewer than 5 places are chosen; otherwise it shows a
        // limit toast.
        ll_choose_poi.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (canAddPoi) {
                    // By name: the place picker is a web page and comes in with the web module.
                    val intent = Intent().setClassName(this@PublishActivity, "com.wellavio.android.module.publish.activity.PoiPickerActivity")
                    // put data
                    var putLocationSuccess = false
                    // Prefers the image grid's locations when there are any.
                    // putParcelableArrayListExtra returns the intent, so the flag becomes true
                    // exactly then, and PublishLauncher.getLocations() is the fallback.
                    val rv_image_grid = findViewById<RecyclerView>(R.id.rv_image_grid)
                    rv_image_grid!!.adapter?.let {
                        if ((it as PublishImageAdapter).getLocations().size != 0) {
                            putLocationSuccess = intent.putParcelableArrayListExtra(locationImageInfosKey, it.getLocations()) != null
                        }
                    }
                    if (!putLocationSuccess) {
                        val imageInfos = PublishLauncher.getLocations()
                        if (imageInfos != null) {
                            intent.putParcelableArrayListExtra(locationImageInfosKey, imageInfos)
                        }
                    }
                    // Sends the already selected place ids so the picker knows what has been
                    // chosen.
                    val rv_poi = findViewById<RecyclerView>(R.id.rv_poi)
                    val poiAdapter = rv_poi!!.adapter as PoiAdapter?
                    if (poiAdapter != null) {
                        val ids = poiAdapter.getSelectedPoiIds()
                        if (ids != null) {
                            intent.putStringArrayListExtra(chosenPoiIdListKey, ids)
                        }
                    }
                    startActivityForResult(intent, REQUEST_CODE_POI_PICKER)
                } else {
                    ToastManager.showCentered(this@PublishActivity, "你已达到添加地点上限")
                }
            }
        })

        // Video mode hides the grid and sizes the preview from calSurfaceWidthAndHeight. The cover
        // uses the same width as a landscape surface and the computed height.
        if (isVideo) {
            rv_image_grid.visibility = View.GONE
            video_view.visibility = View.VISIBLE
            val calSurfaceWidthAndHeight = calSurfaceWidthAndHeight()
            video_view.setPreviewSize(calSurfaceWidthAndHeight[0], calSurfaceWidthAndHeight[1])
            video_view.setCoverAndBlur(videoData.cover, videoData.blur,
                    (a_2.a(this) - a_2.a(this, 28f)).toInt(), calSurfaceWidthAndHeight[1])
            video_view.startVideo(videoData.videoPath, videoData.audioPath)
        } else {
            // Image mode uses a 4-column grid with the adapter, and ItemTouchHelper is driven by
            // ThumbDragCallback over that same adapter for dragging thumbnails.
            video_view.visibility = View.GONE
            rv_image_grid.visibility = View.VISIBLE
            rv_image_grid.addItemDecoration(GridSpacingItemDecoration(a_2.a(this, 2f).toInt()))
            rv_image_grid.layoutManager = GridLayoutManager(this, 4)
            val isFromWebviewDetail = (draft != null && draft!!.isFromWebviewDetail)
            rv_image_grid.adapter = PublishImageAdapter(this, 9, isFromWebviewDetail)
            mTouchHelper = ItemTouchHelper(ThumbDragCallback((rv_image_grid.adapter as PublishImageAdapter)))
            mTouchHelper.attachToRecyclerView(rv_image_grid)
            val adapter = rv_image_grid.adapter as PublishImageAdapter
            adapter.setImages(images)
        }
        // With the POI switch off, the choose-place row is hidden, but places restored from the
        // draft still show in the list.
        if (!UploadConfig.PUBLISH_POI_SWITCH) {
            ll_choose_poi.visibility = View.GONE
        }
    }

    /**
     * 计算出视频size
     */
    fun calSurfaceWidthAndHeight(): Array<Int> {
        // Landscape videos fill the width from the two a_2.a results and scale the height to the
        // aspect ratio. Other videos use a fixed height and scale the width. For example,
        // 1920x1080 with width 1000 gives 1000*1080/1920 = 562 after integer truncation. Video
        // dimensions are expected to be non-zero.
        var surfaceWidth: Int
        var surfaceHeight: Int
        if (videoData.width > videoData.height) {
            surfaceWidth = (a_2.a(this) - a_2.a(this, 28f)).toInt()
            surfaceHeight = surfaceWidth * videoData.height / videoData.width
        } else {
            surfaceHeight = a_2.a(this, 347f).toInt()
            surfaceWidth = surfaceHeight * videoData.width / videoData.height
        }
        return arrayOf(surfaceWidth, surfaceHeight)
    }

    //region 退出逻辑
    override fun onBackPressed() {
        // Back never finishes directly; it always goes through the keep-or-discard dialog.
        showExitDialog()
    }

    /**
     * Hides the keyboard and asks whether to keep the draft. Both choices end with finish(), and
     * isDiscarded is set so onStop and the auto-save task do no more writes.
     */
    private fun showExitDialog() {
        b.a.a_2.a(TAG).c("onBack")
        KeyboardUtils.hideKeyboard(this)
        // "不保留" removes the stored draft. "保留" saves the current draft to the store. Both set
        // isDiscarded before finish().
        AlertDialogBuilder(this, R.style.CustomAlertDialog)
                .setMessage(R.string.publish_activity_back_title)
                .setNegativeButton("不保留", DialogInterface.OnClickListener { di, i ->
                    isDiscarded = true
                    // isDiscarded is already set, so no later save can put back the draft removed
                    // here.
                    draft?.let {
                        PublishDraftStore.removeDraft(it, true)
                    }
                    finish()
                })
                .setPositiveButton("保留", DialogInterface.OnClickListener { di, i ->
                    updateDraft()
                    // Saved before isDiscarded is set, so this last write is not skipped.
                    isDiscarded = true
                    finish()
                })
                .show()
    }
    //endregion

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode is not checked; each branch acts only when data is non-null.
        when (requestCode) {
            // Appends the returned images to the working list, stores it on the draft, saves, and
            // redraws the grid.
            REQUEST_CODE_CHOOSE_PICTURE -> {
                data?.let {
                    val extraDraft = it.getParcelableExtra<PublishDraft>(KEY_PUBLISH_DRAFT)
                    if (extraDraft != null) {
                        val images = extraDraft.images
                        if (images != null) {
                            images.forEach { this.images.add(it) }
                            if (draft != null) {
                                draft?.images = this.images
                                updateDraft()
                            }
                        }
                    }
                    val rv_image_grid = findViewById<RecyclerView>(R.id.rv_image_grid)
                    val adapter = rv_image_grid!!.adapter as PublishImageAdapter
                    adapter.setImages(images)
                }
            }

            // A missing topic_id gives 0, which refreshTopicView treats as no topic. The method is
            // recorded as manual for tracking.
            REQUEST_CODE_CHOOSE_TOPIC -> {
                data?.let {
                    draft?.let {
                        it.topicId = data.getLongExtra("topic_id", 0)
                        it.topicTitle = data.getStringExtra("topic_name")
                        updateDraft()
                        mTopicMethod = "manual"
                    }

                    this@PublishActivity.refreshTopicView()
                }
            }

            // Replaces the working list with the edited images rather than appending, then redraws
            // the grid.
            REQUEST_CODE_EDIT_PICTURE -> {
                data?.let {
                    val extraDraft = it.getParcelableExtra<PublishDraft>(KEY_PUBLISH_DRAFT)
                    if (extraDraft != null) {
                        val images = extraDraft.images
                        if (images != null) {
                            this.images.clear()
                            images.forEach { this.images.add(it) }
                            if (draft != null) {
                                draft?.images = this.images
                                updateDraft()
                            }
                        }
                    }
                    val rv_image_grid = findViewById<RecyclerView>(R.id.rv_image_grid)
                    val adapter = rv_image_grid!!.adapter as PublishImageAdapter
                    adapter.setImages(images)
                }
            }

            REQUEST_CODE_POI_PICKER -> {
                data?.let {
                    // The picker result must carry poi_picker_data, or the non-null assertion
                    // throws.
                    val extraPoi: PoiStruct = it.getParcelableExtra("poi_picker_data")!!
                    b.a.a_2.a("poi-test").d("insertPoiItem " + System.currentTimeMillis())
                    val rv_poi = findViewById<RecyclerView>(R.id.rv_poi)
                    val adapter = rv_poi!!.adapter as PoiAdapter
                    // Adds the place, copies the adapter's list into the draft, and saves.
                    // updateDraft only re-enables adding while the count is below 5.
                    adapter.addItem(extraPoi)
                    if (draft != null) {
                        val rv_poi = findViewById<RecyclerView>(R.id.rv_poi)
                        draft?.poiItems = (rv_poi!!.adapter as PoiAdapter).getItems().toMutableList()
                        updateDraft()
                    }
                    // Posted so the scroll and the limit check run after the list has taken the
                    // new item. Reaching 5 items disables adding and greys the indicator.
                    findViewById<RecyclerView>(R.id.rv_poi)!!.post(Runnable {
                        findViewById<RecyclerView>(R.id.rv_poi)!!.scrollToPosition(findViewById<RecyclerView>(R.id.rv_poi)!!.adapter!!.getItemCount() - 1)
                        if (findViewById<RecyclerView>(R.id.rv_poi)!!.adapter!!.getItemCount() >= 5) {
                            canAddPoi = false
                            findViewById<ImageView>(R.id.rv_poi_indicator)!!.setImageDrawable(resources.getDrawable(R.drawable.publish_btn_poi_grey))
                        }
                        extraPoi?.let {
                            if (extraPoi.use_defalut_cover == true) {
                                b.a.a_2.a("poi-test").d("loadPoiCover " + System.currentTimeMillis())
                                // When the place uses a default cover, its details are fetched and
                                // the result replaces each list entry with the same poi_id.
                                PublishManager.fetchPoiDetail(extraPoi.poi_id, object : PublishManager.PoiCallback {
                                    override fun onPoiLoaded(poi: PoiStruct) {
                                        b.a.a_2.a("poi-test").d("loadCoverFinish " + System.currentTimeMillis())
                                        // The callback may arrive off the main thread, so the
                                        // adapter update is moved back onto it.
                                        MainThreadHelper.runOnMainThread(object : Runnable {
                                            override fun run() {
                                                val rv_poi = findViewById<RecyclerView>(R.id.rv_poi)
                                                val poiAdapter = rv_poi!!.adapter as PoiAdapter
                                                val pois = poiAdapter.getItems()
                                                for (i in 0 until pois.size) {
                                                    val p = pois[i]
                                                    if (p != null && p.poi_id == poi.poi_id) {
                                                        val rv_poi = findViewById<RecyclerView>(R.id.rv_poi)
                                                        (rv_poi!!.adapter as PoiAdapter).updateItem(poi, i)
                                                    }
                                                }
                                            }
                                        })
                                    }
                                })
                            }
                        }
                    })
                }
            }
        }
    }

    /**
     * Sets the topic from a Topic object and saves, ignoring null. Unlike the topic picker result,
     * it leaves mTopicMethod unchanged.
     */
    fun updateTopic(topic: Topic?) {
        if (topic != null) {
            draft?.let {
                it.topicId = topic.id
                it.topicTitle = topic.title
                updateDraft()
            }
            this@PublishActivity.refreshTopicView()
        }
    }

    /**
     * Replaces the draft's images with a copy of imgs and saves; with no draft it does nothing.
     */
    fun updateDraft(imgs: List<PublishImage>) {
        draft?.let {
            it.images = imgs.toMutableList()
            updateDraft()
        }
    }

    /**
     * Persists the draft through PublishDraftStore, then re-enables adding places while fewer than
     * 5 are listed. With no place adapter the count is 0. It needs rv_poi_indicator to exist.
     */
    fun updateDraft() {
        draft?.let {
            PublishDraftStore.putDraft(it)
        }

        var count = 0

        val rv_poi = findViewById<RecyclerView>(R.id.rv_poi)
        if(rv_poi!=null && rv_poi.adapter != null) {
            count = rv_poi.adapter!!.itemCount
        }
        if (count < 5) {
            canAddPoi = true
            findViewById<ImageView>(R.id.rv_poi_indicator)!!.setImageDrawable(resources.getDrawable(R.drawable.publish_btn_poi_indicator))
        }
        }

    //region track

    private fun trackPublishEdit() {
        // Sends publish_text_edit with the item type, and the topic id, name and method only when
        // a topic with a positive id is set. It also sends the place count and the user level.
        try {
            val jsonObject = JSONObject()
            jsonObject.put("item_type", if (isVideo) "video" else "note")
            draft?.let {
                if (it.topicId != null && it.topicId!! > 0) {
                    jsonObject.put("topic_id", it.topicId.toString())
                    jsonObject.put("topic_name", it.topicTitle)
                    jsonObject.put("topic_method", mTopicMethod)
                }
                it.poiItems?.let {
                    jsonObject.put("poi_card_num", it.size)
                }
                PersonService_Proxy.INSTANCHE.mySelf()?.let {
                    jsonObject.put("user_level", it.level)
                }
            }
            EventTracker.getInstance().onEvent("publish_text_edit", jsonObject)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Records how the topic was chosen for tracking: it starts as recommend, becomes manual after
     * the picker result and goes back to recommend when the topic is deleted.
     */
    private var mTopicMethod = "recommend"

    /**
     * Sends publish_confirm with the item type and, when the current user is available, their
     * level.
     */
    private fun trackPublishConfirm() {
        try {
            val jsonObject = JSONObject()
            jsonObject.put("item_type", if (isVideo) "video" else "note")
            PersonService_Proxy.INSTANCHE.mySelf()?.let {
                jsonObject.put("user_level", it.level)
            }
            EventTracker.getInstance().onEvent("publish_confirm", jsonObject)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    //endregion

    fun getStatusBarMode(): Int {
        // Returns the same mode value that setupImmersion passes to setStatusBarMode.
        return 8
    }

    /**
     * Empty: no view in this file is given the activity as its listener, because each click is
     * handled by its own listener.
     */
    override fun onClick(v: View?) {
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
    }

}
