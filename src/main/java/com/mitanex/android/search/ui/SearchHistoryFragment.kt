/*
 * Hosts two SearchHistoryView widgets, one for saved search history and one for hot tags, and
 * passes calls from its activity to them. Both are bound only when the hosting activity implements
 * SearchHistoryView.ItemClickListener, which then receives their tag clicks. Every public method
 * dereferences the fragment's view, so it can only run between onCreateView and onDestroyView.
 */
package com.mitanex.android.search.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bytedance.ies.uikit.base.a_2
import com.mitanex.android.search.R

class SearchHistoryFragment : a_2() {

  private val tag = "SearchHistoryFragment"

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    return LayoutInflater.from(requireContext()).inflate(R.layout.fragment_search_history, container, false)
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    attachListener()
  }

  fun attachListener() {
    (activity as? SearchHistoryView.ItemClickListener)?.let {
      view!!.findViewById<SearchHistoryView>(
        R.id.search_history_tag)!!.showHistory(it)
    }
  }

  fun addKeyword(keyWord: String) {
    view!!.findViewById<SearchHistoryView>(R.id.search_history_tag)!!.addTag(keyWord)
  }


  fun clearHistory() {
    // This re-renders the tags the history widget already holds; stored history is not erased.
    view!!.findViewById<SearchHistoryView>(R.id.search_history_tag)!!.showAllTags()
  }

  fun showHotTags(strList: List<String>) {
    val literator = (activity as? SearchHistoryView.ItemClickListener)
    literator?.let {
      view!!.findViewById<SearchHistoryView>(
        R.id.hot_search_tag)!!.showHotTags(strList, it)
    }
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }
}
