/*
 * Declares the merchant endpoints as a Retrofit interface, and each method returns a Call that
 * runs when executed or enqueued. Login, password and sub-account changes send FieldMap forms
 * whose keys the caller builds, as listed in those methods' comments. Store registration and
 * editing send a whole Store as a JSON body.
 */
package com.bratatro.ehugroup.api

import com.bratatro.ehugroup.data.model.LoginInfo
import com.bratatro.ehugroup.data.model.Message
import com.bratatro.ehugroup.data.model.Poster
import com.bratatro.ehugroup.data.model.Store
import com.bratatro.ehugroup.data.model.SubAccount
import com.bratatro.ehugroup.request.Result
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * The store and its accounts: login, SMS codes, passwords, sub-accounts, store info, messages.
 */
interface MerchantService {

    /** map: phone and passWord (MD5) or smsCode. */
    @FormUrlEncoded
    @POST("merchant/login")
    fun login(@FieldMap map: Map<String, String>): Call<LoginInfo>

    /** map: phone, type. */
    @FormUrlEncoded
    @POST
    fun sendSms(@Url url: String, @FieldMap map: Map<String, String>): Call<Result>

    /** map: phone, passWord (MD5), smsCode. */
    @FormUrlEncoded
    @POST("merchant/updatePwd")
    fun updatePwd(@FieldMap map: Map<String, String>): Call<Result>

    /**
     * The parameter is named merchantId, but its value is sent as the communityId query parameter.
     */
    @GET("merchant/info")
    fun getMerchant(@Query("communityId") merchantId: String): Call<Store>

    /**
     * Both register and edit serialise the full Store through the converter, so any field set on
     * it travels in the body.
     */
    @POST("merchant/register")
    fun registerMerchant(@Body info: Store): Call<Result>

    @POST("merchant/edit")
    fun editMerchant(@Body info: Store): Call<Result>

    @GET("merchant/subAccounts")
    fun querySubAccounts(): Call<List<SubAccount>>

    /** map: phone, passWord (MD5). */
    @FormUrlEncoded
    @POST("merchant/subAccount/add")
    fun addSubAccount(@FieldMap map: Map<String, String>): Call<Result>

    /** map: userId, phone, passWord (MD5). */
    @FormUrlEncoded
    @POST("merchant/subAccount/update")
    fun updateSubAccount(@FieldMap map: Map<String, String>): Call<Result>

    /**
     * uid is sent as the userId form field, the same key that updateSubAccount takes in its map.
     */
    @FormUrlEncoded
    @POST("merchant/subAccount/delete")
    fun deleteSubAccount(@Field("userId") uid: String): Call<Result>

    @FormUrlEncoded
    @POST("merchant/sendRemind")
    fun sendRemind(@Field("communityId") communityId: String): Call<Result>

    @GET("merchant/message")
    fun queryMessage(): Call<Message>

    @GET("merchant/sharePoster")
    fun getSharePoster(): Call<List<Poster>>
}
