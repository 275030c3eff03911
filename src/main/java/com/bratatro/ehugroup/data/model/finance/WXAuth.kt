/*
 * Holds a WeChat authorization result along with identity-card and real-name fields, built by
 * fastjson and passed between Android components as a Parcelable. writeToParcel writes the six
 * strings in declaration order, and the Parcel constructor reads them back in that same order, so
 * the two lists must stay aligned.
 */
package com.bratatro.ehugroup.data.model.finance

import android.os.Parcel
import android.os.Parcelable

import com.alibaba.fastjson.annotation.JSONCreator

/**
 * 微信接口授权返回参数类
 * [openId] 微信 openId
 * [avatar] 微信头像网络链接
 * [nickName] 微信用户昵称
 * [idCardNum] 身份证号
 * [idCardPic] 身份证图片
 * [realName] 真实姓名
 */
data class WXAuth @JSONCreator constructor(
    var openId: String? = "",
    var avatar: String? = "",
    var nickName: String? = "",
    var idCardNum: String? = "",
    var idCardPic: String? = "",
    var realName: String? = ""
) : Parcelable {

    /**
     * Each readString fills the next parameter by position, and all six are strings, so reordering
     * either this list or writeToParcel would silently swap values without any error.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(openId)
        parcel.writeString(avatar)
        parcel.writeString(nickName)
        parcel.writeString(idCardNum)
        parcel.writeString(idCardPic)
        parcel.writeString(realName)
    }

    /**
     * Zero means no file descriptors are among the written values.
     */
    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<WXAuth> {
        override fun createFromParcel(parcel: Parcel): WXAuth = WXAuth(parcel)

        override fun newArray(size: Int): Array<WXAuth?> = arrayOfNulls(size)
    }
}
