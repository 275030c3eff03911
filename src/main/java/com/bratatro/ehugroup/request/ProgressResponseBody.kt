/*
 * Wraps responseBody's source so each read reports the running byte count. The wrapped source is
 * built lazily once and returned by every source() call, so the count runs across calls. A null
 * body reads as an empty Buffer with length -1.
 */
package com.bratatro.ehugroup.request

import okhttp3.MediaType
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.buffer

/**
 * A response body that reports to listener how many bytes have been read of how many, and when
 * the end is reached.
 */
class ProgressResponseBody(
    private val responseBody: ResponseBody?,
    private val progressListener: ProgressListener
) : ResponseBody() {

    fun interface ProgressListener {
        fun update(bytesRead: Long, contentLength: Long, done: Boolean)
    }

    private val bufferedSource: BufferedSource by lazy {
        object : ForwardingSource(responseBody?.source() ?: Buffer()) {
            var totalBytesRead = 0L
            override fun read(sink: Buffer, byteCount: Long): Long {
                val bytesRead = super.read(sink, byteCount)
                if (bytesRead != -1L) totalBytesRead += bytesRead
                // This runs on every read, including the final one. A 1000-byte body read as 600
                // then 400 reports (600,1000,false), (1000,1000,false), then (1000,1000,true).
                // contentLength is -1 when unknown.
                progressListener.update(totalBytesRead, contentLength(), bytesRead == -1L)
                return bytesRead
            }
        }.buffer()
    }

    override fun contentType(): MediaType? = responseBody?.contentType()

    override fun contentLength(): Long = responseBody?.contentLength() ?: -1L

    override fun source(): BufferedSource = bufferedSource
}
