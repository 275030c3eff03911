package com.bratatro.ehugroup.base

import android.text.TextUtils
import android.util.Base64
import android.widget.TextView

import com.bratatro.ehugroup.R

open class SimpleTitleWebActivity : BaseWebActivity() {

    companion object {
        const val EXTRAS_TITLE = "title"
        const val EXTRAS_URL = "url"
        const val EXTRAS_CONTENT = "content"
    }

    override fun getLayoutRes(): Int {
        return R.layout.act_simple_web
    }

    override fun initAction() {
        val defTitle = getString(R.string.app_name)
        initToolbar(defTitle)
        initWebViews()
        val title = intent.getStringExtra(EXTRAS_TITLE)
        // A non-empty title extra fixes the toolbar title and stops page titles from replacing it.
        if (!TextUtils.isEmpty(title)) {
            useWebTitle = false
            toolbar?.findViewById<TextView>(R.id.tv_title)?.text = title
        }

        val url = intent.getStringExtra(EXTRAS_URL)
        val htmlBody: String? = intent.getStringExtra(EXTRAS_CONTENT)

        // Inline HTML content takes priority over the url extra, and blank content counts as
        // absent. It is handed over Base64-encoded, so '#' and '%' in it stay plain text.
        if (htmlBody != null && !htmlBody.isBlank()) {
            webView?.urlLoader?.loadData(Base64.encodeToString(htmlBody.toByteArray(), Base64.NO_PADDING), "text/html; charset=UTF-8", "base64")
        } else {
            // go() returns the loaded AgentWeb, which replaces the instance read in
            // initWebViews().
            webView = preAgentWeb.go(url)
        }
    }

}
