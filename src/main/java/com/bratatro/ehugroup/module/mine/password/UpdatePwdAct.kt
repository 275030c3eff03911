/*
 * Screen for changing or recovering a password, chosen by the change_type extra. initView sets the
 * title and, in modify mode with a stored login token, fills in the phone field and locks it.
 * initAction connects the view model's streams. Load status drives a progress display, and a
 * delivered SMS result starts the resend countdown. Countdown labels set the send button's text
 * and enabled state. A successful update returns the phone and new password as the result before
 * the screen finishes. Clicks validate the fields before calling the view model's request methods.
 */
package com.bratatro.ehugroup.module.mine.password

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.ToastUtils
import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.base.BaseActivity
import com.bratatro.ehugroup.data.local.CacheMgt
import com.bratatro.ehugroup.request.NetworkError
import com.bratatro.ehugroup.utilitie.utils.EditTextUtil
import kotlinx.android.synthetic.main.act_update_pwd.*

class UpdatePwdAct : BaseActivity(), View.OnClickListener {

    companion object {
        const val EXTRAS_CHANGE_TYPE = "change_type" //类型, 1-修改密码, 2-找回密码
        const val EXTRAS_PHONE = "phone"
        const val EXTRAS_PASSWORD = "password"

        const val CHANGE_TYPE_MODIFY = 1
        const val CHANGE_TYPE_FORGET = 2

        fun start(type: Int) {
            val data = Bundle()
            data.putInt(EXTRAS_CHANGE_TYPE, type)
            ActivityUtils.startActivity(data, UpdatePwdAct::class.java)
        }
    }

    private val viewModel: ChangePwdViewModel by lazy {
        ViewModelProvider(this).get(ChangePwdViewModel::class.java)
    }

    private var type = 0

    override fun getLayoutRes() = R.layout.act_update_pwd

    override fun initView() {
        // A missing extra falls back to modify mode. The value is 0 only when there is no intent,
        // which takes the else title and skips the phone prefill.
        type = intent?.getIntExtra(EXTRAS_CHANGE_TYPE, CHANGE_TYPE_MODIFY) ?: 0
        val title = when (type) {
            CHANGE_TYPE_MODIFY -> getString(R.string.change_password)
            CHANGE_TYPE_FORGET -> getString(R.string.find_back_password)
            else -> getString(R.string.change_password)
        }
        initToolbar(title)
        //设置手机号
        val loginInfo = CacheMgt.queryLoginInfo()
        loginInfo?.apply {
            // Without a token the phone field stays empty and editable, even in modify mode.
            if (jwtToken.isNullOrBlank()) return@apply
            if (type == CHANGE_TYPE_MODIFY) {
                et_phone.setText(user?.phone ?: "")
                et_phone.isEnabled = false
            }
        }
    }

    override fun initAction() {
        viewModel.updatePwdStatus.observe(this) { NetworkError.statusWithProgress(this, it) }
        // Runs once the update Resource delivers data. The typed phone and new password go back as
        // extras with RESULT_OK, and the screen closes.
        viewModel.updatePwd.observe(this) {
            ToastUtils.showShort("修改密码成功！")
            val intent = Intent()
            intent.putExtra(EXTRAS_PHONE, et_phone?.text.toString())
            intent.putExtra(EXTRAS_PASSWORD, et_new_pwd?.text.toString())
            setResult(Activity.RESULT_OK, intent)
            finish()
        }

        // The button is enabled only while the label equals the get-code string, which the view
        // model posts when the countdown ends. Every seconds label disables it, so the code cannot
        // be re-requested mid-countdown.
        viewModel.countDownLiveData.observe(this) {
            btn_send_verify_code?.text = it
            //按钮是否可点击
            btn_send_verify_code?.isEnabled =
                it == getString(R.string.get_verification_code)
        }

        // The countdown starts only after the SMS request yields data, not on the click itself.
        viewModel.verifyCode.observe(this) {
            viewModel.codeCountDown()
        }
        viewModel.verifyCodeStatus.observe(this) { NetworkError.statusWithProgress(this, it) }

        btn_send_verify_code?.setOnClickListener(this)
        btn_submit?.setOnClickListener(this)
    }

    // Blank is checked before format, so only one error shows. The same check guards both the send
    // and submit buttons.
    private fun isPhoneValid(): Boolean {
        when {
            et_phone?.text.isNullOrBlank() -> {
                EditTextUtil.setError(et_phone, "请输入手机号！")
                return false
            }
            !RegexUtils.isMobileSimple(et_phone?.text) -> {
                EditTextUtil.setError(et_phone, "手机号格式错误！")
                return false
            }
            else -> {
            }
        }
        return true
    }

    private fun isValid(): Boolean {
        if (!isPhoneValid()) return false

        // Checks stop at the first failing field, so each click sets at most one error, in phone,
        // code, password order.
        when {
            et_verify_code?.text.isNullOrBlank() -> {
                EditTextUtil.setError(et_verify_code, "请输入验证码！")
                return false
            }
            et_new_pwd?.text.isNullOrBlank() -> {
                EditTextUtil.setError(et_new_pwd, "请输入新密码！")
                return false
            }
            // Parsed as (length ?: 0) < 6, so a 5-character password fails and 6 passes.
            et_new_pwd?.length() ?: 0 < 6 -> {
                EditTextUtil.setError(et_new_pwd, "密码长度最小6位！")
                return false
            }
            else -> {
            }
        }
        return true
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_send_verify_code -> {//发送验证码
                //检查手机号是否合法
                if (isPhoneValid()) {
                    // Only the phone is validated here. The code and password are checked on
                    // submit.
                    viewModel.requestVerifyCode(et_phone?.text.toString())
                }
            }
            R.id.btn_submit -> {
                if (isValid()) {
                    // Arguments follow requestUpdatePwd's order of phone, new password, then SMS
                    // code.
                    viewModel.requestUpdatePwd(
                        et_phone?.text.toString(),
                        et_new_pwd?.text.toString(),
                        et_verify_code?.text.toString()
                    )
                }
            }
        }
    }

}
