/*
 * Implements the update library's HttpManager. GET and POST run the shared Retrofit CommonService
 * on an IO coroutine and pass the body, or an exception message, back on the main thread.
 * Downloads use their own OkHttp client, whose network interceptor wraps the response body in
 * ProgressResponseBody. saveFile then streams that body to disk, and each read drives the progress
 * listener.
 */
package com.bratatro.ehugroup.utilitie.update

import android.util.Log
import com.bratatro.ehugroup.api.CommonService
import com.bratatro.ehugroup.constant.Constants
import com.bratatro.ehugroup.request.ProgressResponseBody
import com.bratatro.ehugroup.request.RetrofitManager
import com.vector.update_app.HttpManager
import java.io.Closeable
import java.io.File
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okio.Buffer
import okio.ForwardingSource
import okio.buffer
import okio.sink
import okio.source

class UpdateAppHttpUtil :HttpManager{
    override fun asyncGet(
        url: String,
        params: MutableMap<String, String>,
        callBack: HttpManager.Callback
    ) {
        val urls =
            (if (Constants.DEBUGGABLE) "http://test.api.example/presale/" else "https://api.example/")+url
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // execute() blocks, which is why this runs on Dispatchers.IO. For a non-2xx
                // status, Retrofit's body() is null, so onResponse receives null rather than
                // onError being called.
                val response = RetrofitManager.retrofit.create(CommonService::class.java).stringRequest(urls,params).execute()
                withContext(Dispatchers.Main) { callBack.onResponse(response.body())}
            }catch (e: Exception){
                // Any exception, network or otherwise, reaches onError with its message, which may
                // be null.
                withContext(Dispatchers.Main) { callBack.onError(e.message) }
            }
        }
    }

    override fun asyncPost(
        url: String,
        params: MutableMap<String, String>,
        callBack: HttpManager.Callback
    ) {
        val urls =
            (if (Constants.DEBUGGABLE) "http://test.api.example/presale/" else "https://api.example/")+url
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // Mirrors asyncGet except for the service method used.
                val response = RetrofitManager.retrofit.create(CommonService::class.java).stringRequestPost(urls,params).execute()
                withContext(Dispatchers.Main) { callBack.onResponse(response.body())}
            }catch (e: Exception){
                withContext(Dispatchers.Main) { callBack.onError(e.message)}
            }
        }
    }

    override fun download(
        url: String,
        path: String,
        fileName: String,
        callback: HttpManager.FileCallback
    ) {
        val request = Request.Builder().url(url).build()

        //拦截器 这里传递listener对象，用来通知下载进度
        val listener: ProgressResponseBody.ProgressListener =
            ProgressResponseBody.ProgressListener { bytesRead, contentLength, done ->
                val progress = 100 * bytesRead / contentLength
                Log.d("downLoadLog", "下载进度：$progress%")
                // Each progress event launches its own coroutine to hop onto the main thread.
                CoroutineScope(Dispatchers.IO).launch {
                    withContext(Dispatchers.Main){
                        // progress is an integer percent. For example, 512 of 2048 bytes gives 25,
                        // so onProgress receives 0.25 along with the total length.
                        callback.onProgress(progress.toInt() / 100.toFloat(),contentLength)
                    }
                }
            }

        // A network interceptor sees the real network response, so wrapping its body counts bytes
        // as saveFile reads them.
        val client = OkHttpClient.Builder().addNetworkInterceptor(object : Interceptor {
            @Throws(IOException::class)
            override fun intercept(chain: Interceptor.Chain): Response {
                val originalResponse = chain.proceed(chain.request())
                //包装响应体并返回
                return originalResponse.newBuilder()
                    .body(ProgressResponseBody(originalResponse.body, listener))
                    .build()
            }
        }).build()

        val call = client.newCall(request)

        // onBefore runs synchronously on the caller's thread, before the request is enqueued.
        callback.onBefore()

        // OkHttp calls these methods on its own background threads, so results are posted to
        // Dispatchers.Main.
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                CoroutineScope(Dispatchers.Main).launch {
                    callback.onError(e.message)
                }
            }

            override fun onResponse(call: Call, response: Response) {
               try {
                   // An error status (404, 500) carries an error page, not the package.
                   if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
                   val file = saveFile(path,fileName,response)
                   CoroutineScope(Dispatchers.Main).launch {
                       callback.onResponse(file)
                   }
               } catch (e: IOException) {
                   // Closing releases the connection on the failure path. onFailure is then reused
                   // so errors are reported the same way as transport failures.
                   response.close()
                   onFailure(call, e)
               }
            }
        })
    }

    /**
     * Creates the directory if missing and overwrites any existing file of that name. It copies
     * the whole body through the pass-through ForwardingSource, and IOExceptions propagate to the
     * caller.
     */
    @Throws(IOException::class)
    fun saveFile(destFileDir:String,destFileName:String, response: Response): File {
        val fileDir = File(destFileDir)
        if (!fileDir.exists()) {
            fileDir.mkdirs()
        }
        val file = File(fileDir, destFileName)
        val sink = file.sink()
        val source = response.body!!.byteStream().source()
        val buffer = sink.buffer()
        try {
            buffer.writeAll(object : ForwardingSource(source){
                override fun read(sink: Buffer, byteCount: Long): Long {
                    val read = super.read(sink, byteCount)

                    return read
                }
            })
            // Only the raw sink is closed below, so the buffered bytes must be flushed here or
            // they would never reach the file.
            buffer.flush()
        } finally {
            sink.closeQuietly()
            source.closeQuietly()
        }
        return file
    }

    //关闭IO对象
    private fun Closeable?.closeQuietly() {
        // A null receiver is a no-op. Checked exceptions from close are swallowed, but
        // RuntimeExceptions are rethrown.
        try {
            this?.close()
        } catch (rethrown: RuntimeException) {
            throw rethrown
        } catch (ignored: Exception) {
        }
    }
}
