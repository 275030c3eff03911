/*
 * Exposes shared calls for file upload, allowed-province lookup and agreements, each building a
 * new request object and returning its request() result, behind one lazily created instance.
 */
package com.bratatro.ehugroup.repository

import com.bratatro.ehugroup.data.remote.AgreementRequest
import com.bratatro.ehugroup.data.remote.AllowProvinceRequest
import com.bratatro.ehugroup.data.remote.UploadFileRequest

import java.io.File

class CommonRepository private constructor() {

    fun uploadFile(fileType: String, files: List<File>) = UploadFileRequest(fileType, files).request()

    fun getAllowProvinces() = AllowProvinceRequest().request()

    fun requestAgreement(type: Int) = AgreementRequest(type).request()

    companion object {
        @Volatile
        private var instance: CommonRepository? = null

        // Double-checked locking: the unlocked read serves every later call, the second check
        // under synchronized stops two racing first callers from both constructing, and @Volatile
        // makes the stored instance visible to threads that read outside the lock.
        fun getInstance() =
            instance ?: synchronized(this) {
                instance ?: CommonRepository().also { instance = it }
            }
    }
}
