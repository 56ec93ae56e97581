/*
 * Runs the filter strip under the image-edit pager: a horizontal list of preset filters that, on
 * tap, renders the chosen filter on the current page and records it for that page. filterArray
 * holds one filter key per image in pager order and is the state shared by every selection, reset,
 * render and reporting method. selectedFilter mirrors the current page's choice and decides which
 * list item, or the original button, is highlighted. onActivityCreated must run first, since it
 * fetches the pager, the apply-all label and the image list from the host activity and sizes
 * filterArray.
 */
package com.wellavio.android.module.publish.activity.publishimageedit

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.support.annotation.IdRes
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bytedance.ies.uikit.base.BaseFragment
import com.wellavio.android.auto.PersonService_Proxy
import com.wellavio.android.common.callback.EventTracker
import com.wellavio.android.common.utils.FileUtils2
import com.wellavio.android.model.data.publish.PublishImage
import com.wellavio.android.module.publish.R
import com.wellavio.android.module.publish.image.ImageRenderView

import java.io.File

import org.json.JSONObject

/**
 * Relies on a PublishImageEditActivity host whose layout contains vp_publish_image and
 * tv_aplly_all, and on a pager whose adapter is PublishImageEditPager.ImageAdapter.
 */
class PublishImageEditFilterFragment : BaseFragment() {

    /**
     * Looked up in the activity's layout, not this fragment's, and null until onActivityCreated;
     * selectFilterAt, setFilter, applyFilterToAllPages and applyBitmap do nothing while it is
     * null.
     */
    var viewPager: ControlScrollViewPage? = null
        private set
    private var applyAllText: TextView? = null
    /**
     * Index equals pager position; being lateinit, any read before onActivityCreated throws.
     */
    lateinit var filterArray: Array<String> // 用于保存每张图片的滤镜
    /**
     * Reassigned to the activity's own list object in onActivityCreated, so processPath writes
     * made here land in that shared list.
     */
    private var imageDatas = ArrayList<PublishImage>()

    /**
     * Compared against filterKeys in bindItem to pick the highlighted item; a value not found
     * there leaves the original button highlighted instead.
     */
    private var selectedFilter = ""//用于显示当前被选中滤镜的名称

    fun getSelectedFilterValue(): String =  selectedFilter;

    /**
     * filterKeys, filterNames and filterIcons are parallel arrays of 11 entries each: index i
     * describes one filter in all three, and getItemCount uses filterKeys.size, so a new filter
     * needs an entry in every array.
     */
    private val filterKeys = arrayOf(
        "29085" ,
        "29971" , "28267", "29074" ,
        "29075" , "29076" , "29087" ,
        "31526", "29083" , "29079" ,
        "29082"
    )

    private val filterNames = arrayOf(
        "新草" ,
        "白皙" , "拍立得", "日系" ,
        "清纯" , "非凡" , "纯净" ,
        "薄荷", "日光" , "破晓" ,
        "知秋"
    )

    private val filterIcons = arrayOf(
        R.drawable.moren,R.drawable.baixi,
        R.drawable.pailide, R.drawable.rixi,
        R.drawable.qingcun,R.drawable.feifan,
        R.drawable.chunjing, R.drawable.bohe,
        R.drawable.riguang, R.drawable.poxiao,
        R.drawable.zhiqiu
    )


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater?.inflate(R.layout.fragment_publish_edit_filter, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewPager = activity!!.findViewById(R.id.vp_publish_image)
        applyAllText = activity!!.findViewById(R.id.tv_aplly_all)
        imageDatas = (activity as PublishImageEditActivity).imageDatas
        // Every page starts with an empty entry, which matches no key and so counts as unfiltered
        // until the user picks one.
        filterArray = Array<String>(imageDatas.size) { "" }
        val linearLayoutManager = LinearLayoutManager(activity)
        linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        (findCachedView(R.id.rv_bottom) as RecyclerView).layoutManager = linearLayoutManager
        (findCachedView(R.id.rv_bottom) as RecyclerView).adapter = FilterAdapter()
        (findCachedView(R.id.ll_origin) as LinearLayout).setOnClickListener { resetOrigin(true) }
        applyAllText?.setOnClickListener {
            applyFilterToAllPages()
        }
    }

