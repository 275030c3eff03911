/*
 * Checks under Robolectric that the application built from the manifest is a BaseApplication, that
 * it is the same instance BaseApplication.getInstance() returns, and that its app name and theme
 * come from the app's resources.
 */
package com.bratatro.ehugroup

import com.bratatro.ehugroup.base.BaseApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppBootTest {
    @Test
    fun applicationFromManifestWithItsResources() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is BaseApplication)
        assertSame(app, BaseApplication.getInstance())
        assertEquals("ehugroup", app.getString(R.string.app_name))
        assertEquals(R.style.AppTheme, app.applicationInfo.theme)
    }
}
