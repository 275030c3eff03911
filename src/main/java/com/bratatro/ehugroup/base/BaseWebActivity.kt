/*
 * Hosts an AgentWeb browser in the webview_layout frame, copies page titles into the toolbar and
 * passes lifecycle events on to the web view. initWebViews has to run before any lifecycle
 * callback, back press or refresh, because those paths dereference webView with !!. Each title
 * that is received goes onto titlesCache, and each successful web-history back removes one. When
 * the intent carries USE_WEB_PAGE_BACK, a back press first asks the page's JavaScript goBack and
 * acts on what it returns.
 */
package com.bratatro.ehugroup.base

import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ReflectUtils
import com.bratatro.ehugroup.R
import com.just.agentweb.AgentWeb
import com.just.agentweb.WebChromeClient

@SuppressLint("CheckResult")
open class BaseWebActivity : BaseActivity() {

    /**
     * Holds the AgentWeb instance taken from preAgentWeb by reflection.
     */
    var webView: AgentWeb? = null
    lateinit var preAgentWeb: AgentWeb.PreAgentWeb
    private lateinit var webFrame: FrameLayout
    var refresh: View? = null

    //是否使用WebView个Title覆盖原始Title
    var useWebTitle: Boolean = true

    companion object {
        val USE_WEB_PAGE_BACK = "use_web_back"
    }

    //浏览器标题栏历史记录，用户返回上一页和加载成功之后的标题显示
    private val titlesCache: ArrayList<String> = arrayListOf()

    /**
     * 初始化WebView
     */
    fun initWebViews() {
        initToolbar("易乎")
        webFrame = findViewById(R.id.webview_layout)
        preAgentWeb = AgentWeb.with(this)
            .setAgentWebParent(webFrame, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
            .useDefaultIndicator(ContextCompat.getColor(this, R.color.orange),1)
            .setWebChromeClient(object : WebChromeClient() {
                override fun onReceivedTitle(view: WebView, title: String?) {
                    super.onReceivedTitle(view, title)
                    title?.also {
                        // When useWebTitle is false, titles are neither shown nor cached, so
                        // goBack has nothing to restore.
                        if(useWebTitle) {
                            toolbar?.findViewById<TextView>(R.id.tv_title)?.text = it
                            addTitleCache(it)
                        }
                    }
                }
            })
            .createAgentWeb()
            .ready()
        // The AgentWeb is read from PreAgentWeb's mAgentWeb field, so its settings can be changed
        // before any URL is loaded with go().
        webView = ReflectUtils.reflect(preAgentWeb).field("mAgentWeb").get<AgentWeb>()
        //添加User-Agent信息
        val settings = webView!!.agentWebSettings.webSettings
        // Appends " hybrid-<app version name>-android-user" to the default user agent string.
        settings.userAgentString = settings.userAgentString + " hybrid-${AppUtils.getAppVersionName()}-android-user"

    }

    /**
     * 保存标题
     */
    private fun addTitleCache(title: String) {
        titlesCache.add(title)
    }

    fun goBack() {
        // At least one title is always kept. With titles [A, B, C], one back removes C and shows
        // B. With only [A], nothing changes.
        if (titlesCache.size > 1) {
            titlesCache.removeAt(titlesCache.lastIndex)
            toolbar?.findViewById<TextView>(R.id.tv_title)?.text = titlesCache.last()
        }
    }


    override fun onBackPressed() {
        if (intent.getBooleanExtra(USE_WEB_PAGE_BACK, false)) {
            // A JavaScript reply containing "webBack" means the page dealt with the back press
            // itself. "closePage" closes the activity. An empty or other reply falls through to
            // the web history back.
            webView!!.jsAccessEntrace.quickCallJs("goBack", object : ValueCallback<String> {
                override fun onReceiveValue(s: String?) {
                    if (!TextUtils.isEmpty(s)) {
                        if (s!!.contains("webBack")) {
                            return
                        } else if (s.contains("closePage")) {
                            super@BaseWebActivity.onBackPressed()
                            return
                        }
                    }
                    // back() returns false when there is no web history left, and the activity
                    // itself then handles the press.
                    if (!webView!!.back()) {
                        super@BaseWebActivity.onBackPressed()
                    } else {
                        goBack()
                    }
                }
            })
        } else {
            if (!webView!!.back()) {
                super.onBackPressed()
            } else {
                goBack()
            }
        }
    }


    /**
     * 刷新网页
     */
    fun refresh() {
        webView!!.urlLoader.reload()
    }

    override fun onPause() {
        webView!!.webLifeCycle.onPause()
        super.onPause()
    }

    override fun onResume() {
        webView!!.webLifeCycle.onResume()
        super.onResume()
    }

    override fun onDestroy() {
        webView!!.webLifeCycle.onDestroy()
        super.onDestroy()
    }

    /**
     * 在后面加上时间戳，防止缓存
     */
    fun timeUrl(url: String): String {
        // A timestamp query parameter is added. "a.html" becomes "a.html?time=<ms>". "a?x=1" and
        // "a?x=1&" both become "a?x=1&time=<ms>". An empty url is returned as it is.
        return if (!TextUtils.isEmpty(url)) {
            if (url.contains("?")) {
                if (url.endsWith("&")) {
                    url + "time=${System.currentTimeMillis()}"
                } else {
                    "$url&time=${System.currentTimeMillis()}"
                }
            } else {
                "$url?time=${System.currentTimeMillis()}"
            }
        } else {
            url
        }
    }

    /**
     * Subclasses override this with a layout that contains webview_layout, which initWebViews
     * looks up.
     */
    override fun getLayoutRes(): Int {
        return 0
    }
}
