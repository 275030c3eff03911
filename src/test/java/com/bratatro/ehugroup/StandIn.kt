package com.bratatro.ehugroup

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.LiveData
import com.blankj.utilcode.util.SPUtils
import com.bratatro.ehugroup.constant.SpKeys
import com.bratatro.ehugroup.data.local.CacheMgt
import com.bratatro.ehugroup.data.model.LoginInfo
import com.bratatro.ehugroup.data.remote.LoginRequest
import com.bratatro.ehugroup.request.LoadStatus
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.concurrent.TimeUnit
import standin.backend.BackendStandIn

/** Test set-up shared by the screen tests: the backend stand-in in-process, the app pointed at it. */
object StandIn {
    const val OWNER_PHONE = "13800000001"
    const val OWNER_PASSWORD = "123456"

    /** Starts the stand-in (once per JVM) on its seed data and stores its URL in the app's base_url. */
    fun start() {
        // Retrofit picks its Android platform (calls wrapped as on a device, which ListRequestAbs
        // reads for "pageNo") by this VM name.
        val vm = System.getProperty("java.vm.name")
        System.setProperty("java.vm.name", "Dalvik")
        Class.forName("retrofit2.Platform")
        System.setProperty("java.vm.name", vm)
        SPUtils.getInstance().put(SpKeys.SP_BASE_URL, BackendStandIn.start())
        BackendStandIn.reset()
        // Screens of earlier tests stay registered on the process-wide EventBus: drop them.
        val bus = EventBus.getDefault()
        val subscribers = EventBus::class.java.getDeclaredField("typesBySubscriber").apply { isAccessible = true }
        (subscribers.get(bus) as Map<*, *>).keys.toList().forEach { bus.unregister(it) }
        bus.removeAllStickyEvents()
    }

    /** Logs in through the app's own request and caches the login as LoginAct does. */
    fun login(phone: String = OWNER_PHONE, password: String = OWNER_PASSWORD): LoginInfo {
        val resource = LoginRequest(phone, password, null).request()
        val info = await(resource.data) { it != null }!!
        CacheMgt.cacheLoginInfo(info)
        return info
    }

    /** Runs the main looper until the value satisfies done (the stand-in answers on its own threads). */
    fun <T> await(live: LiveData<T>, done: (T?) -> Boolean): T? {
        until { done(live.value) }
        return live.value
    }

    /** Runs the main looper, its clock moving on (delayed posts, animators), until done() holds. */
    fun until(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            Thread.sleep(20)
        }
        fail("condition not reached")
    }

    /** blankj ToastUtils shows its own view a moment later: waits until the latest toast reads text. */
    fun awaitToast(text: String) = until {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        ShadowToast.getLatestToast()?.view?.findViewById<TextView>(android.R.id.message)?.text?.toString() == text
    }

    fun finished(s: LoadStatus?) = s != null && s != LoadStatus.LOADING

    /** The first TextView under v that reads text (a picker's 确定, say), or null. */
    fun find(v: View, text: String): TextView? = when {
        v is TextView && v.text == text -> v
        v is ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { find(v.getChildAt(it), text) }.firstOrNull()
        else -> null
    }
}
