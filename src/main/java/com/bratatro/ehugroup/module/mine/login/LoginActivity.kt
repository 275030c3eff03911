/*
 * Runs the login screen. A radio group switches one input field between password mode and
 * verification-code mode, and each mode keeps its own text. Clicks check the phone and field, then
 * call request methods on LoginViewModel. Observers on its LiveData show progress and errors, run
 * the code countdown, and open the agreement page. A login result sets a push alias, caches the
 * user, opens MainActivity and finishes this screen.
 */
package com.bratatro.ehugroup.module.mine.login

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.view.View

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.base.BaseActivity
import com.bratatro.ehugroup.base.BaseApplication
import com.bratatro.ehugroup.base.SimpleTitleWebActivity
import com.bratatro.ehugroup.constant.Constants
import com.bratatro.ehugroup.data.local.CacheMgt
import com.bratatro.ehugroup.module.main.MainActivity
import com.bratatro.ehugroup.repository.NetworkState
import com.bratatro.ehugroup.request.NetworkError
import com.bratatro.ehugroup.utilitie.utils.EditTextUtil
import com.bratatro.ehugroup.utilitie.utils.StringUtil
import com.github.carecluse.superutil.RegexUtils
import com.umeng.message.PushAgent
import com.umeng.message.UTrack

import kotlinx.android.synthetic.main.act_login.*

class LoginActivity : BaseActivity(), View.OnClickListener {

    private lateinit var viewModel: LoginViewModel

    override fun init(savedInstanceState: Bundle?) {
        setContentView(R.layout.act_login)
        super.init(savedInstanceState)
    }

