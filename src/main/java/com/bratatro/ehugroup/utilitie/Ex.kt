/*
 * Wipes the app's local data on demand. It first removes the push alias tied to the stored login,
 * then clears caches, databases, files, shared preferences and the double cache.
 */
package com.bratatro.ehugroup.utilitie

import com.blankj.utilcode.util.CacheDoubleStaticUtils
import com.blankj.utilcode.util.CleanUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SPStaticUtils
import com.blankj.utilcode.util.Utils
import com.bratatro.ehugroup.constant.Tags
import com.bratatro.ehugroup.data.local.CacheMgt
import com.umeng.message.PushAgent

fun cleanData() {
    deletePushTag()
    CleanUtils.cleanInternalCache()
    CleanUtils.cleanExternalCache()
    CleanUtils.cleanInternalDbs()
    CleanUtils.cleanInternalFiles()
    SPStaticUtils.clear(true)
    CacheDoubleStaticUtils.clear()
}

private fun deletePushTag() {
    // Does nothing when login info, user or push token is absent, and the deletion result is only
    // logged, so cleanData continues either way.
    CacheMgt.queryLoginInfo()?.user?.pushToken?.let { alias ->
        val pushAgent = PushAgent.getInstance(Utils.getApp())
        pushAgent.deleteAlias(alias, Constants.UMENG_ALIAS) { isSuccess, message ->
            LogUtils.dTag(Tags.PUSH, "Delete push alias($alias)：isSuccess = [${isSuccess}], result = [${message}]")
        }
    }
}
