/*
 * A screen for changing a known password or recovering a forgotten one, using the phone number, a
 * verification code and a new password. onCreate reads the mode from the fragment arguments.
 * initView uses that mode to pick the toolbar title and to decide whether the phone field is
 * prefilled. initAction then binds the ViewModel's LiveData to the views: a returned code starts
 * the countdown, the countdown text enables or disables the send button, and a successful update
 * hands phone and password back as the fragment result before popping.
 */
package com.bratatro.ehugroup.module.mine.password

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.base.BaseFragment
import com.bratatro.ehugroup.data.local.CacheMgt
import com.bratatro.ehugroup.request.NetworkError
import com.bratatro.ehugroup.utilitie.utils.EditTextUtil
import com.github.carecluse.superutil.RegexUtils
import com.github.carecluse.superutil.ToastUtils
import kotlinx.android.synthetic.main.fgt_change_pwd.view.*

class ChangePwdFgt : BaseFragment(), View.OnClickListener {

    private val viewModel by lazy {
        ViewModelProviders.of(this).get(ChangePwdViewModel::class.java)
    }

    // This stays 0 when there are no arguments, and initView's else branch then shows the
    // change-password title.
    private var type: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.run {
            // If the key is absent, the mode falls back to modify.
            type = getInt(EXTRAS_CHANGE_TYPE, CHANGE_TYPE_MODIFY)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fgt_change_pwd, container, false)
    }

    // Hides the soft keyboard whenever this fragment stops being the visible one.
    override fun onSupportInvisible() {
        hideSoftInput()
    }

    override fun initView(view: View) {
        val title = when (type) {
            CHANGE_TYPE_MODIFY -> {
                getString(R.string.change_password)
            }
            CHANGE_TYPE_FORGET -> {
                getString(R.string.find_back_password)
            }
            else -> getString(R.string.change_password)
        }
        initToolbar(title)
        CacheMgt.queryUser()?.apply {
            // The phone is prefilled and locked only for a user with a non-blank cached token in
            // modify mode, so forget mode always leaves the field editable.
            if (!jwtToken.isNullOrBlank() && type == CHANGE_TYPE_MODIFY) {
                view.et_phone.run {
                    setText(user?.phone ?: "")
                    isEnabled = false
                }
            }
        }
        // This runs after the view exists because initAction attaches click listeners to its
        // buttons.
        initAction()
    }

    private fun initAction() {
        viewModel.updatePwdStatus.observe(this, Observer { state ->
            NetworkError.statusWithProgress(_mActivity, state)
        })
        viewModel.updatePwd.observe(this, Observer {
            ToastUtils.showShortToast("修改密码成功！")
            // Returns the submitted phone and new password under EXTRAS_PHONE and EXTRAS_PASSWORD
            // to the fragment that started this one.
            setFragmentResult(Activity.RESULT_OK, Bundle().apply {
                putString(EXTRAS_PHONE, view?.et_phone?.text.toString())
                putString(EXTRAS_PASSWORD, view?.et_new_pwd?.text.toString())
            })
            pop()
        })
        viewModel.countDownLiveData.observe(this, Observer {
            view?.btn_send_verify_code?.text = it
            // The button is enabled only when the text equals the idle label, so it stays disabled
            // while any countdown text is showing.
            view?.btn_send_verify_code?.isEnabled = it == getString(R.string.get_verification_code)
        })
        viewModel.verifyCode.observe(this, Observer {
            // The countdown starts only when a code response arrives, not when the button is
            // clicked.
            viewModel.codeCountDown()
        })
        viewModel.verifyCodeStatus.observe(this, Observer { state ->
            NetworkError.statusWithProgress(_mActivity, state)
        })
        view?.btn_send_verify_code?.setOnClickListener(this)
        view?.btn_submit?.setOnClickListener(this)
    }

    private fun isPhoneValid(): Boolean {
        if (view?.et_phone?.text.isNullOrBlank()) {
            EditTextUtil.setError(view?.et_phone, "请输入手机号！")
            return false
        }
        if (!RegexUtils.isMobileSimple(view?.et_phone?.text)) {
            EditTextUtil.setError(view?.et_phone, "手机号格式错误！")
            return false
        }
        return true
    }

    // Checks stop at the first failure, so only one field shows an error at a time. For example, a
    // filled phone and code with the password "12345" fails at the length check.
    private fun isValid(): Boolean {
        if (!isPhoneValid()) return false
        if (view?.et_verify_code?.text.isNullOrBlank()) {
            EditTextUtil.setError(view?.et_verify_code, "请输入验证码！")
            return false
        }
        if (view?.et_new_pwd?.text.isNullOrBlank()) {
            EditTextUtil.setError(view?.et_new_pwd, "请输入新密码！")
            return false
        }
        // If the view is gone, the length falls back to 0, which also fails this check.
        if ((view?.et_new_pwd?.length() ?: 0) < 6) {
            EditTextUtil.setError(view?.et_new_pwd, "密码长度最小6位！")
            return false
        }
        return true
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_send_verify_code -> {
                if (isPhoneValid()) {
                    // Sending a code needs only a valid phone; the other fields are checked only
                    // on submit.
                    viewModel.requestVerifyCode(view?.et_phone?.text.toString())
                }
            }
            R.id.btn_submit -> {
                if (isValid()) {
                    viewModel.requestUpdatePwd(
                        view?.et_phone?.text.toString(),
                        view?.et_new_pwd?.text.toString(),
                        view?.et_verify_code?.text.toString()
                    )
                }
            }
        }
    }

    companion object {
        const val EXTRAS_PHONE = "phone"

        const val EXTRAS_PASSWORD = "password"

        const val EXTRAS_CHANGE_TYPE = "change_type"

        const val CHANGE_TYPE_MODIFY = 1

        const val CHANGE_TYPE_FORGET = 2

        @JvmStatic
        fun getInstance(type: Int): ChangePwdFgt {
            val fgt = ChangePwdFgt()
            fgt.arguments = Bundle().apply {
                putInt(ChangePwdFgt.EXTRAS_CHANGE_TYPE, type)
            }
            return fgt
        }
    }
}
