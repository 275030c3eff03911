/*
 * Lets the user choose the server base URL, either from fixed presets or as a typed address, and
 * restarts the app to apply it. Each preset button and the custom menu item go through
 * showWarnDlg, which names the chosen URL. On confirmation, changeBaseUrl writes that URL and a
 * release-server flag into SharedPreferences through SPUtils, and the app is relaunched half a
 * second later. The text field shows the stored URL and also serves as the input for a custom
 * address. When nothing is stored, it falls back to the test address on debuggable builds and the
 * release address otherwise.
 */
package com.bratatro.ehugroup.module.mine.about

import android.graphics.Color
import android.os.Handler
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.SpanUtils
import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.base.BaseActivity
import com.bratatro.ehugroup.constant.Constants
import com.bratatro.ehugroup.constant.SpKeys
import kotlinx.android.synthetic.main.act_change_base_url.*

@Suppress("PrivatePropertyName")
class ChangeBaseUrlAct : BaseActivity(), View.OnClickListener {
    // Preference key for the chosen base URL, read in initView and in the cancel handler and
    // written in changeBaseUrl.
    private val BASE_URL = "base_url"
    private val TEST = "http://test.company.example/api/"
    private val PREPARE_1 = "http://203.0.113.11:8888/"
    private val PREPARE_2 = "http://203.0.113.10:8888/"
    private val RELEASE = "https://release.company.example/"
    private val USER_1 = "http://172.23.0.233:8080/"
    private val USER_2 = "http://172.23.0.18:8080/"
    private val USER_3 = "http://172.23.0.82:8080/"
    private val USER_4 = "http://172.23.0.234:8080/"

    override fun initView() {
        initToolbar("切换服务器")
        // The same fallback is repeated in the cancel handler, so the two must change together.
        val baseUrl = SPUtils.getInstance().getString(BASE_URL, (if (Constants.DEBUGGABLE) TEST else RELEASE))
        et_current.setText(baseUrl)
    }

    override fun initAction() {
        btn_release.setOnClickListener(this)
        btn_test.setOnClickListener(this)
        btn_pre_1.setOnClickListener(this)
        btn_pre_2.setOnClickListener(this)
        btn_user_1.setOnClickListener(this)
        btn_user_2.setOnClickListener(this)
        btn_user_3.setOnClickListener(this)
        btn_user_4.setOnClickListener(this)
    }

    override fun getLayoutRes(): Int = R.layout.act_change_base_url

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_custom, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The menu item is matched by its title text rather than its id, so the custom string
        // resource and the menu item's title must stay identical. Passing null makes the dialog
        // and changeBaseUrl take the typed text from et_current.
        if (item?.title == getString(R.string.custom)) {
            showWarnDlg(null)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onClick(v: View?) {
        showWarnDlg(v)
    }

    // v is the pressed preset button, or null for the custom entry. getBtnUrl maps it to the URL
    // shown in red in the message.
    private fun showWarnDlg(v: View? = null) {
        val spanString = SpanUtils()
                .append("切换Host为")
                .append(getBtnUrl(v)).setForegroundColor(Color.RED).setBoldItalic()
                .append("即将重启App，是否继续？")
                .create()

        AlertDialog.Builder(this)
                .setTitle("警告")
                .setMessage(spanString)
                .setNegativeButton("取消") { dialog, _ ->
                    et_current.setText(SPUtils.getInstance().getString(BASE_URL, (if (Constants.DEBUGGABLE) TEST else RELEASE)))
                    dialog.dismiss()
                }
                .setPositiveButton("继续") { dialog, _ ->
                    dialog.dismiss()
                    // The preference is written before the relaunch is scheduled, so the new value
                    // is already saved when the app restarts.
                    changeBaseUrl(v)
                    Handler().postDelayed(::restartApp, 500)
                }
                .show()
    }

    // Every branch stores the URL from getBtnUrl and differs only in the release flag. The flag is
    // true for the release and both prepare presets, and false for test, the user presets and a
    // custom URL (v null or any other view). Afterwards the field is reloaded from preferences, so
    // it shows exactly what was saved.
    internal fun changeBaseUrl(v: View?) {
        when (v?.id) {
            R.id.btn_release -> {
                SPUtils.getInstance().put(BASE_URL, getBtnUrl(v))
                SPUtils.getInstance().put(SpKeys.SP_RELEASE_SERVER, true)
            }
            R.id.btn_pre_1 -> {
                SPUtils.getInstance().put(BASE_URL, getBtnUrl(v))
                SPUtils.getInstance().put(SpKeys.SP_RELEASE_SERVER, true)
            }
            R.id.btn_test -> {
                SPUtils.getInstance().put(BASE_URL, getBtnUrl(v))
                SPUtils.getInstance().put(SpKeys.SP_RELEASE_SERVER, false)
            }
            R.id.btn_pre_2 -> {
                SPUtils.getInstance().put(BASE_URL, getBtnUrl(v))
                SPUtils.getInstance().put(SpKeys.SP_RELEASE_SERVER, true)
            }
            R.id.btn_user_1 -> {
                SPUtils.getInstance().put(BASE_URL, getBtnUrl(v))
                SPUtils.getInstance().put(SpKeys.SP_RELEASE_SERVER, false)
            }
            R.id.btn_user_2 -> {
                SPUtils.getInstance().put(BASE_URL, getBtnUrl(v))
                SPUtils.getInstance().put(SpKeys.SP_RELEASE_SERVER, false)
            }
            R.id.btn_user_3 -> {
                SPUtils.getInstance().put(BASE_URL, getBtnUrl(v))
                SPUtils.getInstance().put(SpKeys.SP_RELEASE_SERVER, false)
            }
            R.id.btn_user_4 -> {
                SPUtils.getInstance().put(BASE_URL, getBtnUrl(v))
                SPUtils.getInstance().put(SpKeys.SP_RELEASE_SERVER, false)
            }
            else -> {
                SPUtils.getInstance().put(BASE_URL, getBtnUrl(v))
                SPUtils.getInstance().put(SpKeys.SP_RELEASE_SERVER, false)
            }
        }
        et_current.setText(SPUtils.getInstance().getString(BASE_URL))
    }

    // A null or unknown view falls back to whatever is in et_current, which is how a typed custom
    // address is picked up. The text is used exactly as typed, without any check on its format.
    private fun getBtnUrl(v: View?) = when (v?.id) {
        R.id.btn_release -> RELEASE
        R.id.btn_pre_1 -> PREPARE_1
        R.id.btn_test -> TEST
        R.id.btn_pre_2 -> PREPARE_2
        R.id.btn_user_1 -> USER_1
        R.id.btn_user_2 -> USER_2
        R.id.btn_user_3 -> USER_3
        R.id.btn_user_4 -> USER_4
        else -> et_current.text.toString()
    }

    // relaunchApp(true) restarts the app and ends the current process, so all in-memory state is
    // lost and startup code runs again.
    internal fun restartApp() {
        AppUtils.relaunchApp(true)
    }
}
