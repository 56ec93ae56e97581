/*
 * A detail page fragment that shows an item header and its comments in one RecyclerView, with
 * subclasses building the header. onCreate reads the ids, the type and the jump-to-comment flags
 * from the arguments. onActivityCreated takes the presenter from DetailActivity, builds the
 * adapter and header, and asks for the first comment page. The presenter callbacks fill the
 * adapter and set detailLoaded and commentsReady. Once both are set and the page was opened to
 * jump to comments, anchorToComment scrolls past the header a single time. Scrolling adds to
 * scrollOffset, which drives the title bar against offsetTop and loads the next page at the list
 * end; EventBus subscription spans onCreate to onDestroy.
 */
package com.wellavio.android.module.detail.nativedetail

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.design.widget.CoordinatorLayout
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.TextView

import com.wellavio.android.common.AppContext
import com.wellavio.android.common.ui.ToastManager
import com.wellavio.android.common.utils.AppUtils
import com.wellavio.android.model.ClientItem
import com.wellavio.android.model.Comment
import com.wellavio.android.model.detail.ExtenGoodCard
import com.wellavio.android.model.event.CommentActionEvent
import com.wellavio.android.module.detail.DetailItemCache
import com.wellavio.android.module.detail.DetailPresenter
import com.wellavio.android.module.detail.R
import com.wellavio.android.module.detail.adapter.DetailAdapter
import com.wellavio.android.module.detail.event.PackupReplyListEvent
import com.wellavio.android.module.detail.view.DetailActivity
import com.wellavio.android.module.detail.widget.BigHeaderScrollBarRecyclerView
import com.wellavio.android.module.web.WebViewPreloader
import com.ss.android.deviceregister.d.e

import b.a.a_2

