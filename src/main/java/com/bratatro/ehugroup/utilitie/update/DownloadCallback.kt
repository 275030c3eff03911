/*
 * DownloadService calls the overrides, and each one forwards to the block given through the
 * matching setter. A block that was never set does nothing.
 */
package com.bratatro.ehugroup.utilitie.update

import com.vector.update_app.service.DownloadService
import java.io.File

/**
 * The apk download's callback, filled in with blocks; without onFinish the file is installed.
 */
class DownloadCallback : DownloadService.DownloadCallback {

    /**
     * Each setter replaces the earlier block, so only the last one given runs.
     */
    private var start: (() -> Unit)? = null
    private var progress: ((Float, Long) -> Unit)? = null
    private var finish: ((File) -> Boolean)? = null
    private var error: ((String?) -> Unit)? = null

    fun onStart(block: () -> Unit) { start = block }

    fun onProgress(block: (Float, Long) -> Unit) { progress = block }

    fun onFinish(block: (File) -> Boolean) { finish = block }

    fun onError(block: (String?) -> Unit) { error = block }

    override fun onStart() { start?.invoke() }

    override fun onProgress(progress: Float, totalSize: Long) { this.progress?.invoke(progress, totalSize) }

    /**
     * The block's Boolean goes back to DownloadService as it is.
     */
    override fun onFinish(file: File): Boolean = finish?.invoke(file) ?: true

    override fun onError(msg: String?) { error?.invoke(msg) }
}
