/*
 * An interest option parsed from the fetch reply or built as a fallback, made Parcelable by hand
 * so it can be passed between Android components.
 */
package com.wellavio.android.module.splash.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.wellavio.android.model.Image

data class InterestBean(
    val option_id: String,
    val name: String,
    val cover: Image? = null,
    @Expose
    var url: String? = null
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<InterestBean> = object : Parcelable.Creator<InterestBean> {
            override fun createFromParcel(parcel: Parcel): InterestBean {
                return InterestBean(parcel)
            }

            override fun newArray(size: Int): Array<InterestBean?> {
                return Array(size) { null }
            }
        }
    }

    /**
     * Reads the fields in the same order writeToParcel writes them; a null option_id or name
     * becomes an empty string, while cover and url stay nullable.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readParcelable(InterestBean::class.java.classLoader),
        parcel.readString()
    )

    /**
     * The write order must match the parcel constructor, or the fields shift when they are read
     * back.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(option_id)
        parcel.writeString(name)
        parcel.writeParcelable(cover, flags)
        parcel.writeString(url)
    }

    override fun describeContents(): Int {
        return 0
    }
}
