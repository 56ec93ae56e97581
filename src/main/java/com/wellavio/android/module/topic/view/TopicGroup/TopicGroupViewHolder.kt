/*
 * Binds one topic entry of a feed list to its row view and wires its clicks. bind fills title,
 * follower or recent-publish text, the activity badge, the cover and the follow button style from
 * item.feedData.topic. bindItem then installs the follow-button and row listeners, which capture
 * the same FeedWrapper. needInsertText switches the row into a picker layout, where a row click
 * returns the topic to the hosting activity instead of opening its detail page.
 */
package com.wellavio.android.module.topic.view.TopicGroup

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.wellavio.android.auto.LoginService_Proxy
import com.wellavio.android.auto.PersonService_Proxy
import com.wellavio.android.auto.TopicService_Proxy
import com.wellavio.android.auto.route.TopicRouteBuilder
import com.wellavio.android.common.callback.LogDataCache
import com.wellavio.android.common.ui.ToastManager
import com.wellavio.android.common.ui.binding.ImageLoader
import com.wellavio.android.common.ui.dialog.AlertDialogBuilder
import com.wellavio.android.common.utils.ImageUrlUtils
import com.wellavio.android.common.utils.TimeFormatter
import com.wellavio.android.life.basefeed.BaseFeedFragment
import com.wellavio.android.life.basefeed.FeedItemOperations
import com.wellavio.android.life.basefeed.FeedWrapper
import com.wellavio.android.life.basefeed.view.BaseFeedViewHolder
import com.wellavio.android.module_topic.R

