/*
 * Shows one order's details for the id passed in the launch bundle, and lets the user refuse or
 * approve a pending return. initView attaches the LiveData observers in requestListeners and then
 * requests the order. Each loaded OrderDetail goes through refreshUI, which sets text and
 * visibility from status and returnApplyStatus. The refuse and agree dialogs call the view model;
 * on success, or on result code 10005, the order is reloaded and HomeRefreshEvent is posted. An
 * ApplyStatusEvent re-renders the cached detail locally, without a network call.
 */
package com.bratatro.ehugroup.module.order.all

import android.annotation.SuppressLint
import android.graphics.Paint
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.TimeUtils
import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.base.BaseActivity
import com.bratatro.ehugroup.data.model.OrderDetail
import com.bratatro.ehugroup.data.model.PromoteInfo
import com.bratatro.ehugroup.data.model.ReturnInfo
import com.bratatro.ehugroup.eventbus.ApplyStatusEvent
import com.bratatro.ehugroup.eventbus.HomeRefreshEvent
import com.bratatro.ehugroup.module.home.returnreason.ReturnReasonAct
import com.bratatro.ehugroup.module.home.returnreason.ReturnReasonResultAct
import com.bratatro.ehugroup.request.NetworkError
import com.bratatro.ehugroup.request.Status
import com.bratatro.ehugroup.request.converter.CodeErrorException
import com.bratatro.ehugroup.utilitie.glide.GlideApp
import com.bratatro.ehugroup.utilitie.utils.EditTextUtil
import com.bratatro.ehugroup.utilitie.utils.MoneyTextUtil
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.CenterPopupView
import com.lxj.xpopup.interfaces.OnConfirmListener
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.math.roundToInt
import kotlinx.android.synthetic.main.act_order_detail.*
import kotlinx.android.synthetic.main.dlg_agree_refund.view.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class OrderDetaiAct : BaseActivity() {

    companion object {
        /**
         * Stores the id under "orderId", the same key initView reads back, so both sides must
         * change together.
         */
        fun start(orderId: Long) {
            val bundle = Bundle()
            bundle.putLong("orderId", orderId)
            ActivityUtils.startActivity(bundle, OrderDetaiAct::class.java)
        }
    }

    /**
     * Created lazily and scoped to this activity, so every observer and request in this screen
     * shares one OrderDetailViewModel.
     */
    internal val viewModel by lazy {
        ViewModelProvider(this).get(OrderDetailViewModel::class.java)
    }
    /**
     * The last order passed to refreshUI; it stays null until the first load arrives, and the
     * agree button, startReasonAct and onApplyStatusEvent all read it.
     */
    private var detail: OrderDetail? = null
    /**
     * Shared by every timestamp line in refreshUI; it treats each OrderDetail time field as epoch
     * milliseconds and uses the device's default locale and time zone.
     */
    private val dateFormat = SimpleDateFormat("yyyy/MM/dd  HH:mm:ss")
    /**
     * The order id used for every reload, refusal and approval made from this screen.
     */
    private var oId = 0L

    override fun getLayoutRes(): Int = R.layout.act_order_detail

    override fun initView() {
        initToolbar("订单详情")
        registerEvent()
        // If there are no extras or no "orderId" key, the id falls back to 0.
        oId = intent?.extras?.getLong("orderId", 0) ?: 0
        // Pull-to-refresh goes through requestRefresh; load-more is turned off because the screen
        // shows a single record.
        sl_refresh.setOnRefreshListener { viewModel.requestRefresh() }
        sl_refresh.setEnableLoadMore(false)
        tv_refuse.setOnClickListener {
            showRefuseDialog(oId)
        }
        // Orders with orderType 2 go straight to the refund-amount dialog, capped at paymentAmount
        // (0.0 if absent); all other orders first fetch ReturnInfo, and its observer then opens a
        // return screen.
        tv_agree.setOnClickListener {
            if (detail!!.orderType == 2) {
                showRefundAmountDialog(oId, detail?.paymentAmount ?: 0.0)
            } else {
                viewModel.getReturnInfo(oId)
            }
        }
        // Assigning flags replaces the paint's existing flags, so anti-aliasing has to be OR-ed
        // back in next to the strike-through.
        tv_original_price.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
        tv_goods_original_price.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
        // Observers are attached before the first request, so the response, its status and any
        // errors are handled by them.
        requestListeners()
        viewModel.requestOrderInfo(oId)
    }

    private fun requestListeners() {
        viewModel.order.observe(this, Observer {
            it?.let { it1 -> refreshUI(it1) }
        })
        viewModel.netStatus.observe(this, Observer {
            // Every status other than REFRESH, success or failure, ends the pull-to-refresh
            // spinner; the throwable, which may be null, is then passed to NetworkError.error.
            if (it?.status != Status.REFRESH) {
                sl_refresh?.finishRefresh()
            }
            NetworkError.error(this, it?.throwable)
        })
        viewModel.refuse.observe(this, Observer {
            // After a successful refusal the order is reloaded so the new return state shows, and
            // the home list is told to refresh.
            viewModel.requestOrderInfo(oId)
            EventBus.getDefault().post(HomeRefreshEvent())
        })
        viewModel.refuseNetworkState.observe(this, Observer {
            val throwable = it.throwable
            // Result code 10005 also triggers a reload so the screen matches the server; every
            // state is still passed on for progress and error display.
            if (throwable is CodeErrorException && throwable.resultCode == 10005) {
                viewModel.requestOrderInfo(oId)
            }
            NetworkError.statusWithProgress(this, it)
        })
        // Approval shows a one-button notice whose confirm reloads the order (see
        // showAgreedDialog).
        viewModel.agree.observe(this, Observer {
            showAgreedDialog()
            EventBus.getDefault().post(HomeRefreshEvent())
        })
        viewModel.agreeNetworkState.observe(this, Observer {
            val throwable = it.throwable
            if (throwable is CodeErrorException && throwable.resultCode == 10005) {
                viewModel.requestOrderInfo(oId)
            }
            NetworkError.statusWithProgress(this, it)
        })
        // A non-null ReturnInfo chooses between the reason form and the result screen in
        // startReasonAct.
        viewModel.returnInfo.observe(this, Observer {
            it?.let { it1 -> startReasonAct(it1) }
        })
        viewModel.returnInfoState.observe(this, Observer {
            NetworkError.statusWithProgress(this, it)
        })

    }

    /**
     * Caches the order, then sets the status header from status. Status values outside 1, 2, 3, 5,
     * 6 and 7 leave those views as they were. For example, status 3 with returnApplyStatus 1 shows
     * the "已取货" header, the description set by refreshReturnAbout, and the refuse/agree row.
     */
    @SuppressLint("SetTextI18n")
    private fun refreshUI(detail: OrderDetail) {
        this.detail = detail
        when (detail.status) {
            1 -> {//已付款
                tv_order_status.text = "已付款"
                tv_order_status_des.text = "取货时间：${TimeUtils.millis2String(detail.goodsInfo?.serviceTime
                        ?: 0, "MM月dd日")}"
                tv_order_status_des.visibility = View.VISIBLE
                iv_order_status.setImageResource(R.drawable.daitihuo)
                showRefund(false)
                tv_pay_time.visibility = View.VISIBLE
                tv_use_time.visibility = View.GONE
                tv_return_time.visibility = View.GONE
            }
            2 -> {//待取货
                tv_order_status.text = "待取货"
                tv_order_status_des.text = "取货时间：${TimeUtils.millis2String(detail.goodsInfo?.serviceTime
                        ?: 0, "MM月dd日")}"
                tv_order_status_des.visibility = View.VISIBLE
                iv_order_status.setImageResource(R.drawable.daitihuo)
                showRefund(false)
                tv_pay_time.visibility = View.VISIBLE
                tv_use_time.visibility = View.GONE
                tv_return_time.visibility = View.GONE
            }
            3 -> {//已取货
                tv_order_status.text = "已取货"
                // In the picked-up state the description is shown only when a return application
                // exists; its text comes from refreshReturnAbout.
                tv_order_status_des.visibility =
                        if (detail.returnApplyStatus == 0 || detail.returnApplyStatus == null) View.GONE else View.VISIBLE

                iv_order_status.setImageResource(R.drawable.yitihuo)
                showRefund(false)
                tv_pay_time.visibility = View.VISIBLE
                tv_use_time.visibility = View.VISIBLE
                tv_return_time.visibility = View.GONE
            }
            // Statuses 5 and 6 render the same refunded header.
            5, 6 -> {//已退款
                tv_order_status.text = "已退款"
                tv_order_status_des.text = "付款原路返回"
                tv_order_status_des.visibility = View.VISIBLE
                tv_refund_value.text = MoneyTextUtil.getMoneyText(detail.refundAmount)
                iv_order_status.setImageResource(R.drawable.quxiao)
                showRefund(true)
                tv_pay_time.visibility = View.GONE
                tv_use_time.visibility = View.GONE
                tv_return_time.visibility = View.VISIBLE
            }
            7 -> {//已退货
                tv_order_status.text = "已退货"
                tv_refund_value.text = MoneyTextUtil.getMoneyText(detail.refundAmount)
                tv_order_status_des.visibility = View.VISIBLE
                iv_order_status.setImageResource(R.drawable.quxiao)
                showRefund(true)
                tv_pay_time.visibility = View.VISIBLE
                tv_use_time.visibility = View.GONE
                tv_return_time.visibility = View.VISIBLE

            }
        }
        // Runs after the status switch, so for returnApplyStatus 1 to 5 or -1 its description
        // overrides the pickup-date text set for statuses 1 and 2.
        refreshReturnAbout(detail)
        //用户信息
        tv_user_name.text = "昵称：${detail.userInfo?.nickName ?: ""}"
        tv_user_phone.text =
                "提货人：${detail.consigneeInfo?.name ?: ""}  ${detail.consigneeInfo?.phone ?: ""}"
        tv_user_remark.text = "备注：${detail.consigneeInfo?.remark ?: ""}"
        tv_user_remark.visibility =
                if (TextUtils.isEmpty(detail.consigneeInfo?.remark)) View.GONE else View.VISIBLE
        //订单信息
        tv_order_goods_time.text =
                TimeUtils.millis2String(detail.createTime, "yyyy/MM/dd  HH:mm:ss")
        tv_order_state_time.text = "送达日期：${TimeUtils.millis2String(detail.goodsInfo?.serviceTime
                ?: 0, "MM月dd日")}"
        //商品信息
        tv_goods_name.text = detail.goodsInfo?.goodsName ?: ""
        // buyCount defaults to 1 for this label, but to 0 in the original-total product below.
        // With originalPrice 12.5 and buyCount 3, the crossed-out total is 37.5.
        tv_goods_count.text = "x${detail.goodsInfo?.buyCount ?: 1}"
        tv_goods_price.text =
                MoneyTextUtil.getMoneyText(detail.goodsInfo?.currentPrice ?: 0.0)//商品现价
        tv_goods_original_price.text =
                MoneyTextUtil.getMoneyText(detail.goodsInfo?.originalPrice ?: 0.0)//商品原价
        GlideApp.with(this).load(detail.goodsInfo?.goodsImage).simpleOptions()
                .into(iv_goods_icon)
        tv_total_price.text = MoneyTextUtil.getMoneyText(detail.totalAmount)//商品总价

        tv_original_price.text = MoneyTextUtil.getMoneyText(
                (detail.goodsInfo?.originalPrice ?: 0.0) * (detail.goodsInfo?.buyCount ?: 0)
        )
        tv_pay.text = MoneyTextUtil.getMoneyText(detail.paymentAmount)//落单金额
        // The deduction label and amount appear only when redPacketAmount is above zero.
        tv_reduce_label.visibility =
                if (detail.redPacketAmount > 0.0) View.VISIBLE else View.GONE
        tv_reduce_money.visibility =
                if (detail.redPacketAmount > 0.0) View.VISIBLE else View.GONE
        tv_reduce_money.text = MoneyTextUtil.getMoneyText(detail.redPacketAmount)//抵扣
        tv_order_no.text =
                "订单编号：${detail.orderNo ?: ""}"//订单编号
        tv_create_time.text = "创建时间：" + dateFormat.format(Date(detail.createTime))//下单时间
        tv_pay_time.text = "付款时间：" + dateFormat.format(Date(detail.payTime))//支付时间
        tv_use_time.text = "提货时间：" + dateFormat.format(Date(detail.completeTime))//提货时间
        tv_refund_money_time.text =
                "退款时间：" + dateFormat.format(Date(detail.refundTime))//退款时间
        tv_return_time.text = "申请退货：" + dateFormat.format(Date(detail.returnApplyTime))
        // returnApplyStatus 2 labels returnOperTime as abandoning the return; every other value
        // labels it as the refusal time.
        tv_refund_time.text =
                if (detail.returnApplyStatus == 2) "放弃退货：" + dateFormat.format(Date(detail.returnOperTime))
                else "拒绝时间：" + dateFormat.format(Date(detail.returnOperTime))

        // Missing promotion data counts as type 0, which gives an empty string, so the line is
        // hidden by the blank check that follows.
        tv_promote.text = getPromoteText(
            detail.orderSubPromote?.promoteType ?: 0,
            detail.orderSubPromote?.promoteInfo
        )
        tv_promote.visibility = if (tv_promote.text.isNotBlank()) View.VISIBLE else View.GONE
        // The refund time line appears only when refundType is 1, whatever the status.
        tv_refund_money_time.visibility =
                if (detail.refundType == 1) View.VISIBLE else View.GONE
        // Status 7 overrides the return-time visibility chosen in the switch and adds the
        // completed-return time. Otherwise the application time is hidden only for a null
        // returnApplyStatus or one at or below -2, so the locally set -1 still shows it.
        if (detail.status == 7) {
            tv_return_time.visibility = View.VISIBLE
            tv_return_over_time.visibility = View.VISIBLE
            tv_return_over_time.text =
                    "退货时间：" + dateFormat.format(Date(detail.returnOperTime))
        } else {
            tv_return_time.visibility =
                    if (detail.returnApplyStatus == null || detail.returnApplyStatus!! <= -2) View.GONE else View.VISIBLE
            tv_return_over_time.visibility = View.GONE
            // The refusal or abandon time appears only for statuses 2 and 3 with returnApplyStatus
            // 2, 3 or 5.
            if (detail.status == 2 || detail.status == 3) {
                if (detail.returnApplyStatus != 2
                    && detail.returnApplyStatus != 3
                    && detail.returnApplyStatus != 5
                ) {//待取货或已取货的时候
                    tv_refund_time.visibility = View.GONE
                } else {
                    tv_refund_time.visibility = View.VISIBLE
                }
            } else {
                tv_refund_time.visibility = View.GONE
            }
        }
    }

    /**
     * Missing goods fields fall back to "" or 0.0, and the paid amount is passed as the total
     * price. returnApplyStatus 1 opens the reason form with the order id; any other value opens
     * the result screen, which gets no order id.
     */
    private fun startReasonAct(returnInfo: ReturnInfo) {
        val goodsIcon = detail?.goodsInfo?.goodsImage
        val goodsName = detail?.goodsInfo?.goodsName
        val nowPrice = detail?.goodsInfo?.currentPrice ?: 0.0
        val originPrice = detail?.goodsInfo?.originalPrice ?: 0.0
        val totalPrice = detail?.paymentAmount ?: 0.0
        if (returnInfo.returnApplyStatus == 1) {
            ReturnReasonAct.start(
                oId,
                goodsIcon ?: "",
                goodsName ?: "",
                nowPrice,
                originPrice,
                totalPrice, returnInfo
            )
        } else {
            ReturnReasonResultAct.start(
                goodsIcon ?: "",
                goodsName ?: "",
                nowPrice,
                originPrice,
                totalPrice,
                returnInfo
            )
        }

    }

    private fun showRefund(isShow: Boolean) {
        tv_refund_value.visibility = if (isShow) View.VISIBLE else View.GONE
        tv_refund_label.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    /**
     * The refuse/agree row appears only while returnApplyStatus is 1. Values not matched here
     * leave the description text unchanged.
     */
    private fun refreshReturnAbout(detail: OrderDetail) {
        ll_refuse_or_agree.visibility =
                if (detail.returnApplyStatus == 1) View.VISIBLE else View.GONE
        when (detail.returnApplyStatus) {
            1 -> {
                tv_order_status_des.text = "已申请退货，平台审核中"
            }
            2 -> {
                tv_order_status_des.text = "已放弃退货"
            }
            3 -> {
                tv_order_status_des.text = "退货申请未通过"
            }
            4 -> {
                tv_order_status_des.text = "退款原路退回"
            }
            5 -> {
                tv_order_status_des.text = "退货申请未通过"
            }
        }
        // -1 is the value set locally by onApplyStatusEvent: it gets the same text as 1 but
        // without the refuse/agree row.
        if (detail.returnApplyStatus == -1) {
            tv_order_status_des.text = "已申请退货，平台审核中"
        }
    }

    /**
     * The confirmation cannot be dismissed by tapping outside and is 80% of the screen width wide;
     * confirming calls refuseReturn, whose outcome arrives through the refuse and
     * refuseNetworkState observers.
     */
    private fun showRefuseDialog(orderId: Long) {
        XPopup.Builder(this)
            .dismissOnTouchOutside(false)
            .maxWidth(((ScreenUtils.getScreenWidth() * 0.8).roundToInt()))
            .asConfirm(
                null,
                "拒绝本次退货申请？",
                object : OnConfirmListener {
                    override fun onConfirm() {
                        viewModel.refuseReturn(orderId)
                    }
                })
            .bindLayout(R.layout.dlg_with_two_btn)
            .show()
    }

    /**
     * Asks for the refund amount when approving a return; realPay is the upper bound accepted by
     * the validation below.
     */
    private fun showRefundAmountDialog(orderId: Long, realPay: Double) {
        XPopup.Builder(this)
            .dismissOnTouchOutside(false)
            .maxWidth(((ScreenUtils.getScreenWidth() * 0.8).roundToInt()))
            .asCustom(object : CenterPopupView(this@OrderDetaiAct) {

                override fun getImplLayoutId(): Int = R.layout.dlg_agree_refund

                override fun onCreate() {
                    super.onCreate()
                    tv_amount.text = MoneyTextUtil.getMoneyText(realPay)
                    // EditTextUtil.RangeFilter limits what can be typed; the watcher below still
                    // checks the parsed value.
                    et_refund.filters =
                            arrayOf<InputFilter>(EditTextUtil.RangeFilter(false, 0.0, 99999.0, 2))
                    et_refund.addTextChangedListener(object : TextWatcher {
                        override fun afterTextChanged(s: Editable?) {
                            // The error text is hidden only when the input parses and falls in (0,
                            // realPay]. With realPay 20.0, "20" passes, while "20.01", "0" and an
                            // empty field show the error.
                            tv_error.visibility =
                                    if (s.toString().toDoubleOrNull()?.let { isValueInRange(it) } == true) {
                                        View.INVISIBLE
                                    } else {
                                        View.VISIBLE
                                    }
                        }

                        override fun beforeTextChanged(
                            s: CharSequence?,
                            start: Int,
                            count: Int,
                            after: Int
                        ) {
                        }

                        override fun onTextChanged(
                            s: CharSequence?,
                            start: Int,
                            before: Int,
                            count: Int
                        ) {
                        }

                        private fun isValueInRange(value: Double) =
                                !(value.isInfinite() || value.isNaN() || value <= 0 || value > realPay)

                    })
                    tv_cancel.setOnClickListener { dismiss() }
                    tv_confirm.setOnClickListener {
                        if (tv_error.visibility == View.INVISIBLE) {
                            viewModel.agreeReturn(orderId, et_refund.text.toString().toDouble())
                            dismiss()
                        }
                    }

                }
            }).show()
    }


    /**
     * Confirming the single-button notice reloads the order so the approved state shows.
     */
    private fun showAgreedDialog() {
        XPopup.Builder(this)
            .dismissOnTouchOutside(false)
            .maxWidth(((ScreenUtils.getScreenWidth() * 0.8).roundToInt()))
            .asConfirm(
                null,
                "请收回退货商品，由司机带回！\n平台审核通过后退款",
                object : OnConfirmListener {
                    override fun onConfirm() {
                        viewModel.requestOrderInfo(oId)
                    }
                })
            .hideCancelBtn()
            .bindLayout(R.layout.dlg_with_one_btn)
            .show()
    }


    /**
     * 订阅事件 事件的处理方法
     * 在有事件发布是会被调用
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onApplyStatusEvent(event: ApplyStatusEvent) {
        if (detail != null) {
            detail!!.returnApplyStatus = -1
            refreshUI(detail!!)
        }
    }

    /**
     * Builds the promotion label from the type code. Types 2 and 5 throw NullPointerException when
     * promoteInfo or its result is missing; type 3 puts condition and result into the text as they
     * are; any other type gives "" and the label is hidden.
     */
    private fun getPromoteText(type: Int, promoteInfo: PromoteInfo?) = when (type) {
        2 -> "${getDiscountText(promoteInfo?.result ?: throw NullPointerException())}折"
        3 -> "满${promoteInfo?.condition}减${promoteInfo?.result}"
        4 -> "特价秒杀"
        5 -> {
            val discountText = getDiscountText(promoteInfo?.result ?: throw NullPointerException())
            // A result of "0.5" becomes "5", giving "第N件半价"; "0.8" would give "第N件8折".
            if (discountText == "5") {
                "第${promoteInfo!!.condition}件半价"
            } else {
                "第${promoteInfo!!.condition}件${discountText}折"
            }
        }
        else -> ""
    }

    /**
     * Turns a decimal discount string into its digits: it multiplies by 100, rounds, and drops
     * trailing zeros. For example, "0.85" gives 85 and then "85", and "0.5" gives 50 and then "5".
     * A value that rounds to 0 gives "", and non-numeric text throws NumberFormatException.
     */
    private fun getDiscountText(value: String): String {
        val digits = Math.round(value.toDouble() * 100).toInt().toString()
        for (i in digits.indices.reversed()) {
            if (digits[i] != '0') {
                return digits.substring(0..i)
            }
        }
        return ""
    }

}
