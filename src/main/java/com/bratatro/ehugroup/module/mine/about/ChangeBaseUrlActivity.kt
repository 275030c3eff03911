/*
 * Lets the user switch the server base URL the app talks to. A preset button or the custom menu
 * entry opens a confirmation dialog. On confirm, the chosen URL and a release-server flag are
 * written through SPUtils, and the app is relaunched through SplashActivity. The et_current text
 * field both shows the stored URL and takes a custom host typed by the user. Cancelling restores
 * the field from storage, so typed text never survives a dismissed dialog.
 */
package com.bratatro.ehugroup.module.mine.about

import android.content.DialogInterface
import android.content.Intent
import android.os.Handler
import android.os.Process
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText

import androidx.appcompat.app.AlertDialog

import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.base.BaseActivity
import com.bratatro.ehugroup.constant.SpKeys
import com.github.carecluse.superutil.SPUtils

class ChangeBaseUrlActivity : BaseActivity(), View.OnClickListener {

    override fun initView() {
        setContentView(R.layout.act_change_base_url)
        initToolbar("Change Server Host")
        // Falls back to the release URL when no base URL has been stored yet.
        findViewById<EditText>(R.id.et_current).setText(
            SPUtils.getString(
                SpKeys.SP_BASE_URL, "https://release.example/"
            )
        )
    }

    override fun initAction() {
        findViewById<Button>(R.id.btn_release).setOnClickListener(this)
        findViewById<Button>(R.id.btn_test).setOnClickListener(this)
        findViewById<Button>(R.id.btn_pre_1).setOnClickListener(this)
        findViewById<Button>(R.id.btn_pre_2).setOnClickListener(this)
        findViewById<Button>(R.id.btn_user_1).setOnClickListener(this)
        findViewById<Button>(R.id.btn_user_2).setOnClickListener(this)
        findViewById<Button>(R.id.btn_user_3).setOnClickListener(this)
        findViewById<Button>(R.id.btn_user_4).setOnClickListener(this)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // The item is later recognised by its title alone, so this text and the check in
        // onOptionsItemSelected must stay identical.
        menu?.add("自定义")?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.title == "自定义") {
            // Passing null makes changeBaseUrl fall to its else branch, which saves whatever is
            // typed in the text field.
            showWarnDlg(null)
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onClick(v: View?) {
        // Every preset button shares this listener, and the clicked view is carried through the
        // dialog so changeBaseUrl can pick the preset by its id.
        showWarnDlg(v)
    }

    private fun showWarnDlg(v: View?) {
        AlertDialog.Builder(this)
            .setTitle("警告")
            .setMessage("即将重启App，是否继续？")
            .setNegativeButton("取消") { dialog, _ ->
                findViewById<EditText>(R.id.et_current).setText(
                    SPUtils.getString(
                        SpKeys.SP_BASE_URL, "https://release.example/"
                    )
                )
                // Before closing, cancelling discards any typed text by putting the stored URL
                // back in the field.
                dialog.dismiss()
            }
            .setPositiveButton("继续") { dialog, _ ->
                dialog.dismiss()
                // The new URL is stored first, and the restart is posted to run 500 ms later on
                // the main thread.
                changeBaseUrl(v)
                Handler().postDelayed({
                    restartApp()
                }, 500)
            }
            .show()
    }

    fun changeBaseUrl(v: View?) {
        // The release and both pre presets set SP_RELEASE_SERVER to true, while the test, user
        // presets and custom entry set it to false.
        when (v?.id) {
            R.id.btn_release -> {
                SPUtils.put(SpKeys.SP_BASE_URL, "https://release.example/")
                SPUtils.put(SpKeys.SP_RELEASE_SERVER, true)
            }
            R.id.btn_pre_1 -> {
                SPUtils.put(SpKeys.SP_BASE_URL, "http://203.0.113.10:8888")
                SPUtils.put(SpKeys.SP_RELEASE_SERVER, true)
            }
            R.id.btn_pre_2 -> {
                SPUtils.put(SpKeys.SP_BASE_URL, "http://203.0.113.11:8888")
                SPUtils.put(SpKeys.SP_RELEASE_SERVER, true)
            }
            R.id.btn_test -> {
                SPUtils.put(SpKeys.SP_BASE_URL, "http://test.example/api/")
                SPUtils.put(SpKeys.SP_RELEASE_SERVER, false)
            }
            R.id.btn_user_1 -> {
                SPUtils.put(SpKeys.SP_BASE_URL, "http://172.23.0.233:8080/")
                SPUtils.put(SpKeys.SP_RELEASE_SERVER, false)
            }
            R.id.btn_user_2 -> {
                SPUtils.put(SpKeys.SP_BASE_URL, "http://172.23.0.18:8080/")
                SPUtils.put(SpKeys.SP_RELEASE_SERVER, false)
            }
            R.id.btn_user_3 -> {
                SPUtils.put(SpKeys.SP_BASE_URL, "http://172.23.0.82:8080/")
                SPUtils.put(SpKeys.SP_RELEASE_SERVER, false)
            }
            R.id.btn_user_4 -> {
                SPUtils.put(SpKeys.SP_BASE_URL, "http://172.23.0.234:8080/")
                SPUtils.put(SpKeys.SP_RELEASE_SERVER, false)
            }
            else -> {
                // Custom host typed into the text field
                val et_current = findViewById<EditText>(R.id.et_current)
                // The text is stored as typed, with no trimming or check, so an empty field stores
                // an empty URL.
                SPUtils.put(SpKeys.SP_BASE_URL, et_current.text.toString())
                SPUtils.put(SpKeys.SP_RELEASE_SERVER, false)
            }
        }
        // Reads the value back with no default, so the field shows exactly what was just saved.
        findViewById<EditText>(R.id.et_current).setText(
            SPUtils.getString(
                SpKeys.SP_BASE_URL
            )
        )
    }

    fun restartApp() {
        val intent = Intent(this, SplashActivity::class.java)
        // NEW_TASK together with CLEAR_TASK drops the current activity stack, so SplashActivity
        // starts as the only activity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        // Kills this process right after requesting the launch, so nothing built from the old URL
        // stays in memory.
        Process.killProcess(Process.myPid())
    }
}
