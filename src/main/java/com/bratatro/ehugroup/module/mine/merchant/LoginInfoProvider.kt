/*
 * Exposes the cached login info from CacheMgt as a function value; the result may be null, as its
 * type allows.
 */
package com.bratatro.ehugroup.module.mine.merchant

import com.bratatro.ehugroup.data.local.CacheMgt
import com.bratatro.ehugroup.data.model.LoginInfo

/** 登录信息的提供者 */
internal object LoginInfoProvider : () -> LoginInfo? {

    override fun invoke(): LoginInfo? = CacheMgt.queryLoginInfo()

}
