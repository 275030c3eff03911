/*
 * Withdrawal account record that fastjson builds through the empty constructor and that can be
 * passed between Android components as a Parcelable. CREATOR rebuilds it through the parcel
 * constructor, which must read the fields in exactly the order writeToParcel writes them.
 */
package com.bratatro.ehugroup.data.model

import android.os.Parcel
import android.os.Parcelable

import com.alibaba.fastjson.annotation.JSONCreator

class WithdrawAccount @JSONCreator constructor() : Parcelable {
    var accountId: Int = 0
    var storeId: Int = 0
    var accountType: Int = 0
    var bankName: String? = null
    var account: String? = null
    var accountName: String? = null

    /**
     * Reads three ints and then three nullable strings; changing this order without changing
     * writeToParcel would put values into the wrong fields.
     */
    constructor(parcel: Parcel) : this() {
        accountId = parcel.readInt()
        storeId = parcel.readInt()
        accountType = parcel.readInt()
        bankName = parcel.readString()
        account = parcel.readString()
        accountName = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(accountId)
        parcel.writeInt(storeId)
        parcel.writeInt(accountType)
        parcel.writeString(bankName)
        parcel.writeString(account)
        parcel.writeString(accountName)
    }

    /**
     * Returns 0 because the parcel holds only ints and strings, with no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<WithdrawAccount> {
        override fun createFromParcel(parcel: Parcel): WithdrawAccount {
            return WithdrawAccount(parcel)
        }

        override fun newArray(size: Int): Array<WithdrawAccount?> {
            return arrayOfNulls(size)
        }
    }
}
