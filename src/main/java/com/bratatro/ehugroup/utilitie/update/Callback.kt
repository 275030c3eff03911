package com.bratatro.ehugroup.utilitie.update

import com.vector.update_app.UpdateAppBean
import com.vector.update_app.UpdateCallback

/**
 * The update check's callback, filled in with blocks: parseJson turns the server's answer into an
 * UpdateAppBean; onBefore/onAfter run around the request; noNewApp when there is no new version.
 */
class Callback : UpdateCallback() {

    private var before: (() -> Unit)? = null
    private var after: (() -> Unit)? = null
    private var noNew: (() -> Unit)? = null
    private var parse: ((String) -> UpdateAppBean)? = null

    fun onBefore(block: () -> Unit) { before = block }

    fun onAfter(block: () -> Unit) { after = block }

    fun noNewApp(block: () -> Unit) { noNew = block }

    fun parseJson(block: (String) -> UpdateAppBean) { parse = block }

    override fun onBefore() { before?.invoke() }

    override fun onAfter() { after?.invoke() }

    override fun noNewApp(error: String?) { noNew?.invoke() }

    override fun parseJson(json: String): UpdateAppBean = parse?.invoke(json) ?: super.parseJson(json)
}
