/*
 * Collects a phone number and password for a new sub-account, checks both locally, and passes them
 * to AddSubAccountViewModel only when valid. Observers registered in initAction show request
 * progress from addStatus and close the screen once add emits a result.
 */
package com.bratatro.ehugroup.module.mine.subaccount

import android.app.Activity
import android.text.TextUtils
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.ToastUtils
import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.base.BaseActivity
import com.bratatro.ehugroup.request.NetworkError
import com.bratatro.ehugroup.utilitie.utils.EditTextUtil
import kotlinx.android.synthetic.main.act_add_sub_account.*

class AddSubAccountAct : BaseActivity() {

    // Created on first use and scoped to this activity by ViewModelProvider, so the confirm click
    // and the observers share one instance.
    private val viewModel by lazy {
        ViewModelProvider(this).get(AddSubAccountViewModel::class.java)
    }

    override fun getLayoutRes(): Int {
        return R.layout.act_add_sub_account
    }

    override fun initView() {
        initToolbar(getString(R.string.add_sub_account))
        findViewById<TextView>(R.id.tv_confirm)?.setOnClickListener {
            if (isValid()) {
                viewModel.addSubAccount(
                    et_phone.text.toString(),
                    et_password.text.toString()
                )
            }
        }
    }

    override fun initAction() {
        viewModel.addStatus.observe(this) {
            NetworkError.statusWithProgress(this, it)
        }
        viewModel.add.observe(this) {
            // A non-null result means the add succeeded; RESULT_OK tells the caller to reload its
            // sub-account list.
            if (it != null) {
                ToastUtils.showShort("添加子账号成功！")
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }

    private fun isValid(): Boolean {
        // Fails on empty text, any length other than 11, or input that RegexUtils.isMobileSimple
        // refuses; a ten-digit number fails the length test before the regex runs.
        if (TextUtils.isEmpty(et_phone.text.toString())
            || et_phone.text.length != 11 || !RegexUtils.isMobileSimple(et_phone.text.toString())
        ) {
            EditTextUtil.setError(et_phone, getString(R.string.input_11_phone))
            return false
        }
        // Fails on empty text or fewer than six characters; the error is set on the field and no
        // request is sent.
        if (TextUtils.isEmpty(et_password.text.toString()) || et_password.text.length < 6) {
            EditTextUtil.setError(et_password, getString(R.string.input_6_8_number))
            return false
        }

        return true
    }
}
