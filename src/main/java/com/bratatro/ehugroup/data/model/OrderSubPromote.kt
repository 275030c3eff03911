/*
 * Describes the promotion applied to an order item. fastjson builds it from JSON, and it is
 * parcelled inside OrderGoods.
 */
package com.bratatro.ehugroup.data.model

import android.os.Parcel
import android.os.Parcelable
import com.alibaba.fastjson.annotation.JSONCreator

data class OrderSubPromote @JSONCreator constructor(
        var promoteType: Int = 0,//1:包邮，2:秒杀，3:拼团，4:满减，5:折扣
        var promotePrice: Double = 0.0,
        var promoteInfo: PromoteInfo? = null
) : Parcelable {
    /**
     * Reads the type, then the price, then the info, matching the write order. promoteInfo is
     * rebuilt with PromoteInfo's class loader and comes back null if null was written.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readDouble(),
            parcel.readParcelable(PromoteInfo::class.java.classLoader)) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(promoteType)
        parcel.writeDouble(promotePrice)
        parcel.writeParcelable(promoteInfo, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OrderSubPromote> {
        override fun createFromParcel(parcel: Parcel): OrderSubPromote {
            return OrderSubPromote(parcel)
        }

        override fun newArray(size: Int): Array<OrderSubPromote?> {
            return arrayOfNulls(size)
        }
    }
}
