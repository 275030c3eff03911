package com.bratatro.ehugroup.utilitie.web

import com.just.agentweb.AgentWeb

/**
 * One callback for all page script events; the returned String, never null, is the reply to the
 * page.
 */
interface LeJavaScriptListener {
    /**
     * onWebPageEvent 收到页面Javascript的事件消息
     *
     * @param webView 当前页WebAgent
     * @param type 事件类型
     * @param event 事件名称
     * @return 返回事件对应相应内容，可能为TEXT、JSON
     */
    fun onWebPageEvent(webView: AgentWeb, type: String, event: WebPageEvent): String
}
