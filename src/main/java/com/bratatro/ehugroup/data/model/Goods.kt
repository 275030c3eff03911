/*
 * Carries one goods item decoded from JSON through the @JSONCreator constructor. It implements
 * Parcelable so it can be put in an Intent or Bundle. The Parcel constructor and writeToParcel
 * must list the ten fields in the same order and with the same types.
 */
package com.bratatro.ehugroup.data.model

import android.os.Parcel
import android.os.Parcelable
import com.alibaba.fastjson.annotation.JSONCreator

/**
 * A goods item on sale at the store (goods lists and the goods order screen). Times are epoch
 * milliseconds.
 */
data class Goods @JSONCreator constructor(
    var goodsId: Long = 0,
    var saleGoodsId: Long = 0,
    var goodsName: String? = null,
    var goodsImage: String? = null,
    var shelfTime: Long = 0,
    var currentPrice: Double = 0.0,
    var fOrderCount: Int = 0,
    var saleCount: Double = 0.0,
    var serviceIncome: Double = 0.0,
    var inventory: Int = 0
) : Parcelable {

    /** Reads fields in the order writeToParcel writes them. */
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readLong(),
        parcel.readString(),
        parcel.readString(),
        parcel.readLong(),
        parcel.readDouble(),
        parcel.readInt(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readInt()
    )

    /**
     * Longs, Strings, Doubles and Ints are written in constructor order. A null goodsName or
     * goodsImage is written as null and read back as null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(goodsId)
        parcel.writeLong(saleGoodsId)
        parcel.writeString(goodsName)
        parcel.writeString(goodsImage)
        parcel.writeLong(shelfTime)
        parcel.writeDouble(currentPrice)
        parcel.writeInt(fOrderCount)
        parcel.writeDouble(saleCount)
        parcel.writeDouble(serviceIncome)
        parcel.writeInt(inventory)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Goods> {
        override fun createFromParcel(parcel: Parcel): Goods = Goods(parcel)

        /**
         * Returns an array of nulls of the given size for Parcel to fill.
         */
        override fun newArray(size: Int): Array<Goods?> = arrayOfNulls(size)
    }
}
