/*
 * Backs a RecyclerView list that has a single view type. The adapter keeps the items and a set of
 * string keys, and subclasses supply the row holder through inflateViewHolder. Binding hands
 * items[position] to that holder's bind. appendItems and replaceItems both feed data through the
 * overridable addItems and then notify the view.
 */
package com.wellavio.android.module.person.view.subscribetopic

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup

abstract class BaseListAdapter<out T : BaseViewHolder<K>, K>(open val activity: Activity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * This is the only view type getItemViewType returns. createItemViewHolder yields null for any
     * other value, and the !! in onCreateViewHolder turns that null into a NullPointerException.
     */
    protected val itemType = 1// 1: item
    /**
     * Holds keys of items already added. The base addItems stores each item's hashCode as a
     * string, for example "0" for a null item.
     */
    protected val addedKeys = HashSet<String>()
    protected val items = ArrayList<K?>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createItemViewHolder(parent, viewType)!!
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindViewHolder(holder as BaseViewHolder<K?>?, position)
    }

    override fun getItemViewType(position: Int): Int {
        return itemType
    }

    open fun createItemViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder<K?>? {
        return if (viewType == itemType) {
            inflateViewHolder(activity, parent)
        } else {
            null
        }
    }

    open fun bindViewHolder(holderV: BaseViewHolder<K?>?, pos: Int) {
        holderV?.bind(items[pos])
    }

    abstract fun inflateViewHolder(activity: Activity, parent: ViewGroup?): T

    open fun addItems(dataList: List<K>) {
        items.addAll(dataList)
        // An empty list records no keys.
        dataList.takeIf { !it.isEmpty() }
                ?.forEach { addedKeys.add(it?.hashCode().toString()) }
    }

    fun appendItems(dataList: List<K>) {
        // pos is the index of the first new row: with 10 items and 5 new ones, the call becomes
        // notifyItemRangeInserted(10, 5).
        val pos = items.size
        addItems(dataList)
        // subclasses may skip duplicates, so count what was really added
        notifyItemRangeInserted(pos, items.size - pos)
    }

    fun replaceItems(dataList: List<K>) {
        // addedKeys is cleared together with items, so data that was seen before can be added
        // again after a replace.
        items.clear()
        addedKeys.clear()
        addItems(dataList)
        notifyDataSetChanged()
    }
}
