/*
 * Builds the MerchantService call that returns the sub-account list, taking no parameters.
 * InfoRequestAbs is typed with the whole list.
 */
package com.bratatro.ehugroup.data.remote

import com.bratatro.ehugroup.api.MerchantService
import com.bratatro.ehugroup.data.model.SubAccount
import com.bratatro.ehugroup.request.RetrofitManager
import com.bratatro.ehugroup.request.base.InfoRequestAbs
import retrofit2.Call

class QuerySubAccountListRequest : InfoRequestAbs<List<SubAccount>>(){


    override fun getRequestCall(): Call<List<SubAccount>> {
        return RetrofitManager.retrofit.create(MerchantService::class.java).querySubAccounts()
    }

}
