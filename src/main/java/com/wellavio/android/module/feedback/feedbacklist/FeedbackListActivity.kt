/*
 * Shows feedback in a RecyclerView and sends clicks on the write and back buttons to a
 * FeedbackListPresenter, which answers through the View2 callbacks. Views and the adapter are set
 * up in onCreate before the presenter gets this view. onResume reloads the list each time the
 * screen returns, and onDestroy shuts the presenter's executor down.
 */
package com.wellavio.android.module.feedback.feedbacklist

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.wellavio.android.common.ui.slide.SlideActivity
import com.wellavio.android.module.feedback.R
import kotlinx.android.synthetic.main.feedback_list_layout.*

class FeedbackListActivity : SlideActivity(), FeedbackListContract.View2 {

    private var presenter = FeedbackListPresenter()

    override fun getLayoutId(): Int {
        return R.layout.feedback_list_layout
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupViews()
        presenter.setView(this@FeedbackListActivity)
    }

    override fun onResume() {
        super.onResume()
        presenter.loadFeedbackList()
    }

    override fun notifyResult(json: FeedbackListObject) {
        // If the adapter is not a FeedbackListAdapter, the safe cast turns the whole update into a
        // no-op.
        val feedbackListAdapter = recycler_view.adapter as? FeedbackListAdapter
        feedbackListAdapter?.let {
            it.setResult(json)
            // Skips scrolling on an empty list, where itemCount - 1 would be -1; with 5 items it
            // scrolls to index 4.
            if (it.itemCount > 0) {
                recycler_view.scrollToPosition(it.itemCount - 1)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.shutdownExecutor()
    }

    override fun showLoading() {
        progressbar.visibility = View.VISIBLE
    }

    override fun dismissLoading() {
        progressbar.visibility = View.GONE

    }

    private fun setupViews() {
        recycler_view.layoutManager = LinearLayoutManager(this)
        recycler_view.adapter = FeedbackListAdapter(this)
        write_btn.setOnClickListener { presenter.openFeedback() }
        back.setOnClickListener { onBackPressed() }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
    }
}