    fun selectFilter(position: Int) {
        // A stored key absent from filterKeys gives -1 and resets the highlight; for example
        // "29074" gives index 3, and selectFilterAt(3, false) only moves the highlight without
        // re-rendering.
        val index = filterKeys.indexOf(filterArray[position])
        if (index == -1) {
            resetOrigin(false)
        } else {
            selectFilterAt(index, false)
        }
    }

    /**
     * With false only the highlight state changes; with true the current page is also re-rendered
     * with the cleared selection, its filterArray entry emptied and its processPath regenerated.
     */
    fun resetOrigin(applyFilter: Boolean) {
        selectedFilter = ""
        (findCachedView(R.id.image_origin) as ImageView).setBackgroundResource(R.drawable.bg_filter)
        (findCachedView(R.id.text_origin) as TextView).setTextColor(activity!!.resources.getColor(R.color.life_font_green))
        if (viewPager != null) {
            val view = viewPager
            if (view != null) {
                if (applyFilter) {
                    view.let {

                        applyFilterToView(
                            it.currentItem,
                            (it.adapter as PublishImageEditPager.ImageAdapter).currentImage,
                            selectedFilter
                        )
                        filterArray[it.currentItem] = ""
                        // A fresh processPath is generated from filePath whenever a page's filter
                        // changes; selectFilterAt and applyFilterToAllPages do the same.
                        imageDatas[it.currentItem].processPath =
                            FileUtils2.generateProcessPath(File(imageDatas[it.currentItem].filePath))
                    }
                }
            }
            (findCachedView(R.id.rv_bottom) as RecyclerView).adapter!!.notifyDataSetChanged()
        }
        // Apply-all is offered only while a filter is selected.
        applyAllText?.visibility = View.GONE
    }

    /**
     * Created lazily by findCachedView and emptied in onDestroyView.
     */
    private var viewCache : HashMap<Int,View>? = null


