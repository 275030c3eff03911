// Stand-in for AgentWeb (not served): a WebView put into the given parent, with a thin progress
// bar of the given colour shown while a page loads, the given WebChromeClient, JavaScript on, and
// the helpers the app calls (settings, calling a JS function, going back, loading, life cycle).
package com.just.agentweb

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Bitmap
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import androidx.fragment.app.Fragment

/** The chrome client type the app subclasses. */
open class WebChromeClient : android.webkit.WebChromeClient()

@SuppressLint("SetJavaScriptEnabled")
class AgentWeb private constructor(builder: AgentBuilder) {
    private val webView: WebView
    val agentWebSettings: AgentWebSettings
    val jsAccessEntrace: JsAccessEntrace
    val urlLoader: UrlLoader
    val webLifeCycle: WebLifeCycle

    init {
        val context = builder.activity
        webView = WebView(context)
        val frame = FrameLayout(context)
        frame.addView(webView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        val indicator = View(context).apply {
            setBackgroundColor(builder.indicatorColor)
            visibility = View.GONE
        }
        val height = (builder.indicatorHeightDp * context.resources.displayMetrics.density).toInt().coerceAtLeast(1)
        frame.addView(indicator, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, Gravity.TOP))
        builder.parent.addView(frame, builder.layoutParams)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        agentWebSettings = AgentWebSettings(webView.settings)
        jsAccessEntrace = JsAccessEntrace(webView)
        urlLoader = UrlLoader(webView)
        webLifeCycle = WebLifeCycle(webView)
        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                indicator.visibility = View.VISIBLE
            }

            override fun onPageFinished(view: WebView, url: String?) {
                indicator.visibility = View.GONE
            }
        }
        builder.chromeClient?.let { webView.webChromeClient = it }
    }

    /** Goes back in the page history; false when there is none. */
    fun back(): Boolean {
        if (!webView.canGoBack()) return false
        webView.goBack()
        return true
    }

    class AgentBuilder internal constructor(internal val activity: Activity) {
        internal lateinit var parent: ViewGroup
        internal lateinit var layoutParams: ViewGroup.LayoutParams
        internal var indicatorColor = 0
        internal var indicatorHeightDp = 2
        internal var chromeClient: android.webkit.WebChromeClient? = null

        fun setAgentWebParent(parent: ViewGroup, layoutParams: ViewGroup.LayoutParams) = apply {
            this.parent = parent
            this.layoutParams = layoutParams
        }

        /** A progress bar of this colour and height (dp) at the top while a page loads. */
        fun useDefaultIndicator(color: Int, heightDp: Int) = apply {
            indicatorColor = color
            indicatorHeightDp = heightDp
        }

        fun setWebChromeClient(client: android.webkit.WebChromeClient?) = apply { chromeClient = client }

        fun createAgentWeb() = PreAgentWeb(AgentWeb(this))
    }

    /** A made AgentWeb before its first page; go() loads one. */
    class PreAgentWeb internal constructor(private val mAgentWeb: AgentWeb) {
        fun ready() = this

        fun go(url: String?): AgentWeb {
            if (!url.isNullOrEmpty()) mAgentWeb.urlLoader.loadUrl(url)
            return mAgentWeb
        }
    }

    class AgentWebSettings internal constructor(val webSettings: WebSettings)

    class JsAccessEntrace internal constructor(private val webView: WebView) {
        /** Calls the page's JavaScript function [method] with no arguments; its result goes to [callback]. */
        fun quickCallJs(method: String, callback: ValueCallback<String>?) {
            webView.evaluateJavascript("$method()", callback)
        }
    }

    class UrlLoader internal constructor(private val webView: WebView) {
        fun loadUrl(url: String) = webView.loadUrl(url)
        fun reload() = webView.reload()
        fun loadData(data: String, mimeType: String, encoding: String?) = webView.loadData(data, mimeType, encoding)
    }

    class WebLifeCycle internal constructor(private val webView: WebView) {
        fun onPause() = webView.onPause()
        fun onResume() = webView.onResume()
        fun onDestroy() {
            (webView.parent as? ViewGroup)?.removeView(webView)
            webView.destroy()
        }
    }

    companion object {
        @JvmStatic
        fun with(activity: Activity) = AgentBuilder(activity)

        @JvmStatic
        fun with(fragment: Fragment) = AgentBuilder(fragment.requireActivity())
    }
}
