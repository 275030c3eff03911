/*
 * Lists the current user's sub-accounts and lets the user reset a password, delete an account or
 * open AddSubAccountAct. Each row's buttons open an XPopup dialog that calls the shared
 * SubAccountViewModel. Each successful update or delete, and a RESULT_OK return from the add
 * screen, triggers querySubAccountList again. The refresh layout starts the first query through
 * autoRefresh and stops spinning once the list status leaves LOADING.
 */
package com.bratatro.ehugroup.module.mine.subaccount

import android.app.Activity
import android.content.Intent
import android.view.Menu
import android.view.MenuItem
import android.text.TextUtils
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.base.BaseActivity
import com.bratatro.ehugroup.data.model.SubAccount
import com.bratatro.ehugroup.request.LoadStatus
import com.bratatro.ehugroup.request.NetworkError
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.CenterPopupView
import com.lxj.xpopup.interfaces.OnConfirmListener
import kotlinx.android.synthetic.main.act_sub_account.*
import kotlin.math.roundToInt

class SubAccountAct : BaseActivity() {
    /**
     * Internal rather than private, and lazily created on first use. ViewModelProvider keeps the
     * instance tied to this activity.
     */
    internal val viewModel by lazy {
        ViewModelProvider(this).get(SubAccountViewModel::class.java)
    }

    private val adapter by lazy {
        SubAccountAdapter()
    }

    override fun getLayoutRes(): Int {
        return R.layout.act_sub_account
    }

    override fun initView() {
        initToolbar(getString(R.string.sub_account_setting))
        findViewById<RecyclerView>(R.id.recycler_view).run {
            adapter = this@SubAccountAct.adapter
            this@SubAccountAct.adapter.setEmptyView(R.layout.layout_empty)
        }
        // position indexes adapter.data, so it must match the list last given to setNewData. Only
        // the two ids the adapter registers as child-click views reach this listener.
        adapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.tv_reset_password -> {
                    showResetDlg(adapter.data[position])
                }
                R.id.tv_delete -> {
                    showDeleteDlg(adapter.data[position])
                }
            }
        }
    }

    /**
     * The dialog cannot be dismissed by tapping outside it and is capped at 80% of the screen
     * width. For a 1080 px wide screen, that is 864 px.
     */
    private fun showDeleteDlg(info: SubAccount) {
        XPopup.Builder(this)
            .dismissOnTouchOutside(false)
            .maxWidth((ScreenUtils.getScreenWidth() * 0.8).roundToInt())
            .asConfirm(
                null, getString(R.string.del_sub_account, info.phone),
                OnConfirmListener {
                    // The delete is sent only after the user confirms. The list refreshes from the
                    // delete observer, not here.
                    viewModel.deleteSubAccount(info.userId)
                }
            )
            .bindLayout(R.layout.dlg_with_two_btn)
            .show()
    }

    private fun showResetDlg(info: SubAccount) {
        XPopup.Builder(this)
            .dismissOnTouchOutside(false)
            .maxWidth((ScreenUtils.getScreenWidth() * 0.8).roundToInt())
            .asCustom(object : CenterPopupView(this) {
                override fun getImplLayoutId(): Int {
                    return R.layout.dlg_update_sub_account_pwd
                }

                override fun onCreate() {
                    super.onCreate()
                    findViewById<TextView>(R.id.tv_account).text = info.phone
                    findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
                        dismiss()
                    }
                    // Accepts between 6 and 8 characters inclusive. Seven characters passes; five
                    // or nine shows a toast and keeps the dialog open.
                    findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
                        val password = findViewById<EditText>(R.id.et_password)
                        if (!TextUtils.isEmpty(password.text.toString())
                            && password.text.length >= 6 && password.text.length <= 8
                        ) {
                            viewModel.updateSubAccount(
                                info.userId,
                                info.phone, password.text.toString()
                            )
                            // The dialog is closed before the request finishes. Progress and the
                            // success toast come from the update observers.
                            dismiss()
                        } else {
                            ToastUtils.showShort(getString(R.string.input_6_8_number))
                        }
                    }
                }

            })
            .show()
    }

    override fun initAction() {
        // Observers are attached before autoRefresh fires the first query, so its status and data
        // reach the screen.
        requestListeners()

        refresh_layout.setOnRefreshListener {
            viewModel.querySubAccountList()
        }
        // Starts the refresh animation and runs the listener above, which loads the list.
        refresh_layout.autoRefresh()
    }

    private fun requestListeners() {
        viewModel.updateStatus.observe(this) {
            NetworkError.statusWithProgress(this, it)
        }
        // On success the list is queried again, so it reflects the new state.
        viewModel.update.observe(this) {
            if (it != null) {
                ToastUtils.showShort("修改密码成功！")
                viewModel.querySubAccountList()
            }
        }
        viewModel.deleteStatus.observe(this) {
            NetworkError.statusWithProgress(this, it)
        }
        viewModel.delete.observe(this) {
            if (it != null) {
                ToastUtils.showShort("删除子账号成功！")
                viewModel.querySubAccountList()
            }
        }
        viewModel.listStatus.observe(this) {
            // Any non-LOADING status, success or failure, ends the pull-to-refresh animation.
            if (it != LoadStatus.LOADING) {
                refresh_layout?.finishRefresh()
            }
            // A status carrying a throwable is reported through NetworkError.error.
            it?.throwable?.let { t ->
                NetworkError.error(this, t)
            }
        }
        viewModel.list.observe(this) {
            // A null list becomes an empty one, which makes the adapter show its empty view.
            adapter.setNewData(it?.toMutableList() ?: ArrayList())
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_add, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Every menu item, whatever its id, opens the add screen with request code 100.
        ActivityUtils.startActivityForResult(
            this,
            AddSubAccountAct::class.java,
            100
        )
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The list is re-queried only when the add screen returns RESULT_OK for request 100;
        // cancelling leaves it unchanged.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            viewModel.querySubAccountList()
        }
    }
}
