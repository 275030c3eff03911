/*
 * Base fragment that builds an AgentWeb view inside the layout's webview_layout frame, shows each
 * page title in the toolbar and keeps a stack of those titles. It also passes pause, resume and
 * destroy on to the web view. initWebViews has to run first: until it does, webView is null and
 * refresh and the lifecycle calls do nothing. A back press either asks the page's JavaScript
 * goBack function what to do or steps back through web history, and the title stack is popped when
 * history moves back.
 */
package com.bratatro.ehugroup.base

import android.os.Build
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.core.content.ContextCompat
import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.utilitie.utils.ClassUtil
import com.github.carecluse.superutil.AppUtils
import com.just.agentweb.AgentWeb

abstract class BaseWebFragment : BaseFragment() {

    /**
     * Set only by initWebViews; because it is lateinit, reading it before that call throws.
     */
    lateinit var preAgentWeb: AgentWeb.PreAgentWeb
    private lateinit var webFrame: FrameLayout
    var refresh: View? = null
    var webView: AgentWeb? = null
    /**
     * When false, received titles are neither shown nor pushed onto titlesCache.
     */
    var useWebTitle = true
    /**
     * Stack of page titles with the newest last; goBack pops it as web history moves back.
     */
    private val titlesCache = ArrayList<String>()


    fun initWebViews(view: View) {
        // If the view has no webview_layout frame, nothing is built and webView stays null.
        view.findViewById<FrameLayout>(R.id.webview_layout)?.run {
            preAgentWeb = AgentWeb.with(this@BaseWebFragment)
                .setAgentWebParent(this, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator(ContextCompat.getColor(_mActivity, R.color.orange), 1)
                .setWebChromeClient(object : WebChromeClient() {
                    override fun onReceivedTitle(view: WebView, title: String?) {
                        super.onReceivedTitle(view, title)
                        title?.let {
                            if (useWebTitle) {
                                toolbar?.findViewById<TextView>(R.id.tv_title)
                                    ?.run {
                                        text = it
                                    }
                                // Each call pushes the title, with no check for repeats.
                                addTitleCache(it)
                            }
                        }
                    }
                })
                .createAgentWeb()
                .ready()
            // The AgentWeb is fetched from preAgentWeb by the field name mAgentWeb; the !! on the
            // next line throws if that lookup gives null.
            webView = ClassUtil.getPrivateParameter(preAgentWeb, "mAgentWeb") as AgentWeb?
            webView!!.agentWebSettings.webSettings.run {
                // Appends to the existing user agent; for example, version name 2.3 turns
                // "<agent>" into "<agent> hybrid-2.3-android-user".
                userAgentString =
                    "$userAgentString hybrid-${AppUtils.getAppVersionName(_mActivity)}-android-user"
            }
        }
    }

    private fun addTitleCache(title: String) {
        titlesCache.add(title)
    }

    // Drops the current page's title and shows the previous one in the toolbar
    fun goBack() {
        // With one title or none, the stack is left as it is, so the first page's title stays
        // shown; a stack of [A, B] becomes [A] and shows A.
        if (titlesCache.size > 1) {
            titlesCache.removeAt(titlesCache.lastIndex)
            toolbar?.findViewById<TextView>(R.id.tv_title)
                ?.run {
                    text = titlesCache.last()
                }
        }
    }

    override fun onBackPressedSupport(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The page is asked first only on KitKat and later, and only when the arguments set
            // USE_WEB_PAGE_BACK to true.
            if (arguments?.getBoolean(USE_WEB_PAGE_BACK) == true) {
                webView?.jsAccessEntrace?.quickCallJs(
                    "goBack",
                    object : ValueCallback<String> {
                        // A reply containing webBack means the page handled the press, and
                        // closePage pops the fragment. An empty or other reply falls back to web
                        // history, and the fragment is popped when there is no history.
                        override fun onReceiveValue(value: String?) {
                            if (!TextUtils.isEmpty(value)) {
                                if (value!!.contains("webBack")) {
                                    return
                                }
                                if (value!!.contains("closePage")) {
                                    pop()
                                    return
                                }
                            }
                            if (!webView!!.back()) {
                                pop()
                            } else {
                                goBack()
                            }
                        }
                    })
                // The JavaScript answer arrives later in the callback, so the press is consumed
                // here.
                return true
            }
        }

        // When there is no history to go back to, the press goes to the base class; otherwise
        // back() has already moved the page and goBack updates the title.
        if (webView != null && !webView!!.back()) {
            return super.onBackPressedSupport()
        }
        goBack()
        return true
    }

    fun refresh() {
        webView?.urlLoader?.run {
            reload()
        }
    }

    override fun onPause() {
        webView?.webLifeCycle?.onPause()
        super.onPause()
    }

    override fun onResume() {
        webView?.webLifeCycle?.onResume()
        super.onResume()
    }

    override fun onDestroy() {
        webView?.run { webLifeCycle.onDestroy() }
        super.onDestroy()
    }

    /**
     * Appends the current time in milliseconds as a time parameter: "a" gives "a?time=<ms>",
     * "a?x=1" gives "a?x=1&time=<ms>", and "a?x=1&" only gets "time=<ms>" added. An empty url
     * comes back unchanged, and the result is never null.
     */
    fun timeUrl(url: String): String? {
        var tempUrl = url
        if (!TextUtils.isEmpty(tempUrl)) {
            if (tempUrl.contains("?")) {
                if (tempUrl.endsWith("&")) {
                    tempUrl += "time=" + System.currentTimeMillis()
                } else {
                    tempUrl += "&time=" + System.currentTimeMillis()
                }

            } else {
                tempUrl += "?time=" + System.currentTimeMillis()
            }
        }
        return tempUrl
    }

    companion object {
        /**
         * Key of the boolean argument read in onBackPressedSupport; only the companion can change
         * it, because the setter is private.
         */
        var USE_WEB_PAGE_BACK = "use_web_back"
            private set
    }
}
