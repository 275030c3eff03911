/*
 * Holds a real name together with a nested WXAuth, built by fastjson through the annotated
 * constructor and passed between Android components as a Parcelable. writeToParcel writes the name
 * first and then the nested object, and the Parcel constructor reads them back in that same order.
 */
package com.bratatro.ehugroup.data.model.finance

import android.os.Parcel
import android.os.Parcelable

import com.alibaba.fastjson.annotation.JSONCreator

/**
 * 用户微信授权认证接口返回类
 * [realName] 实名认证用的真实姓名
 * [authInfo] 微信授权信息
 */
data class HeadWXAuth @JSONCreator constructor(
    var realName: String? = "",
    var authInfo: WXAuth? = null
) : Parcelable {

    /**
     * The WXAuth class loader lets readParcelable find the nested type's CREATOR, and a null
     * authInfo written earlier comes back as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readParcelable<WXAuth>(WXAuth::class.java.classLoader)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(realName)
        parcel.writeParcelable(authInfo, flags)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<HeadWXAuth> {
        override fun createFromParcel(parcel: Parcel): HeadWXAuth = HeadWXAuth(parcel)

        override fun newArray(size: Int): Array<HeadWXAuth?> = arrayOfNulls(size)
    }
}
