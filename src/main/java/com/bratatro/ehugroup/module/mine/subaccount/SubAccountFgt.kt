/*
 * Shows a refreshable list of sub-accounts, with a toolbar action to add one and per-row dialogs
 * to reset a password or delete an account. User actions call the view model, and this fragment
 * observes its LiveData results. Each successful update or delete reloads the list, as does an OK
 * result from the add screen. initAction registers the observers through requestListeners before
 * it issues the first list query, so that query's status and result are observed.
 */
package com.bratatro.ehugroup.module.mine.subaccount

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DividerItemDecoration

import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.base.BaseFragment
import com.bratatro.ehugroup.data.model.SubAccount
import com.bratatro.ehugroup.repository.NetworkState
import com.bratatro.ehugroup.request.NetworkError
import com.bratatro.ehugroup.widget.easypopup.EasyPopup
import com.github.carecluse.superutil.ScreenUtils
import com.github.carecluse.superutil.ToastUtils

import kotlinx.android.synthetic.main.fgt_sub_account.*

import kotlin.jvm.JvmStatic

class SubAccountFgt : BaseFragment() {

    /**
     * Obtained through ViewModelProviders.of(this), so the view model is scoped to this fragment
     * and kept across configuration changes; it is created on first access.
     */
    private val viewModel: SubAccountViewModel by lazy { ViewModelProviders.of(this).get(SubAccountViewModel::class.java) }
    private val adapter: SubAccountAdapter by lazy { SubAccountAdapter() }

    companion object {
        @JvmStatic
        fun getInstance() = SubAccountFgt()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fgt_sub_account, container, false)

    override fun initView(view: View) {
        initToolbar(getString(R.string.sub_account_setting))
        setHasOptionsMenu(true)
        // Inflated against root_view without attaching it; the adapter shows this view when its
        // data list is empty.
        adapter.setEmptyView(layoutInflater.inflate(R.layout.layout_empty, root_view, false))
        recycler_view.addItemDecoration(DividerItemDecoration(_mActivity, DividerItemDecoration.VERTICAL))
        recycler_view.adapter = adapter
        // i is the clicked row's adapter position; the !! throws if the item at that position is
        // null.
        adapter.setOnItemChildClickListener { _, view, i ->
            when (view.id) {
                R.id.tv_reset_password -> showResetDlg(adapter.data[i]!!)
                R.id.tv_delete -> showDeleteDlg(adapter.data[i]!!)
            }
        }
        initAction()
    }

    /**
     * Confirmation popup for deleting one sub-account. Outside touches are disabled, so only the
     * close icon or OK dismisses it, and only OK sends the delete request.
     */
    private fun showDeleteDlg(info: SubAccount) {
        val popup = EasyPopup.create(_mActivity)
                .setContentView(R.layout.dlg_single_msg)
                .setAnimationStyle(R.style.AnimBottom)
                .setOnViewListener(object : EasyPopup.OnViewListener {
                    override fun initViews(view: View, popup: EasyPopup) {
                        view.findViewById<ImageView>(R.id.iv_close).setOnClickListener {
                            popup.dismiss()
                        }
                        view.findViewById<Button>(R.id.bt_ok).setOnClickListener {
                            popup.dismiss()
                            viewModel.deleteSubAccount(info.userId)
                        }
                        // The account's phone is formatted into the del_sub_account string
                        // resource.
                        view.findViewById<TextView>(R.id.tv_msg).text = getString(R.string.del_sub_account, info.phone)
                    }
                })
                .setFocusAndOutsideEnable(false)
                .setBackgroundDimEnable(true)
        // Width is 80% of the screen, for example 1080 px gives 864 px; the popup is centered over
        // this fragment's view.
        popup.setWidth((ScreenUtils.getScreenWidth() * 0.80).toInt())
                .showAtLocation(view, Gravity.CENTER, 0, 0)
    }

    /**
     * Popup for setting a new password for the given sub-account, showing its phone as the account
     * label.
     */
    private fun showResetDlg(info: SubAccount) {
        val popup = EasyPopup.create(_mActivity)
                .setContentView(R.layout.dlg_update_sub_account_pwd)
                .setAnimationStyle(R.style.AnimBottom)
                .setOnViewListener(object : EasyPopup.OnViewListener {
                    override fun initViews(view: View, popup: EasyPopup) {
                        view.findViewById<TextView>(R.id.tv_account).text = info.phone
                        view.findViewById<ImageView>(R.id.iv_close).setOnClickListener {
                            popup.dismiss()
                        }
                        view.findViewById<Button>(R.id.bt_ok).setOnClickListener {
                            val inputPwd: EditText = view.findViewById(R.id.input_pwd)
                            // New password must be 6 to 8 characters long
                            if (TextUtils.isEmpty(inputPwd.text.toString()) || inputPwd.text.length < 6 || inputPwd.text.length > 8) {
                                ToastUtils.showShortToast(getString(R.string.input_6_8_number))
                                return@setOnClickListener
                            }
                            // The popup closes only after valid input has been sent; any rejected
                            // input returns above without closing it.
                            viewModel.updateSubAccount(info.userId, info.phone, inputPwd.text.toString())
                            popup.dismiss()
                        }
                    }
                })
                .setFocusAndOutsideEnable(false)
                .setBackgroundDimEnable(true)
        popup.setWidth((ScreenUtils.getScreenWidth() * 0.80).toInt())
                .showAtLocation(view, Gravity.CENTER, 0, 0)
    }

    private fun initAction() {
        requestListeners()
        // Pull-to-refresh reruns the same query; the spinner is driven by the listStatus observer,
        // not by this listener.
        refresh_layout.setOnRefreshListener { viewModel.querySubAccountList() }
        viewModel.querySubAccountList()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The item has no id and is identified by its title, which onOptionsItemSelected compares
        // against the same string resource.
        menu.add(getString(R.string.add))?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (getString(R.string.add) == item.title)
            // Request code 100 must match the check in onFragmentResult.
            startForResult(AddSubAccountFgt.newInstance(), 100)
        return super.onOptionsItemSelected(item)
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        // Only an OK result from the add screen reloads the list; a cancel or another request code
        // leaves it unchanged.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            viewModel.querySubAccountList()
        }
    }

    private fun requestListeners() {
        viewModel.updateStatus.observe(this, Observer { NetworkError.statusWithProgress(_mActivity, it) })
        viewModel.update.observe(this, Observer {
            // A null value is ignored; a non-null result is treated as success, shows a toast and
            // reloads the list.
            if (it != null) {
                ToastUtils.showShortToast("修改密码成功！")
                viewModel.querySubAccountList()
            }
        })
        viewModel.deleteStatus.observe(this, Observer { NetworkError.statusWithProgress(_mActivity, it) })
        viewModel.delete.observe(this, Observer {
            if (it != null) {
                ToastUtils.showShortToast("删除子账号成功！")
                viewModel.querySubAccountList()
            }
        })
        viewModel.listStatus.observe(this, Observer {
            // The spinner stays on only while the state equals LOADING; any other state, including
            // null, turns it off.
            refresh_layout.isRefreshing = it == NetworkState.LOADING
            it?.apply {
                throwable?.let { e -> NetworkError.error(_mActivity, e) }
            }
        })
        viewModel.list.observe(this, Observer {
            // A null list becomes an empty one, so the adapter falls back to its empty view; the
            // result is copied into a mutable list for the adapter.
            adapter.setNewData(it?.toMutableList() ?: ArrayList())
        })
    }

}
