/*
 * Holds one goods line of an order; fastjson builds it through the annotated constructor, and
 * Android passes it between components as a Parcelable. A parcel carries no field names, so
 * writeToParcel and the Parcel constructor must handle the fourteen properties in the same order
 * with matching types. The nested promotion is written and read through its own Parcelable code.
 */
package com.bratatro.ehugroup.data.model

import android.os.Parcel
import android.os.Parcelable
import com.alibaba.fastjson.annotation.JSONCreator

data class OrderGoods @JSONCreator constructor(
        var goodsName: String? = null,
        var goodsImage: String? = null,
        var originalPrice: Double = 0.0,
        var currentPrice: Double = 0.0,
        var orderId: Long = 0,
        var status: Int = 0,
        var cancelStatus: Int = 0,
        var serviceTime: Long = 0,
        var buyCount: Int = 0,// 购买数量
        var saleGoodsId: Long = 0,
        var refundType: Int = 0,
        var returnApplyStatus: Int? = null,
        var typeName: String? = "",
        var orderSubPromote: OrderSubPromote? = null
) : Parcelable {
    /**
     * Reads the values in exactly the order writeToParcel writes them. A new property needs a read
     * here and a write there at the same position, or every later field is read wrongly.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readDouble(),
            parcel.readDouble(),
            parcel.readLong(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readLong(),
            parcel.readInt(),
            parcel.readLong(),
            parcel.readInt(),
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readString(),
            parcel.readParcelable(OrderSubPromote::class.java.classLoader)) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(goodsName)
        parcel.writeString(goodsImage)
        parcel.writeDouble(originalPrice)
        parcel.writeDouble(currentPrice)
        parcel.writeLong(orderId)
        parcel.writeInt(status)
        parcel.writeInt(cancelStatus)
        parcel.writeLong(serviceTime)
        parcel.writeInt(buyCount)
        parcel.writeLong(saleGoodsId)
        parcel.writeInt(refundType)
        // writeValue writes a type tag before the value, so a null returnApplyStatus comes back as
        // null, which writeInt could not express. The constructor reads it back with readValue and
        // a safe cast.
        parcel.writeValue(returnApplyStatus)
        parcel.writeString(typeName)
        parcel.writeParcelable(orderSubPromote, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OrderGoods> {
        override fun createFromParcel(parcel: Parcel): OrderGoods {
            return OrderGoods(parcel)
        }

        override fun newArray(size: Int): Array<OrderGoods?> {
            return arrayOfNulls(size)
        }
    }
}
