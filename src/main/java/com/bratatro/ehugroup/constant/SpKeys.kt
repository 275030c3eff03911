/*
 * String keys for stored settings and cached records; Constants reads SP_RELEASE_SERVER to choose
 * its web host, and CacheMgt stores the login record under CACHE_LOGIN_INFO.
 */
package com.bratatro.ehugroup.constant

object SpKeys {
    /** 当前是正式还是测试 */
    const val SP_RELEASE_SERVER = "is_release_server"

    const val SP_BASE_URL = "base_url"

    /** 提醒设置日期 */
    const val SP_REMIND_DATE = "remind_date"

    /** 显示消息简要日期 */
    const val SP_SHOW_MSG_DATE = "show_msg_date"

    /** 用于标记版本号 */
    const val SP_VERSION_CODE = "version_code"

    /** 时间差 */
    const val SP_TIME_DIFFERENCE = "system_time_difference"

    const val CACHE_LOGIN_INFO = "cache_login_info"
    const val SP_LOGIN_PHONE = "login_phone"
    const val CACHE_PROVINCE = "province"
}