import java.lang.ref.WeakReference

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class BaseDetailFragment : Fragment() {
  private val TAG = "BaseDetailFragment"

  companion object {
    /**
     * Type 6 gets SsrDetailFragment when WebViewPreloader.ssrEnabled is true, else
     * WebDetailFragment; every other type gets NativeDetailFragment.
     */
    fun create(type: Long): BaseDetailFragment {
      return if (type.toInt() != 6) NativeDetailFragment()
      else if (WebViewPreloader.ssrEnabled) SsrDetailFragment()
      else WebDetailFragment()
    }
  }

  private val KEY_ITEM_ID = "item_id"
  private val KEY_ID = "id"
  private val KEY_ITEM_LEVEL = "item_level"
  private val KEY_ITEM_TYPE = "item_type"

  /**
   * 是否定位到评价页
   */
  var isToGoodComment: Boolean = false
    private set
  /**
   * 是否定位到评论
   */
  var isToComment: Boolean = false
    private set

  private val KEY_IS_TO_GOOD_COMMENT = "is_to_good_comment"
  private val KEY_IS_TO_COMMENT = "is_to_comment"

  /**
   * Set by checkAnchorToComment right before anchoring, so tryAnchorToComment returns false from
   * then on and the jump happens at most once.
   */
  private var anchored: Boolean = false
  var lastCommentId: Long = 0

  var itemId: Long = 0
    private set
  var detailId: Long = 0

  private val KEY_BUNDLE_URL = "bundle_url"

  var itemType: Long = 0
    private set
  private var commentCount: Int = 0
  private var hasMoreComments: Boolean = false
  protected var headerView: ViewGroup? = null
    private set

  protected var adapter: DetailAdapter? = null
    private set

  protected var presenter: DetailPresenter? = null
    private set

  /**
   * Both this flag and commentsReady must be true before checkAnchorToComment anchors.
   */
  private var detailLoaded: Boolean = false

  private var bundleUrl: String? = null

  /**
   * Also set when loading fails, so a failed comment request still lets the anchor proceed without
   * comments.
   */
  private var commentsReady: Boolean = false

  protected var density: Float = 0f
    private set

  private var screenHeight: Int = 0

  private var layoutManager: LinearLayoutManager? = null

  /**
   * Passed to adapter.addDataList; it is true only for the first successful page and false after
   * that.
   */
  private var firstCommentLoad = true

  /**
   * Keeps loadMoreComment from sending overlapping requests; success and failure both clear it.
   */
  private var isCommentLoading = false

  /**
   * Stored in dp and compared against scrollOffset × density. For example, 200 with density 3
   * shows the title bar from 600 px of scroll; 0 leaves the bar untouched.
   */
  private var offsetTop: Double = 0.0

  /**
   * Running sum of the dy values from onScrolled, in pixels. adjustBlankHeight resets it to the
   * header height after anchoring.
   */
  protected var scrollOffset: Int = 0

  /**
   * Sum of all loaded page sizes; anchorToComment adds the blank view and scrolls only when this
   * is above zero.
   */
  private var loadedCommentCount: Int = 0

  private var commentsLoaded: Boolean = false

  var blankView: View? = null
    private set

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    EventBus.getDefault().register(this)
    val winManager = activity!!.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val outMetrics = DisplayMetrics()
    winManager.defaultDisplay.getMetrics(outMetrics)
    // Screen height in pixels; getScrollProgress uses it for the bottom edge of what has been
    // viewed.
    screenHeight = outMetrics.heightPixels
    val arguments = this.arguments
    // Missing keys leave the defaults: ids and type 0, URL null, flags false.
    if (arguments != null) {
      bundleUrl = arguments.getString(KEY_BUNDLE_URL)
      itemId = arguments.getLong(KEY_ITEM_ID)
      detailId = arguments.getLong(KEY_ID)
      itemType = arguments.getLong(KEY_ITEM_TYPE)
      isToComment = arguments.getBoolean(KEY_IS_TO_COMMENT, false)
      isToGoodComment = arguments.getBoolean(KEY_IS_TO_GOOD_COMMENT, false)
    }
  }

  open fun getPageName(): String? {
    return null
  }

  open fun getVideoId(): String? {
    return null
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                            savedInstanceState: Bundle?): View? {
    return LayoutInflater.from(context).inflate(R.layout.fragment_base_detail_content, container, false)
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    val activity = activity
    if (activity is DetailActivity) {
      presenter = activity.presenter
    }
    // Only type 6, which create maps to the web-based fragments, keeps the vertical scrollbar.
    if (itemType.toInt() != 6) {
      this.view!!.findViewById<BigHeaderScrollBarRecyclerView>(R.id.recycler_view)!!.isVerticalScrollBarEnabled = false
    }
    initRecycler()
    val displayMetrics = this.resources.displayMetrics
    density = displayMetrics.density
    val recyclerView = this.view!!.findViewById<BigHeaderScrollBarRecyclerView>(R.id.recycler_view)!!
    if (recyclerView != null) {
      recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
          super.onScrolled(recyclerView, dx, dy)
          scrollOffset += dy
          a_2.a(TAG).c("onScrolled() called with: dx = [$dx], dy = [$dy] recycler_view.scrollY=" + view!!.findViewById<BigHeaderScrollBarRecyclerView>(R.id.recycler_view)!!.scrollY + " mOffsetTop=" + offsetTop)
          updateTitleBarVisibility()

          val layoutManager = recyclerView?.layoutManager
          val linearLayoutManager = layoutManager as? LinearLayoutManager
          // Fires when the last fully visible position reaches the last adapter position; for
          // example, itemCount 12 gives lastItemPos 11, so lastPos 11 loads the next page and
          // stops the fling. Repeated calls are held off by isCommentLoading.
          val lastPos = linearLayoutManager?.findLastCompletelyVisibleItemPosition() ?: 0
          var lastItemPos: Int
          if ((recyclerView?.childCount ?: 0) > 0) {
            lastItemPos = (recyclerView?.layoutManager?.itemCount ?: 0) - 1
            if (lastPos >= lastItemPos) {
              a_2.b("onActivityCreated: loadMoreComment")
              loadMoreComment()
              recyclerView?.stopScroll()
            }
          }
        }

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
          super.onScrollStateChanged(recyclerView, newState)
          a_2.b("onScrollStateChanged() called with: newState = [$newState]")
        }
      })
    }
  }

  override fun onDestroy() {
    super.onDestroy()
    EventBus.getDefault().unregister(this)
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  open fun updateTitleBarVisibility() {
    // Does nothing while offsetTop is 0; otherwise the bar is shown at or past the threshold and
    // hidden before it.
    if (offsetTop != 0.0 && scrollOffset >= offsetTop * density) {
      (activity as? DetailActivity)?.showOrHideTitleBar(true)
    } else if (offsetTop != 0.0 && scrollOffset < offsetTop * density) {
      (activity as? DetailActivity)?.showOrHideTitleBar(false)
    }
  }

  open fun initRecycler() {
    val context = this.context
    if (context is DetailActivity) {
      presenter = context.presenter
    }
    // The first comment page is requested before the adapter below exists; onCommentsLoaded
    // reaches the adapter only through safe calls.
    presenter?.loadComments(itemId, false)

    layoutManager = LinearLayoutManager(WeakReference(this.context).get())
    view!!.findViewById<BigHeaderScrollBarRecyclerView>(R.id.recycler_view)!!.layoutManager = layoutManager
    // Requires the host context to be a DetailActivity; any other context makes this cast throw.
    val activity = this.context as DetailActivity

    val detailActivity = WeakReference<Activity>(activity)
    // An existing header is reused, so createHeaderView is called only while none is held.
    if (headerView == null) {
      headerView = createHeaderView()
    }
    headerView?.let { adapter = DetailAdapter(detailActivity, presenter, it) }
    view!!.findViewById<BigHeaderScrollBarRecyclerView>(R.id.recycler_view)!!.setHeaderView(headerView)

    view!!.findViewById<BigHeaderScrollBarRecyclerView>(R.id.recycler_view)!!.adapter = adapter

    // After the first layout, a pending jump to comments collapses the header to height 0 until
    // anchorToComment restores WRAP_CONTENT.
    view!!.findViewById<BigHeaderScrollBarRecyclerView>(R.id.recycler_view)!!.post {
      if (tryAnchorToComment()) {
        headerView?.layoutParams?.height = 0
      }
    }
  }

  abstract fun createHeaderView(): ViewGroup?

  open fun onDetailLoaded(cdnItem: ClientItem, item: ClientItem?) {
    // Pushes the item into the adapter and refreshes. It then marks the detail as loaded and
    // retries the anchor, which needs comments to be ready as well.
    a_2.a(TAG).c("onLoadDetailSuccess itemId${cdnItem.item_id}")
    updateItem(cdnItem)
    notifyDataChanged()
    showDebugInfo()
    detailLoaded = true
    tryAnchorToComment()
  }

  fun onCommentsReady() {

  }

  open fun onCommentsLoaded(commentList: List<Comment>, count: Int, hasMore: Boolean) {
    // The refresh is skipped whenever an anchor is still pending, even if it could not run yet,
    // because anchorToComment refreshes the adapter itself.
    a_2.a(TAG).c("onLoadCommentSuccess count$count hasMore $hasMore")
    adapter?.addDataList(commentList, count, hasMore,
        firstCommentLoad,
        false)
    firstCommentLoad = false
    isCommentLoading = false
    commentsLoaded = true
    commentsReady = true
    loadedCommentCount += commentList.size

    if (tryAnchorToComment()) {
      return
    }

    notifyDataChanged()
  }

  open fun onGoodCardsLoaded(list: MutableList<ExtenGoodCard>) {

  }

  fun notifyDataChanged() {
    adapter?.refreshData()
  }

  open fun appendComments(commentList: List<Comment>, hasMore: Boolean) {
    adapter?.loadReplyList(commentList, hasMore)
  }

  open fun onCommentsFailed(reason: String) {
    // Marks comments as ready without adding to loadedCommentCount. If nothing was loaded before,
    // the anchor only restores the header and does not scroll.
    isCommentLoading = false
    commentsReady = true
    tryAnchorToComment()
  }

  open fun onError(reason: String) {
  }

  open fun onItemStateChanged(action: Int, id: String, isItemDeleted: Boolean) {

  }

  open fun onWebSizeChanged(outRange: Double, currentRange: Double) {

  }

  open fun onItemEvent(clientItem: ClientItem?, type: String, source: String) {

  }

  fun postCommentEvent(comment: Comment) {
    EventBus.getDefault().post(CommentActionEvent(comment, false))
  }

  fun onCommentDeleted(commentId: Long, deletedContent: Comment?) {
    // Decrements the local count, removes the comment from the adapter, then shows the success
    // toast.
    a_2.a(TAG).c("onDeleteCommentSuccess commentId $commentId")
    presenter?.onReplyPageChanged(itemId, 6)
    commentCount--

    adapter?.deleteComment(commentId, deletedContent)

    ToastManager.showResId(context, R.string.delete_comment_success)
  }

  fun showToast(reason: String) {
    // The reason appears only when AppContext reports a debug build.
    if (AppContext.getInstance().isDebug()) {
      ToastManager.showCentered(context, reason)
    }
  }

  fun onCommentAdded(comment: Comment) {
    commentCount++
    adapter?.addReply(comment)
  }

  fun loadMoreComment() {
    val adapter = adapter
    // Loads more only once the adapter holds data and no request is in flight; the flag is set
    // after the request is sent.
    if (adapter != null && adapter.dataSize > 0 && !isCommentLoading) {
      presenter?.loadComments(itemId, false)
      isCommentLoading = true
    }
  }

  open fun getScrollProgress(): Float {
    // Ratio of the viewed bottom edge to the header height. For example, scrollOffset 500 and
    // screenHeight 1500 against a 4000 px header give 0.5; reaching the header bottom, or having
    // no header, gives 1.
    headerView?.run {
      if (scrollOffset + screenHeight < height) {
        return ((scrollOffset + screenHeight) * 1.0 / height * 1.0).toFloat()
      }
      return 1f
    }
    return 1f
  }

  fun setOffsetTop(offsetTop: Double) {
    a_2.a(TAG).c("setOffsetTop offsetTop $offsetTop")
    // Stores the threshold and re-evaluates the title bar at once against the current
    // scrollOffset.
    this.offsetTop = offsetTop
    updateTitleBarVisibility()
  }

  fun showDebugInfo() {
    // Debug builds only. It returns early when the switch reads "1", no cached item exists, or
    // debug_infos is null or empty; otherwise it inflates the debug layout into the header with
    // one entry per line.
    if (AppUtils.isDebug(context)) {
      val debugSwitch = e().a("debug.life.detail.hidedebug")
      if ("1" == debugSwitch) {
        return
      }
      val item = DetailItemCache.setAppContext(this.context).getInfoItemFromCache(this.itemId)
      if (item == null) {
        return
      }
      val debugInfos = item.debug_infos?.takeIf { !it.isEmpty() }
      debugInfos?.apply {
        LayoutInflater.from(context).inflate(R.layout.layout_debug_info, headerView)?.apply {
          this.findViewById<TextView>(R.id.debug_info)?.run {
            visibility = View.VISIBLE
            val sb = StringBuilder()
            debugInfos.apply {
              for (debugInfo in this) {
                sb.append(debugInfo).append("\n")
              }
            }
            text = sb.toString()
          }
        }
      }
    }
  }

  fun updateItem(item: ClientItem) {
    adapter?.setClientItem(item)
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onItemDetailChanged(event: CommentActionEvent) {
    val comment = event.comment ?: return
    if (event.isSuccess) {
      adapter?.diggReply(comment, event.isSuccess)
    } else {
      adapter?.diggComment(comment, event.isSuccess)
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onPackupReplyList(event: PackupReplyListEvent) {
    adapter?.scrollToComment(event.commentId)
  }

  fun tryAnchorToComment(): Boolean {
    // 根据评论或评价路由进来，定位到初始位置
    if (!anchored && (isToComment || isToGoodComment)) {
      checkAnchorToComment()
      return true
    }
    return false
  }

  fun checkAnchorToComment() {
    // Runs only when both the detail and the comments are ready; anchored is set first, so later
    // tries return false.
    if (commentsReady && detailLoaded) {
      anchored = true
      anchorToComment()
    }
  }

  open fun anchorToComment() {
    // Restores the header hidden in initRecycler and refreshes. Scrolling happens only if comments
    // were loaded: it adds one blank view, collapses the app bar without animation, and on the
    // next pre-draw puts adapter position 1 at offset 0.
    headerView?.layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
    notifyDataChanged()
    a_2.b("anchorToComment")
    if (loadedCommentCount > 0 && (isToComment || isToGoodComment)) {
      if (blankView == null) {
        blankView = View(context)
        a_2.b("anchorToComment: blankView")
        blankView?.let { adapter?.addBlankView(it) }
      }
      view!!.findViewById<AppBarLayout>(R.id.detail_app_bar)!!.setExpanded(false, false)
      this.view!!.findViewById<CoordinatorLayout>(R.id.sv_root)!!.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
        override fun onPreDraw(): Boolean {
          a_2.b("onPreDraw() called")
          // 移除,防止多次回调
          view!!.findViewById<CoordinatorLayout>(R.id.sv_root)!!.viewTreeObserver.removeOnPreDrawListener(this)
          val recyclerView = view!!.findViewById<BigHeaderScrollBarRecyclerView>(R.id.recycler_view)!!
          val layoutManager = recyclerView.layoutManager as LinearLayoutManager
          layoutManager.scrollToPositionWithOffset(1, 0)
          adjustBlankHeight()
          // Returning false cancels this draw pass, so the frame drawn next is the scrolled layout
          // rather than the one before the scroll.
          return false
        }
      })
    }
  }

  fun adjustBlankHeight() {
    // Wait for recyclerView layout complete
    val recyclerView = view?.findViewById<BigHeaderScrollBarRecyclerView>(R.id.recycler_view)!!
    recyclerView?.post {
      var blankHeight: Int
      val recyclerView = view?.findViewById<BigHeaderScrollBarRecyclerView>(R.id.recycler_view)!!
      if (recyclerView != null) {
        val blankParent = blankView?.parent as? View
        blankParent?.run {
          blankHeight = 0
          if (parent != null) {
            blankHeight = recyclerView.height - top
          }
          a_2.b("adjustBlankHeight: $blankHeight")
          adapter?.setBlankHeight(blankHeight)
        }
      }
      // 添加blank后完成，计算进度
      scrollOffset = headerView?.height ?: 0
      updateTitleBarVisibility()
    }
  }

}
