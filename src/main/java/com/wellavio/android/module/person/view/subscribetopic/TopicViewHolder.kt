/*
 * Row holder for one subscribed topic. bind shows the cover, resized to a 46dp square or replaced
 * by the default avatar, plus the title. Tapping the row opens the topic detail screen through
 * TopicService_Proxy, with follow_list as the from-page and topic_list as the page.
 */
package com.wellavio.android.module.person.view.subscribetopic

import android.app.Activity
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.wellavio.android.auto.TopicService_Proxy
import com.wellavio.android.auto.route.TopicRouteBuilder
import com.wellavio.android.common.ui.binding.ImageLoader
import com.wellavio.android.common.utils.ImageUrlUtils
import com.wellavio.android.life.basefeed.util.FeedUtils
import com.wellavio.android.model.thrift.pack_topic.Topic
import com.wellavio.android.module.person.R

class TopicViewHolder(private val activity: Activity, view: View) : BaseViewHolder<Topic>(view) {

    private var avatarSize: Int = 0
    /**
     * Set on each bind. It is null before the first bind, so taps made then do nothing.
     */
    private var topic: Topic? = null

    /**
     * Looked up lazily on the first bind; !! throws if the layout lacks the id.
     */
    private val cover: SimpleDraweeView by lazy {
        itemView.findViewById<SimpleDraweeView>(R.id.topic_image)!!
    }

    private val title: TextView by lazy {
        itemView.findViewById<TextView>(R.id.topic_name)!!
    }

    init {
        itemView.setOnClickListener(TopicClickListener())
        // 46dp converted once to pixels and used for both dimensions of the cover request.
        this.avatarSize = FeedUtils.dpToPx(46.0f)
    }

    fun getActivity(): Activity {
        return activity
    }

    override fun bind(topic: Topic?) {
        this.topic = topic
        val cover = this.topic?.cover

        if (cover != null) {
            ImageLoader.bindImage(getCoverView(), ImageUrlUtils.resizeImageUrls(cover, this.avatarSize, this.avatarSize))
        } else {
            getCoverView().setImageURI(Uri.parse("res://" + this.activity.packageName + "/" + R.drawable.ic_default_avatar))
        }
        getTitleView().text = this.topic?.title
    }

    private fun getTopic(holder: TopicViewHolder): Topic? {
        return holder.topic
    }

    private fun getCoverView(): SimpleDraweeView {
        return cover
    }

    private fun getTitleView(): TextView {
        return title
    }

    inner class TopicClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            // The id and the schema both come from the currently bound topic, so a rebound holder
            // routes to its new topic.
            getTopic(this@TopicViewHolder)?.let {
                val builder = TopicRouteBuilder(getActivity(), it.id).setFromPage("follow_list").page("topic_list")
                TopicService_Proxy.INSTANCE.goToTopicDetailActivity(builder.schema(getTopic(this@TopicViewHolder)?.schema))
            }
        }
    }
}
