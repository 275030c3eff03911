/*
 * Covers merchant account calls: SMS codes, login, merchant registration and edits, password
 * updates, sub-account management, reminders, messages and the share poster. Every method builds a
 * new request object from its arguments and returns its request() result, keeping no state.
 * Callers reach it through the single instance from getInstance.
 */
package com.bratatro.ehugroup.repository

import com.bratatro.ehugroup.data.model.Store
import com.bratatro.ehugroup.data.remote.AddSubAccountRequest
import com.bratatro.ehugroup.data.remote.DelSubAccountRequest
import com.bratatro.ehugroup.data.remote.EditMerchant
import com.bratatro.ehugroup.data.remote.LoginRequest
import com.bratatro.ehugroup.data.remote.MerchantInfoRequest
import com.bratatro.ehugroup.data.remote.QueryMsgRequest
import com.bratatro.ehugroup.data.remote.QuerySubAccountListRequest
import com.bratatro.ehugroup.data.remote.RegisterMerchant
import com.bratatro.ehugroup.data.remote.SendRemindRequest
import com.bratatro.ehugroup.data.remote.SendSmsRequest
import com.bratatro.ehugroup.data.remote.SharePosterRequest
import com.bratatro.ehugroup.data.remote.UpdatePwdRequest
import com.bratatro.ehugroup.data.remote.UpdateSubAccountRequest

class MerchantRepository private constructor() {

    fun sendSms(phone: String, type: String) = SendSmsRequest(phone, type).request()

    /**
     * Only phone is required here, while passWord and smsCode may each be null and are passed
     * through unchanged.
     */
    fun login(phone: String, passWord: String?, smsCode: String?) =
        LoginRequest(phone, passWord, smsCode).request()

    fun getMerchant(merchantId: Int) = MerchantInfoRequest(merchantId).request()

    fun registerMerchant(info: Store) = RegisterMerchant(info).request()

    fun editMerchant(info: Store) = EditMerchant(info).request()

    /**
     * Unlike login, all three values are required here.
     */
    fun updatePwd(phone: String, passWord: String, smsCode: String) =
        UpdatePwdRequest(phone, passWord, smsCode).request()

    fun addSubAccount(phone: String, password: String) =
        AddSubAccountRequest(phone, password).request()

    /**
     * Sub-accounts are addressed by an Int uid, the same kind of value deleteSubAccount takes.
     */
    fun updateSubAccount(uid: Int, phone: String, password: String) =
        UpdateSubAccountRequest(uid, phone, password).request()

    fun deleteSubAccount(uid: Int) = DelSubAccountRequest(uid).request()

    fun querySubAccountList() = QuerySubAccountListRequest().request()

    fun sendRemind(communityId: Int) = SendRemindRequest(communityId).request()

    fun queryMessage() = QueryMsgRequest().request()

    fun getSharePoster() = SharePosterRequest().request()

    companion object {
        @Volatile
        private var instance: MerchantRepository? = null

        // Double-checked locking: the volatile read avoids locking once the instance exists, and
        // the inner check prevents a second instance when threads race.
        fun getInstance() =
            instance ?: synchronized(this) {
                instance ?: MerchantRepository().also { instance = it }
            }
    }
}
