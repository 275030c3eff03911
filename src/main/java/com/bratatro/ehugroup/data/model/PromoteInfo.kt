/*
 * Carries an optional condition and result pair that fastjson can build from JSON and Android can
 * pass through a Parcel.
 */
package com.bratatro.ehugroup.data.model

import android.os.Parcel
import android.os.Parcelable

import com.alibaba.fastjson.annotation.JSONCreator

data class PromoteInfo @JSONCreator constructor(
    var condition: String? = null,
    var result: String? = null
): Parcelable{
    /**
     * Reads the two strings in the same order writeToParcel writes them; changing either order
     * would swap condition and result.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(condition)
        parcel.writeString(result)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PromoteInfo> {
        override fun createFromParcel(parcel: Parcel): PromoteInfo {
            return PromoteInfo(parcel)
        }

        override fun newArray(size: Int): Array<PromoteInfo?> {
            return arrayOfNulls(size)
        }
    }
}
