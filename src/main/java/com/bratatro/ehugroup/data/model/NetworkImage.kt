/*
 * Wraps an image URL so fastjson can build it through the no-argument constructor and Android
 * components can pass it as a Parcelable.
 */
package com.bratatro.ehugroup.data.model

import android.os.Parcel
import android.os.Parcelable

import com.alibaba.fastjson.annotation.JSONCreator

class NetworkImage @JSONCreator constructor() : Parcelable {
    var url: String? = null

    /**
     * Reads the one string that writeToParcel writes, so the two must stay in the same order.
     */
    constructor(parcel: Parcel) : this() {
        url = parcel.readString()
    }

    override fun toString(): String {
        // A null url prints as an empty string.
        return if (url != null) {
            url!!
        } else ""
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<NetworkImage> {
        override fun createFromParcel(parcel: Parcel): NetworkImage {
            return NetworkImage(parcel)
        }

        override fun newArray(size: Int): Array<NetworkImage?> {
            return arrayOfNulls(size)
        }
    }


}
