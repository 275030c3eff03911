/*
 * Looks up pickup orders in one of three ways: by scanning a QR code that carries a customer's
 * openid and nickname, by typing a phone number, or, when opened with the show-all extra, by
 * listing every pending order. Each lookup sets clientName and isInvalidCode and then asks the
 * view model for a list. The view model's LiveData streams are observed in requestListeners and
 * drive the adapter, the header and the pending-count text. Confirming pickup on a row in status 1
 * or 2 marks it status 3 and subtracts its buyCount from pendingCount.
 */
package com.bratatro.ehugroup.module.home.scan

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.chad.library.adapter.base.BaseQuickAdapter
import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.base.BaseScanActivity
import com.bratatro.ehugroup.data.model.ScanResult
import com.bratatro.ehugroup.module.order.OrderDetailActivity
import com.bratatro.ehugroup.repository.Status
import com.bratatro.ehugroup.request.NetworkError
import com.github.carecluse.superutil.JsonUtils
import com.github.carecluse.superutil.KeyboardUtils
import com.github.carecluse.superutil.RegexUtils
import com.github.carecluse.superutil.SpannableStringUtils
import com.gyf.immersionbar.ImmersionBar
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.CaptureManager
import kotlinx.android.synthetic.main.act_scan_check.*
import kotlinx.android.synthetic.main.layout_empty.view.*
import com.chad.library.adapter.base.listener.OnItemChildClickListener

class ScanCheckActivity : BaseScanActivity() {
    companion object {
        /**
         * Intent extra key. When it is true, initAction requests the list with both the phone and
         * the openid null.
         */
        const val EXTRA_SHOW_ALL = "is_show_all"
    }
    private val viewModel by lazy {
        ViewModelProviders.of(this).get(ScanCheckViewModel::class.java)
    }

    private val adapter by lazy { ScanCheckApt() }
    /**
     * Adapter index of the row awaiting confirmation. The ack observer reads it, so only the row
     * tapped last is updated.
     */
    private var position: Int = 0
    /**
     * Holds the scanned nickname or the searched phone number and is handed to the adapter on each
     * list delivery. It stays empty in show-all mode, which is what lets the header read "全部".
     */
    private var clientName: String = ""
    private var isShowAll: Boolean = false
    /**
     * Chooses between the invalid-code message and the no-data message in setEmptyText.
     */
    private var isInvalidCode: Boolean = false
    private val emptyView by lazy {
        LayoutInflater.from(this).inflate(R.layout.layout_empty, null)
    }

    /**
     * Taken from totalCount of the first order in the last delivered list. It is null until a
     * non-empty list arrives.
     */
    private var pendingCount: Int? = null

    override fun init(savedInstanceState: Bundle?) {
        setContentView(R.layout.act_scan_check)

        initStatusBar()
        // Falls back to false when the intent or the extra is missing.
        isShowAll = intent?.getBooleanExtra(EXTRA_SHOW_ALL, false) ?: false

        super.init(savedInstanceState)
    }

    private fun initStatusBar() {
        // Clears the base class's immersion flag and applies a transparent status bar here
        // instead.
        isUseImmersionBar = false
        ImmersionBar.with(this).transparentStatusBar().init()
    }

    override fun initView() {

        adapter.setEmptyView(emptyView)
        recycler_view.adapter = adapter
    }

    override fun initAction() {
        et_phone.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                // The search icon is enabled only for non-blank text. searchByPhone still checks
                // the number's format.
                iv_search.isEnabled = p0 != null && !p0.isBlank()
            }

            override fun beforeTextChanged(
                p0: CharSequence?,
                p1: Int,
                p2: Int,
                p3: Int
            ) {
            }

