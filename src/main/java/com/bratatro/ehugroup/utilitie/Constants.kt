/*
 * Holds the preference keys, cache keys, app identifiers and server addresses shared across the
 * app. The web address is chosen once, when the object is first loaded, from the stored
 * release-server flag. The page addresses below are built on top of that choice.
 */
package com.bratatro.ehugroup.utilitie

import com.github.carecluse.superutil.SPUtils

object Constants {

    // sp key相关
    const val SP_RELEASE_SERVER = "is_release_server"
    const val SP_BASE_URL = "base_url"
    const val SP_VERSION_CODE = "version_code"
    const val SP_TIME_DIFFERENCE = "system_time_difference"

    // 缓存相关
    const val CACHE_CURRENT_CITY = "current_city"
    const val CACHE_USER_INFO = "user_info"
    const val CACHE_REFUND_RATIO = "refund_ratio"
    const val CACHE_LABEL = "label_info"
    const val CACHE_LOCATION = "location"

    // 微信
    const val WX_APPID = "YOUR_WX_APP_ID"

    // 友盟
    const val UMENG_ALIAS = "PRESELL_MID"

    // base host相关
    const val TEST_BASE_URL = "http://test.app.example/ehu-presell/"
    /**
     * Fallback base address that RetrofitManager uses when the SP_BASE_URL preference has never
     * been stored.
     */
    const val BASE_URL = "https://presell.app.example/"
    private const val TEST_BASE_WEB_URL = "http://test.app.example/"
    private const val BASE_WEB_URL = "https://web.app.example/"
    /**
     * Evaluated only once, on first access to Constants. Changing the flag afterwards leaves
     * WEB_URL and every URL built from it unchanged until the process restarts.
     */
    val WEB_URL =
        if (SPUtils.getBoolean(SP_RELEASE_SERVER, true)) BASE_WEB_URL else TEST_BASE_WEB_URL

    /**
     * 提交建议网址
     */
    val SUGGEST_URL = "${WEB_URL}static/matrix/#/home"

    /**
     * 分享商铺
     */
    val SHARE_STORE_URL = "${WEB_URL}static/matrix/#/shopDetails/"

    /**
     * 帮助与反馈
     */
    val HELP_URL = "${WEB_URL}static/web/pact/index.html?pact=wxehugroupquestioncms"
}
