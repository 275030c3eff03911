/*
 * Builds the call that fetches a HeadWXAuth record from FinanceService's getAuthInfo endpoint. No
 * arguments are passed, so each instance produces the same request.
 */
package com.bratatro.ehugroup.data.remote

import com.bratatro.ehugroup.api.FinanceService
import com.bratatro.ehugroup.data.model.finance.HeadWXAuth
import com.bratatro.ehugroup.request.RetrofitManager
import com.bratatro.ehugroup.request.base.InfoRequestAbs
import retrofit2.Call

class AuthInfoRequest():InfoRequestAbs<HeadWXAuth>() {
    override fun getRequestCall(): Call<HeadWXAuth> {
       return RetrofitManager.retrofit.create(FinanceService::class.java).getAuthInfo()
    }

}
