/*
 * Builds a password-update call whose body is a map holding only the fields that were supplied,
 * with phone always present.
 */
package com.bratatro.ehugroup.data.remote

import com.blankj.utilcode.util.EncryptUtils
import com.bratatro.ehugroup.api.MerchantService
import com.bratatro.ehugroup.request.Result
import com.bratatro.ehugroup.request.RetrofitManager
import com.bratatro.ehugroup.request.base.InfoRequestAbs

import retrofit2.Call

/**
 * 更新Pwd请求
 * @property phone String
 * @property passWord String?
 * @property smsCode String?
 */
class UpdatePwdRequest(private val phone: String, private val passWord: String?, private val smsCode: String?): InfoRequestAbs<Result>() {
    override fun getRequestCall(): Call<Result> = RetrofitManager.retrofit.create(MerchantService::class.java).updatePwd(hashMapOf<String, String>().apply {
        put("phone", phone)
        // A non-null password is sent as its MD5 hex string from EncryptUtils, not as typed. A
        // null password leaves the key out.
        passWord?.let { put("passWord", EncryptUtils.encryptMD5ToString(passWord)) }
        // A null smsCode also omits its key. For example, with passWord null and smsCode "1234",
        // the map holds just phone and smsCode.
        smsCode?.let { put("smsCode", smsCode) }
    })
}