    override fun initAction() {

        // ViewModelProviders scopes the view model to this activity, so it lasts across
        // configuration changes. It must be assigned before registRequestListeners, which reads
        // this lateinit field.
        viewModel = ViewModelProviders.of(this).get(LoginViewModel::class.java)

        registRequestListeners()

        rg_login_state.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rb_login_password -> {
                    // The field's current text is kept here and stored in the tag at the end of
                    // the branch. The text the tag held from the other mode is restored instead.
                    // Example: typing a password, then switching to quick mode, puts the password
                    // in the tag and brings back any code typed earlier.
                    val text = et_pwd.text
                    et_pwd.transformationMethod = PasswordTransformationMethod()
                    et_pwd.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                    et_pwd.hint = "密码"
                    // Password mode limits the field to 16 characters. Quick mode below limits it
                    // to 4 digits.
                    et_pwd.filters = arrayOf(InputFilter.LengthFilter(16))
                    // The field is cleared first, so it stays empty when the tag holds no
                    // Editable, as on the first switch.
                    et_pwd.setText("")
                    (et_pwd.tag as? Editable)?.let {
                        et_pwd.setText(it)
                        et_pwd.setSelection(it.length)
                    }
                    et_pwd.tag = text
                    // The get-code button is shown only in quick mode.
                    bt_get_code.visibility = View.GONE
                }
                R.id.rb_login_quick -> {
                    val text = et_pwd.text
                    et_pwd.transformationMethod = HideReturnsTransformationMethod()
                    et_pwd.inputType = InputType.TYPE_CLASS_NUMBER
                    et_pwd.filters = arrayOf(InputFilter.LengthFilter(4))
                    et_pwd.hint = "验证码"
                    et_pwd.setText("")
                    (et_pwd.tag as? Editable)?.let {
                        et_pwd.setText(it)
                        et_pwd.setSelection(it.length)
                    }
                    et_pwd.tag = text

                    bt_get_code.visibility = View.VISIBLE
                }
            }
        }

        tv_register.setOnClickListener(this)
        bt_login.setOnClickListener(this)
        bt_get_code.setOnClickListener(this)
        tv_forget.setOnClickListener(this)
        tv_agreement_2.setOnClickListener(this)


        iv_logo.setOnLongClickListener {
            return@setOnLongClickListener true
        }
    }

    private fun registRequestListeners() {
        // Each emission becomes the button label. The button is enabled only when the label equals
        // the get_verification_code string. Any other label, such as a countdown value, disables
        // it.
        viewModel.countDownLiveData.observe(this, Observer {
            bt_get_code.text = it
            bt_get_code.isEnabled = it == getString(R.string.get_verification_code)
        })

        // Each value from verifyCode starts a new countdown.
        viewModel.verifyCode.observe(this, Observer {
            viewModel.codeCountDown()
        })

        viewModel.verifyCodeStatus.observe(this, Observer {
            // Only LOADING shows the progress dialog, and any other state hides it. A throwable in
            // the state is passed to NetworkError. The login and agreement status observers below
            // follow the same pattern.
            if (it == NetworkState.LOADING) showProgress() else dismissProgress()
            it?.throwable?.let { it1 ->
                NetworkError.error(this, it1)
            }
        })

        viewModel.loginStatus.observe(this, Observer {
            if (it == NetworkState.LOADING) showProgress() else dismissProgress()
            it?.throwable?.let { it1 ->
                NetworkError.error(this, it1)
            }
        })
        viewModel.login.observe(this, Observer {
            // A null result is ignored. On success, the push alias is set and the result is cached
            // by CacheMgt. The activity then finishes so back does not return to login.
            it?.let { loginResult ->
                registPush(loginResult.user?.pushToken)
                CacheMgt.cacheUser(loginResult)
                startActivity(Intent(this, MainActivity::class.java))
                finish()
            }
        })

        viewModel.agreementStatus.observe(this, Observer {
            if (it == NetworkState.LOADING) showProgress() else dismissProgress()
            it?.throwable?.let { it1 ->
                NetworkError.error(this, it1)
            }
        })

        viewModel.agreement.observe(this, Observer {
            it?.let {
                Intent(this, SimpleTitleWebActivity::class.java).apply {
                    // The title extra is added only when the title is non-null, while content is
                    // always put.
                    it.title?.let { title -> putExtra("title", title) }
                    putExtra("content", it.content)
                    startActivity(this)
                }
            }
        })
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.bt_get_code -> {
                if (isPhoneValid())
                    viewModel.requestVerifyCode(et_phone.text.toString())
            }
            R.id.bt_login -> {
                if (isValid())
                    // Exactly one of the last two arguments carries the field text. Quick mode
                    // sends it as the code with a null password, and password mode sends it as the
                    // password with a null code.
                    viewModel.requestLogin(
                        et_phone.text.toString(),
                        if (rb_login_quick.isChecked) null else et_pwd.text.toString(),
                        if (rb_login_password.isChecked) null else et_pwd.text.toString()
                    )
            }
            R.id.tv_agreement_2 -> {
                viewModel.requestAgreement(1)
            }
        }
    }

    /**
     * 检查手机号是否有效。
     */
    private fun isPhoneValid(): Boolean {
        // A blank phone number gets its own error before the format check runs.
        if (et_phone.text.isNullOrBlank()) {
            EditTextUtil.setError(et_phone, "请输入手机号！")
            return false
        }
        if (!RegexUtils.isMobileSimple(et_phone.text)) {
            EditTextUtil.setError(et_phone, "手机号格式错误！")
            return false
        }
        return true
    }

    private fun isValid(): Boolean {
        // The phone is checked first, so only one error shows at a time, and the password or code
        // field is checked only when the phone passes.
        if (!isPhoneValid()) {
            return false
        }

        if (et_pwd.text.isNullOrBlank()) {
            EditTextUtil.setError(
                et_pwd,
                "请输入${if (rb_login_quick.isChecked) "验证码！" else "密码！"}"
            )
            return false
        }

        return true
    }

    private fun registPush(pushToken: String?) {
        // A null push token skips alias registration, and the login goes on either way.
        pushToken?.let {
            val aliasFromToken = StringUtil.getAliasFromToken(it)
            // The application instance is passed instead of this activity, so the push agent does
            // not hold the activity, which finishes right after login. The alias comes from
            // StringUtil.getAliasFromToken. The callback only logs success or failure and changes
            // no state.
            PushAgent.getInstance(BaseApplication.getInstance()).addAlias(
                aliasFromToken,
                Constants.PUSH_ALIAS_TYPE, object : UTrack.ICallBack {
                    override fun onMessage(isSuccess: Boolean, message: String?) {
                        Log.d(
                            "Push",
                            StringBuilder().apply {
                                if (isSuccess) {
                                    append("umeng push register alias success, pushToken->")
                                        .append(aliasFromToken)
                                } else {
                                    append("umeng push register alias fail,error->")
                                    .append(message)
                                }
                            }.toString()
                        )
                    }

                })
        }
    }
}
