/*
 * Runs the app's request classes and FinanceRepository listings against BackendStandIn under
 * Robolectric, waiting on their LiveData through StandIn.await until a finished status arrives.
 * Tests set BackendStandIn.httpStatus or edit BackendStandIn.db to steer the replies, then check
 * the errors and codes that reach the caller, page counting across loadMore, refresh and retry,
 * the relogin path of NetworkError, and that UpdateAppHttpUtil reports failed downloads to onError
 * on the main thread.
 */
package com.bratatro.ehugroup.request

import android.os.Looper
import androidx.lifecycle.LiveData
import com.bratatro.ehugroup.data.local.CacheMgt
import com.bratatro.ehugroup.data.model.LoginInfo
import com.bratatro.ehugroup.data.remote.GetCommunityHomeRequest
import com.bratatro.ehugroup.data.remote.LoginRequest
import com.bratatro.ehugroup.data.remote.QueryMsgRequest
import com.bratatro.ehugroup.repository.FinanceRepository
import com.bratatro.ehugroup.request.converter.CodeErrorException
import com.bratatro.ehugroup.utilitie.update.UpdateAppHttpUtil
import com.vector.update_app.HttpManager
import java.io.File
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
import retrofit2.HttpException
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
        // The server's code 1001 survives conversion through RetrofitException.retrofitException.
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
        // Compared by identity: page 2 replaces the list object in the same LiveData and holds
        // goods 11 and 12, the two past the first ten.
        val page2 = await(resource.data) { it !== page1 }!!
        assertEquals(listOf(11L, 12L), page2.map { it.goodsId })
        // pageNo is the next page to ask for: 1 before loading, 3 after pages 1 and 2.
        assertEquals(3, request.pageNo)
    }

    @Test
    fun unknownTokenEndsInNetworkErrorsReloginPath() {
        CacheMgt.cacheLoginInfo(LoginInfo().apply { jwtToken = "token-the-server-never-issued" })
        val status = await(QueryMsgRequest().request().loadStatus, ::finished)
        // The server rejects the unknown token with code 400.
        assertEquals(400, RetrofitException.retrofitException(status?.throwable!!).code)
        val app = RuntimeEnvironment.getApplication()
        // Handling that 400 clears the cached login and starts LoginAct, which is read back from
        // the application's shadow.
        NetworkError.error(app, status.throwable)
        assertNull(CacheMgt.queryLoginInfo())
        assertEquals(LoginAct::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }

    @Test
    fun httpErrorStatusFailsTheListRequests() {
        StandIn.login()
        // Every reply is HTTP 500 until httpStatus is set back to null.
        BackendStandIn.httpStatus = 500
        val home = GetCommunityHomeRequest(0)
        val resource = home.request()
        // The raw retrofit2 HttpException reaches the caller; a failed first page leaves pageNo at
        // 1, so the next load asks for page 1 again.
        assertEquals(500, (await(resource.loadStatus, ::finished)?.throwable as HttpException).code())
        assertEquals(Status.REFRESH_FAILED, resource.refreshState?.value)
        assertEquals(1, home.pageNo)
        val finance = FinanceRepository.getInstance()
        // Both FinanceRepository listings must fail the same way: FAILED on networkState and
        // REFRESH_FAILED on refreshState.
        for (listing in listOf(finance.requestOrderGroupList(), finance.requestIncomeList(null))) {
            assertEquals(Status.FAILED, await(listing.networkState, ::finished)?.status)
            assertEquals(Status.REFRESH_FAILED, listing.refreshState.value)
        }
    }

    @Test
    fun retryAfterFailedLoadMoreAsksForThatPageAgain() {
        StandIn.login()
        val listing = FinanceRepository.getInstance().requestOrderList(null, null)
        // Page 1 loads with good replies; only the load-more meets the 500.
        await(listing.refreshState) { it == Status.REFRESH_SUCCESS }
        BackendStandIn.httpStatus = 500
        listing.loadMore()
        await(listing.refreshState) { it == Status.LOAD_MORE_FAILED }
        BackendStandIn.httpStatus = null
        // Waiting for either end state means a retry that refreshed instead would stop the wait on
        // REFRESH_SUCCESS and fail the assertion rather than hang.
        listing.retry()
        // the seed's months fit on page 1, so page 2 ends the list (not page 1 again, as a refresh)
        assertEquals(Status.LOAD_MORE_END, await(listing.refreshState) { it == Status.LOAD_MORE_END || it == Status.REFRESH_SUCCESS })
    }

    @Test
    fun failedUpdateDownloadsReachOnErrorOnTheMainThread() {
        val results = mutableListOf<String>()
        val callback = object : HttpManager.FileCallback {
            override fun onProgress(progress: Float, total: Long) {}
            override fun onBefore() {}
            override fun onResponse(file: File) { results += "downloaded" }
            // Tags each error with whether it ran on the main looper, so an error delivered from a
            // worker thread gives a different string.
            override fun onError(error: String?) { results += if (Looper.myLooper() == Looper.getMainLooper()) "error" else "error off main" }
        }
        val dir = RuntimeEnvironment.getApplication().cacheDir
        val notAFolder = File(dir, "not-a-folder").apply { writeText("") }
        UpdateAppHttpUtil().download(BackendStandIn.baseUrl + "files/no-such.apk", dir.path, "a.apk", callback)
        UpdateAppHttpUtil().download(BackendStandIn.baseUrl + "files/ehugroup-2.1.0.apk", notAFolder.path, "b.apk", callback)
        UpdateAppHttpUtil().download("http://127.0.0.1:1/", dir.path, "c.apk", callback)
        StandIn.until { results.size == 3 }
        // onResponse must run for none of them and onError for each, on the main thread.
        assertEquals(listOf("error", "error", "error"), results)
    }
}