            override fun onTextChanged(
                p0: CharSequence?,
                p1: Int,
                p2: Int,
                p3: Int
            ) {
            }
        })

        iv_back.setOnClickListener { onBackPressed() }

        capture.setScanResultListener(object : CaptureManager.ScanResultListener {
            override fun returnResultTimeout() {

            }

            override fun returnResult(result: BarcodeResult?) {
                result?.let {
                    // The scanned text is parsed as JSON. If parsing fails or openid or nickName
                    // is blank, the code counts as invalid: the list is cleared and the invalid
                    // message is shown, and no request is made.
                    val userInfo = JsonUtils.parseObject(it.text, ScanResult::class.java)
                    if (userInfo == null || userInfo.openid == null || userInfo.openid.isBlank() || userInfo.nickName.isBlank()) {
                        isInvalidCode = true
                        setEmptyText()
                        adapter.setNewData(mutableListOf())
                    } else {
                        isInvalidCode = false
                        clientName = userInfo.nickName
                        // The list observer only refills this with "全部", and only in show-all mode
                        // with a blank client name.
                        tv_name.text = ""
                        viewModel.requestList(null, userInfo.openid)
                    }

                    // Runs after every non-null result, valid or invalid.
                    capture.resetScanSame(500)
                }
            }

        })

        iv_search.setOnClickListener { searchByPhone(et_phone.text.toString()) }
        refresh_layout?.setOnRefreshListener { viewModel.requestRefresh() }
        adapter.loadMoreModule.setOnLoadMoreListener(
            { viewModel.requestLoadMore() }
        )
        // An item with no orderId opens the detail screen with 0L.
        adapter.setOnItemClickListener { _, _, position ->
            startActivity(
                Intent(
                    this@ScanCheckActivity,
                    OrderDetailActivity::class.java
                ).putExtra("orderId", adapter.getItem(position)?.orderId ?: 0L)
            )
        }
        adapter.setOnItemChildClickListener(
            OnItemChildClickListener { _, _, position ->
                val order = adapter.data[position]
                // Only statuses 1 and 2 can be confirmed. The position is stored before the dialog
                // opens because the ack observer indexes with it.
                if (order.status == 1 || order.status == 2) {
                    this@ScanCheckActivity.position = position
                    showConfirmDlg(order.orderId)
                }
            })
        requestListeners()

        // A non-blank "phone" extra runs the same search as tapping the search icon.
        intent.getStringExtra("phone")?.let {
            if (it.isNotBlank()) {
                et_phone.setText(it)
                searchByPhone(it)
            }
        }

        // 显示全部待取货清单
        if (isShowAll) {
            viewModel.requestList(null, null)
        }
    }

    /**
     * The caller always receives RESULT_OK, whichever way the screen is left.
     */
    override fun onBackPressedSupport() {
        setResult(Activity.RESULT_OK)
        super.onBackPressedSupport()
    }

    private fun showConfirmDlg(orderId: Long) {
        AlertDialog.Builder(this)
            .setTitle("提示")
            .setMessage("确认提货？")
            .setNegativeButton("点错了") { dialog, _ ->
                dialog.dismiss()
            }
            .setPositiveButton("确定") { dialog, _ ->
                dialog.dismiss()
                // The outcome arrives through the ackState observer (progress) and the ack
                // observer (row update).
                viewModel.requestAck(orderId)
            }.show()

    }

    private fun setEmptyText() {
        emptyView.tv_message.text = if (isInvalidCode) "该二维码无效！请检查后重试" else "暂无数据"
    }

    private fun searchByPhone(phone: String) {
        // Input such as "" or "12345" returns silently with no message.
        if (phone.isBlank() || !RegexUtils.isMobileSimple(phone)) {
            return
        }
        KeyboardUtils.hideSoftInput(this)
        isInvalidCode = false
        clientName = phone
        tv_name.text = ""
        ll_header.visibility = View.VISIBLE
        viewModel.requestList(clientName, null)

    }

    private fun requestListeners() {
        viewModel.refreshState.observe(this, Observer {
            it?.let {
                when (it) {
                    Status.REFRESH_SUCCESS -> {
                        // On refresh success the adapter flag is set and the indicator stops. On
                        // failure the indicator is stopped with false.
                        adapter.setWaitRefresh(true)
                        refresh_layout?.finishRefresh()
                    }
                    Status.REFRESH_FAILED -> {
                        refresh_layout?.finishRefresh(false)
                    }
                    Status.LOAD_MORE_SUCCESS -> adapter.loadMoreModule.loadMoreComplete()
                    Status.LOAD_MORE_END -> adapter.loadMoreModule.loadMoreEnd()
                    Status.LOAD_MORE_FAILED -> adapter.loadMoreModule.loadMoreFail()
                    else -> {
                    }
                }
            }
        })
        viewModel.netStatus.observe(this, Observer {
            NetworkError.error(this, it.throwable)
        })

        // clientName and the empty text are applied before the data, so an empty result shows the
        // message that matches the current isInvalidCode.
        viewModel.orderList.observe(this, Observer {
            adapter.clientName = clientName
            setEmptyText()
            adapter.addNewData(it)
            ll_header.visibility = View.VISIBLE
            if (isShowAll && clientName.isBlank()) {
                tv_name.text = "全部"
            }
            // An empty list leaves the previous pendingCount and its text unchanged.
            it.getOrNull(0)?.apply {
                pendingCount = it.getOrNull(0)?.totalCount
                pendingCount?.let { updatePendingCount(it) }
            }
        })
        viewModel.ackState.observe(this, Observer {
            NetworkError.statusWithProgress(this, it)
        })
        viewModel.ack.observe(this, Observer {
            // Applied to the row at the stored position, then the count drops by that row's
            // buyCount. For example, 10 pending minus a buyCount of 3 shows 7.
            adapter.data[position].status = 3
            adapter.notifyItemChanged(position)
            pendingCount = pendingCount!! - adapter.data[position].buyCount
            updatePendingCount(pendingCount!!)
        })
    }

    private fun updatePendingCount(count: Int) {

        // Each color applies to the segment just before it: "共" is black, the count is red and the
        // suffix is black.
        tv_pending_count.text = SpannableStringUtils.getBuilder("共")
            .setForegroundColor(Color.BLACK)
            .append(count.toString())
            .setForegroundColor(Color.RED)
            .append("件待取货商品")
            .setForegroundColor(Color.BLACK)
            .create()

    }
}
