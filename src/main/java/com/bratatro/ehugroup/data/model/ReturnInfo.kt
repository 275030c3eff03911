/*
 * Carries one return record: refund amount, reason, status code and proof pictures as strings.
 * fastjson builds it through the annotated constructor, where every field has a default, and
 * Android passes it between components as a Parcelable.
 */
package com.bratatro.ehugroup.data.model

import android.os.Parcel
import android.os.Parcelable
import com.alibaba.fastjson.annotation.JSONCreator

data class ReturnInfo @JSONCreator constructor(
    var refundAmount: Double = 0.0,// 退款金额
    var returnReason: String? = "",// 退货理由
    var returnApplyStatus:Int = 0,// 退货单状态
    var returnPics: MutableList<String> = mutableListOf()// 退货单凭证
):Parcelable
{
    // Reads fields in exactly the order writeToParcel writes them, so changing one order without
    // the other corrupts the rebuilt object.
    constructor(parcel: Parcel) : this(
        parcel.readDouble(),
        parcel.readString(),
        parcel.readInt(),
        parcel.createStringArrayList()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(refundAmount)
        parcel.writeString(returnReason)
        parcel.writeInt(returnApplyStatus)
        parcel.writeStringList(returnPics)
    }

    override fun describeContents(): Int {
        return 0
    }

    // Android looks up this object by the name CREATOR to rebuild instances and arrays from a
    // Parcel.
    companion object CREATOR : Parcelable.Creator<ReturnInfo> {
        override fun createFromParcel(parcel: Parcel): ReturnInfo {
            return ReturnInfo(parcel)
        }

        override fun newArray(size: Int): Array<ReturnInfo?> {
            return arrayOfNulls(size)
        }
    }
}