    override fun onPause() {
        super.onPause()
        // Only pages currently attached as pager children are paused; the !! requires every child
        // to contain image_render_view.
        viewPager?.apply {
            (0 until childCount).forEach { index ->
                getChildAt(index)?.let { child ->
                    child.findViewById<ImageRenderView>(R.id.image_render_view)!!.pauseRender()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        viewPager?.apply {
            (0 until childCount).forEach { index ->
                getChildAt(index)?.let { child ->
                    child.findViewById<ImageRenderView>(R.id.image_render_view)!!.resumeRender()
                }
            }
        }
    }

    // 缓存已查找的控件，onDestroyView 时清空
    fun findCachedView(@IdRes resId: Int): View? {
        // The cache is tied to one view hierarchy; onDestroyView clears it so a recreated view is
        // not served views from the old one.
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var itemView = viewCache?.get(resId)
        if (itemView == null) {
            // When the fragment has no view yet, null is returned and nothing is cached, so a
            // later call can still find the view.
            itemView = view?.findViewById(resId) ?: return null
            viewCache?.put(resId, itemView)
        }
        return itemView
    }

    fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    private fun applyFilterToAllPages() {
        viewPager?.let {
            // Every image, including pages not attached to the pager, gets the selected key and a
            // new processPath.
            imageDatas.indices.forEach { index ->
                imageDatas[index].processPath = FileUtils2.generateProcessPath(File(imageDatas[index].filePath))
                filterArray[index] = selectedFilter
            }
            (0 until it.childCount).forEach { index ->
                val itemView = it.getChildAt(index)
                if (itemView == null) return@forEach
                // Only attached children are rendered here; images on pages not currently attached
                // are not rendered by this loop.
                applyFilterToView(it.currentItem,itemView.findViewById(R.id.image_render_view), selectedFilter)
            }
            // Switches the label to its applied state; selectFilterAt and setFilter switch it back
            // to the unselected state.
            applyAllText?.isSelected = true
            applyAllText?.setCompoundDrawablesWithIntrinsicBounds(
                activity!!.getDrawable(R.drawable.apply_all_selected),
                null,
                null,
                null
            )
            applyAllText?.setTextColor(Color.parseColor("#555555"))
            applyAllText?.setText(R.string.image_edit_apply_all_ready)
        }
    }

    /**
     * Always records and renders the filter for position, but touches highlight state only when
     * renderView is the current page's view. For example, while page 1 is shown, a call for page 2
     * updates just filterArray[2] and that view.
     */
    fun setFilter(position: Int, renderView: ImageRenderView, filter: String) {
        viewPager?.let {
            filterArray[position] = filter
            applyFilterToView(position, renderView, filter)

            if (renderView == (it.adapter as PublishImageEditPager.ImageAdapter).currentImage) {

                selectedFilter = filterArray[position]
                // A non-empty key highlights a list item and offers apply-all; an empty one
                // highlights the original button and hides apply-all.
                if (selectedFilter.isNotEmpty()) {
                    this.applyAllText?.isSelected = false
                    applyAllText?.setCompoundDrawablesWithIntrinsicBounds(
                        activity!!.getDrawable(R.drawable.apply_all_unselected),
                        null,
                        null,
                        null
                    )
                    applyAllText?.setTextColor(Color.parseColor("#ffffff"))
                    applyAllText?.setText(R.string.image_edit_apply_all)
                    applyAllText?.visibility = View.VISIBLE
                    (findCachedView(R.id.image_origin) as ImageView).setBackgroundResource(0)
                    (findCachedView(R.id.text_origin) as TextView).setTextColor(
                        activity!!.resources.getColor(
                            R.color.greyish_brown
                        )
                    )
                } else {
                    (findCachedView(R.id.image_origin) as ImageView).setBackgroundResource(R.drawable.bg_filter)
                    (findCachedView(R.id.text_origin) as TextView).setTextColor(
                        activity!!.resources.getColor(
                            R.color.life_font_green
                        )
                    )
                    applyAllText?.visibility = View.GONE
                }
                (findCachedView(R.id.rv_bottom) as RecyclerView).adapter!!.notifyDataSetChanged()
            }
        }
    }

    fun applyBitmap(bitmap: Bitmap) {
        // Resizes the current render view to the bitmap's pixel size, then re-renders the page's
        // stored filter because setting a new image requires the effect to be applied again.
        val pageViewPager = viewPager ?: return
            (pageViewPager.adapter as? PublishImageEditPager.ImageAdapter)?.currentImage?.let {
                it.layoutParams.width = bitmap.width
                it.layoutParams.height = bitmap.height
                // Reassigning layoutParams makes the view request a new layout with the changed
                // width and height.
                it.layoutParams = it.layoutParams
            }
            (pageViewPager.adapter as? PublishImageEditPager.ImageAdapter)?.currentImage?.setImage(bitmap)
            applyFilterToView(
                pageViewPager.currentItem,
                (pageViewPager.adapter as? PublishImageEditPager.ImageAdapter)?.currentImage,
                filterArray[pageViewPager.currentItem]
            )

    }

    fun applyFilterToView(position: Int, imageRenderView: ImageRenderView?, filterName: String) {
        // FileUtils2.getFilterPath turns the stored key into the effect passed to the render view,
        // always at intensity 1f.
        imageRenderView?.setEffect(FileUtils2.getFilterPath(filterName), 1f)
    }

    /**
     * click is true for a tap on the list, which renders and stores the filter; false is used by
     * selectFilter to sync only the highlight when the page changes.
     */
    fun selectFilterAt(position: Int, click: Boolean) {
        viewPager?.let {
            if (click) {
                applyFilterToView(
                    it.currentItem,
                    (it.adapter as PublishImageEditPager.ImageAdapter).currentImage,
                    filterKeys[position]
                )
                filterArray[it.currentItem] = filterKeys[position]
                imageDatas[it.currentItem].processPath =
                    FileUtils2.generateProcessPath(File(imageDatas[it.currentItem].filePath))
            }
            applyAllText?.isSelected = false
            applyAllText?.setCompoundDrawablesWithIntrinsicBounds(
                activity!!.getDrawable(R.drawable.apply_all_unselected),
                null,
                null,
                null
            )
            applyAllText?.setTextColor(Color.parseColor("#ffffff"))
            applyAllText?.setText(R.string.image_edit_apply_all)
            // Set before notifyDataSetChanged so the rebind highlights the new item.
            selectedFilter = filterKeys[position]
            applyAllText?.visibility = View.VISIBLE
            (findCachedView(R.id.image_origin) as ImageView).setBackgroundResource(0)
            (findCachedView(R.id.text_origin) as TextView).setTextColor(activity!!.resources.getColor(R.color.greyish_brown))
            (findCachedView(R.id.rv_bottom) as RecyclerView).adapter!!.notifyDataSetChanged()
        }

    }

    /**
     * Sends a publish_edit event whose publish_beautify object maps each page index, as a string,
     * to a filter name or the original-image label. For example, filterArray ["29075", ""] gives
     * "0" mapped to filterNames[4] and "1" mapped to the original label.
     */
    fun reportEditEvent() {
        try {
            val eventProps = JSONObject()
            eventProps.put("item_type", "note")
            val publishBeautifyInfo = JSONObject()
            filterArray.forEachIndexed { index, s ->
                if (filterKeys.indexOf(s) == -1) {
                    publishBeautifyInfo.put("$index", "原图")
                } else {
                    publishBeautifyInfo.put(
                        "$index",
                        filterNames[filterKeys.indexOf(s)]
                    )
                }
            }
            eventProps.put("publish_beautify", publishBeautifyInfo)

             // user_level is added only when a current user is returned.
             PersonService_Proxy.INSTANCHE.mySelf()?.let {
                eventProps.put("user_level", it.level)
             }
            EventTracker.instance().sendEvent("publish_edit", eventProps)
        } catch (e: Exception) {
            // Any failure while building or sending the event is printed and the event is dropped.
            e.printStackTrace()
        }
    }

    inner class FilterAdapter : RecyclerView.Adapter<FilterAdapter.FilterViewHolder>() {
        override fun onBindViewHolder(holder: FilterViewHolder, position: Int) {
            bindItem(holder, position)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterViewHolder {
            return inflateViewHolder(parent, viewType)
        }

        override fun getItemCount(): Int {
            return filterKeys.size
        }

        /**
         * The click listener captures the position at bind time; notifyDataSetChanged rebinds all
         * items, so listeners and highlights stay in step with selectedFilter.
         */
        fun bindItem(holder: FilterViewHolder? , position: Int) {
            holder?.itemView?.findViewById<TextView>(R.id.text)?.text = filterNames[position]
            if (selectedFilter == filterKeys[position]) {
                holder?.itemView?.findViewById<ImageView>(R.id.image)?.setBackgroundResource(R.drawable.bg_filter)
                holder?.itemView?.findViewById<TextView>(R.id.text)?.setTextColor(activity!!.resources.getColor(R.color.life_font_green))
            } else {
                holder?.itemView?.findViewById<ImageView>(R.id.image)?.setBackgroundResource(0)
                holder?.itemView?.findViewById<TextView>(R.id.text)?.setTextColor(activity!!.resources.getColor(R.color.greyish_brown))
            }
            // The icon is taken from filterIcons at the same index as the name and key.
            holder?.itemView?.findViewById<ImageView>(R.id.image)
                ?.setImageDrawable(context!!.getDrawable(filterIcons[position]))
            holder?.itemView?.setOnClickListener { selectFilterAt(position, true) }
        }

        fun inflateViewHolder(parent: ViewGroup, viewType: Int): FilterViewHolder {
            val itemView =
                LayoutInflater.from(context).inflate(R.layout.rv_item_image, parent, false)
            return FilterViewHolder(itemView)
        }

        inner class FilterViewHolder(private val view: View) : RecyclerView.ViewHolder(view)
    }
}
