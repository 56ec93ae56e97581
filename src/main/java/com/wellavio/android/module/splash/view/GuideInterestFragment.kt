/*
 * Shows the interest options passed in through the fragment arguments as a three-column grid, lets
 * the user toggle them, and hands the chosen option ids and the sex value to the hosting activity.
 * onCreate reads the arguments, and onActivityCreated builds the grid and the next button. The
 * adapter's click listener updates the shared selectedPositions and selectedCount, and it enables
 * and resizes the button once two items are picked. Pressing the button logs the chosen names and
 * then calls IChooseInterestListener. The host activity is cast both to that interface and to
 * NewGuideActivity, whose diff value shrinks several margins and heights.
 */
package com.wellavio.android.module.splash.view

import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.bytedance.common.utility.DeviceUtils
import com.bytedance.ies.uikit.base.BaseFragment
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.AbstractDraweeController
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.request.ImageRequest
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.wellavio.android.common.callback.EventTracker
import com.wellavio.android.common.ui.GridSpacingItemDecoration
import com.wellavio.android.common.ui.binding.DraweeBuilder
import com.wellavio.android.common.ui.binding.ImageLoader
import com.wellavio.android.common.ui.binding.ImageRequestConfig
import com.wellavio.android.common.utils.ImageUrlUtils
import com.wellavio.android.model.Image
import com.wellavio.android.module.splash.R
import com.wellavio.android.module.splash.model.InterestBean
import com.ss.android.essay.module_applog.AppLogger
import kotlinx.android.synthetic.main.fragment_choose_interest.*
import org.json.JSONArray
import org.json.JSONObject

class GuideInterestFragment : BaseFragment() {

    companion object {
        /**
         * Argument keys: the first holds a parcelable ArrayList of InterestBean, the second an
         * int.
         */
        const val BUNDLE_INTEREST_DATA = "bundle_interest_data"
        const val BUNDLE_SEX = "bundle_sex"
    }

    /**
     * Stays an empty list when arguments or the key are missing, which gives a grid with no items.
     */
    private var interests: List<InterestBean> = ArrayList()
    private var sex: Int = 0
    /**
     * Kept equal to the size of selectedPositions by the click listener, which adds and removes in
     * step with the count.
     */
    private var selectedCount: Int = 0
    /**
     * A set of adapter positions, so each position appears at most once; binding reads it to
     * restore the selected look on reused views.
     */
    private val selectedPositions: MutableSet<Int> = HashSet()

    interface IChooseInterestListener {
        fun onFinishChooseInterest(sex: Int, tagIds: List<String>)
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater!!.inflate(R.layout.fragment_choose_interest, container, false)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Bundle.getInt yields 0 when BUNDLE_SEX is absent.
        arguments?.let { bundle ->
            interests = bundle.getParcelableArrayList<InterestBean>(BUNDLE_INTEREST_DATA) ?: ArrayList()
            sex = bundle.getInt(BUNDLE_SEX)
        }
    }

    /**
     * Runs after onCreateView, so the synthetic rv_interest and btn_next references resolve to the
     * inflated layout.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupViews()
    }

    private fun setupViews() {
        // The space left over beside a 328dp block becomes the grid spacing. For example, a
        // 1080px-wide screen at density 3 gives 1080 − 984 = 96px.
        val size = DeviceUtils.getScreenWidth(context) - DeviceUtils
                .dip2Px(context, 328f).toInt()
        rv_interest.addItemDecoration(GridSpacingItemDecoration(size, 3))

        rv_interest.layoutManager = GridLayoutManager(context, 3)
        rv_interest.adapter = InterestAdapter()


        // Ids and names are collected in list order, not in the order they were clicked.
        btn_next.setOnClickListener {

            val tagIds: MutableList<String> = ArrayList()
            val names: MutableList<String> = ArrayList()

            // Selection is kept by adapter position, so interests[i] is read for every selected i.
            for (i in interests.indices) {
                val isSelected = selectedPositions.contains(i)
                if (isSelected) {
                    val tagId = interests[i].option_id
                    tagIds.add(tagId)
                    names.add(interests[i].name)
                }
            }

            // The event is logged before the host is notified.
            trackInterestClick(names)

            (activity as IChooseInterestListener)
                    .onFinishChooseInterest(sex, tagIds)
        }
        // Shrink the bottom area by the height difference reported by the guide activity
        btn_next.post {
            // Posted so it runs after the button is laid out; fl_btn is null-checked because the
            // view may be gone by then. At density 3 with diff 60, the height is 363 − 60 = 303px.
            fl_btn?.layoutParams?.let { lp ->
                val buttonContainerHeight = DeviceUtils
                        .dip2Px(context, 121f).toInt()
                lp.height =
                        buttonContainerHeight - (activity as NewGuideActivity).diff
                fl_btn.layoutParams = lp
            }
            if (btn_next != null) {
                val buttomLp = btn_next
                        .layoutParams as FrameLayout.LayoutParams
                // Takes the full diff off the initial margin; the click handler later recomputes
                // this margin from a dimen minus diff, so the diff is not subtracted twice.
                buttomLp.bottomMargin = buttomLp.bottomMargin - (activity as NewGuideActivity)
                        .diff
                btn_next.layoutParams = buttomLp
            }
        }
    }

    /**
     * Sends {"tag_name": [names]}; with no names, the array is empty.
     */
    private fun trackInterestClick(names: List<String>) {

        val appLogger: AppLogger = EventTracker.getLogger()

        val params = JSONObject()
        val tagsArray = JSONArray()
        for (name in names) {
            tagsArray.put(name)
        }
        params.put("tag_name", tagsArray)
        appLogger.onEvent("click_tag_interesting", params)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * bottomMarginAdjusted lives on the holder so that each reused item view gets the diff/2
     * reduction once, not on every rebind.
     */
    inner class InterestViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val image: SimpleDraweeView? = itemView.findViewById(R.id.image) as SimpleDraweeView?

        val text: TextView? = itemView.findViewById(R.id.text) as TextView?

        var bottomMarginAdjusted = false
    }

