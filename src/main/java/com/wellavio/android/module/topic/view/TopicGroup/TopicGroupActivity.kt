/*
 * Shows a two-pane channel browser: a vertical list of channel names beside a vertical pager
 * holding one TopicGroupFragment per channel. onCreate reads the intent extras and starts a
 * background load through ChannelLoader. showChannels then builds the list adapter, the fragments
 * and the pager from the result. mSelectedPosition is shared by the row highlight, row clicks and
 * the fragments' onPageUp/onPageDown callbacks, and all of them go through selectPage to change
 * the page. Analytics run alongside: per-page log data goes to LogDataCache, an enter event is
 * sent once the pages are built, and a stay event is sent on each pause, timed from the last
 * resume.
 */
package com.wellavio.android.module.topic.view.TopicGroup

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.wellavio.android.common.callback.EventTracker
import com.wellavio.android.common.callback.LogDataCache
import com.wellavio.android.common.ui.slide.SlideActivity
import com.wellavio.android.common.utils.task.TaskManager
import com.wellavio.android.common.utils.ChannelListConfig
import com.wellavio.android.moblog.LogDataWrapper
import com.wellavio.android.model.ChannelListResponse
import com.wellavio.android.model.ListModel
import com.wellavio.android.module_topic.R

import kotlinx.android.synthetic.main.activity_topic_group.*

import org.json.JSONObject

/**
 * Registers itself as the listener of whichever fragment is current, so onPageUp and onPageDown
 * receive that fragment's position.
 */
class TopicGroupActivity : SlideActivity(), PageChangeListener {

    /**
     * The channel list after filtering; its indexes match mFragments, the pager pages and the list
     * rows.
     */
    var mChannelList: List<ListModel>? = null
    /**
     * Stays null unless the intent carries the key. showChannels sets it to 0 when it is still
     * null.
     */
    var mDefaultChannelId: Int? = null
    var mChannelTopicId: Long? = null
    /**
     * Index of the highlighted row and the selected page; starts at 0 when no channel matches
     * mDefaultChannelId.
     */
    var mSelectedPosition: Int? = 0

    /**
     * The fragment that was current before the latest selectPage; it is reloaded when the pager's
     * scrolling settles.
     */
    var mLastFragment: TopicGroupFragment? = null
    var mCurrentFragment: TopicGroupFragment? = null

    var mFragments = mutableListOf<TopicGroupFragment>()

    /**
     * Set on each resume; -1 means the activity has not resumed yet, and then no stay event is
     * sent.
     */
    var mLastVisibleTime: Long = -1

    /**
     * Follows the pager's onPageSelected; reportCurrentPage uses it to pick the channel's
     * event_name.
     */
    var mCurrentPosition = 0
    var isSpecial = false

    override fun getLayoutId(): Int = R.layout.activity_topic_group

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // extras!! throws if the intent has no extras at all; start always adds them. Each value
        // is read only when its key is present, so a missing key keeps the field's default.
        if (intent.extras!!.containsKey(TopicKeys.defaultChannelKey)) {
            mDefaultChannelId = intent.extras!!.getInt(TopicKeys.defaultChannelKey)
        }

        if (intent.extras!!.containsKey(TopicKeys.channelTopicIdKey)) {
            mChannelTopicId = intent.extras!!.getLong(TopicKeys.channelTopicIdKey)
        }

        if (intent.extras!!.containsKey(TopicGroupFragment.SPECIAL)) {
            isSpecial = intent.extras!!.getBoolean(TopicGroupFragment.SPECIAL, false)
        }

        btn_back.setOnClickListener {
            finish()
        }

