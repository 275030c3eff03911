/*
 * Checks three entry screens: the login screen's agreement link opens SimpleTitleWebActivity,
 * which loads the URL from the intent into its WebView; PushActivity passes the custom part of a
 * push body on to MainActivity and finishes; and WXEntryActivity finishes during setup.
 */
package com.bratatro.ehugroup.home

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.StandIn
import com.bratatro.ehugroup.base.SimpleTitleWebActivity
import com.bratatro.ehugroup.module.main.MainActivity
import com.bratatro.ehugroup.module.mine.login.LoginAct
import com.bratatro.ehugroup.wxapi.PushActivity
import com.bratatro.ehugroup.wxapi.WXEntryActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Same depth-first search as in the return tests: the first view in the tree that is an instance
 * of type, or null; here it finds the WebView inside webview_layout.
 */
private fun <T : View> View.firstOf(type: Class<T>): T? = if (type.isInstance(this)) type.cast(this) else
    (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).firstOf(type) } }

@RunWith(RobolectricTestRunner::class)
class WebPushTest {
    @Before
    fun setUp() {
        StandIn.start()
    }

    /** The agreement opens in SimpleTitleWebActivity; a push click opens MainActivity; WXEntryActivity starts. */
    @Test
    fun webPagePushClickAndWeChatEntry() {
        val login = Robolectric.buildActivity(LoginAct::class.java).setup().get()
        login.findViewById<View>(R.id.tv_agreement).performClick()
        val page = shadowOf(login).nextStartedActivity
        assertEquals(SimpleTitleWebActivity::class.java.name, page.component!!.className)
        val web = Robolectric.buildActivity(SimpleTitleWebActivity::class.java, page).setup().get()
        // The page title is expected to be the app name.
        assertEquals(web.getString(R.string.app_name), web.findViewById<TextView>(R.id.tv_title).text.toString())
        val webView = web.findViewById<ViewGroup>(R.id.webview_layout).firstOf(WebView::class.java)!!
        // The WebView must have loaded exactly the url extra the login screen put in the intent.
        assertEquals(page.getStringExtra("url"), shadowOf(webView).lastLoadedUrl)

        // The body extra nests a JSON string under body.custom; the activity is expected to
        // extract that inner string unchanged.
        val push = Robolectric.buildActivity(PushActivity::class.java,
            Intent().putExtra("body", """{"body":{"custom":"{\"type\":1}"}}""")).setup().get()
        val main = shadowOf(push).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertEquals("""{"type":1}""", main.getStringExtra("PUSH_MSG"))
        // PushActivity finishes itself once MainActivity is started.
        assertTrue(push.isFinishing)

        assertTrue(Robolectric.buildActivity(WXEntryActivity::class.java).setup().get().isFinishing)
    }
}
