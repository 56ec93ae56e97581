/*
 * Binds one newest-topic feed card: it shows a follower count and a horizontal avatar strip when
 * the topic has users, lays out up to three images in one of three arrangements, and sets the
 * title. bind computes hasAvatarList first, because the image and title bottom margins read it
 * afterwards. bindItem makes a tap on the whole card open the topic detail screen. A touch
 * listener on the avatar strip passes a finger lift to that same card click unless the strip is
 * being dragged.
 */
package com.wellavio.android.module.topic.view.newest

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.bytedance.common.utility.k
import com.facebook.drawee.view.SimpleDraweeView
import com.wellavio.android.auto.TopicService_Proxy
import com.wellavio.android.auto.route.TopicRouteBuilder
import com.wellavio.android.common.ui.binding.ImageLoader
import com.wellavio.android.common.utils.ThrottledClickListener
import com.wellavio.android.common.widget.CustomDrawableSizeTextView
import com.wellavio.android.life.basefeed.BaseFeedFragment
import com.wellavio.android.life.basefeed.FeedItemOperations
import com.wellavio.android.life.basefeed.FeedItemWrapper
import com.wellavio.android.life.basefeed.view.BaseFeedViewHolder
import com.wellavio.android.life.basefeed.view.LikedUserAdapter
import com.wellavio.android.life.basefeed.view.RightSpacingDecoration
import com.wellavio.android.model.LiteUser
import com.wellavio.android.module_topic.R

class NewestTopicViewHolder(mContext: BaseFeedFragment, presenter: FeedItemOperations.FeedActionHandler, itemView: View) : BaseFeedViewHolder(mContext, presenter, itemView) {

    /**
     * The three image views are looked up once per holder and reused across binds. bind hides all
     * three before it picks which to show, so a recycled holder does not keep images from its
     * previous item.
     */
    private val imageView1: SimpleDraweeView = itemView.findViewById(R.id.sdv_topic_newest_1)!!
    private val imageView2: SimpleDraweeView = itemView.findViewById(R.id.sdv_topic_newest_2)!!
    private val imageView3: SimpleDraweeView = itemView.findViewById(R.id.sdv_topic_newest_3)!!

