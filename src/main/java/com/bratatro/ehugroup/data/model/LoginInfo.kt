/*
 * Holds the result of a login: the JWT token, its exp and iat strings, and the related Store and
 * User. fastjson can create it through the empty constructor. As a Parcelable it travels between
 * Android components, with Store and User written as nested Parcelables that must themselves be
 * parcelable. CREATOR rebuilds an instance from a parcel through the parcel constructor and makes
 * null-filled arrays of a requested size.
 */
package com.bratatro.ehugroup.data.model

import android.os.Parcel
import android.os.Parcelable
import com.alibaba.fastjson.annotation.JSONCreator

class LoginInfo : Parcelable {
    var jwtToken: String? = null
    var exp: String? = null
    var iat: String? = null
    var store: Store? = null
    var user: User? = null

    @JSONCreator
    constructor()

    /**
     * Read order must mirror writeToParcel exactly: jwtToken, exp, iat, store, user. Store and
     * User are loaded with their own class loaders.
     */
    constructor(parcel: Parcel) : this() {
        jwtToken = parcel.readString()
        exp = parcel.readString()
        iat = parcel.readString()
        store = parcel.readParcelable(Store::class.java.classLoader)
        user = parcel.readParcelable(User::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(jwtToken)
        parcel.writeString(exp)
        parcel.writeString(iat)
        // A null store or user is written as a null entry and reads back as null in the parcel
        // constructor.
        parcel.writeParcelable(store, flags)
        parcel.writeParcelable(user, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LoginInfo> {
        override fun createFromParcel(parcel: Parcel): LoginInfo {
            return LoginInfo(parcel)
        }

        override fun newArray(size: Int): Array<LoginInfo?> {
            return arrayOfNulls(size)
        }
    }

}
