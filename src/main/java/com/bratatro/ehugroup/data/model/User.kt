package com.bratatro.ehugroup.data.model

import android.os.Parcel
import android.os.Parcelable
import com.alibaba.fastjson.annotation.JSONCreator

/**
 * The logged-in account, kept inside LoginInfo. parentId is 0 for a main account and null when
 * unknown; sub-accounts carry their main account's id.
 */
data class User @JSONCreator constructor(
    var userId: Int = 0,
    var phone: String? = null,
    var parentId: Int? = null,
    var pushToken: String? = null
) : Parcelable {

    /** Reads fields in the order writeToParcel writes them. */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(userId)
        parcel.writeString(phone)
        // writeValue keeps a null parentId null.
        parcel.writeValue(parentId)
        parcel.writeString(pushToken)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<User> {
        override fun createFromParcel(parcel: Parcel): User = User(parcel)

        override fun newArray(size: Int): Array<User?> = arrayOfNulls(size)
    }
}
