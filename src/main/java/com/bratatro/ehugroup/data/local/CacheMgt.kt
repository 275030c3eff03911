package com.bratatro.ehugroup.data.local

import com.blankj.utilcode.util.CacheDoubleStaticUtils
import com.bratatro.ehugroup.constant.SpKeys
import com.bratatro.ehugroup.data.model.LoginInfo
import com.bratatro.ehugroup.data.model.Store
import com.bratatro.ehugroup.data.model.User

/**
 * All login data sits under one cache key, and every update rewrites the whole LoginInfo.
 */
object CacheMgt {
    /** 查询登录信息 */
    fun queryLoginInfo(): LoginInfo? =
            CacheDoubleStaticUtils.getParcelable(SpKeys.CACHE_LOGIN_INFO, LoginInfo.CREATOR)

    /**
     * 缓存登录信息
     *
     * @param loginResult 登陆信息
     */
    fun cacheLoginInfo(loginResult: LoginInfo) {
        CacheDoubleStaticUtils.put(SpKeys.CACHE_LOGIN_INFO, loginResult)
    }

    /** The other version's name for queryLoginInfo: the same cache. */
    fun queryUser(): LoginInfo? = queryLoginInfo()

    /** The other version's name for cacheLoginInfo: the same cache. */
    fun cacheUser(user: LoginInfo) = cacheLoginInfo(user)
    
    /**
     * 更新店铺信息
     *
     * @param store 店铺信息
     */
    fun updateStore(store: Store) {
        // Read-modify-write of the cached LoginInfo. When nothing is cached, login is null and the
        // store is set on no object.
        val login = queryLoginInfo()
        login?.apply {
            this.store = store
        }
        CacheDoubleStaticUtils.put(SpKeys.CACHE_LOGIN_INFO, login)
    }

    /**
     * 更新用户信息
     *
     * @param user 用户信息
     */
    fun updateUser(user: User) {
        // Same read-modify-write as updateStore, replacing only the user field.
        val login = queryLoginInfo()
        login?.apply {
            this.user = user
        }
        CacheDoubleStaticUtils.put(SpKeys.CACHE_LOGIN_INFO, login)
    }
}
