package com.bratatro.ehugroup

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bratatro.ehugroup.module.mine.login.LoginAct
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import kotlin.system.exitProcess

/** The start command (mvn -q test-compile exec:exec@run-app): runs RunApp under Robolectric. */
object LauncherMain {
    @JvmStatic
    fun main(args: Array<String>) {
        val result = JUnitCore.runClasses(RunApp::class.java)
        result.failures.forEach { println(it.trace) }
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
}

/**
 * Boots the manifest's launcher with the backend stand-in behind base_url, follows each screen it
 * starts and prints its view tree (and any dialog). The permission prompt is answered "allow";
 * on LoginAct the seed owner logs in through the screen's own fields, consent box and button.
 */
@RunWith(RobolectricTestRunner::class)
class RunApp {
    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA
        )
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        while (intent != null) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Activity>
            // after SplashAct's first-run clean-up, which also clears base_url
            StandIn.start()
            val act = Robolectric.buildActivity(type, intent).setup().get()
            settle()
            println("== ${type.simpleName} ==")
            act.window.decorView.findViewById<View>(android.R.id.content)?.let { print(it, "  ") }
            ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach {
                println("  -- dialog --"); print(it.window!!.decorView, "    ")
            }
            if (act is LoginAct) {
                act.findViewById<TextView>(R.id.et_phone).text = StandIn.OWNER_PHONE
                act.findViewById<TextView>(R.id.et_pwd).text = StandIn.OWNER_PASSWORD
                act.findViewById<View>(R.id.ll_policy).performClick()
                act.findViewById<View>(R.id.bt_login).performClick()
                println("  (logged in as ${StandIn.OWNER_PHONE} through et_phone, et_pwd, ll_policy, bt_login)")
                settle()
            }
            intent = shadowOf(act).nextStartedActivity
        }
    }

    /** Runs the main looper for a while: the stand-in answers on its own threads. */
    private fun settle() {
        val end = System.currentTimeMillis() + 3000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50)
        }
    }

    private fun print(v: View, indent: String) {
        if (v.visibility != View.VISIBLE) return
        val id = if (v.id > 0) runCatching { " #" + v.resources.getResourceEntryName(v.id) }.getOrDefault("") else ""
        val text = (v as? TextView)?.text?.takeIf { it.isNotBlank() }?.let { " \"$it\"" } ?: ""
        println("$indent${v.javaClass.simpleName}$id$text")
        if (v is ViewGroup) for (i in 0 until v.childCount) print(v.getChildAt(i), "$indent  ")
    }
}
