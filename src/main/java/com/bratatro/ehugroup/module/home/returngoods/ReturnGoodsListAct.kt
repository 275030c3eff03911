/*
 * Shows a paged, pull-to-refresh list of return requests and lets the user refuse or agree to each
 * one. A tap on a row first stores its position in selectChangeItemPosition. Refusing goes through
 * a confirm dialog. Agreeing goes to a refund-amount dialog for order type 2, and for other orders
 * fetches return info from the view model. Results arrive through the LiveData observers wired in
 * requestListeners. Refuse and agree results post a HomeRefreshEvent and patch the stored row's
 * returnApplyStatus in place, while fetched return info opens one of two reason screens, so the
 * position must be saved before any request starts.
 */
package com.bratatro.ehugroup.module.home.returngoods

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.base.BaseActivity
import com.bratatro.ehugroup.data.model.ReturnGoods
import com.bratatro.ehugroup.data.model.ReturnInfo
import com.bratatro.ehugroup.eventbus.ApplyStatusEvent
import com.bratatro.ehugroup.eventbus.HomeRefreshEvent
import com.bratatro.ehugroup.module.home.returnreason.ReturnReasonAct
import com.bratatro.ehugroup.module.home.returnreason.ReturnReasonResultAct
import com.bratatro.ehugroup.module.order.all.OrderDetaiAct
import com.bratatro.ehugroup.request.NetworkError
import com.bratatro.ehugroup.request.Status
import com.bratatro.ehugroup.utilitie.utils.EditTextUtil
import com.bratatro.ehugroup.utilitie.utils.MoneyTextUtil
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.CenterPopupView
import kotlinx.android.synthetic.main.act_return_goods_list.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import kotlin.math.roundToInt

class ReturnGoodsListAct : BaseActivity() {

    /**
     * Created on first access; ViewModelProvider hands back the same view model for this activity
     * across configuration changes.
     */
    internal val viewModel by lazy { ViewModelProvider(this).get(ReturnGoodsListViewModel::class.java) }
    private val adapter by lazy { ReturnGoodsListAdapter(this) }

    /**
     * Adapter data index of the row last acted on. The observers and notify helpers read it only
     * after an asynchronous response, so every click handler sets it before sending a request.
     */
    private var selectChangeItemPosition: Int? = null
    /**
     * True only when the agree button started the info fetch; the returnInfo observer then demands
     * status 1 before opening a screen.
     */
    private var isClickAgreeBtn = false

    override fun getLayoutRes(): Int {
        return R.layout.act_return_goods_list
    }

    override fun initView() {
        initToolbar("退货申请")
        registerEvent()

        recycler_view.layoutManager = LinearLayoutManager(this)
        recycler_view.adapter = adapter
        adapter.setEmptyView(R.layout.layout_empty)

        // The reason link clears the flag, so the fetched info opens whichever reason screen
        // matches its status, even when the request is no longer at status 1.
        adapter.onClickReturnReasonListener = object : ReturnGoodsListAdapter.OnClickReturnReasonListener {
            override fun onClick(position: Int) {
                isClickAgreeBtn = false

                selectChangeItemPosition = position
                val goods = adapter.getItem(position).data as? ReturnGoods
                goods?.let { agreeReturn(it) }
            }
        }

        adapter.setOnItemChildClickListener { _, view, position ->
            selectChangeItemPosition = position
            val goods = adapter.getItem(position).data as? ReturnGoods
            goods?.let {
                when (view.id) {
                    R.id.btn_refuse -> showRefuseDialog(it.orderId!!)
                    R.id.btn_agree -> {
                        isClickAgreeBtn = true
                        agreeReturn(it)
                    }
                }
            }
        }
        adapter.setOnItemClickListener { _, _, position ->
            val goods = adapter.getItem(position).data as? ReturnGoods
            goods?.let { OrderDetaiAct.start(it.orderId!!) }
        }
        // Scrolling to the end asks the view model for the next page; the outcome comes back
        // through refreshState.
        adapter.loadMoreModule?.setOnLoadMoreListener { viewModel.loadMore() }
        sl_refresh.setOnRefreshListener { viewModel.requestReturnGoodsList() }

        requestListeners()
        // Fires the refresh listener above, so the first page loads through requestReturnGoodsList
        // without a separate call.
        sl_refresh.autoRefresh()
    }

