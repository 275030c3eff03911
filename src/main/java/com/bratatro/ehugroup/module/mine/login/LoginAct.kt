/*
 * Phone-and-password login screen. The login button runs isValid(), which checks the phone, the
 * password and the policy checkbox in that order, before asking LoginViewModel to log in. Two
 * LiveData streams from the view model drive the rest: loginStatus toggles the progress dialog and
 * reports errors, and login delivers the result, which is cached and then routed by store status.
 * The phone number from the last successful login is persisted and prefilled on the next visit. A
 * long press on the logo opens the server-address screen, but only when Constants.DEBUGGABLE is
 * set.
 */
package com.bratatro.ehugroup.module.mine.login

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatEditText
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.base.BaseActivity
import com.bratatro.ehugroup.base.SimpleTitleWebActivity
import com.bratatro.ehugroup.constant.Constants
import com.bratatro.ehugroup.constant.SpKeys
import com.bratatro.ehugroup.constant.Tags
import com.bratatro.ehugroup.data.local.CacheMgt
import com.bratatro.ehugroup.module.main.MainActivity
import com.bratatro.ehugroup.module.mine.about.ChangeBaseUrlAct
import com.bratatro.ehugroup.module.mine.merchant.MerchantInfoAct
import com.bratatro.ehugroup.request.LoadStatus
import com.bratatro.ehugroup.request.NetworkError
import com.bratatro.ehugroup.utilitie.utils.EditTextUtil
import com.umeng.message.PushAgent

class LoginAct : BaseActivity(), View.OnClickListener {

    private val viewModel: LoginViewModel by lazy {
        // Obtained through ViewModelProvider on first use, so the instance survives configuration
        // changes. The observers in initAction() attach to the same instance that requestLogin()
        // drives.
        ViewModelProvider(this).get(LoginViewModel::class.java)
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_version_code).text =
            getString(R.string.version_code_hint, AppUtils.getAppVersionName())

        // Reads the value written by the login observer. A blank value means no earlier successful
        // login, so the field is left empty.
        val phone = SPUtils.getInstance(Constants.SPNAME_PERSISTENCE).getString(SpKeys.SP_LOGIN_PHONE)
        if (phone.isNotBlank()) {
            findViewById<AppCompatEditText>(R.id.et_phone).setText(phone)
        }

        findViewById<TextView>(R.id.bt_login).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_agreement).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_policy).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_policy).setOnClickListener(this)
        // Hidden entry for switching the server address in debug builds
        findViewById<ImageView>(R.id.iv_logo).setOnLongClickListener {
            if (Constants.DEBUGGABLE) {
                startActivity(Intent(this, ChangeBaseUrlAct::class.java))
            }
            // Returns true to consume the long press in every build, even when nothing is opened.
            return@setOnLongClickListener true
        }
    }

    override fun initAction() {
        viewModel.loginStatus.observe(this, Observer { loadStatus ->
            if (loadStatus == LoadStatus.LOADING) {
                // Any status other than LOADING, whether success or failure, hides the progress
                // dialog.
                showProgress()
            } else {
                dismissProgress()
            }
            // Only a status that carries a throwable is passed to NetworkError.
            loadStatus?.throwable?.run { NetworkError.error(this@LoginAct, this) }
        })

        viewModel.login.observe(this, Observer {
            if (it != null) {
                // The phone number is read from the field when the result arrives, not taken from
                // the request. Text edited while the request is loading would therefore be the
                // value saved.
                SPUtils.getInstance(Constants.SPNAME_PERSISTENCE).put(
                    SpKeys.SP_LOGIN_PHONE, findViewById<AppCompatEditText>(R.id.et_phone).text.toString()
                )
                // Stored before routing, so the login info is cached whatever the store status
                // turns out to be.
                CacheMgt.cacheLoginInfo(it)
                // Status 1 opens the main screen and finishes this one. Status -1 opens
                // MerchantInfoAct and keeps this screen. Statuses 0 and 2 show a toast. Any other
                // value, or a null store, does nothing beyond the saving and caching above.
                when (it.store?.status) {
                    1 -> {
                        it.user?.run {
                            // The alias is set only when both the user and its pushToken are
                            // non-null.
                            pushToken?.run { setPushAlias(this) }
                        }
                        startActivity(Intent(this, MainActivity::class.java))
                        finish()
                    }
                    -1 -> MerchantInfoAct.start(false)
                    0 -> ToastUtils.showLong("您的账号已被禁用！")
                    2 -> ToastUtils.showLong("您的注册申请已被驳回！")
                }
            }
        })
    }

    override fun getLayoutRes() = R.layout.act_login

    private fun setPushAlias(pushToken: String) {
        val pushAgent = PushAgent.getInstance(Utils.getApp())
        // Registers the token as the push alias under Constants.PUSH_ALIAS_TYPE. The callback only
        // logs the outcome, and navigation does not wait for it.
        pushAgent.setAlias(pushToken, Constants.PUSH_ALIAS_TYPE) { isSuccess, result ->
            LogUtils.dTag(Tags.PUSH, "Set push alias($pushToken)：isSuccess = [$isSuccess], result = [$result]")
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.bt_login -> {
                if (isValid()) {
                    viewModel.requestLogin(
                        findViewById<AppCompatEditText>(R.id.et_phone).text.toString(),
                        findViewById<AppCompatEditText>(R.id.et_pwd).text.toString()
                    )
                }
            }
            R.id.tv_agreement -> {
                val intent = Intent(this, SimpleTitleWebActivity::class.java)
                intent.putExtra("title", getString(R.string.app_name))
                intent.putExtra("url", "https://web.agreement.example/static/web/pact/index.html?pact=appehugroupuser")
                startActivity(intent)
            }
            R.id.tv_policy -> {
                val intent = Intent(this, SimpleTitleWebActivity::class.java)
                intent.putExtra("title", getString(R.string.app_name))
                intent.putExtra("url", "https://web.agreement.example/static/web/pact/index.html?pact=appehugroupcommun")
                startActivity(intent)
            }
            // Tapping anywhere in the policy row flips the checkbox, not only the box itself.
            R.id.ll_policy -> findViewById<AppCompatCheckBox>(R.id.cb_policy).run { isChecked = !isChecked }
        }
    }

    private fun isPhoneValid(): Boolean {
        return when {
            findViewById<AppCompatEditText>(R.id.et_phone).text.isNullOrBlank() -> {
                EditTextUtil.setError(findViewById(R.id.et_phone), "请输入手机号！")
                false
            }
            // Reached only with non-blank text, because the branch above catches the empty case
            // first. Each failure therefore shows its own error message.
            !RegexUtils.isMobileSimple(findViewById<AppCompatEditText>(R.id.et_phone).text) -> {
                EditTextUtil.setError(findViewById(R.id.et_phone), "手机号格式错误！")
                false
            }
            else -> true
        }
    }

    private fun isValid(): Boolean {
        return when {
            // isPhoneValid() has already set its own error, so this branch only returns false.
            // Checks stop at the first failure, so the user sees at most one message per tap.
            !isPhoneValid() -> {
                false
            }
            findViewById<AppCompatEditText>(R.id.et_pwd).text.isNullOrBlank() -> {
                EditTextUtil.setError(findViewById(R.id.et_pwd), "请输入密码！")
                false
            }
            !findViewById<AppCompatCheckBox>(R.id.cb_policy).isChecked -> {
                ToastUtils.showShort("请先阅读并同意用户协议及隐私政策")
                false
            }
            else -> true
        }
    }
}
