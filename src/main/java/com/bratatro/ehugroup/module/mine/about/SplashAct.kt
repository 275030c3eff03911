/*
 * Decides where the app goes on launch. It first clears cached data when the installed version
 * code is higher than the one stored under "ehu_version". It then checks a fixed set of runtime
 * permissions. If all of them are held, it routes to the main screen or the login screen based on
 * cached login info. Otherwise it explains the permissions in a dialog and requests them, falling
 * back to the system settings page for permissions that were permanently denied. Every exit path
 * calls finish(), so the splash never stays on the back stack.
 */
package com.bratatro.ehugroup.module.mine.about

import android.Manifest
import android.content.Intent
import android.graphics.Color
import androidx.appcompat.app.AlertDialog
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.ToastUtils
import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.base.BaseActivity
import com.bratatro.ehugroup.constant.SpKeys
import com.bratatro.ehugroup.data.local.CacheMgt
import com.bratatro.ehugroup.module.main.MainActivity
import com.bratatro.ehugroup.module.mine.login.LoginAct
import com.bratatro.ehugroup.utilitie.cleanData
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.runtime.Permission

class SplashAct : BaseActivity() {

    /**
     * Holds the phone-state permission plus the library's storage and camera groups. The list is
     * built lazily once, so the first check, the runtime request and the recheck after returning
     * from settings all use the same list.
     */
    private val needPermissions by lazy {
        mutableListOf<String>().apply {
            add(Manifest.permission.READ_PHONE_STATE)
            addAll(Permission.Group.STORAGE)
            addAll(Permission.Group.CAMERA)
        }
    }

    override fun initAction() {
        // Clear cached data once after the app has been upgraded
        val appVersionCode = AppUtils.getAppVersionCode()
        // A missing key reads as 0, so a first install with any positive version code also
        // triggers cleanData(). For example, stored 5 and installed 6 clears the data and writes
        // 6, and the next launch with 6 skips the clear.
        val oldVersionCode = SPUtils.getInstance("ehu_version").getInt(SpKeys.SP_VERSION_CODE, 0)
        if (appVersionCode > oldVersionCode) {
            cleanData()
            // The new version is written only after clearing, so the clear runs once per upgrade.
            SPUtils.getInstance("ehu_version").put(SpKeys.SP_VERSION_CODE, appVersionCode)
        }

        if (hasPermission()) {
            toHome()
        } else {
            showTipDialog()
        }
    }

    private fun toHome() {
        val loginInfo = CacheMgt.queryLoginInfo()
        // Only a store status of 1 together with a non-blank token opens the main screen. Null
        // login info, a null store, any other status or a blank token all go to login.
        if (loginInfo?.store?.status == 1 && !loginInfo.jwtToken.isNullOrBlank()) {
            startActivity(Intent(this, MainActivity::class.java))
        } else {
            startActivity(Intent(this, LoginAct::class.java))
        }
        finish()
    }

    override fun getLayoutRes() = 0

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Back from the permission settings page
        if (requestCode == 100) {
            if (AndPermission.hasPermissions(this, needPermissions.toTypedArray())) {
                toHome()
            } else {
                ToastUtils.showShort("缺少必需的权限！")
                finish()
            }
        }
    }

    private fun showTipDialog() {
        val message = SpanUtils()
            .append("易乎团长需要获取").append("(设备信息)、(存储)").setForegroundColor(Color.BLUE)
            .append("和").setForegroundColor(Color.BLACK).append("(拍照)").setForegroundColor(Color.BLUE)
            .append("权限，来完成扫码取货以及保证您的账号安全").setForegroundColor(Color.BLACK)
            .create()
        AlertDialog.Builder(this)
            .setTitle("权限申请")
            .setMessage(message)
            .setCancelable(false)
            .setNegativeButton("取消") { dialog, _ ->
                dialog.dismiss()
                // Declining closes the splash, so the app cannot be used without the permissions.
                finish()
            }
            .setPositiveButton("确定") { dialog, _ ->
                dialog.dismiss()
                requestPermission()
            }
            .show()

    }

    private fun requestPermission() {
        AndPermission.with(this)
            .runtime()
            .permission(needPermissions.toTypedArray())
            .onGranted {
                toHome()
            }
            .onDenied {
                // A permanently denied permission can no longer be requested through the runtime
                // prompt, so the user is offered the settings page instead. The outcome arrives in
                // onActivityResult with code 100.
                if (AndPermission.hasAlwaysDeniedPermission(this, it)) {
                    AlertDialog.Builder(this)
                        .setCancelable(false)
                        .setTitle(R.string.title_dialog)
                        .setMessage("请授予必需的权限，去设置？")
                        .setPositiveButton(R.string.setting) { dialog, _ ->
                            dialog.dismiss()
                            AndPermission.with(this)
                                .runtime()
                                .setting()
                                .start(100)
                        }
                        .setNegativeButton(R.string.cancel) { dialog, _ ->
                            dialog.dismiss()
                            finish()
                        }
                        .create()
                        .show()
                } else {
                    // The permission was denied but can still be requested, so the app shows a
                    // toast and closes. The next launch finds the permissions missing and shows
                    // the tip dialog again.
                    ToastUtils.showShort("缺少必需的权限！")
                    finish()
                }
            }
            .start()
    }

    private fun hasPermission(): Boolean {
        for (permission in needPermissions) {
            // Each permission is checked on its own, and the loop stops at the first missing one.
            // An empty list would return true.
            if (!AndPermission.hasPermissions(this, permission)) {
                return false
            }
        }
        return true
    }
}
