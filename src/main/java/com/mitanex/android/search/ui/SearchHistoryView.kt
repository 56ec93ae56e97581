/*
 * Shows a titled row of clickable tags in a flow layout, in one of two modes: saved search history
 * that is read from and written back to PreferenceCache, or a hot-tag list supplied by the caller.
 * showHistory or showHotTags sets the mode and listener, then renderTags copies the list into
 * historyTags. That single backing list is what addTag, the delete icon and showAllTags work on
 * afterwards. Only history mode persists changes, keeping the newest keyword first and at most
 * seven entries. Tag clicks report mode, text and index to the ItemClickListener, and any touch
 * inside the view hides the soft keyboard first.
 */
package com.mitanex.android.search.ui

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import b.a.a_2
import com.bytedance.common.utility.k
import com.nex3z.flowlayout.FlowLayout
import com.mitanex.android.search.R
import com.wellavio.android.common.settings.SettingsKeys
import com.wellavio.android.common.utils.KeyboardUtils
import com.wellavio.android.common.utils.PreferenceCache
import java.util.LinkedList

class SearchHistoryView : RelativeLayout {

  companion object Config {
    private const val logTag = "SearchHistoryView"
    private const val maxHistorySize = 7
    private const val defaultSize = 5
    fun tag(): String {
      return logTag
    }

    fun maxSize(): Int {
      return maxHistorySize
    }
  }

  interface ItemClickListener {
    fun onItemClick(mode: Long, tag: String, position: Int)
  }

  private var itemClickListener: ItemClickListener? = null
  // 0: history tags, 1: hot tags, -1: not set
  private var mode = -1L
  /**
   * Holds whatever is currently rendered, history or hot tags, and is replaced on every renderTags
   * call.
   */
  private val historyTags = LinkedList<String>()

  constructor(context: Context) : super(context) {
    init(context)
  }

  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
    init(context)
  }

  constructor(context: Context, attrs: AttributeSet?, defStyle: Int) :
    super(context, attrs, defStyle) {
    init(context)
  }

  private fun init(context: Context) {
    LayoutInflater.from(context).inflate(R.layout.search_history_layout, this)

    // The emptied list is written under the same keys showHistory reads, so the history stays
    // cleared after a reload.
    findViewById<ImageView>(R.id.iv_history_delete)!!.setOnClickListener {
      historyTags.clear()
      PreferenceCache.getInstance().putList(
        "search_tag_list", SettingsKeys.searchHistoryTag, historyTags
      )
      hideTags()
    }
  }

  fun setTitleName(titleResId: Int) {
    val title = context.getText(titleResId)
    findViewById<TextView>(R.id.tv_search_tag_title)!!.text = title
  }

  fun addTag(tag: String) {
    // In hot mode, or before any show call, the keyword is ignored, so hot tags are never
    // persisted.
    if (mode == 0L) {
      if (historyTags.contains(tag)) {
        historyTags.remove(tag)
      }
      // The list is trimmed to one below the cap before inserting. With seven tags and a new
      // keyword, the last is dropped and the new one becomes first, leaving seven. A repeated
      // keyword was removed above, so it just moves to the front. Tag views are not rebuilt here.
      while (historyTags.size >= maxSize()) {
        historyTags.removeLast()
      }
      historyTags.add(0, tag)
      PreferenceCache.getInstance().putList(
        "search_tag_list", SettingsKeys.searchHistoryTag, historyTags
      )
    }
  }

  fun showHistory(onItemClickListener: ItemClickListener) {
    mode = 0L
    itemClickListener = onItemClickListener
    val tags = PreferenceCache.getInstance().getList<String>(
      "search_tag_list", SettingsKeys.searchHistoryTag,
      List::class.java
    ) as List<String>
    renderTags(tags)
    setTitleName(R.string.search_tag_title_history)
  }

  fun showHotTags(strList: List<String>, onItemClickListener: ItemClickListener) {
    mode = 1L
    itemClickListener = onItemClickListener
    renderTags(strList)
    setTitleName(R.string.search_tag_title_hot)
  }

  private fun renderTags(list: List<String>) {
    // Clearing first keeps historyTags a mirror of the last list shown, even when that list is
    // empty.
    historyTags.clear()
    if (list.isNotEmpty()) {
      historyTags.addAll(list)
      findViewById<TextView>(R.id.tv_search_tag_title)!!.visibility = View.VISIBLE
      // Only history tags can be deleted, so the delete icon is hidden for hot tags.
      findViewById<ImageView>(R.id.iv_history_delete)!!.visibility =
        if (mode == 0L) View.VISIBLE else View.GONE
      // Old tag views are removed so that rendering twice doesn't duplicate them.
      findViewById<FlowLayout>(R.id.vg_history_container)!!.removeAllViews()
      addTagViews()
    } else {
      hideTags()
    }
  }

  fun showAllTags() {
    a_2.a(SearchHistoryView.tag()).b("showAllTagView() called")
    // With no tags held, the current views are left untouched.
    if (historyTags.size > 0) {
      findViewById<TextView>(R.id.tv_search_tag_title)!!.visibility = View.VISIBLE
      findViewById<ImageView>(R.id.iv_history_delete)!!.visibility = View.VISIBLE
      findViewById<FlowLayout>(R.id.vg_history_container)!!.removeAllViews()
      addTagViews()
    }
  }

  private fun addTagViews() {
    for (i in historyTags.indices) {
      val s = historyTags[i]
      val ll = LayoutInflater.from(context)
        .inflate(R.layout.search_history_item_layout, null)

      val tagTextView = ll.findViewById<TextView>(R.id.tv_tag)!!

      tagTextView.maxWidth =
        (k.a(context) - k.b(
          context,
          24.0f
        )).toInt()
      tagTextView.text = s
      // The index is stored as the view's tag and read back on click, falling back to 0 if it
      // isn't an Int.
      tagTextView.tag = i

      tagTextView.setOnClickListener {
        itemClickListener?.onItemClick(
          mode, tagTextView.text.toString(), tagTextView.tag as? Int ?: 0
        )
      }
      val layoutParams = LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.WRAP_CONTENT,
        k.b(context, 34.0f).toInt()
      )
      findViewById<FlowLayout>(R.id.vg_history_container)!!.addView(tagTextView, layoutParams)
    }
    findViewById<FlowLayout>(R.id.vg_history_container)!!.visibility = View.VISIBLE
  }

  private fun hideTags() {
    findViewById<TextView>(R.id.tv_search_tag_title)!!.visibility = View.GONE
    findViewById<ImageView>(R.id.iv_history_delete)!!.visibility = View.GONE
    findViewById<FlowLayout>(R.id.vg_history_container)!!.removeAllViews()
    findViewById<FlowLayout>(R.id.vg_history_container)!!.visibility = View.GONE
  }

  override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
    // This runs before the children get the event, and super is still called, so a tap on a tag
    // both hides the keyboard and triggers its click.
    if (ev.action == MotionEvent.ACTION_DOWN) {
      (context as? Activity)?.let { KeyboardUtils.hideKeyboard(it) }
    }
    return super.dispatchTouchEvent(ev)
  }
}
