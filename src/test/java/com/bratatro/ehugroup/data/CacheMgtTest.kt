/*
 * Writes a LoginInfo through CacheMgt and reads it back with the memory cache emptied. Both tests
 * check that the token, store and user survive. queryUser and cacheUser are expected to share that
 * stored login with queryLoginInfo and cacheLoginInfo, and updateStore must change the store
 * alone.
 */
package com.bratatro.ehugroup.data

import com.blankj.utilcode.util.CacheMemoryUtils
import com.bratatro.ehugroup.data.local.CacheMgt
import com.bratatro.ehugroup.data.model.LoginInfo
import com.bratatro.ehugroup.data.model.Store
import com.bratatro.ehugroup.data.model.User
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CacheMgtTest {
    private val store = Store(communityId = 12, communityName = "Pickup A", latitude = 30.5, cityId = 3,
        serviceCharge = 0.5F, openId = "wx-open", status = 1, loginPhone = "13800000000")
    private val user = User(userId = 7, phone = "13800000000", parentId = 0, pushToken = "push-7")

    /**
     * Each call builds a fresh LoginInfo, so changing one token leaves the other copies alone;
     * store and user are shared objects.
     */
    private fun login() = LoginInfo().apply { jwtToken = "token-7"; store = this@CacheMgtTest.store; user = this@CacheMgtTest.user }

    /** Reads as at app start: from the disk cache, through LoginInfo's parcel. */
    private fun queryFromDisk(): LoginInfo? {
        // Without this, the read could be answered from memory and a field lost in storage would
        // go unnoticed.
        CacheMemoryUtils.getInstance().clear()
        return CacheMgt.queryLoginInfo()
    }

    @Test
    fun loginInfoSurvivesTheCacheUnderBothVersionsNames() {
        CacheMgt.cacheLoginInfo(login())
        val back = queryFromDisk()!!
        assertEquals("token-7", back.jwtToken)
        assertEquals(store, back.store)
        assertEquals(user, back.user)

        // The other version reads and writes the same cache.
        assertEquals("token-7", CacheMgt.queryUser()?.jwtToken)
        CacheMgt.cacheUser(login().apply { jwtToken = "token-8" })
        assertEquals("token-8", queryFromDisk()?.jwtToken)
    }

    @Test
    fun updateStoreReplacesOnlyTheStore() {
        CacheMgt.cacheLoginInfo(login())
        // A new name and status -1, with communityId kept, let the asserts tell the replaced store
        // apart from the old one.
        CacheMgt.updateStore(store.copy(communityName = "Pickup B", status = -1))
        val back = queryFromDisk()!!
        assertEquals("Pickup B", back.store?.communityName)
        assertEquals(-1, back.store?.status)
        assertEquals(12, back.store?.communityId)
        assertEquals("token-7", back.jwtToken)
        assertEquals(user, back.user)
    }
}
