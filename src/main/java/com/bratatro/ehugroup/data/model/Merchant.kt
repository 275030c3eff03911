package com.bratatro.ehugroup.data.model

import android.os.Parcel
import android.os.Parcelable

import com.alibaba.fastjson.annotation.JSONCreator

/**
 * Every parameter has a default, so a no-argument call works. fastjson builds instances through
 * this constructor.
 */
data class Merchant @JSONCreator constructor(
    var communityId: Int = 0,
    var communityName: String? = "",
    var communityNotice: String? = "",
    var headName: String? = "",
    var headAddress: String? = "",
    var headAvatar: String? = "",
    var headPhone: String? = "",
    var cityId: Int = 0,
    var qrCode: String? = "",
    var accountType: Int = 0,
    var account: String? = "",
    var accountName: String? = "",
    var longitude: Double = 0.0,
    var latitude: Double = 0.0,
    var bankName: String? = "",
    var serviceCharge: Float = 0F,
    var miniCodeUrl: String? = ""
) : Parcelable {

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a field means changing both, or every later field reads the wrong bytes.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readString(),
        parcel.readFloat(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(communityId)
        parcel.writeString(communityName)
        parcel.writeString(communityNotice)
        parcel.writeString(headName)
        parcel.writeString(headAddress)
        parcel.writeString(headAvatar)
        parcel.writeString(headPhone)
        parcel.writeInt(cityId)
        parcel.writeString(qrCode)
        parcel.writeInt(accountType)
        parcel.writeString(account)
        parcel.writeString(accountName)
        parcel.writeDouble(longitude)
        parcel.writeDouble(latitude)
        parcel.writeString(bankName)
        parcel.writeFloat(serviceCharge)
        parcel.writeString(miniCodeUrl)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds this companion by the name CREATOR when rebuilding parcels, so renaming it
     * breaks unparceling.
     */
    companion object CREATOR : Parcelable.Creator<Merchant> {
        override fun createFromParcel(parcel: Parcel): Merchant {
            return Merchant(parcel)
        }

        override fun newArray(size: Int): Array<Merchant?> {
            return arrayOfNulls(size)
        }
    }

}