    inner class InterestAdapter : RecyclerView.Adapter<InterestViewHolder>() {

        override fun onBindViewHolder(holder: InterestViewHolder, position: Int

        ) {
            if (!holder.bottomMarginAdjusted) holder?.itemView?.layoutParams?.let { lp ->
                val linearLayoutLp = lp as GridLayoutManager.LayoutParams
                // The first bind of each item view takes half of the activity's diff off its bottom margin.
                linearLayoutLp.bottomMargin = linearLayoutLp.bottomMargin -
                        (activity as NewGuideActivity).diff / 2
                holder.bottomMarginAdjusted = true
            }

            // Holders are recycled, so the text, selected state and dim filter are reset from the
            // data on every bind.
            holder?.text?.text = interests[position].name
            holder?.itemView?.isSelected = selectedPositions.contains(position)
            if (selectedPositions.contains(position)) holder?.image?.setColorFilter(0x99000000.toInt()) else holder?.image?.clearColorFilter()
            // With a cover, the URLs are resized to the view's current size and go through
            // ImageLoader; otherwise a plain Fresco request is built from the bean's url.
            val imageUrl: Image? = interests[position].cover
            imageUrl?.also { cover ->

                val options = ImageRequestConfig.create().setResizeOptions(
                        ResizeOptions(context!!.resources.getDimension(R.dimen.interest_head_width).toInt(), context!!.resources.getDimension(R.dimen.interest_head_height).toInt())
                )
                val config = DraweeBuilder.create()
                holder?.image?.let { image ->
                    ImageLoader.display(image, ImageUrlUtils.resizeImageUrls
                    (cover, image.width, image.height)
                            , options, config)
                }
            } ?: run {
                // Both paths decode at the interest_head width and height dimens rather than at
                // the full source size.
                val request: ImageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse
                (interests[position].url)).setResizeOptions(ResizeOptions(
                        context!!.resources.getDimension(R.dimen
                                .interest_head_width).toInt(),
                        context!!.resources.getDimension(R.dimen
                                .interest_head_height).toInt()
                )).build()
                val controller: AbstractDraweeController<*, *> = Fresco.newDraweeControllerBuilder().setImageRequest(request)
                        .build()
                holder?.image?.controller = controller
            }

            // The listener is replaced on each bind and captures the position passed to this bind.
            holder?.itemView?.setOnClickListener { v ->
                v.isSelected = !v.isSelected
                if (v.isSelected) {
                    selectedCount++
                    selectedPositions.add(position)
                    holder.image?.setColorFilter(0x99000000.toInt())
                } else {
                    selectedCount--
                    selectedPositions.remove(position)
                    holder.image?.clearColorFilter()
                }
                // The button needs two picks. For example, a third pick makes the count 3, and the
                // label is formatted with 3.
                btn_next.isEnabled = selectedCount >= 2

                if (btn_next.isEnabled) {
                    btn_next.text = getString(R.string.guide_begin_life, selectedCount)
                } else {
                    // Fixed label shown while fewer than two items are selected.
                    btn_next.text = "请至少选择2个"
                }
                // The enabled and disabled states use separate width, height and margin dimens,
                // and the margin again subtracts the activity's diff.
                val lp1 = btn_next
                        .layoutParams as FrameLayout.LayoutParams
                lp1.width = context!!.resources.getDimension(if (btn_next.isEnabled)
                    R.dimen.btn_begin_enable_width else R.dimen.btn_begin_disable_width).toInt()
                lp1.height = context!!.resources.getDimension(if (btn_next.isEnabled)
                    R.dimen.btn_begin_enable_height else R.dimen.btn_begin_disable_height).toInt()
                val bottom = if (btn_next.isEnabled) context!!.resources
                        .getDimension(R.dimen.btn_enable_margin)
                else context!!.resources
                        .getDimension(R.dimen.btn_disable_margin)
                lp1.bottomMargin = bottom.toInt() - (activity as NewGuideActivity).diff
                btn_next.layoutParams = lp1
            }
        }

        /**
         * Inflated with the activity as context and not attached, since RecyclerView adds the view
         * itself.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InterestViewHolder {
            return InterestViewHolder(
                    LayoutInflater.from(activity)
                            .inflate(R.layout.interest_item, parent, false)
            )
        }

        /**
         * Follows the interests list, which is set only in onCreate.
         */
        override fun getItemCount(): Int {
            return interests.size
        }
    }
}
