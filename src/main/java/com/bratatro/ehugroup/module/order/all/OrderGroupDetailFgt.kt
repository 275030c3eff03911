/*
 * Shows the detail of one group order whose id arrives in the fragment arguments. initView
 * attaches the adapter and its header and footer, registers observers on OrderDetailViewModel, and
 * then starts the request. Each OrderDetail the view model emits is handed to refreshUI, which
 * rebuilds the list and fills in the header and footer text. The list puts sub-orders in order of
 * service time and inserts a date item before each new time value. Pull-to-refresh asks the view
 * model to reload, and the network-status observer ends the spinner.
 */
package com.bratatro.ehugroup.module.order.all

import android.annotation.SuppressLint
import android.graphics.Paint
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.base.BaseFragment
import com.bratatro.ehugroup.data.model.MultiItemData
import com.bratatro.ehugroup.data.model.OrderDetail
import com.bratatro.ehugroup.repository.Status
import com.bratatro.ehugroup.request.NetworkError
import com.bratatro.ehugroup.utilitie.utils.MoneyTextUtil
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import java.text.SimpleDateFormat
import java.util.Date

/**
 * @des 成团订单详情
 */
class OrderGroupDetailFgt : BaseFragment() {

    /**
     * Read once, on first access. The value is 0 when the fragment has no arguments.
     */
    private val fatherId by lazy {
        arguments?.getLong("fatherId") ?: 0L
    }

    /**
     * The RecyclerView is passed only as the parent for layout params and is not attached. Because
     * the view is lazy, first access must come after the fragment view exists, as in initView, or
     * the parent is null.
     */
    private val headView by lazy {
        layoutInflater.inflate(
            R.layout.item_order_group_detail_head,
            view?.findViewById(R.id.rv_order_detail),
            false
        )
    }

    private val footerView by lazy {
        layoutInflater.inflate(
            R.layout.item_order_group_detail_footer,
            view?.findViewById(R.id.rv_order_detail),
            false
        )
    }

    private val viewModel by lazy {
        ViewModelProviders.of(this).get(OrderDetailViewModel::class.java)
    }

    @SuppressLint("SimpleDateFormat")
    private val dateFormat = SimpleDateFormat("yyyy/MM/dd  HH:mm:ss")

    private val adapter = OrderGroupDetailAdapter()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fgt_order_group_detail, container, false)
    }

    override fun initView(view: View) {
        initToolbar("订单详情")
        view.findViewById<RecyclerView>(R.id.rv_order_detail).adapter = adapter
        adapter.addHeaderView(headView)
        adapter.addFooterView(footerView)
        // A pull asks the view model to reload, and the spinner is ended by the netStatus observer
        // below.
        view.findViewById<SmartRefreshLayout>(R.id.sl_refresh).setOnRefreshListener {
            viewModel.requestRefresh()
        }
        // Only pull-down refresh is allowed here; load-more is turned off.
        view.findViewById<SmartRefreshLayout>(R.id.sl_refresh).setEnableLoadMore(false)
        // Assigning flags replaces the old ones, so anti-alias is set again together with the
        // strike-through for the original price.
        footerView.findViewById<TextView>(R.id.tv_original_price).paint.flags =
            Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG

        // Both observers are bound to this fragment's lifecycle, and null order emissions are
        // ignored.
        viewModel.order.observe(this, Observer {
            it?.let { refreshUI(it) }
        })
        viewModel.netStatus.observe(this, Observer {
            // The spinner keeps running while the status is REFRESH and is finished for any other
            // status, including a null one.
            if (it?.status != Status.REFRESH) {
                view.findViewById<SmartRefreshLayout>(R.id.sl_refresh)
                    ?.finishRefresh()
            }
            NetworkError.error(_mActivity, it?.throwable)
        })
        // This call comes after the observers are registered so that its result reaches them.
        viewModel.requestOrderInfo(fatherId, true)
    }

    @SuppressLint("SetTextI18n")
    private fun refreshUI(detail: OrderDetail) {
        // A null sub-order list gives the adapter an empty list, so only the header and footer
        // show.
        val sorted = detail.orderSubInfos?.sortedBy {
            it.serviceTime
        }
        val dataList = arrayListOf<MultiItemData>()
        // Because date starts at 0, the first sub-order always gets a date item unless its
        // serviceTime is 0. For example, times 5, 5, 9 produce [date 5, sub, sub, date 9, sub].
        var date = 0L
        // insert a date header item whenever the service time changes
        sorted?.forEach {
            if (it.serviceTime != date) {
                date = it.serviceTime
                // The int tag 0 marks a date item and 1 marks a sub-order item.
                dataList.add(MultiItemData(0, date))
            }
            dataList.add(MultiItemData(1, it))
        }
        adapter.setNewData(dataList)
        headView.findViewById<TextView>(R.id.tv_user_name).text =
            "昵称：${detail.linkName ?: ""}"
        headView.findViewById<TextView>(R.id.tv_user_phone).text =
            "提货人：${detail.consigneeInfo?.name ?: ""}  ${detail.consigneeInfo?.phone ?: ""}"
        headView.findViewById<TextView>(R.id.tv_user_remark).text =
            "备注：${detail.consigneeInfo?.remark ?: ""}"
        // The remark line is hidden when the remark is null or empty.
        headView.findViewById<TextView>(R.id.tv_user_remark).visibility =
            if (TextUtils.isEmpty(detail.consigneeInfo?.remark)) View.GONE
            else View.VISIBLE
        // The total is what was paid plus the red packet. For example, a payment of 80 with a red
        // packet of 20 shows 100.
        footerView.findViewById<TextView>(R.id.tv_total_price).text =
            MoneyTextUtil.getMoneyText(detail.paymentAmount + detail.redPacketAmount)
        footerView.findViewById<TextView>(R.id.tv_original_price).text =
            MoneyTextUtil.getMoneyText(detail.totalAmount)
        footerView.findViewById<TextView>(R.id.tv_pay).text =
            MoneyTextUtil.getMoneyText(detail.paymentAmount)
        // The reduction label and its amount are shown only when the red packet amount is above
        // zero.
        footerView.findViewById<TextView>(R.id.tv_reduce_label).visibility =
            if (detail.redPacketAmount > 0) View.VISIBLE else View.GONE
        footerView.findViewById<TextView>(R.id.tv_reduce_money).visibility =
            if (detail.redPacketAmount > 0) View.VISIBLE else View.GONE
        footerView.findViewById<TextView>(R.id.tv_reduce_money).text =
            MoneyTextUtil.getMoneyText(detail.redPacketAmount)

        footerView.findViewById<TextView>(R.id.tv_order_no).text =
            "订单编号：${detail.fno ?: ""}"
        footerView.findViewById<TextView>(R.id.tv_create_time).text =
            "创建时间：${dateFormat.format(Date(detail.createTime))}"
        footerView.findViewById<TextView>(R.id.tv_pay_time).text =
            "付款时间：${dateFormat.format(Date(detail.payTime))}"
    }

    companion object {
        @JvmStatic
        fun newInstance(orderId: Long): OrderGroupDetailFgt {
            val args = Bundle()
            // This key must match the one read by fatherId.
            args.putLong("fatherId", orderId)
            val fragment = OrderGroupDetailFgt()
            fragment.arguments = args
            return fragment
        }
    }
}
