/*
 * Runs the add-sub-account screen: the confirm button checks the phone and password fields and, if
 * both pass, hands them to the view model. Two LiveData observers report back: one passes each
 * request status to NetworkError for progress display, and the other closes the screen with a
 * success result once a non-null value arrives.
 */
package com.bratatro.ehugroup.module.mine.subaccount

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.base.BaseFragment
import com.bratatro.ehugroup.request.NetworkError
import com.bratatro.ehugroup.utilitie.utils.EditTextUtil
import com.github.carecluse.superutil.RegexUtils
import com.github.carecluse.superutil.ToastUtils

import kotlinx.android.synthetic.main.fgt_add_sub_account.*
import kotlinx.android.synthetic.main.fgt_add_sub_account.view.*

class AddSubAccountFgt : BaseFragment() {
    companion object {
        @JvmStatic
        fun newInstance() = AddSubAccountFgt()
    }

    // Created on first access and scoped to this fragment, so both observers and the click handler
    // share one instance.
    private val viewModel: AddSubAccountViewModel by lazy {
        ViewModelProviders.of(this).get(AddSubAccountViewModel::class.java)
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fgt_add_sub_account, container, false)

    override fun initView(view: View) {
        initToolbar(getString(R.string.add_sub_account))
        // The field texts are read at click time, and no request is sent while validation fails.
        view.btn_confirm?.setOnClickListener {
            if (isValid())
                viewModel.addSubAccount(et_phone.text.toString(), et_password.text.toString())
        }
        initAction()
    }

    private fun initAction() {
        // Every status is forwarded with the host activity, which NetworkError needs to show or
        // dismiss progress.
        viewModel.addStatus.observe(this, Observer {
            NetworkError.statusWithProgress(_mActivity, it)
        })

        viewModel.add.observe(this, Observer {
            // A null value is ignored, so only a non-null emission counts as success.
            if (it != null) {
                ToastUtils.showShortToast("添加子账号成功！")
                // RESULT_OK tells the fragment that opened this one an account was added; it is set
                // before pop() so it is delivered when this fragment closes.
                setFragmentResult(Activity.RESULT_OK, null)
                pop()
            }
        })
    }


    // Phone must be an 11-digit mobile number, password at least 6 characters
    private fun isValid(): Boolean {
        // Checks run in order and stop at the first failure, so only one field shows an error; a
        // 10-character phone entry fails the length test.
        if (TextUtils.isEmpty(et_phone.text.toString()) || et_phone.text.length != 11 || !RegexUtils.isMobileSimple(et_phone.text.toString())) {
            EditTextUtil.setError(et_phone, getString(R.string.input_11_phone))
            return false
        } else if (TextUtils.isEmpty(et_password.text.toString()) || et_password.text.length < 6) {
            EditTextUtil.setError(et_password, getString(R.string.input_6_8_number))
            return false
        }
        return true
    }

}
