/*
 * Drives LoginAct against a restarted backend with a cleared cache. A good login caches the user
 * and opens MainActivity. A wrong password or a missing consent tick only shows a toast. The
 * store's status in BackendStandIn.db decides whether the user is sent to MerchantInfoAct or
 * refused with a toast.
 */
package com.bratatro.ehugroup.module.mine.login

import android.widget.EditText
import android.widget.TextView
import com.blankj.utilcode.util.CacheDoubleStaticUtils
import java.util.concurrent.TimeUnit
import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.StandIn
import com.bratatro.ehugroup.data.local.CacheMgt
import com.bratatro.ehugroup.module.main.MainActivity
import com.bratatro.ehugroup.module.mine.merchant.MerchantInfoAct
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import standin.backend.BackendStandIn

@RunWith(RobolectricTestRunner::class)
class LoginActTest {
    @Before
    fun setUp() {
        StandIn.start()
        CacheDoubleStaticUtils.clear()
    }

    /** ToastUtils puts its text in a view of its own. */
    private fun login(password: String, consent: Boolean = true): LoginAct {
        // Each call builds a new LoginAct, so one test can run several logins independently.
        val act = Robolectric.buildActivity(LoginAct::class.java).setup().get()
        act.findViewById<EditText>(R.id.et_phone).setText(StandIn.OWNER_PHONE)
        act.findViewById<EditText>(R.id.et_pwd).setText(password)
        // Tapping ll_policy ticks the consent, and leaving it out is the refused case in
        // refusedLogins.
        if (consent) act.findViewById<android.view.View>(R.id.ll_policy).performClick()
        act.findViewById<android.view.View>(R.id.bt_login).performClick()
        return act
    }

    @Test
    fun loginCachesAndOpensMain() {
        val act = login(StandIn.OWNER_PASSWORD)
        StandIn.until { act.isFinishing }
        assertEquals(MainActivity::class.java.name, shadowOf(act).nextStartedActivity.component!!.className)
        // The cached login info must carry the owner's phone.
        assertEquals(StandIn.OWNER_PHONE, CacheMgt.queryLoginInfo()!!.user!!.phone)
    }

    @Test
    fun refusedLogins() {
        login("wrong1")
        StandIn.awaitToast("账号或密码错误")
        // Clears the recorded toasts so the earlier refusal cannot match the next wait.
        ShadowToast.reset()
        val unticked = login(StandIn.OWNER_PASSWORD, consent = false)
        StandIn.awaitToast("请先阅读并同意用户协议及隐私政策")
        // The pause and the one-second idle give any late login work time to finish before the
        // checks that nothing was cached and nothing was started.
        Thread.sleep(500)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertNull(CacheMgt.queryLoginInfo())
        assertNull(shadowOf(unticked).nextStartedActivity)
    }

    @Test
    fun storeStatusesTakeTheirBranches() {
        val store = BackendStandIn.db.getJSONArray("stores").getJSONObject(0)
        // Status -1 sends the user to MerchantInfoAct while LoginAct stays open. Statuses 0 and 2
        // each only show their own toast.
        store["status"] = -1
        val act = login(StandIn.OWNER_PASSWORD)
        StandIn.until { shadowOf(act).peekNextStartedActivity() != null }
        assertEquals(MerchantInfoAct::class.java.name, shadowOf(act).nextStartedActivity.component!!.className)
        assertFalse(act.isFinishing)
        for ((status, toast) in listOf(0 to "您的账号已被禁用！", 2 to "您的注册申请已被驳回！")) {
            store["status"] = status
            // The store record is changed in place, so each new login reads the new status.
            val other = login(StandIn.OWNER_PASSWORD)
            StandIn.awaitToast(toast)
            assertNull(shadowOf(other).nextStartedActivity)
        }
    }
}
