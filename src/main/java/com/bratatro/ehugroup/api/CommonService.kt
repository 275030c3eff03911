package com.bratatro.ehugroup.api

import com.bratatro.ehugroup.data.model.Agreement
import com.bratatro.ehugroup.data.model.Province
import okhttp3.MultipartBody
import retrofit2.Call
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Url

/**
 * Shared services: regions, file upload and plain requests to a full URL (the update check).
 */
interface CommonService {

    @GET("common/allowProvinces")
    fun getAllowProvinces(): Call<List<Province>>

    /** The agreement of a type (1 user agreement, 6 terms of service): title and HTML content. */
    @GET("common/agreement")
    fun getAgreement(@Query("type") type: Int): Call<Agreement>

    /** Replies with the URLs of the stored files, in the order of the parts. */
    @Multipart
    @POST
    fun uploadFile(@Url url: String, @Part parts: List<MultipartBody.Part>): Call<List<String>>

    @GET
    fun stringRequest(@Url url: String, @QueryMap params: Map<String, String>): Call<String>

    @FormUrlEncoded
    @POST
    fun stringRequestPost(@Url url: String, @FieldMap params: Map<String, String>): Call<String>
}
