/*
 * Central app constants: the web host is picked from a stored release/test flag and the help link
 * builds on it, while the agreement, policy and API base URLs are fixed strings.
 */
package com.bratatro.ehugroup.constant

import com.blankj.utilcode.util.SPUtils

object Constants {
    const val DEBUGGABLE = false

    private const val TEST_BASE_WEB_URL = "http://test.shop-app.example/"
    private const val BASE_WEB_URL = "https://web.shop-app.example/"

    /**
     * Evaluated once, when Constants is first touched; a missing flag counts as release, and
     * flipping the flag later does not change this value within the same process.
     */
    val WEB_URL =
            if (SPUtils.getInstance().getBoolean(SpKeys.SP_RELEASE_SERVER, true)) {
                // 是正式服
                BASE_WEB_URL
            } else {
                // 是测试服
                TEST_BASE_WEB_URL
            }

    /**
     * Fixed at the same moment as WEB_URL, so it follows whichever host was chosen.
     */
    val HELP_URL = WEB_URL + "static/web/pact/index.html?pact=wxehugroupquestioncms"

    const val PUSH_ALIAS_TYPE = "PRESELL_MID"

    const val AGREEMENT_URL =
            "https://web.shop-app.example/static/web/pact/index.html?pact=appehugroupuser"
    const val POLICY_URL =
            "https://web.shop-app.example/static/web/pact/index.html?pact=appehugroupcommun"

    const val SPNAME_PERSISTENCE = "persistence"

    const val BASE_URL_RELEASE = "https://presell.shop-app.example/"
    const val BASE_URL_TEST = "http://test.shop-app.example/ehu-presell/"
}
