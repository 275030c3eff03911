/*
 * Holds a consignee's name, phone and remark; fastjson builds it through the annotated
 * constructor, and it travels between Android components as a Parcelable.
 */
package com.bratatro.ehugroup.data.model

import android.os.Parcel
import android.os.Parcelable

import com.alibaba.fastjson.annotation.JSONCreator

/**
 * 收货人信息
 */
data class ConsigneeInfo @JSONCreator constructor(
    var name: String?=null,//姓名
    var phone : String?=null,//手机号
    var remark: String?=null//备注
):Parcelable {
    /**
     * Reads the three strings in the order writeToParcel writes them, so reordering either side
     * swaps the fields.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(phone)
        parcel.writeString(remark)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android uses this to rebuild instances through the Parcel constructor.
     */
    companion object CREATOR : Parcelable.Creator<ConsigneeInfo> {
        override fun createFromParcel(parcel: Parcel): ConsigneeInfo {
            return ConsigneeInfo(parcel)
        }

        override fun newArray(size: Int): Array<ConsigneeInfo?> {
            return arrayOfNulls(size)
        }
    }
}
