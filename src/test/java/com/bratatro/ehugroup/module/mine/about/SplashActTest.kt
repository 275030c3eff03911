/*
 * Checks how SplashAct routes at launch. It goes to LoginAct or MainActivity depending on the
 * login cached through CacheMgt, and the version_code stored in the ehu_version preferences
 * decides whether it drops that login first. setUp grants four runtime permissions up front.
 */
package com.bratatro.ehugroup.module.mine.about

import android.Manifest
import com.blankj.utilcode.util.CacheDoubleStaticUtils
import com.blankj.utilcode.util.SPUtils
import com.bratatro.ehugroup.StandIn
import com.bratatro.ehugroup.data.local.CacheMgt
import com.bratatro.ehugroup.module.main.MainActivity
import com.bratatro.ehugroup.module.mine.login.LoginAct
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SplashActTest {
    @Before
    fun setUp() {
        StandIn.start()
        // the app's caches outlive a test in the same sandbox
        CacheDoubleStaticUtils.clear()
        SPUtils.getInstance("ehu_version").clear()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA
        )
    }

    /**
     * Every launch must finish the splash screen itself. The method returns the class name of the
     * activity the splash started, or null if none was started.
     */
    private fun launch(): String? {
        val splash = Robolectric.buildActivity(SplashAct::class.java).setup().get()
        assertTrue(splash.isFinishing)
        return shadowOf(splash).nextStartedActivity?.component?.className
    }

    @Test
    fun routesByStoredLogin() {
        // Storing version_code 1 first means no version change, so only the stored login decides
        // the route.
        SPUtils.getInstance("ehu_version").put("version_code", 1)
        assertEquals(LoginAct::class.java.name, launch())
        StandIn.login()
        assertEquals(MainActivity::class.java.name, launch())
    }

    @Test
    fun newerVersionClearsOldDataOnce() {
        // With version_code cleared in setUp, the first launch discards the fresh login, routes to
        // LoginAct and records version code 1.
        StandIn.login()
        assertEquals(LoginAct::class.java.name, launch())
        assertNull(CacheMgt.queryLoginInfo())
        assertEquals(1, SPUtils.getInstance("ehu_version").getInt("version_code"))
        // After the backend restarts and the owner logs in again, the stored version matches, so
        // this time the login is kept.
        StandIn.start()
        StandIn.login()
        assertEquals(MainActivity::class.java.name, launch())
        assertNotNull(CacheMgt.queryLoginInfo())
    }
}
