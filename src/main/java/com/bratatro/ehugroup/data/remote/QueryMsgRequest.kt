/*
 * Builds the MerchantService call that queries a Message, taking no parameters. A new service
 * proxy is created on each getRequestCall.
 */
package com.bratatro.ehugroup.data.remote

import com.bratatro.ehugroup.api.MerchantService
import com.bratatro.ehugroup.data.model.Message
import com.bratatro.ehugroup.request.RetrofitManager
import com.bratatro.ehugroup.request.base.InfoRequestAbs
import retrofit2.Call

class QueryMsgRequest : InfoRequestAbs<Message>(){


    override fun getRequestCall(): Call<Message> {
        return RetrofitManager.retrofit.create(MerchantService::class.java).queryMessage()
    }

}
