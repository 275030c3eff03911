/*
 * Shows one order, whose id comes from the fragment arguments, and lets the user approve or refuse
 * a pending return request. initView sets up pull-to-refresh, the two action buttons and the
 * observers on OrderDetailViewModel, then requests the order. Each non-null order the view model
 * publishes is drawn by refreshUI. For order statuses 2 and 3, refreshUI calls refreshReturnAbout
 * to add the return-request state. Confirming either dialog calls agreeReturn or refuseReturn. The
 * agree or refuse result then triggers a new requestOrderInfo, so the screen redraws from the
 * server's updated order.
 */
package com.bratatro.ehugroup.module.order.all

import android.annotation.SuppressLint
import android.graphics.Paint
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.base.BaseFragment
import com.bratatro.ehugroup.data.model.OrderDetail
import com.bratatro.ehugroup.repository.Status
import com.bratatro.ehugroup.request.NetworkError
import com.bratatro.ehugroup.utilitie.glide.GlideApp
import com.bratatro.ehugroup.utilitie.utils.MoneyTextUtil
import com.github.carecluse.superutil.TimeUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import java.text.SimpleDateFormat
import java.util.Date

class OrderDetailFgt : BaseFragment() {

    /**
     * Created on first access and scoped to this fragment, so the observers in initView and the
     * dialog callbacks all use the same instance.
     */
    private val viewModel: OrderDetailViewModel by lazy {
        ViewModelProviders.of(this)[OrderDetailViewModel::class.java]
    }

    companion object {
        /**
         * Stores the id under the "orderId" key that initView, the click listeners and the
         * observers read back. Every reader falls back to 0 when the arguments are absent.
         */
        @JvmStatic
        fun newInstance(orderId: Long): OrderDetailFgt {
            val fgt = OrderDetailFgt()
            val bundle = Bundle()
            bundle.putLong("orderId",orderId)
            fgt.arguments = bundle
            return fgt
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fgt_order_detail, container, false)
    }

    override fun initView(view: View) {
        initToolbar("订单详情")
        // Pull-to-refresh goes through requestRefresh. The spinner is stopped by the netStatus
        // observer below, not by this listener.
        view.findViewById<SmartRefreshLayout>(R.id.sl_refresh).setOnRefreshListener {
            viewModel.requestRefresh()
        }
        view.findViewById<SmartRefreshLayout>(R.id.sl_refresh).setEnableLoadMore(false)

        view.findViewById<TextView>(R.id.tv_refuse).setOnClickListener {
            // The id is read when the button is clicked. With no arguments, the dialog and its
            // request use id 0.
            showRefuseDialog(arguments?.getLong("orderId") ?: 0)
        }
        view.findViewById<TextView>(R.id.tv_agree).setOnClickListener {
            showAgreeDialog(arguments?.getLong("orderId") ?: 0)
        }

        view.findViewById<TextView>(R.id.tv_original_price).also {
            // Assigning flags replaces the paint's whole flag set, so anti-aliasing is set again
            // next to the strike-through. The per-item original price below gets the same
            // treatment.
            it.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
        }

        view.findViewById<TextView>(R.id.tv_goods_original_price).also {
            it.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
        }

        // Null values are skipped, so the screen keeps showing the last order it drew.
        viewModel.order.observe(this, Observer {
            if (it != null) {
                refreshUI(it)
            }
        })
        viewModel.netStatus.observe(this, Observer {
            // Any state other than REFRESH stops the spinner, whether the request succeeded or
            // failed. The throwable, which may be null, is passed to NetworkError on every update.
            if (it?.status !== Status.REFRESH) {
                view.findViewById<SmartRefreshLayout>(R.id.sl_refresh)?.finishRefresh()
            }
            NetworkError.error(_mActivity, it?.throwable)
        })
        // The refuse or agree result value is not read. It only triggers a reload, so the header
        // and return rows show the server's new status.
        viewModel.refuse.observe(this, Observer {
            viewModel.requestOrderInfo(arguments?.getLong("orderId") ?: 0)
        })
        viewModel.agree.observe(this, Observer {
            viewModel.requestOrderInfo(arguments?.getLong("orderId") ?: 0)
        })
        // Errors from the two return actions are handed to NetworkError together with both of
        // their network-state streams.
        NetworkError.error(this, viewModel.agreeNetworkState, viewModel.refuseNetworkState)
        viewModel.requestOrderInfo(arguments?.getLong("orderId") ?: 0)
    }