        // The load is asynchronous, so the list and pager stay empty until the result arrives.
        loadChannels()

    }

    /**
     * The Handler is created here on the calling thread without an explicit Looper, so
     * handleMessage runs on that thread's looper with ChannelLoader's result in msg.obj.
     */
    private fun loadChannels() {
        TaskManager.getInstance().submitTracked(null,
                object : Handler() {
                    override fun handleMessage(msg: Message) {
                        // Only a non-null response is shown. If it has no topic_channels,
                        // ChannelListConfig's default list is used in its place.
                        var response = msg?.obj as ChannelListResponse?
                        if (response != null) {

                            if (response.topic_channels == null) {
                                response = ChannelListConfig.instance.getDefaultChannelList()
                            }

                            showChannels(response)
                        }
                    }
                }, ChannelLoader,1)
    }

    /**
     * Must run only once, because it appends to mFragments and adds another page-change listener
     * on each call.
     */
    private fun showChannels(channelListResponse: ChannelListResponse?) {
        if (channelListResponse == null) {
            finish()
            return
        }
        if (mDefaultChannelId == null){
            mDefaultChannelId = 0
        }
        // Removing the "community" channels shifts the later indexes down; for example [a,
        // community, b] becomes a at 0 and b at 1.
        mChannelList = channelListResponse?.topic_channels?.filter { it.tag != "community" }

        recycler_view_channels.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recycler_view_channels.adapter = ChannelAdapter(mChannelList!!)

        val isPublishTopicGroup = intent.getBooleanExtra(TopicGroupFragment.PUBLISH, false)

        // If several channels match mDefaultChannelId, the last one wins. For example, default 7
        // with list_ids [3, 7, 9] selects index 1.
        mChannelList?.forEachIndexed { index, listModel ->
            if (listModel.list_id == mDefaultChannelId) {
                mSelectedPosition = index
            }

            // Only the channel whose event_name is "feed" is marked, and only when the activity
            // was opened in publish mode.
            val isSpecific = isPublishTopicGroup && listModel.event_name == "feed"

            // A duplicate list_id replaces the earlier entry in the shared cache, but each channel
            // still gets its own fragment.
            ChannelCache.channelMap.put(listModel.list_id, listModel)
            mFragments.add(TopicGroupFragment.newInstance(listModel.list_id, index, mChannelList!!.size, isPublishTopicGroup, isSpecific, isSpecial))
        }

        vertical_view_pager.adapter = TopicPagerAdapter(supportFragmentManager, mFragments)
        // Pages change through selectPage, which is called from onPageUp/onPageDown and from row
        // clicks.
        vertical_view_pager.setEnableScroll(false)
        vertical_view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                mCurrentPosition = position
            }

            // The argument is the scroll state, not a page index. State 0 means idle, so the
            // fragment that was just left is reloaded once the pager settles.
            override fun onPageScrollStateChanged(position: Int) {
                if (position == 0){
                    mLastFragment?.reload(false)
                }
            }

        })


        // Both fields are set before selectPage so that reportCurrentPage reads the starting
        // channel.
        mCurrentPosition = mSelectedPosition!!
        selectPage(mSelectedPosition!!)

        // The extra added by start has page "topic_group" and a null page_type; the selected
        // channel's event_name fills page_type. Without the extra, a wrapper is built whose page
        // is null.
        var logData = intent.getParcelableExtra<LogDataWrapper>("intent_mob_constant")
        if (logData != null) {
            logData.page_type = mChannelList!![mSelectedPosition!!].event_name
        } else {
            logData = LogDataWrapper(null, null, mChannelList!![mSelectedPosition!!].event_name, null)
        }

        // Stored under this activity. reportEnterTopicGroup reads it back through
        // getLogData(this), so this must come first.
        LogDataCache.putLogData(this, LogDataWrapper(logData.page, logData.from_page, logData.page_type, logData.from_page_type))
        this.reportEnterTopicGroup()
    }


    /**
     * Reloads the target fragment and moves the pager to it. The old current fragment then becomes
     * mLastFragment, and the listener is attached to the new one. Selecting the page that is
     * already current makes mLastFragment and mCurrentFragment the same fragment.
     */
    private fun selectPage(index: Int) {
        val fragment = mFragments[index];
        fragment.reload(false);

        vertical_view_pager?.setCurrentItem(index, true)

        mLastFragment = mCurrentFragment
        mCurrentFragment = mFragments[index]
        mCurrentFragment!!.setListener(this)
        reportCurrentPage()
    }

    override fun onResume() {
        super.onResume()
        mLastVisibleTime = System.currentTimeMillis()
    }

    override fun onPause() {
        super.onPause()
        // Sent on every pause, timed from the most recent onResume.
        reportStayTopicGroup()
    }

    companion object {
        private var KEY_SUB_TAB_LIST = "sub_tab_list";
        private var DEFAULT_SUB_TAB_LIST = "";

        /**
         * A null or non-positive requestCode opens the activity without asking for a result.
         */
        fun start(activity: Activity, defaultChannelId: Int, from_page: String?, from_page_type: String?, requestCode: Int?, isPublishTopicGroup: Boolean, id: Long, special: Boolean) {
            val intent = Intent(activity, TopicGroupActivity::class.java)
            intent.putExtra(TopicKeys.defaultChannelKey, defaultChannelId)
            intent.putExtra("intent_mob_constant", LogDataWrapper("topic_group", from_page, null, from_page_type))
            intent.putExtra(TopicGroupFragment.PUBLISH, isPublishTopicGroup)
            intent.putExtra(TopicKeys.channelTopicIdKey, id)
            intent.putExtra(TopicGroupFragment.SPECIAL, special)

            if (requestCode != null && requestCode > 0) {
                activity.startActivityForResult(intent, requestCode)
            } else {
                activity.startActivity(intent)
            }
        }
    }

    /**
     * At position 0 nothing happens. The row highlight is refreshed only after mSelectedPosition
     * is updated.
     */
    override fun onPageUp(position: Int) {
        if (position - 1 >= 0) {
            selectPage(position - 1)
            mSelectedPosition = position - 1
            recycler_view_channels.adapter!!.notifyDataSetChanged()

        }
    }

    /**
     * The upper bound is the list size; for example, with 4 channels a call at position 3 does
     * nothing.
     */
    override fun onPageDown(position: Int) {
        if (position + 1 < mChannelList!!.size) {
            selectPage(position + 1)
            mSelectedPosition = position + 1
            recycler_view_channels.adapter!!.notifyDataSetChanged()
        }
    }

    /**
     * POSITION_NONE makes the pager treat every page as changed when the data set changes. The
     * empty destroyItem keeps each fragment attached.
     */
    inner class TopicPagerAdapter(fm: FragmentManager, private val fragments: List<Fragment>) : FragmentPagerAdapter(fm) {

        override fun getItemPosition(obj: Any): Int {
            return POSITION_NONE
        }

        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getCount(): Int {
            return fragments.size
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // Pages are kept alive, so nothing is destroyed here
        }
    }

    /**
     * Holds its own reference to the list passed in, which hides the activity's mChannelList
     * inside this class.
     */
    inner class ChannelAdapter(private val mChannelList: List<ListModel>) : RecyclerView.Adapter<ChannelViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChannelViewHolder {
            return ChannelViewHolder(LayoutInflater.from(parent?.context).inflate(R.layout.item_channel, parent, false))
        }

        override fun getItemCount(): Int {
            return mChannelList.size
        }

        override fun onBindViewHolder(holder: ChannelViewHolder, position: Int) {
            holder?.bind(mChannelList[position], position)
        }
    }

    inner class ChannelViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(listModel: ListModel, position: Int) {
            itemView.findViewById<TextView>(R.id.topic_channel_name)!!.text = listModel.list_name
            // Only the row at mSelectedPosition shows the indicator and the selected background.
            // Other rows are reset, because recycled views may still carry the old state.
            if (mSelectedPosition != null && position == mSelectedPosition) {
                itemView.findViewById<View>(R.id.topic_channel_indicator)!!.visibility = View.VISIBLE
                itemView.background = ColorDrawable(itemView.resources.getColor(R.color.item_topic_background_selected))
            } else {
                itemView.findViewById<View>(R.id.topic_channel_indicator)!!.visibility = View.GONE
                itemView.background = null
            }

            // Clicking the row that is already selected still refreshes all rows and reloads its
            // page.
            itemView.setOnClickListener {
                mSelectedPosition = position
                recycler_view_channels.adapter!!.notifyDataSetChanged()
                selectPage(position)

            }
        }
    }


    /**
     * Skipped in publish mode, before the first resume, when the stay was under 100 ms, or when no
     * log data is cached. For example, resuming at 10000 ms and pausing at 10050 ms gives 50 ms,
     * so nothing is sent.
     */
    private fun reportStayTopicGroup() {
        if (intent.getBooleanExtra(TopicGroupFragment.PUBLISH, false)) {
            return
        }

        if (mLastVisibleTime < 0) {
            return
        }

        val duration = System.currentTimeMillis() - mLastVisibleTime
        if (duration.toInt() < 100) {
            return
        }

        try {
            val json = JSONObject()

            val cache = LogDataCache.getLogData(this)
            if (cache == null) {
                return
            }

            json.put("scene_name", LogDataCache.getSource())

            val fromPage = cache.from_page
            if (fromPage != null) {
                json.put("from_page", fromPage)
            }

            val fromPageType = cache.from_page_type
            if (fromPageType != null) {
                json.put("from_page_type", fromPageType)
            }

            // Only positive topic ids are reported
            var id = mChannelTopicId;
            if (id != null && id > 0) {
            } else {
                id = null;
            }

            if (id != null) {
                json.put("channel_topic_id", id);
            }

            // Page and page_type come from the current fragment, not from the cached log data.
            json.put("page", mCurrentFragment?.getPageName())
            json.put("page_type", mCurrentFragment?.getPageType())

            // The stay time is in milliseconds.
            json.put("stay_time", duration.toInt())
            json.put("log_pb", LogDataCache.getChannel())

            EventTracker.getInstance().onEvent("stay_topic_group", json)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Stores log data for the current fragment with page "topic_group" and the current channel's
     * event_name. If the intent extra is missing, the !! throws, and the catch only prints the
     * error.
     */
    private fun reportCurrentPage() {
        try {
            val wrapper = intent.getParcelableExtra<LogDataWrapper>("intent_mob_constant")
            val from_page = wrapper!!.from_page
            val from_page_type = wrapper.from_page_type

            val pageType = mChannelList?.get(mCurrentPosition)?.event_name

            LogDataCache.putLogData(mCurrentFragment!!, LogDataWrapper("topic_group", from_page, pageType, from_page_type))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Runs once per showChannels and reads the log data stored just before it, adding only the
     * fields that are non-null. Publish mode sends nothing.
     */
    private fun reportEnterTopicGroup() {
        try {
            if (intent.getBooleanExtra(TopicGroupFragment.PUBLISH, false)) {
                return
            }

            val json = JSONObject()

            val cache = LogDataCache.getLogData(this)
            if (cache == null) {
                return
            }

            json.put("scene_name", LogDataCache.getSource())

            val fromPage = cache.from_page
            if (fromPage != null) {
                json.put("from_page", fromPage)
            }

            val fromPageType = cache.from_page_type
            if (fromPageType != null) {
                json.put("from_page_type", fromPageType)
            }

            val page = cache.page
            if (page != null) {
                json.put("page", page)
            }

            val pageType = cache.page_type
            if (pageType != null) {
                json.put("page_type", pageType)
            }

            json.put("log_pb", LogDataCache.getChannel())

            // Only positive topic ids are reported
            var id = mChannelTopicId;
            if (id != null && id > 0) {
            } else {
                id = null;
            }

            if (id != null) {
                json.put("channel_topic_id", id);
            }


            // Any exception while building the JSON is caught and printed, so the event is dropped
            // without stopping the activity.
            EventTracker.getInstance().onEvent("enter_topic_group", json)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
    }

}
