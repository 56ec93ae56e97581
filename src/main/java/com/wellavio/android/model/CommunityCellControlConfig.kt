/*
 * Carries three nullable flags across a Parcel. Each flag is written as a presence int, and only
 * when present is it followed by a 0 or 1 value. createFromParcel reads the same pairs in the same
 * field order, so the two methods must change together.
 */
package com.wellavio.android.model

import android.os.Parcel
import android.os.Parcelable

data class CommunityCellControlConfig(var is_pic_down: Boolean?,
                                var is_digg_left: Boolean?,
                                var is_enter_detail: Boolean?) : Parcelable {
    companion object CREATOR : Parcelable.Creator<CommunityCellControlConfig> {
        override fun createFromParcel(parcel: Parcel): CommunityCellControlConfig {
            // Each field first reads a presence int. A nonzero one means a value int follows, and
            // any nonzero value becomes true: 1,0 gives false, 1,1 gives true, and a lone 0 gives
            // null.
            return CommunityCellControlConfig(
                if(parcel.readInt() != 0) 0 != parcel.readInt() else null,
                if(parcel.readInt() != 0) 0 != parcel.readInt() else null,
                if(parcel.readInt() != 0) 0 != parcel.readInt() else null)
        }

        override fun newArray(size: Int): Array<CommunityCellControlConfig?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if(this.is_pic_down != null) {
            parcel.writeInt(1)
            parcel.writeInt(if(this.is_pic_down!!) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        if(this.is_digg_left != null) {
            parcel.writeInt(1)
            parcel.writeInt(if(this.is_digg_left!!) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        if(this.is_enter_detail != null) {
            parcel.writeInt(1)
            parcel.writeInt(if(this.is_enter_detail!!) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
    }

}
