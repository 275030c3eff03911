/*
 * Carries one returned-goods record that fastjson builds from JSON and that Android passes between
 * components as a Parcelable. The secondary constructor reads fields in exactly the order
 * writeToParcel writes them, and CREATOR hands that constructor to the framework. Any field that
 * is added or reordered must be changed on both sides together.
 */
package com.bratatro.ehugroup.data.model

import android.os.Parcel
import android.os.Parcelable

import com.alibaba.fastjson.annotation.JSONCreator

data class ReturnGoods @JSONCreator constructor(
        var saleGoodsId: Long = 0,
        var goodsId: Long = 0,
        var originalPrice: Double = 0.0,
        var currentPrice: Double = 0.0,
        var goodsName: String? = null,
        var goodsImage: String? = null,
        var returnReason: String? = null,
        var buyCount: Int = 0,
        var serviceAmount: Double = 0.0,
        var orderId: Long? = null,
        var orderStatus: Int = 0,
        var returnApplyStatus: Int = 0,
        var returnApplyTime: Long = 0,
        var returnApplyMonth: String? = null,
        var fOrderCount: Int = 0,
        var returnPics: List<String> = emptyList(),
        var paymentAmount: Double = 0.0,
        var userNick: String? = "",
        var orderType: Int = 0,
        var refundAmount: Double = 0.0
) : Parcelable {
    /**
     * Rebuilds the record from a parcel. orderId goes through readValue because it is nullable, so
     * a null written by writeValue comes back as null rather than 0.
     */
    constructor(parcel: Parcel) : this(
            parcel.readLong(),
            parcel.readLong(),
            parcel.readDouble(),
            parcel.readDouble(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt(),
            parcel.readDouble(),
            parcel.readValue(Long::class.java.classLoader) as? Long,
            parcel.readInt(),
            parcel.readInt(),
            parcel.readLong(),
            parcel.readString(),
            parcel.readInt(),
            parcel.createStringArrayList() as List<String>,
            parcel.readDouble(),
            parcel.readString(),
            parcel.readInt(),
            parcel.readDouble()) {
    }

    /**
     * Writes all twenty fields by position with no names or tags, so reading them back depends
     * only on the order and types matching.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(saleGoodsId)
        parcel.writeLong(goodsId)
        parcel.writeDouble(originalPrice)
        parcel.writeDouble(currentPrice)
        parcel.writeString(goodsName)
        parcel.writeString(goodsImage)
        parcel.writeString(returnReason)
        parcel.writeInt(buyCount)
        parcel.writeDouble(serviceAmount)
        // writeValue records the value's type along with it, which lets a null survive the round
        // trip; it must stay paired with readValue.
        parcel.writeValue(orderId)
        parcel.writeInt(orderStatus)
        parcel.writeInt(returnApplyStatus)
        parcel.writeLong(returnApplyTime)
        parcel.writeString(returnApplyMonth)
        parcel.writeInt(fOrderCount)
        parcel.writeStringList(returnPics)
        parcel.writeDouble(paymentAmount)
        parcel.writeString(userNick)
        parcel.writeInt(orderType)
        parcel.writeDouble(refundAmount)
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ReturnGoods> {
        override fun createFromParcel(parcel: Parcel): ReturnGoods {
            return ReturnGoods(parcel)
        }

        /**
         * Supplies an empty array of the requested size for the framework to fill.
         */
        override fun newArray(size: Int): Array<ReturnGoods?> {
            return arrayOfNulls(size)
        }
    }
}
