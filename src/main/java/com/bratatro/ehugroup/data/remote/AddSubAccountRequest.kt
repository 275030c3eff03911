/*
 * Builds the call that adds a sub-account through MerchantService, passing the phone number and
 * password in a string map.
 */
package com.bratatro.ehugroup.data.remote

import com.blankj.utilcode.util.EncryptUtils
import com.bratatro.ehugroup.api.MerchantService
import com.bratatro.ehugroup.request.Result
import com.bratatro.ehugroup.request.RetrofitManager
import com.bratatro.ehugroup.request.base.InfoRequestAbs
import retrofit2.Call

class AddSubAccountRequest(private val phone:String,private val passWord:String):InfoRequestAbs<Result>() {
    override fun getRequestCall(): Call<Result> {
        val service = RetrofitManager.retrofit.create(MerchantService::class.java)
        val map = hashMapOf<String, String>()
        map["phone"] = phone
        // The password is replaced by its MD5 hex digest, so only the hash goes into the map.
        map["passWord"] = EncryptUtils.encryptMD5ToString(passWord)
        return service.addSubAccount(map)
    }

}
