/*
 * Holds one picture's source path, pixel size, processing paths, rotation and optional filter
 * name. It passes between Android components by writing its fields to a Parcel and rebuilding them
 * through CREATOR.
 */
package com.wellavio.android.model.data.publish

import android.os.Parcel
import android.os.Parcelable

data class PublishImage(
    var filePath: String,
    var width: Int,
    var height: Int,
    var processPath: String = "",
    var processOriginPath: String = "",
    var rotation: Int = 0,
    var filterType: String? = null
): Parcelable{
    override fun describeContents(): Int {
        return 0
    }

    /**
     * This write order is the wire format: createFromParcel reads the same seven values in exactly
     * this sequence, so any added or reordered field must be changed in both places.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(filePath)
        parcel.writeInt(width)
        parcel.writeInt(height)
        parcel.writeString(processPath)
        parcel.writeString(processOriginPath)
        parcel.writeInt(rotation)
        parcel.writeString(filterType)
    }


    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PublishImage> = object : Parcelable.Creator<PublishImage> {
            override fun createFromParcel(parcel: Parcel): PublishImage {
                // The three path properties are non-null, so !! holds for parcels from
                // writeToParcel; only filterType can come back null.
                return PublishImage(
                        parcel.readString()!!,
                        parcel.readInt(),
                        parcel.readInt(),
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readInt(),
                        parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<PublishImage?> {
                return arrayOfNulls(size)
            }

        }
    }
}
