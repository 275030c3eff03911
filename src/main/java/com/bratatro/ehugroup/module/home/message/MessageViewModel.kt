/*
 * Loads the current message. queryMessage posts the repository's Resource into messageResult, and
 * message and messageState switch to that Resource's data and load-status LiveData.
 */
package com.bratatro.ehugroup.module.home.message

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.bratatro.ehugroup.data.model.Message
import com.bratatro.ehugroup.repository.MerchantRepository
import com.bratatro.ehugroup.request.LoadStatus
import com.bratatro.ehugroup.request.Resource

class MessageViewModel(application: Application) : AndroidViewModel(application) {

    private val merchantRepo = MerchantRepository.getInstance()

    /**
     * Private, so only queryMessage can start a load; each post replaces the sources that message
     * and messageState follow.
     */
    private val messageResult: MutableLiveData<Resource<Message>> = MutableLiveData()

    val message: LiveData<Message> = Transformations.switchMap(messageResult) { it.data }

    val messageState: LiveData<LoadStatus> =
        Transformations.switchMap(messageResult) { it.loadStatus }

    fun queryMessage() {
        messageResult.postValue(merchantRepo.queryMessage())
    }

}
