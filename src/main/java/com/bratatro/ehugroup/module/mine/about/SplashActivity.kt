/*
 * Routes a fresh start to LoginActivity when the cached user has no JWT token, or to MainActivity
 * otherwise, then closes itself.
 */
package com.bratatro.ehugroup.module.mine.about

import android.content.Intent
import android.text.TextUtils

import com.bratatro.ehugroup.base.BaseActivity
import com.bratatro.ehugroup.data.local.CacheMgt
import com.bratatro.ehugroup.module.main.MainActivity
import com.bratatro.ehugroup.module.mine.login.LoginActivity

class SplashActivity : BaseActivity() {
    override fun initAction() {
        val result = CacheMgt.queryUser()
        // TextUtils.isEmpty treats a null user or null token as empty, so both cases go to login.
        if (TextUtils.isEmpty(result?.jwtToken)) {
            startActivity(Intent(this, LoginActivity::class.java))
        } else {
            startActivity(Intent(this, MainActivity::class.java))
        }
        finish()
    }
}