    override fun bind(item: FeedItemWrapper, pos: Int, extra: Int) {
        super.bind(item, pos, extra)

        val data = item.feedData
        // takeIf turns an empty list into null, so an empty list and a missing list both take the
        // branch that hides the strip and the follower text.
        val likedUserList = data?.topic?.lite_user_list?.takeIf { it.isNotEmpty() }
        // Read later by every image and title margin calculation, so it must be set before the
        // layout code below runs.
        var hasAvatarList = likedUserList != null
        likedUserList?.let {
            val followerCount = item.feedData?.topic?.item_count
            val tvFollower = itemView.findViewById<TextView>(R.id.tv_topic_newest_item_follower_num)!!
            // A null, zero or negative item_count hides the text; a count of 12, for example,
            // shows the formatted string with 12.
            followerCount?.takeIf { it > 0 }?.let {
                tvFollower.visibility = View.VISIBLE
                tvFollower.text = itemView.resources.getString(R.string.topic_newest_item_flollower_num, it)
            } ?: kotlin.run {
                tvFollower.visibility = View.GONE
            }
            // If the layout has no view with this id, the strip, its adapter and its touch
            // listener are all skipped.
            val avatarList: RecyclerView? = itemView.findViewById(R.id.rv_topic_newest_item_like_avatar_list)
            if (avatarList != null) {
                avatarList.visibility = View.VISIBLE
                // The layout manager, decoration and adapter are created only on the first bind of
                // this RecyclerView. Later binds only swap users through setLikedUsers; without
                // this guard, every bind would add another item decoration. The adapter keeps the
                // item from that first bind.
                if (avatarList.adapter == null) {
                    // With a horizontal, reversed layout, the first user is placed at the end edge
                    // instead of the start.
                    avatarList.layoutManager = LinearLayoutManager(mFragment.context).apply {
                        orientation = LinearLayoutManager.HORIZONTAL
                        reverseLayout = true
                        stackFromEnd = true
                    }
                    avatarList.addItemDecoration(
                            RightSpacingDecoration(
                                    0L,
                                    0f,
                                    -6f,
                                    -6f,
                                    mFragment.context!!.resources.getColor(android.R.color.transparent)
                            )
                    )
                    avatarList.isFocusableInTouchMode = false
                    avatarList.adapter = LikedUserAdapter(mFragment, mPresenter, item)
                }
                (avatarList.adapter as? LikedUserAdapter)?.setLikedUsers(likedUserList)

                // The listener is replaced on each bind, so it holds the current list and item.
                avatarList.setOnTouchListener(TopicTouchListener(likedUserList, this, item))
            }
        } ?: kotlin.run {
            val avatarList = itemView.findViewById<RecyclerView>(R.id.rv_topic_newest_item_like_avatar_list)!!
            avatarList.visibility = View.GONE
            val tvFollower = itemView.findViewById<TextView>(R.id.tv_topic_newest_item_follower_num)!!
            tvFollower.visibility = View.GONE
        }

        // Reset first, so each branch below only has to show the views it uses.
        imageView1.visibility = View.GONE
        imageView2.visibility = View.GONE
        imageView3.visibility = View.GONE
        // Bottom margin used when there is no avatar strip. Adding 0.5 and then truncating rounds
        // a non-negative float to the nearest int, so 167.6 becomes 168.
        val viewMargin = (k.b(imageView1.context, 56f) + 0.5f).toInt()
        val imageList = data?.topic?.image_list?.takeIf {
            it.isNotEmpty()
        }
        imageList?.let {
            // Only sizes 1, 2 and 3 have a layout. A list with more than three images falls to the
            // empty else branch and shows no image, since all three were hidden above.
            when (it.size) {
                1 -> {
                    imageView1.visibility = View.VISIBLE
                    val layoutParams1 = imageView1.layoutParams
                    // -1 is the value of MATCH_PARENT, so the single image spans the parent's
                    // width.
                    layoutParams1.width = -1
                    layoutParams1.height = (k.b(imageView1.context, 196f) + 0.5f).toInt()
                    layoutParams1 as FrameLayout.LayoutParams
                    layoutParams1.setMargins(0, 0, 0, if (hasAvatarList) (k.b(imageView1.context, 88f) + 0.5f).toInt() else viewMargin)
                    layoutParams1.gravity = Gravity.TOP
                    imageView1.layoutParams = layoutParams1
                    ImageLoader.loadImage(imageView1, it[0])
                }
                2 -> {
                    // The width from k.a, minus a rounded gap, is split in two with integer
                    // division. If k.a gives 1080 and the gap rounds to 102, each image is (1080 -
                    // 102) / 2 = 489.
                    val maxWidth = k.a(imageView1.context)
                    val imageViewWidth = (maxWidth - (k.b(imageView1.context, 34f) + 0.5f).toInt()) / 2
                    imageView1.visibility = View.VISIBLE
                    imageView2.visibility = View.VISIBLE
                    val layoutParams1 = imageView1.layoutParams
                    layoutParams1.width = imageViewWidth
                    layoutParams1.height = (k.b(imageView1.context, 196f) + 0.5f).toInt()
                    layoutParams1 as FrameLayout.LayoutParams
                    layoutParams1.setMargins(0, 0, 0, if (hasAvatarList) (k.b(imageView1.context, 88f) + 0.5f).toInt() else viewMargin)
                    // LEFT and RIGHT gravity pin the two equal images to opposite edges of the
                    // FrameLayout.
                    layoutParams1.gravity = Gravity.TOP or Gravity.LEFT
                    imageView1.layoutParams = layoutParams1
                    ImageLoader.loadImage(imageView1, it[0])

                    val layoutParams2 = imageView2.layoutParams
                    layoutParams2.width = imageViewWidth
                    layoutParams2.height = (k.b(imageView1.context, 196f) + 0.5f).toInt()
                    layoutParams2 as FrameLayout.LayoutParams
                    layoutParams2.setMargins(0, 0, 0, if (hasAvatarList) (k.b(imageView1.context, 88f) + 0.5f).toInt() else viewMargin)
                    layoutParams2.gravity = Gravity.TOP or Gravity.RIGHT
                    imageView2.layoutParams = layoutParams2
                    ImageLoader.loadImage(imageView2, it[1])
                }
                3 -> {
                    // size stays a float until it is rounded below. bigSize spans two small
                    // squares plus one gap. If k.a gives 1080, k.b(36) gives 108 and k.b(3) gives
                    // 9, then size = 324 and bigSize = 657.
                    val size = (k.a(imageView1.context) - k.b(imageView1.context, 36f)) / 3
                    val bigSize = size * 2 + k.b(imageView1.context, 3f)
                    imageView1.visibility = View.VISIBLE
                    imageView2.visibility = View.VISIBLE
                    imageView3.visibility = View.VISIBLE

                    val layoutParams1 = imageView1.layoutParams
                    layoutParams1 as FrameLayout.LayoutParams
                    layoutParams1.width = (bigSize + 0.5f).toInt()
                    layoutParams1.height = (bigSize + 0.5f).toInt()
                    layoutParams1.gravity = Gravity.TOP or Gravity.LEFT
                    layoutParams1.setMargins(0, 0, 0, if (hasAvatarList) (k.b(imageView1.context, 88f) + 0.5f).toInt() else viewMargin)
                    imageView1.layoutParams = layoutParams1
                    ImageLoader.loadImage(imageView1, it[0])

                    val layoutParams2 = imageView2.layoutParams
                    layoutParams2 as FrameLayout.LayoutParams
                    layoutParams2.width = (size + 0.5f).toInt()
                    layoutParams2.height = (size + 0.5f).toInt()
                    layoutParams2.gravity = Gravity.TOP or Gravity.RIGHT
                    // This bottom margin is image 1's margin plus one gap plus one small square.
                    // That holds in both branches: 91 equals 88 plus 3 when the strip is shown,
                    // and viewMargin plus k.b(3) plus size when it is not.
                    layoutParams2.setMargins(0, 0,
                            0, if (hasAvatarList) (k.b(imageView1.context, 91f) + 0.5f + size).toInt() else viewMargin + (k.b(imageView1.context, 3f) + 0.5f + size).toInt())
                    imageView2.layoutParams = layoutParams2
                    ImageLoader.loadImage(imageView2, it[1])

                    val layoutParams3 = imageView3.layoutParams
                    layoutParams3 as FrameLayout.LayoutParams
                    layoutParams3.width = (size + 0.5f).toInt()
                    layoutParams3.height = (size + 0.5f).toInt()
                    layoutParams3.gravity = Gravity.TOP or Gravity.RIGHT
                    // The top margin of one small square plus a gap places image 3 directly under
                    // image 2 in the right column.
                    layoutParams3.setMargins(0, ((size + k.b(imageView3.context, 3f)) + 0.5f).toInt(),
                            0, 0)
                    imageView3.layoutParams = layoutParams3
                    ImageLoader.loadImage(imageView3, it[2])
                }
                else -> {

                }
            }
        }

        val title = data?.topic?.title
        title?.let {
            val tvTopicName = itemView.findViewById<CustomDrawableSizeTextView>(R.id.tv_topic_newest_topic_name)!!
            tvTopicName.visibility = View.VISIBLE
            tvTopicName.text = it
            val layoutParams1 = tvTopicName.layoutParams
            layoutParams1 as FrameLayout.LayoutParams
            // Only the bottom margin changes with hasAvatarList; the left, top and right margins
            // from the layout are kept.
            layoutParams1.setMargins(layoutParams1.leftMargin, layoutParams1.topMargin, layoutParams1.rightMargin,
                    (k.b(imageView1.context, if (hasAvatarList) 52f else 17f) + 0.5f).toInt())
            tvTopicName.layoutParams = layoutParams1
        } ?: kotlin.run {
            val tvTopicName = itemView.findViewById<CustomDrawableSizeTextView>(R.id.tv_topic_newest_topic_name)!!
            tvTopicName.visibility = View.GONE
        }
    }