    /**
     * Example: a row with orderType 2 and paymentAmount 30.0 opens a dialog whose valid range is
     * above 0 and up to 30.0; any other type fetches return info instead, handled in the
     * returnInfo observer.
     */
    private fun agreeReturn(goods: ReturnGoods) {
        if (goods.orderType == 2) {
            showRefundAmountDialog(goods.orderId!!, goods.paymentAmount)
        } else {
            viewModel.getReturnInfo(goods.orderId!!)
        }
    }

    private fun requestListeners() {
        viewModel.goodsList.observe(this, Observer {
            // Each emitted page of rows is handed to the adapter.
            adapter.addNewGoodsData(it)
        })
        viewModel.loadStatus.observe(this, Observer {
            NetworkError.error(this@ReturnGoodsListAct, it.throwable)
        })
        viewModel.refreshState.observe(this, Observer {
            if (it != null) {
                // Every state except REFRESH stops the pull spinner, including load-more outcomes,
                // so a load-more result also ends a pending refresh.
                if (it != Status.REFRESH) sl_refresh?.finishRefresh()
                when (it) {
                    Status.REFRESH_SUCCESS -> adapter.setRefresh(true)
                    Status.LOAD_MORE_SUCCESS -> adapter.loadMoreModule?.loadMoreComplete()
                    Status.LOAD_MORE_END -> adapter.loadMoreModule?.loadMoreEnd()
                    Status.LOAD_MORE_FAILED -> adapter.loadMoreModule?.loadMoreFail()
                    else -> Unit
                }
            }
        })
        viewModel.refuseNetworkState.observe(this, Observer {
            NetworkError.statusWithProgress(this@ReturnGoodsListAct, it)
        })
        viewModel.refuse.observe(this, Observer {
            EventBus.getDefault().post(HomeRefreshEvent())
            notifyRefuseChange()
        })
        viewModel.agreeNetworkState.observe(this, Observer {
            NetworkError.statusWithProgress(this@ReturnGoodsListAct, it)
        })
        viewModel.agree.observe(this, Observer {
            EventBus.getDefault().post(HomeRefreshEvent())
            showAgreedDialog()
        })
        viewModel.returnInfo.observe(this, Observer {
            it?.let {
                // On the agree path, a status other than 1 means the row on screen is stale, so
                // only a toast is shown and no screen opens.
                if (isClickAgreeBtn && it.returnApplyStatus != 1) {
                    ToastUtils.showShort("订单状态已变更，请刷新后重试！")
                } else {
                    // The position was stored by the click handler that started getReturnInfo, so
                    // it points at the row whose info just arrived.
                    startReasonAct(adapter.getItem(selectChangeItemPosition!!).data as ReturnGoods, it)
                }
            }
        })
        viewModel.returnInfoState.observe(this, Observer {
            NetworkError.statusWithProgress(this@ReturnGoodsListAct, it)
        })
    }

    private fun startReasonAct(goods: ReturnGoods, returnInfo: ReturnInfo) {
        // Status 1 opens the editable reason screen and passes the orderId; any other status opens
        // the read-only result screen without it. A missing image or name is sent as an empty
        // string.
        if (returnInfo.returnApplyStatus == 1) {
            ReturnReasonAct.start(
                goods.orderId!!,
                goods.goodsImage ?: "",
                goods.goodsName ?: "",
                goods.currentPrice,
                goods.originalPrice,
                goods.paymentAmount,
                returnInfo
            )
        } else {
            ReturnReasonResultAct.start(
                goods.goodsImage ?: "",
                goods.goodsName ?: "",
                goods.currentPrice,
                goods.originalPrice,
                goods.paymentAmount,
                returnInfo
            )
        }
    }

