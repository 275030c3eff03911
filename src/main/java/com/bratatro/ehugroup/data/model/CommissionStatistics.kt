/*
 * Holds one invitee's commission figures, built from JSON by fastjson via the annotated
 * constructor and passed between Android components as a Parcelable. A Parcel stores values
 * without names, so the Parcel constructor and writeToParcel must keep the same field order and
 * types.
 */
package com.bratatro.ehugroup.data.model

import android.os.Parcel
import android.os.Parcelable
import com.alibaba.fastjson.annotation.JSONCreator

data class CommissionStatistics @JSONCreator constructor(
        var invitedCommunityId: Long = 0, // 被邀请社区id
        var invitedCommunityName: String? = "", // 被邀请人手机号
        var inviteLevel: String? = "", // 邀请关系：1:一级关系；2;二级关系
        var orderMonth: String? = "", // 付费月份
        var orderCount: Int = 0, // 订单数量
        var invitedHeadAvatar: String? = "", // 被邀请人头像
        var rejectReason: String? = "", // 拒绝原因
        var totalCommissionAmount: Double = 0.0, // 总共累计佣金
        var monthCommissionAmount: Double = 0.0 // 当月佣金
) : Parcelable {
    /**
     * Reads a Long, three Strings, an Int, two Strings and two Doubles, matching writeToParcel;
     * reordering either side shifts every later value.
     */
    constructor(parcel: Parcel) : this(
            parcel.readLong(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
            parcel.readDouble(),
            parcel.readDouble()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(invitedCommunityId)
        parcel.writeString(invitedCommunityName)
        parcel.writeString(inviteLevel)
        parcel.writeString(orderMonth)
        parcel.writeInt(orderCount)
        parcel.writeString(invitedHeadAvatar)
        parcel.writeString(rejectReason)
        parcel.writeDouble(totalCommissionAmount)
        parcel.writeDouble(monthCommissionAmount)
    }

    /**
     * 0 means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Must be named CREATOR for Android's Parcelable lookup; it delegates to the Parcel
     * constructor.
     */
    companion object CREATOR : Parcelable.Creator<CommissionStatistics> {
        override fun createFromParcel(parcel: Parcel): CommissionStatistics {
            return CommissionStatistics(parcel)
        }

        /**
         * Gives an all-null array, e.g. size 2 yields [null, null].
         */
        override fun newArray(size: Int): Array<CommissionStatistics?> {
            return arrayOfNulls(size)
        }
    }
}