    /**
     * The listener captures the item bound here. When the topic has no id, the tap does nothing.
     * Otherwise the route carries the fragment's enterFrom and page name plus the item's schema
     * and log_pb. The avatar strip's forwarded clicks also land here.
     */
    override fun bindItem(item: FeedItemWrapper) {
        itemView.setOnClickListener(ThrottledClickListener(View.OnClickListener {
            item.feedData?.topic?.id?.let { id ->
                TopicService_Proxy.INSTANCE.goToTopicDetailActivity(TopicRouteBuilder(mFragment.activity, id)
                        .enterFrom(mFragment.enterFrom)
                        .page(mFragment.getPageName())
                        .schema(item.feedData?.topic?.topic_schema)
                        .logPb(item.feedData?.log_pb)
                )
            }
        }))
    }

    private class TopicTouchListener(private val likedUserList: List<LiteUser>, private val holder: NewestTopicViewHolder, private val item: FeedItemWrapper) : View.OnTouchListener {
        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            event?.let {
                // If v is not a RecyclerView, the safe cast yields null, which never equals
                // DRAGGING, so the click is still forwarded. Only a lift that ends a drag is
                // suppressed.
                if (it.action == MotionEvent.ACTION_UP && (v as? RecyclerView)?.scrollState != RecyclerView.SCROLL_STATE_DRAGGING) {
                    // 手指抬起时转发为整个条目的点击
                    holder.itemView.performClick()
                }
            }
            // Returning false leaves the event unconsumed, so the RecyclerView still receives it
            // for scrolling and for taps on individual avatars.
            return false
        }
    }
}
