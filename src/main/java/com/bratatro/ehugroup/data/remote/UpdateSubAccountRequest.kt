/*
 * Updates a sub-account by sending its user id, phone and password to
 * MerchantService.updateSubAccount as a string map.
 */
package com.bratatro.ehugroup.data.remote

import com.blankj.utilcode.util.EncryptUtils
import com.bratatro.ehugroup.api.MerchantService
import com.bratatro.ehugroup.request.Result
import com.bratatro.ehugroup.request.RetrofitManager
import com.bratatro.ehugroup.request.base.InfoRequestAbs

import retrofit2.Call

/**
 * 更新子帐户请求
 * @property uid Int
 * @property phone String
 * @property password String
 */
class UpdateSubAccountRequest(private val uid: Int, private val phone: String, private val password: String): InfoRequestAbs<Result>() {
    /**
     * All three fields are required. uid becomes a decimal string under "userId", and the password
     * is replaced by its MD5 hex string before it is put in the map.
     */
    override fun getRequestCall(): Call<Result> =
            RetrofitManager.retrofit.create(MerchantService::class.java)
                    .updateSubAccount(hashMapOf(
                            "userId" to uid.toString(),
                            "phone" to phone,
                            "passWord" to EncryptUtils.encryptMD5ToString(password)))

}