    private fun showRefuseDialog(orderId: Long) {
        // Tapping outside does not dismiss, and only the confirm callback sends the refuse
        // request.
        XPopup.Builder(this)
            .dismissOnTouchOutside(false)
            .maxWidth((ScreenUtils.getScreenWidth() * 0.8).roundToInt())
            .asConfirm(null, "拒绝本次退货申请？") {
                viewModel.refuseReturn(orderId)
            }
            .bindLayout(R.layout.dlg_with_two_btn)
            .show()
    }

    /**
     * realPay is both the displayed amount and the upper limit a refund may reach.
     */
    private fun showRefundAmountDialog(orderId: Long, realPay: Double) {
        XPopup.Builder(this)
            .dismissOnTouchOutside(false)
            .maxWidth((ScreenUtils.getScreenWidth() * 0.8).roundToInt())
            .asCustom(object : CenterPopupView(this) {
                override fun getImplLayoutId() = R.layout.dlg_agree_refund

                override fun onCreate() {
                    super.onCreate()
                    val tvAmount = findViewById<TextView>(R.id.tv_amount)
                    tvAmount.text = MoneyTextUtil.getMoneyText(realPay)

                    val etRefund = findViewById<EditText>(R.id.et_refund)
                    val tvError = findViewById<TextView>(R.id.tv_error)
                    val tvCancel = findViewById<TextView>(R.id.tv_cancel)
                    val tvAgree = findViewById<TextView>(R.id.tv_confirm)

                    etRefund.filters = arrayOf(EditTextUtil.RangeFilter(false, 0.0, 99999.0, 2))
                    etRefund.addTextChangedListener(object : TextWatcher {
                        override fun afterTextChanged(s: Editable?) {
                            // Example with realPay 30.0: "30" or "0.5" hides the hint, while "",
                            // "0" or "30.01" shows it.
                            val amount = s.toString().toDoubleOrNull()
                            // the error hint is hidden only for a finite amount in (0, realPay]
                            tvError.visibility =
                                if (amount != null && !amount.isInfinite() && !amount.isNaN() && amount > 0 && amount <= realPay) View.INVISIBLE else View.VISIBLE
                        }

                        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                    })
                    tvCancel.setOnClickListener { dismiss() }
                    tvAgree.setOnClickListener {
                        if (tvError.visibility == View.INVISIBLE) {
                            viewModel.agreeReturn(orderId, etRefund.text.toString().toDouble())
                            dismiss()
                        }
                    }
                }
            })
            .show()
    }

    /**
     * Shown after a successful agree; its single button patches the row, so the list updates only
     * once the user acknowledges.
     */
    private fun showAgreedDialog() {
        XPopup.Builder(this)
            .dismissOnTouchOutside(false)
            .maxWidth((ScreenUtils.getScreenWidth() * 0.8).roundToInt())
            .asConfirm(null, "请收回退货商品，由司机带回！\n平台审核通过后退款") {
                notifyAgreeItemChange()
            }
            .hideCancelBtn()
            .bindLayout(R.layout.dlg_with_one_btn)
            .show()
    }

    /**
     * Marks the row agreed (status -1) locally instead of refetching. getOrNull skips the update
     * if the list no longer has that index, and a missing position falls back to row 0.
     */
    private fun notifyAgreeItemChange() {
        (adapter.data.getOrNull(selectChangeItemPosition ?: 0)?.data as? ReturnGoods)?.returnApplyStatus = -1
        // Data indexes exclude header views, so the header count is added: index 3 with one header
        // redraws adapter position 4.
        adapter.notifyItemChanged((selectChangeItemPosition ?: 0) + adapter.headerLayoutCount)
    }

    private fun notifyRefuseChange() {
        (adapter.data.getOrNull(selectChangeItemPosition ?: 0)?.data as? ReturnGoods)?.returnApplyStatus = 5
        adapter.notifyItemChanged((selectChangeItemPosition ?: 0) + adapter.headerLayoutCount)
    }

    /**
     * Delivered on the main thread because the handler changes adapter data. Like the agreed
     * dialog's button, it marks the last selected row as agreed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onApplyStatusEvent(event: ApplyStatusEvent) {
        notifyAgreeItemChange()
    }
}
