/*
 * Shows a list of CountryPhonePrefix rows in a RecyclerView and reports taps, by list position, to
 * an optional OnCountrySelectedListener. onCreateViewHolder always builds a CountryViewHolder from
 * item_country_number. onBindViewHolder then fills that holder's three text views from the entry
 * at the same index.
 */
package com.wellavio.android.module.login.view.mobile

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.wellavio.android.module.login.R
import com.wellavio.android.module.login.model.CountryPhonePrefix

/**
 * 国家区号列表的 adapter
 */

class CountryCodeAdapter(private val context: Context, private val list: List<CountryPhonePrefix>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Null until setListener is called; taps made before then are ignored.
     */
    private var listener: OnCountrySelectedListener? = null

    fun getListener(): OnCountrySelectedListener? = listener

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_country_number, parent, false)
        return CountryViewHolder(view)
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The safe cast skips binding for any holder that is not a CountryViewHolder, though
        // onCreateViewHolder creates no other kind.
        val countryViewHolder = holder as? CountryViewHolder
        if (countryViewHolder != null) {
            val prefix = list[position]
            // The listener field is read when the tap happens, not at bind time, so setListener
            // also works for rows already on screen. The callback gets the index into list, not
            // the CountryPhonePrefix itself.
            countryViewHolder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (listener != null) {
                        listener!!.onCountrySelected(position)
                    }
                }
            })
            countryViewHolder.mCountryNameView.text = prefix.mCountryName
            // Example: a thum name of "ABC" is displayed as "(ABC)".
            countryViewHolder.mCountryThumNameView.text = "(" + prefix.mCountryThumName + ")"
            countryViewHolder.mCountryNumberView.text = prefix.mCountryPhonePrefix
        }

    }

    protected class CountryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val mCountryNameView: TextView
        val mCountryThumNameView: TextView
        val mCountryNumberView: TextView
        private val selectArea: RelativeLayout

        init {
            // Each !! throws NullPointerException when the inflated layout lacks that id, so the
            // layout must contain all four views.
            selectArea = itemView.findViewById(R.id.select_area)!!
            mCountryNameView = itemView.findViewById(R.id.tv_country_name)!!
            mCountryThumNameView = itemView.findViewById(R.id.tv_country_thum_name)!!
            mCountryNumberView = itemView.findViewById(R.id.tv_country_number)!!
        }
    }

    fun setListener(listener: OnCountrySelectedListener) {
        this.listener = listener
    }

    interface OnCountrySelectedListener {
        fun onCountrySelected(position: Int)
    }

}
