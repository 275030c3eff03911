/*
 * Holds a store's profile, payout account, WeChat binding, identity details and registration
 * fields. fastjson builds it through the @JSONCreator constructor, MerchantService sends it as the
 * body of register and edit, and LoginInfo carries it after login. Merchant is only another name
 * for the same type. It implements Parcelable by hand so it can pass between screens, which ties
 * the Parcel constructor and writeToParcel together field by field.
 */
package com.bratatro.ehugroup.data.model

import android.os.Parcel
import android.os.Parcelable

import com.alibaba.fastjson.annotation.JSONCreator

/** The other version's name for the store. */
typealias Merchant = Store

/**
 * Every parameter has a default, so a no-argument call works. fastjson builds instances through
 * this constructor.
 */
data class Store @JSONCreator constructor(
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
    var miniCodeUrl: String? = "",
    var openId: String? = null,
    var wechatNick: String? = null,
    var wechatAvatar: String? = null,
    var idCardPic: String? = null,
    var idCardNum: String? = null,
    var realName: String? = null,
    var invitePhone: String? = null,
    var status: Int = 0,
    var registerType: Int = 0,
    var smsCode: String? = null,
    var loginPhone: String? = null,
    var loginPassword: String? = null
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
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    /**
     * Writes 29 values: communityId, then six Strings, cityId, qrCode, accountType, two Strings,
     * longitude and latitude as Doubles, bankName, serviceCharge as a Float, then eight Strings,
     * status and registerType, and the last three Strings. Each read in the Parcel constructor
     * must use the matching read method. For example, serviceCharge needs readFloat, because a
     * Float takes four bytes and a Double eight.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(communityId)
        // A String field set to null is written as null and comes back null, not as the ""
        // default.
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
        parcel.writeString(openId)
        parcel.writeString(wechatNick)
        parcel.writeString(wechatAvatar)
        parcel.writeString(idCardPic)
        parcel.writeString(idCardNum)
        parcel.writeString(realName)
        parcel.writeString(invitePhone)
        parcel.writeInt(status)
        parcel.writeInt(registerType)
        // smsCode, loginPhone and loginPassword are written too, so a parcelled Store keeps the
        // registration input.
        parcel.writeString(smsCode)
        parcel.writeString(loginPhone)
        parcel.writeString(loginPassword)
    }

    /**
     * 0 means the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds this companion by the name CREATOR when rebuilding parcels, so renaming it
     * breaks unparceling.
     */
    companion object CREATOR : Parcelable.Creator<Store> {
        override fun createFromParcel(parcel: Parcel): Store {
            return Store(parcel)
        }

        /**
         * Returns an array of nulls of the given size for Parcel to fill.
         */
        override fun newArray(size: Int): Array<Store?> {
            return arrayOfNulls(size)
        }
    }

}
