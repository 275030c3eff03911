/*
 * Builds the Retrofit call that fetches the list of allowed provinces from CommonService. It takes
 * no parameters, so every instance makes the same request.
 */
package com.bratatro.ehugroup.data.remote

import com.bratatro.ehugroup.api.CommonService
import com.bratatro.ehugroup.data.model.Province
import com.bratatro.ehugroup.request.RetrofitManager
import com.bratatro.ehugroup.request.base.InfoRequestAbs
import retrofit2.Call

class AllowProvinceRequest:InfoRequestAbs<List<Province>>() {
    override fun getRequestCall(): Call<List<Province>> {
        return RetrofitManager.retrofit.create(CommonService::class.java).getAllowProvinces()
    }

}
