/*
 * Generic list fragment that plugs a presenter and an adapter supplied by subclasses into the base
 * list fragment. onActivityCreated resolves the user id and creates the presenter, and this must
 * happen before refresh or load-more reach mPresenter. Those requests go to the presenter after a
 * network check. Results come back through setItems and addItems, which fill the adapter and
 * report the loaded and empty state.
 */
package com.wellavio.android.module.person.view.fixpage

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import b.a.a_2
import com.wellavio.android.common.ui.BaseListFragment
import com.wellavio.android.module.person.PersonService
import com.wellavio.android.module.person.view.subscribetopic.BaseListAdapter
import com.wellavio.android.module.person.view.subscribetopic.BaseListPresenter
import com.wellavio.android.module.person.view.subscribetopic.BaseViewHolder
import com.wellavio.android.module.person.view.subscribetopic.ItemsView
import com.ss.android.socialbase.basenetwork.utils.NetworkUtils

abstract class AbsFixFragment<T> : BaseListFragment(), ItemsView<T> {
    /**
     * Reading this before onActivityCreated assigns it, or after that method returned early,
     * throws UninitializedPropertyAccessException.
     */
    protected lateinit var mPresenter: BaseListPresenter<T>

    var userId = 0L
        private set

    private val logTag = "AbsFixFragment"

    abstract fun createPresenter(userId: Long): BaseListPresenter<T>

    abstract fun createListAdapter(): BaseListAdapter<BaseViewHolder<T>, T>

    /**
     * Lazy, so the subclass's createListAdapter() runs on first use rather than during base
     * construction.
     */
    protected val mFixAdapter: BaseListAdapter<BaseViewHolder<T>, T> by lazy {
        createListAdapter()
    }

    override fun createAdapter(): RecyclerView.Adapter<*> {
        return mFixAdapter
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        var intent = activity!!.intent
        var userId = intent.getLongExtra("userId", 0L)
        // Falls back to the current user's id when the extra is missing or not positive; for
        // example, extra 0 with own id 15 resolves to 15.
        if (userId <= 0) {
            userId = PersonService.INSTANCHE.getMyUserId()
        }
        // A value that is still not positive means there is no user at all, so the activity
        // finishes and no presenter is created.
        if (userId <= 0) {
            activity!!.finish()
            return
        }
        this.userId = userId
        mPresenter = createPresenter(userId)
        // Registers this fragment as the ItemsView that receives the presenter's results.
        mPresenter.setListener(this)
    }

    override fun onResume() {
        super.onResume()
        a_2.a(logTag).b("onResume")
        onRefreshComplete()
    }

    override fun onLoadMore() {
        a_2.a(logTag).b("loadMore")
        // When the check fails, the empty state is updated instead of asking the presenter for a
        // page.
        if (!NetworkUtils.b(activity)) {
            updateEmptyState(true, true)
            return
        }
        mPresenter.loadMore()
    }

    override fun onRefresh() {
        a_2.a(logTag).b("refresh")
        if (!NetworkUtils.b(activity)) {
            updateEmptyState(true, true)
            return
        }
        mPresenter.refresh()
    }


    /**
     * Appends the items to what the adapter already holds; null leaves the adapter unchanged.
     */
    override fun setItems(items: MutableList<out T>?) {
        a_2.a(logTag).b("onLoadMoreFinished")
        if (items != null) {
            mFixAdapter.appendItems(items)
        }
        // The first flag is true when items was null, and the second is true when the adapter is
        // empty afterwards; for example, null on an empty list passes (true, true).
        onDataLoaded(items == null, mFixAdapter.getItemCount() === 0)
    }

    override fun addItems(items: MutableList<out T>?) {
        a_2.a(logTag).b("onRefreshFinished")

        if (items != null) {
            // Replaces the adapter contents, so an empty but non-null list clears it.
            mFixAdapter.replaceItems(items)
        }
        onDataLoaded(items == null, mFixAdapter.getItemCount() === 0)
    }

    /**
     * The default empty text is the network error string; FansFragment overrides this.
     */
    override fun getEmptyTextRes(): Int {
        return com.wellavio.android.common.R.string.network_available_error
    }
}