class TopicGroupViewHolder(
    mContext: BaseFeedFragment,
    presenter: FeedItemOperations.FeedActionHandler,
    itemView: View,
    private val needInsertText: Boolean,
    private val offActivity: Boolean
) : BaseFeedViewHolder(mContext, presenter, itemView) {

    /**
     * Checks whether the timestamp, in milliseconds, is less than an hour (3,600,000 ms) old; a
     * value 30 minutes back gives 1,800,000 and returns true, and a future timestamp gives a
     * negative difference, which also returns true.
     */
    private fun isWithinOneHour(long: Long) = System.currentTimeMillis() - long < 3600000

    override fun bind(item: FeedWrapper, position: Int, type: Int) {
        super.bind(item, position, type)
        val feedData = item.feedData
        val detail = feedData?.topic
        //话题标题
        detail?.title?.apply {
            itemView.findViewById<TextView>(R.id.tv_topic_name)!!.text = this
        }
        //关注数
        detail?.follower_num?.apply {
            val followerCount = this.toInt()
            itemView.findViewById<TextView>(R.id.tv_topic_sub_info)!!.text =
                itemView.resources.getString(R.string.topic_item_follower_num, followerCount.toString())
        }
        // Runs after the follower count and writes to the same tv_topic_sub_info view, so a
        // publish within the last hour replaces the follower text and an older one leaves it
        // showing.
        detail?.last_publish_time?.apply {
            if (isWithinOneHour((this))) {
                itemView.findViewById<TextView>(R.id.tv_topic_sub_info)!!.text =
                    itemView.resources.getString(R.string.topic_item_last_publish_time, TimeFormatter.formatRelativeTime(this))
            }
        }
        // A status above zero shows the badge, otherwise it is hidden. If activity_status is null,
        // or activity_subscript is null, the badge stays hidden.
        itemView.findViewById<SimpleDraweeView>(R.id.sd_activity_cover)?.visibility = View.GONE
        detail?.activity_status?.apply {
            if (this.toLong() > 0) {
                detail.activity_subscript?.apply {
                    itemView.findViewById<SimpleDraweeView>(R.id.sd_activity_cover)?.let {
                        it.visibility = View.VISIBLE
                        // The image URL is resized to the badge view's current width and height at
                        // bind time.
                        ImageLoader.load(it, ImageUrlUtils.resizeImageUrls(this, it.width, it.height))
                    }
                }
            } else {
                itemView.findViewById<SimpleDraweeView>(R.id.sd_activity_cover)?.apply {
                    visibility = View.GONE
                }
            }
        }
        //封面
        detail?.cover?.apply {
            // The cover is sized the same way, from sd_cover's current width and height.
            ImageLoader.load(itemView.findViewById<SimpleDraweeView>(R.id.sd_cover)!!, ImageUrlUtils.resizeImageUrls(this, itemView.findViewById<SimpleDraweeView>(R.id.sd_cover)!!.width, itemView.findViewById<SimpleDraweeView>(R.id.sd_cover)!!.height))
        }
        //关注按钮
        itemView.findViewById<LinearLayout>(R.id.ll_follow)!!.visibility = if (needInsertText) View.GONE else View.VISIBLE
        if (needInsertText) {
            itemView.findViewById<LinearLayout>(R.id.tv_topic_desc)!!.visibility = View.GONE
            // The cast requires tv_topic_name to sit inside a FrameLayout; any other parent would
            // throw ClassCastException here.
            val lp = itemView.findViewById<TextView>(R.id.tv_topic_name)!!.layoutParams as FrameLayout.LayoutParams
            lp.gravity = Gravity.CENTER
            itemView.findViewById<TextView>(R.id.tv_topic_name)!!.layoutParams = lp
        } else {
            itemView.findViewById<LinearLayout>(R.id.tv_topic_desc)!!.visibility = View.VISIBLE
            val lp = itemView.findViewById<TextView>(R.id.tv_topic_name)!!.layoutParams as FrameLayout.LayoutParams
            lp.gravity = Gravity.TOP
            itemView.findViewById<TextView>(R.id.tv_topic_name)!!.layoutParams = lp
        }
        // If is_following is null, neither branch runs and the button keeps the background, text
        // and color from whatever this row showed before.
        detail?.is_following?.apply {
            if (this) {
                itemView.findViewById<LinearLayout>(R.id.ll_follow)!!.background =
                    itemView.resources.getDrawable(R.drawable.bg_feed_followed)
                itemView.findViewById<TextView>(R.id.tv_follow)!!.text =
                    itemView.resources.getString(R.string.followed)
                itemView.findViewById<TextView>(R.id.tv_follow)!!.setTextColor(
                    itemView.resources.getColor(R.color.topic_follow_bg_followed)
                )
            } else {
                itemView.findViewById<LinearLayout>(R.id.ll_follow)!!.background =
                    itemView.resources.getDrawable(R.drawable.bg_feed_unfollowed)
                itemView.findViewById<TextView>(R.id.tv_follow)!!.text =
                    itemView.resources.getString(R.string.follow)
                itemView.findViewById<TextView>(R.id.tv_follow)!!.setTextColor(
                    itemView.resources.getColor(R.color.topic_follow_bg_unfollowed)
                )
            }
        }
    }

    override fun onShow() {

    }

    override fun onHide() {

    }

    /**
     * The listeners capture this item, so bindItem must be called again for each new item bound to
     * the holder, or clicks act on the old one.
     */
    override fun bindItem(item: FeedWrapper) {
        itemView.findViewById<LinearLayout>(R.id.ll_follow)?.apply {
            setOnClickListener {
                item.feedData?.topic?.apply {
                    // Logged-out users are sent to login instead, tagged with this click source.
                    // The page type falls back to "feed" when no log data is cached for the
                    // mFragment.
                    if (PersonService_Proxy.INSTANCHE.isLogin) {
                        // A logged-in click needs is_following to be set; if it is null the
                        // non-null assertion throws.
                        if (this.is_following!!) {
                            // Already following: the click first shows a confirmation dialog, and
                            // the negative button just dismisses it.
                            AlertDialogBuilder(itemView.context, R.style.CustomAlertDialog)
                                .setMessage(itemView.context.resources.getString(R.string.ensure_unfollow_user_tip))
                                .setPositiveButton(R.string.ensure_not_follow,
                                    object : DialogInterface.OnClickListener {
                                        override fun onClick(di: DialogInterface, i: Int) {
                                            // Confirming hands the item to
                                            // presenter.onCommentClick together with the fragment
                                            // and context.
                                            presenter.onCommentClick(mFragment, itemView.context, item)
                                        }
                                    }
                                )
                                .setNegativeButton(R.string.cancel_not_follow, null)
                                .show()
                        } else {
                            // Not following: the click goes straight to presenter.onItemClick with
                            // no dialog.
                            presenter.onItemClick(mFragment, itemView.context, item)
                        }
                    } else {
                        LoginService_Proxy.INSTANCE.goToLoginActivity(
                            mFragment.activity,
                            "click_topic_follow",
                            "topic_group",
                            LogDataCache.getLogData(mFragment)?.page_type ?: "feed",
                            -1
                        )
                    }
                }
            }
        }
        // The row click depends on needInsertText: in picker mode it returns a topic to the
        // caller, otherwise it opens the topic detail page.
        itemView.setOnClickListener {
            if (needInsertText) {
                item.feedData?.topic?.id?.apply {
                    val id = this.toLong()
                    // A topic whose non-empty topic_schema contains "activity_url" cannot be
                    // picked unless offActivity is true; in that case a centered toast is shown
                    // and the activity stays open.
                    if (item.feedData?.topic?.topic_schema?.isNotEmpty() == true && !offActivity && item.feedData?.topic?.topic_schema!!.contains(
                            "activity_url"
                        )
                    ) {
                        ToastManager.showCentered(
                            itemView.context, itemView.context.getString(
                                R.string.publish_enter_fail
                            )
                        )
                        return@setOnClickListener
                    }
                    // The fragment must still be attached here, because the non-null assertion on
                    // activity throws otherwise.
                    val activity = mFragment.activity!!
                    val intent = Intent()
                    intent.putExtra("topic_id", id)// 通信话题id
                    intent.putExtra("topic_name", item.feedData?.topic?.title)
                    // The caller receives RESULT_OK with a long "topic_id" and the "topic_name"
                    // title, and then the activity finishes.
                    activity.setResult(Activity.RESULT_OK, intent)
                    mFragment.activity!!.finish()
                }
            } else {
                item.feedData?.topic?.id?.apply {
                    // The detail route carries the cached page and page_type (both may be null),
                    // the topic's schema and the item's log_pb.
                    TopicService_Proxy.INSTANCE.goToTopicDetailActivity(
                        TopicRouteBuilder(mFragment.activity, this.toLong())
                            .page(LogDataCache.getLogData(mFragment)?.page)
                            .pageType(LogDataCache.getLogData(mFragment)?.page_type)
                            .schema(item.feedData?.topic?.topic_schema)
                            .logPb(item.feedData?.log_pb)
                    );
                }
            }
        }
    }
}
