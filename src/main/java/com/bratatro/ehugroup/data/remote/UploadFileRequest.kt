/*
 * Uploads files as multipart parts, each named by fileType, to a URL picked by the debug flag, and
 * expects a list of strings back.
 */
package com.bratatro.ehugroup.data.remote

import com.bratatro.ehugroup.api.CommonService
import com.bratatro.ehugroup.constant.Constants
import com.bratatro.ehugroup.request.RetrofitManager
import com.bratatro.ehugroup.request.base.ListRequestAbs

import java.io.File

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

import retrofit2.Call

/**
 * 上传文件请求
 * @property fileType String
 * @property files List<File>
 */
class UploadFileRequest(private val fileType: String, private val files: List<File>): ListRequestAbs<String>() {
    override fun getRequestCall(): Call<List<String>> {
        val partList: MutableList<MultipartBody.Part> = mutableListOf()
        for (i in files.indices) {
            // The file is not read here. OkHttp streams it when the body is written, so the file
            // must still exist at that point.
            val requestBody = files[i].asRequestBody("multipart/form-data".toMediaTypeOrNull())
            // The part's filename is the file's own name. An empty files list sends a call with no
            // parts.
            partList.add(MultipartBody.Part.createFormData(
                fileType, files[i].name, requestBody))
        }
        return RetrofitManager.retrofit.create(CommonService::class.java).uploadFile(
            if (Constants.DEBUGGABLE) {
                "http://test.backend.example/commons/fileUpload"
            } else {
                "https://web.backend.example/commons/fileUpload"
            }, partList)
    }
}
