/*
 * Builds the login call for MerchantService from a phone number plus an optional password and an
 * optional SMS code, sent as one string map.
 */
package com.bratatro.ehugroup.data.remote

import com.blankj.utilcode.util.EncryptUtils
import com.bratatro.ehugroup.api.MerchantService
import com.bratatro.ehugroup.data.model.LoginInfo
import com.bratatro.ehugroup.request.RetrofitManager
import com.bratatro.ehugroup.request.base.InfoRequestAbs
import retrofit2.Call

class LoginRequest(
    private val phone: String,
    private val passWord: String?,
    private val smsCode: String?
) : InfoRequestAbs<LoginInfo>() {

    override fun getRequestCall(): Call<LoginInfo> {
        val map = hashMapOf<String, String>().apply {
            put("phone", phone)
            // The password is sent as an MD5 hex string, not as plain text. A null password or a
            // null SMS code leaves its key out of the map.
            passWord?.let { put("passWord", EncryptUtils.encryptMD5ToString(it)) }
            smsCode?.let { put("smsCode", it) }
        }
        return RetrofitManager.retrofit
            .create(MerchantService::class.java)
            .login(map)
    }
}
