package com.bratatro.ehugroup.request

import androidx.lifecycle.LiveData
import com.bratatro.ehugroup.data.local.CacheMgt
import com.bratatro.ehugroup.data.model.LoginInfo
import com.bratatro.ehugroup.data.remote.GetCommunityHomeRequest
import com.bratatro.ehugroup.data.remote.LoginRequest
import com.bratatro.ehugroup.data.remote.QueryMsgRequest
import com.bratatro.ehugroup.request.converter.CodeErrorException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.bratatro.ehugroup.module.mine.login.LoginAct
import com.bratatro.ehugroup.StandIn
import com.alibaba.fastjson.JSONObject
import standin.backend.BackendStandIn

/** The app's request classes (data/remote → RetrofitManager → service) against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class RequestLayerTest {

    @Before
    fun pointAppAtStandIn() = StandIn.start()

    private fun <T> await(live: LiveData<T>, done: (T?) -> Boolean) = StandIn.await(live, done)

    private fun finished(s: LoadStatus?) = StandIn.finished(s)

    private fun login(password: String): Pair<LoadStatus?, LoginInfo?> {
        val resource = LoginRequest("13800000001", password, null).request()
        val status = await(resource.loadStatus, ::finished)
        return status to resource.data.value
    }

    @Test
    fun loginReturnsStoredStoreAndToken() {
        val (status, info) = login("123456")
        assertEquals(Status.SUCCESS, status?.status)
        assertFalse(info?.jwtToken.isNullOrBlank())
        assertEquals(1001, info?.store?.communityId)
        assertEquals("Maple Court pickup point", info?.store?.communityName)
        assertEquals(1, info?.user?.userId)
    }

    @Test
    fun wrongPasswordReachesCallerAsCodeErrorWithServersMessage() {
        val (status, _) = login("not-the-password")
        val error = status?.throwable
        assertTrue(error is CodeErrorException)
        assertEquals("账号或密码错误", error?.message)
        assertEquals(1001, RetrofitException.retrofitException(error!!).code)
    }

    @Test
    fun loadMoreFetchesPage2() {
        CacheMgt.cacheLoginInfo(login("123456").second!!)
        // all 12 seed goods on sale, so that there are two pages of 10
        BackendStandIn.db.getJSONArray("goods").forEach { (it as JSONObject)["goodsStatus"] = "1" }
        val request = GetCommunityHomeRequest(0)
        val resource = request.request()
        val page1 = await(resource.data) { it != null }!!
        assertEquals(10, page1.size)
        resource.loadMore()
        val page2 = await(resource.data) { it !== page1 }!!
        assertEquals(listOf(11L, 12L), page2.map { it.goodsId })
        assertEquals(3, request.pageNo)
    }

    @Test
    fun unknownTokenEndsInNetworkErrorsReloginPath() {
        CacheMgt.cacheLoginInfo(LoginInfo().apply { jwtToken = "token-the-server-never-issued" })
        val status = await(QueryMsgRequest().request().loadStatus, ::finished)
        assertEquals(400, RetrofitException.retrofitException(status?.throwable!!).code)
        val app = RuntimeEnvironment.getApplication()
        NetworkError.error(app, status.throwable)
        assertNull(CacheMgt.queryLoginInfo())
        assertEquals(LoginAct::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }
}
