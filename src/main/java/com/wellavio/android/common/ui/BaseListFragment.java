/*
 * Base fragment for a pull-to-refresh list. It inflates a layout, finds a SmartRefreshLayout, a
 * RecyclerView and an empty-state TextView, and attaches a subclass adapter with a vertical linear
 * layout manager. Pulling down calls refresh, and scrolling onto the last item calls loadMore;
 * both set the loading flag and hand off to the subclass's onRefresh or onLoadMore. The subclass
 * must call onDataLoaded when a load ends, which clears the flag and switches between the list and
 * the empty view. Until it does, further refresh and load-more requests are ignored.
 */
package com.wellavio.android.common.ui;

import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.ies.uikit.base.AbsFragment;
import com.wellavio.android.common.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.ss.android.socialbase.basenetwork.utils.NetworkUtils;

public abstract class BaseListFragment extends AbsFragment {

    /**
     * Set in onCreateView and initViews, and null before those run.
     */
    protected View rootView;
    protected SmartRefreshLayout refreshLayout;
    protected RecyclerView recyclerView;
    protected TextView emptyView;
    protected RecyclerView.Adapter adapter;

    /**
     * True from refresh or loadMore until onDataLoaded. It guards both paths, so a refresh cannot
     * start during a load-more and a load-more cannot start during a refresh.
     */
    private boolean loading;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutRes(), container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up here rather than in onCreateView, so rootView has already been
        // inflated when initViews runs.
        initViews();
    }

    protected void initViews() {
        // The layout from getLayoutRes must contain swipe_refresh_layout, recycler_view and
        // empty_view, or the calls below fail on null.
        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        emptyView = (TextView) rootView.findViewById(R.id.empty_view);

        // createAdapter is called once per initViews, and the scroll listener reads this same
        // adapter to find the last position.
        adapter = createAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        refreshLayout.d(true);
        refreshLayout.e(false);
        refreshLayout.h(true);
        refreshLayout.b(false);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        refreshLayout.a(refreshListener);
    }

    /**
     * 下拉刷新
     */
    protected com.scwang.smartrefresh.layout.c.d refreshListener = new com.scwang.smartrefresh.layout.c.d() {
        @Override
        public void a(com.scwang.smartrefresh.layout.a.j layout) {
            refresh();
        }
    };

    /**
     * A pull made while a load is running is dropped without calling onRefresh.
     */
    protected void refresh(){
        if (loading) {
            refreshLayout.i();
            return;
        }
        loading = true;

        onRefresh();
    }

    protected void onRefreshComplete() {
        refreshLayout.e(100.0F);
        refreshLayout.a(0, 250, 1f);
    }

    protected void loadMore() {
        if (loading) {
            return;
        }
        loading = true;
        onLoadMore();
    }

    /**
     * The subclass must call this after every onRefresh or onLoadMore, including on error;
     * otherwise loading stays true and both paths stay blocked.
     */
    protected void onDataLoaded(boolean isError, boolean empty) {
        loading = false;
        refreshLayout.i();
        updateEmptyState(isError, empty);
    }

    /**
     * Non-empty data always shows the list, whatever isError says. For empty data the views change
     * only while the fragment is attached, because getResources needs a host.
     */
    protected void updateEmptyState(boolean isError, boolean isEmpty) {
        if (!isEmpty) {
            refreshLayout.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            if (!isAdded()) {
                return;
            }

            if (isError) {
                refreshLayout.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                if (isEmpty) {

                    // An error with no network shows the network_error drawable and otherwise the
                    // normal empty icon; both use the same text.
                    if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                        emptyView.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
                                .getDrawable(R.drawable.network_error, null), null, null);
                    } else {
                        emptyView.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
                                .getDrawable(getEmptyIconRes(), null), null, null);
                    }
                    emptyView.setText(getEmptyTextRes());
                }
            } else {
                refreshLayout.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
                        .getDrawable(getEmptyIconRes(), null), null, null);
                emptyView.setText(getEmptyTextRes());
            }
        }
    }

    /**
     * Subclasses override this and getEmptyTextRes to change the icon and text of the empty state.
     */
    protected int getEmptyIconRes() {
        return R.drawable.icon_empty_feed;
    }

    protected int getEmptyTextRes() {
        return R.string.empty;
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Checks the last child laid out; when its adapter position is the last item and the
            // list can still scroll down, loadMore runs. For example, with 20 items and position
            // 19 partly on screen, each scroll event calls loadMore, and the loading flag
            // suppresses the repeats.
            int count = recyclerView.getChildCount();
            if (count > 0) {
                View lastItem = recyclerView.getChildAt(count - 1);
                if (lastItem != null &&
                        recyclerView.getChildAdapterPosition(lastItem) == adapter.getItemCount() - 1) {
                    if (ViewCompat.canScrollVertically(BaseListFragment.this.recyclerView, 1)) {
                        loadMore();
                    }
                }
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

        }
    };

    /**
     * Defaults to fragment_message; an override must keep the three view ids that initViews looks
     * up.
     */
    protected int getLayoutRes() {
        return R.layout.fragment_message;
    }

    public abstract RecyclerView.Adapter createAdapter();
    /**
     * onRefresh and onLoadMore start the actual loads, and each must end with a call to
     * onDataLoaded.
     */
    public abstract void onRefresh();
    public abstract void onLoadMore();
}