    /**
     * Shared by refreshUI and refreshReturnAbout. It formats in the device's default locale and
     * time zone, with two spaces between date and time, the same pattern tv_order_goods_time uses.
     */
    @SuppressLint("SimpleDateFormat")
    private val dateFormat = SimpleDateFormat("yyyy/MM/dd  HH:mm:ss")

    @SuppressLint("SetTextI18n")
    private fun refreshUI(detail: OrderDetail) {
        // Requires the fragment's view to exist. The !! throws if an order is delivered while the
        // view is null.
        val view = this.view!!
        // Status values outside 1, 2, 3, 5, 6 and 7 match no branch, so the header views keep
        // whatever they showed before. The approve/refuse bar shows again only through
        // refreshReturnAbout, for statuses 2 and 3.
        view.findViewById<LinearLayout>(R.id.ll_refuse_or_agree).visibility = View.GONE
        when (detail.status) {
            1 -> {
                view.findViewById<TextView>(R.id.tv_order_status).text = "已付款"
                // With no goodsInfo, the service time falls back to 0 millis, which formats as the
                // epoch date in the device time zone.
                view.findViewById<TextView>(R.id.tv_order_status_des).text =
                    "取货时间：${TimeUtils.millis2String(detail.goodsInfo?.serviceTime ?: 0, "MM月dd日")}"
                view.findViewById<TextView>(R.id.tv_order_status_des).visibility =
                    View.VISIBLE
                view.findViewById<ImageView>(R.id.iv_order_status).setImageResource(R.drawable.daitihuo)
                view.findViewById<TextView>(R.id.tv_refund_success).visibility = View.GONE
                view.findViewById<TextView>(R.id.tv_refund_value).visibility = View.GONE
                view.findViewById<TextView>(R.id.tv_pay_time).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.tv_use_time).visibility = View.GONE
                view.findViewById<TextView>(R.id.tv_return_time).visibility = View.GONE
            }
            2 -> {
                view.findViewById<TextView>(R.id.tv_order_status).text = "待取货"
                // Called only after the status label is set, because refreshReturnAbout appends
                // its suffix to the label's current text. Called earlier, it would append to the
                // previous label.
                refreshReturnAbout(detail)
                view.findViewById<TextView>(R.id.tv_order_status_des).text =
                    "取货时间：${TimeUtils.millis2String(detail.goodsInfo?.serviceTime ?: 0, "MM月dd日")}"
                view.findViewById<TextView>(R.id.tv_order_status_des).visibility =
                    View.VISIBLE
                view.findViewById<ImageView>(R.id.iv_order_status).setImageResource(R.drawable.daitihuo)
                view.findViewById<TextView>(R.id.tv_refund_success).visibility = View.GONE
                view.findViewById<TextView>(R.id.tv_refund_value).visibility = View.GONE
                view.findViewById<TextView>(R.id.tv_pay_time).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.tv_use_time).visibility = View.GONE
                view.findViewById<TextView>(R.id.tv_return_time).visibility = View.GONE
            }
            3 -> {
                view.findViewById<TextView>(R.id.tv_order_status).text = "已取货"
                refreshReturnAbout(detail)
                view.findViewById<TextView>(R.id.tv_order_status_des).visibility = View.GONE
                view.findViewById<ImageView>(R.id.iv_order_status).setImageResource(R.drawable.yitihuo)
                view.findViewById<TextView>(R.id.tv_refund_success).visibility = View.GONE
                view.findViewById<TextView>(R.id.tv_refund_value).visibility = View.GONE
                view.findViewById<TextView>(R.id.tv_pay_time).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.tv_use_time).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.tv_return_time).visibility = View.GONE
            }
            7 -> {
                view.findViewById<TextView>(R.id.tv_order_status).text = "已退货"
                view.findViewById<TextView>(R.id.tv_order_status_des).visibility = View.GONE
                view.findViewById<ImageView>(R.id.iv_order_status).setImageResource(R.drawable.quxiao)
                view.findViewById<TextView>(R.id.tv_refund_success).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.tv_refund_value).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.tv_pay_time).visibility = View.VISIBLE
                // Example: a returned order that was never picked up has completeTime 0, so the
                // pick-up time row is hidden; any completeTime above 0 shows it.
                view.findViewById<TextView>(R.id.tv_use_time).visibility = if (detail.completeTime > 0) View.VISIBLE else View.GONE
                view.findViewById<TextView>(R.id.tv_return_time).visibility = View.VISIBLE
            }
            // Statuses 5 and 6 share one display that hides the pay and pick-up times. The
            // return-apply row shown here can still be hidden by the block at the end of the
            // method.
            5,6 -> {
                view.findViewById<TextView>(R.id.tv_order_status).text = "已退款"
                view.findViewById<TextView>(R.id.tv_order_status_des).text = "付款原路返回"
                view.findViewById<TextView>(R.id.tv_order_status_des).visibility = View.VISIBLE
                view.findViewById<ImageView>(R.id.iv_order_status).setImageResource(R.drawable.quxiao)
                view.findViewById<TextView>(R.id.tv_refund_success).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.tv_refund_value).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.tv_pay_time).visibility = View.GONE
                view.findViewById<TextView>(R.id.tv_use_time).visibility = View.GONE
                view.findViewById<TextView>(R.id.tv_return_time).visibility = View.VISIBLE
            }
        }

        view.findViewById<TextView>(R.id.tv_user_name).text =
            "昵称：${detail.userInfo?.nickName ?: ""}"
        view.findViewById<TextView>(R.id.tv_user_phone).text =
            "提货人：${detail.consigneeInfo?.name ?: ""}  ${detail.consigneeInfo?.phone ?: ""}"

        view.findViewById<TextView>(R.id.tv_user_remark).text =
            "备注：${detail.consigneeInfo?.remark ?: ""}"
        // The remark text is always set, but the row shows only when the remark is non-null and
        // non-empty.
        view.findViewById<TextView>(R.id.tv_user_remark).visibility =
            if (TextUtils.isEmpty(detail.consigneeInfo?.remark)) View.GONE else View.VISIBLE

        view.findViewById<TextView>(R.id.tv_order_goods_time).text =
            TimeUtils.millis2String(detail.createTime, "yyyy/MM/dd  HH:mm:ss")
        view.findViewById<TextView>(R.id.tv_order_state_time).text =
            "取货日期：${TimeUtils.millis2String(
                detail.goodsInfo?.serviceTime ?: 0,
                "MM月dd日"
            )}"

        view.findViewById<TextView>(R.id.tv_goods_name).text = detail.goodsInfo?.goodsName ?: ""

        // The count label defaults to 1 when goodsInfo is null, while the two totals below default
        // the count to 0.
        view.findViewById<TextView>(R.id.tv_goods_count).text = "x${detail.goodsInfo?.buyCount ?: 1}"

        view.findViewById<TextView>(R.id.tv_goods_price).text =
            MoneyTextUtil.getMoneyText((detail.goodsInfo?.currentPrice ?: 0.0))
        view.findViewById<TextView>(R.id.tv_goods_original_price).text =
            MoneyTextUtil.getMoneyText((detail.goodsInfo?.originalPrice ?: 0.0))

        GlideApp.with(_mActivity)
            .load(detail.goodsInfo?.goodsImage)
            .simpleOptions()
            .into(view.findViewById<ImageView>(R.id.iv_goods_icon))

        // Example: currentPrice 12.5 and buyCount 3 give 37.5. With no goodsInfo, the total is 0.0
        // while the count label reads x1.
        view.findViewById<TextView>(R.id.tv_total_price).text =
            MoneyTextUtil.getMoneyText((detail.goodsInfo?.currentPrice ?: 0.0)
                    * ((detail.goodsInfo?.buyCount ?: 0).toDouble()))

        view.findViewById<TextView>(R.id.tv_original_price).text =
            MoneyTextUtil.getMoneyText((detail.goodsInfo?.originalPrice ?: 0.0)
                    * ((detail.goodsInfo?.buyCount ?: 0).toDouble()))

        view.findViewById<TextView>(R.id.tv_pay).text =
            MoneyTextUtil.getMoneyText((detail.paymentAmount))

        // The label and the amount share the same > 0.0 test, so they appear and disappear
        // together. The amount text is set even when hidden.
        view.findViewById<TextView>(R.id.tv_reduce_label).visibility =
            if (detail.redPacketAmount > 0.0) View.VISIBLE else View.GONE
        view.findViewById<TextView>(R.id.tv_reduce_money).visibility =
            if (detail.redPacketAmount > 0.0) View.VISIBLE else View.GONE
        view.findViewById<TextView>(R.id.tv_reduce_money).text =
            MoneyTextUtil.getMoneyText((detail.redPacketAmount))


        view.findViewById<TextView>(R.id.tv_order_no).text = "订单编号：${detail.orderNo ?: ""}"
        view.findViewById<TextView>(R.id.tv_create_time).text =
            "创建时间：${dateFormat.format(Date(detail.createTime))}"
        // Every time row's text is set for every status. Only its visibility, chosen in the when
        // above and the block below, depends on the status.
        view.findViewById<TextView>(R.id.tv_pay_time).text =
            "付款时间：${dateFormat.format(Date(detail.payTime))}"
        view.findViewById<TextView>(R.id.tv_use_time).text =
            "提货时间：${dateFormat.format(Date(detail.completeTime))}"

        view.findViewById<TextView>(R.id.tv_refund_money_time).text =
            "退款时间：${dateFormat.format(Date(detail.refundTime))}"
        view.findViewById<TextView>(R.id.tv_return_time).text =
            "申请退货：${dateFormat.format(Date(detail.returnApplyTime))}"
        // The refund time row is shown only for refundType 1. For any other type the row is
        // hidden, though its text is still set.
        view.findViewById<TextView>(R.id.tv_refund_money_time).visibility =
            if (detail.refundType == 1) View.VISIBLE else View.GONE

        // Runs after the when and overrides the tv_return_time visibility set there. Example:
        // status 5 with a null returnApplyStatus counts as 0, so the row the when showed ends up
        // hidden. Status 7 always shows the row, plus the agree-return time.
        if (detail.status == 7) {
            view.findViewById<TextView>(R.id.tv_return_time).visibility = View.VISIBLE

            view.findViewById<TextView>(R.id.tv_return_over_time).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.tv_return_over_time).text =
                "退货时间：${dateFormat.format(Date(detail.agreeReturnApplyTime))}"
        } else {
            view.findViewById<TextView>(R.id.tv_return_time).visibility =
                if ((detail.returnApplyStatus ?: 0) > 0) View.VISIBLE else View.GONE


            // Shows for values 2 and 3. For order statuses 2 and 3, refreshReturnAbout has already
            // filled this row with the cancel or refuse time.
            view.findViewById<TextView>(R.id.tv_return_over_time).visibility =
                if ((detail.returnApplyStatus ?: 0) > 1) View.VISIBLE else View.GONE
        }
    }

    @SuppressLint("SetTextI18n")
    private fun refreshReturnAbout(detail: OrderDetail) {
        val view = this.view!!
        // Only a pending request (value 1) shows the approve/refuse bar. Null, 2 or 3 hide it, and
        // refreshUI has already hidden it for every other order status.
        view.findViewById<LinearLayout>(R.id.ll_refuse_or_agree).visibility =
            if (detail.returnApplyStatus == 1) View.VISIBLE else View.GONE
        // Each case appends a suffix to the status text refreshUI just set. A null or unlisted
        // value leaves the label and tv_return_over_time unchanged.
        when (detail.returnApplyStatus) {
            1 -> {
                view.findViewById<TextView>(R.id.tv_order_status).text = view.findViewById<TextView>(
                    R.id.tv_order_status
                ).text.toString() + "，已申请退货"


            }
            2 -> {
                view.findViewById<TextView>(R.id.tv_order_status).text = view.findViewById<TextView>(
                    R.id.tv_order_status
                ).text.toString() + "，已取消退货"
                view.findViewById<TextView>(R.id.tv_return_over_time).text =
                    "取消退货：${dateFormat.format(Date(detail.cancelReturnApplyTime))}"
            }
            3 -> {
                view.findViewById<TextView>(R.id.tv_order_status).text = view.findViewById<TextView>(
                    R.id.tv_order_status
                ).text.toString() + "，已拒绝退货"
                view.findViewById<TextView>(R.id.tv_return_over_time).text =
                    "拒绝时间：${dateFormat.format(Date(detail.refuseReturnApplyTime))}"
            }
        }
    }


    /**
     * The positive button only dismisses the dialog. The refuse request is sent only from the
     * negative button, which carries the confirm label.
     */
    private fun showRefuseDialog(orderId: Long) {
        AlertDialog.Builder(_mActivity)
            .setMessage("拒绝本次退货申请？")
            .setPositiveButton("取消") { dialog, _ ->
                dialog.dismiss()
            }
            .setNegativeButton("确认") { dialog, _ ->
                dialog.dismiss()
                viewModel.refuseReturn(orderId)
            }.show()
    }

    /**
     * Uses the same button arrangement as showRefuseDialog. Confirming sends agreeReturn, and its
     * result reloads the order through the agree observer.
     */
    private fun showAgreeDialog(orderId: Long) {
        AlertDialog.Builder(_mActivity)
            .setMessage("如已取货，请回收商品！\n确认后货款将自动退还给用户")
            .setPositiveButton("取消") { dialog, _ ->
                dialog.dismiss()
            }
            .setNegativeButton("确认") { dialog, _ ->
                dialog.dismiss()
                viewModel.agreeReturn(orderId)
            }.show()
    }


}
