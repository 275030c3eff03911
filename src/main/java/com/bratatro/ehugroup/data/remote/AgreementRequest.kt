package com.bratatro.ehugroup.data.remote

import com.bratatro.ehugroup.api.CommonService
import com.bratatro.ehugroup.data.model.Agreement
import com.bratatro.ehugroup.request.RetrofitManager
import com.bratatro.ehugroup.request.base.InfoRequestAbs
import retrofit2.Call

/** The agreement of a type, shown as a web page by LoginActivity and AboutFgt. */
class AgreementRequest(private val type: Int) : InfoRequestAbs<Agreement>() {
    override fun getRequestCall(): Call<Agreement> {
        return RetrofitManager.retrofit.create(CommonService::class.java).getAgreement(type)
    }
}
