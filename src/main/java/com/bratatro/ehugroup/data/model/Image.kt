/*
 * Represents an image by its URL and numeric id. fastjson can create it through the empty
 * constructor, and it can be passed between Android components as a Parcelable. The parcel
 * constructor reads url and then imgId, the order writeToParcel writes them in, so the two must
 * change together.
 */
package com.bratatro.ehugroup.data.model

import android.os.Parcel
import android.os.Parcelable
import com.alibaba.fastjson.annotation.JSONCreator

class Image : Parcelable {
    var url: String? = null
    var imgId: Int = 0

    @JSONCreator
    constructor()

    constructor(parcel: Parcel) : this() {
        url = parcel.readString()
        imgId = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
        parcel.writeInt(imgId)
    }

    /**
     * Returning 0 reports that the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        // Gives the URL, or the default Object form when url is null.
        return url ?: super.toString()
    }

    companion object CREATOR : Parcelable.Creator<Image> {
        override fun createFromParcel(parcel: Parcel): Image {
            return Image(parcel)
        }

        override fun newArray(size: Int): Array<Image?> {
            return arrayOfNulls(size)
        }
    }

}
