/*
 * Shows the details of one group-buy order. start puts the order id into the launch extras.
 * initView then sets up the list with a header and a footer, sets up pull-to-refresh, and
 * registers observers on the view model's order and network status before the first request. Each
 * non-null order that arrives goes through refreshUI, which rebuilds the list grouped by service
 * time and fills the header with consignee details and the footer with amounts, order number and
 * times.
 */
package com.bratatro.ehugroup.module.order.all

import android.graphics.Paint
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.core.view.isGone
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.base.BaseActivity
import com.bratatro.ehugroup.data.model.MultiItemData
import com.bratatro.ehugroup.data.model.OrderDetail
import com.bratatro.ehugroup.request.NetworkError
import com.bratatro.ehugroup.request.Status
import com.bratatro.ehugroup.utilitie.utils.MoneyTextUtil
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import java.text.SimpleDateFormat
import java.util.Date

/**
 * 团购订单详情
 */
class OrderGroupDetailAct : BaseActivity() {

    /**
     * Read from the "fatherId" extra that start writes, and falls back to 0 when the extra or the
     * intent is missing.
     */
    private val fatherId: Long by lazy {
        intent?.getLongExtra("fatherId", 0) ?: 0
    }
    /**
     * Inflated with the list as parent so it gets matching layout params, but it is not attached
     * (false) because the adapter adds it as a header.
     */
    private val headView: View by lazy {
        layoutInflater.inflate(
            R.layout.item_order_group_detail_head,
            findViewById<RecyclerView>(R.id.rv_order_detail),
            false
        )
    }
    private val footerView: View by lazy {
        layoutInflater.inflate(
            R.layout.item_order_group_detail_footer,
            findViewById<RecyclerView>(R.id.rv_order_detail),
            false
        )
    }
    private val viewModel: OrderDetailViewModel by lazy {
        ViewModelProvider(this).get(OrderDetailViewModel::class.java)
    }
    /**
     * The same format is used for both the creation time and the payment time, and each is taken
     * as epoch milliseconds through Date.
     */
    private val dateFormat = SimpleDateFormat("yyyy/MM/dd  HH:mm:ss")

    private val adapter =
        OrderGroupDetailAdapter()

    override fun initView() {
        initToolbar("订单详情")

        findViewById<RecyclerView>(R.id.rv_order_detail).adapter = adapter
        adapter.addHeaderView(headView)
        adapter.addFooterView(footerView)

        findViewById<SmartRefreshLayout>(R.id.sl_refresh).setOnRefreshListener {
            viewModel.requestRefresh()
        }

        //暂不分页
        findViewById<SmartRefreshLayout>(R.id.sl_refresh).setEnableLoadMore(false)

        //删除线
        val tvOriginalPrice = footerView.findViewById<TextView>(R.id.tv_original_price)
        // Assigning flags replaces the existing paint flags with anti-aliasing plus strikethrough,
        // so the original price shows crossed out.
        tvOriginalPrice.paint.apply{
            flags = Paint.ANTI_ALIAS_FLAG or Paint.STRIKE_THRU_TEXT_FLAG
        }

        viewModel.order.observe(this, Observer {
            if (it == null) return@Observer
            refreshUI(it)
        })

        viewModel.netStatus.observe(this, Observer {

            // The refresh indicator is finished for every status except REFRESH, so it stops on
            // both success and failure.
            if (it?.status != Status.REFRESH)
                findViewById<SmartRefreshLayout>(R.id.sl_refresh)?.finishRefresh()

            NetworkError.error(this, it?.throwable)
        })

        viewModel.requestOrderInfo(fatherId, true)

    }

    private fun refreshUI(order: OrderDetail) {
        // A null sub-order list leaves multipleData empty, so setNewData clears the list rows
        // while the header and footer stay.
        val sortData = order.orderSubInfos?.sortedBy { it.serviceTime }
        //整理多布局数据
        val multipleData = arrayListOf<MultiItemData>()

        var currentTime: Long = 0
        sortData?.forEach {
            // Type 0 rows are service-time headers and type 1 rows are sub-orders. Service times
            // 5, 5, 8 give header 5, a, b, header 8, c. Because currentTime starts at 0,
            // sub-orders whose service time is 0 get no header.
            if (it.serviceTime != currentTime) {

                multipleData.add(MultiItemData(0, it.serviceTime))
                currentTime = it.serviceTime

            }
            multipleData.add(MultiItemData(1, it))
        }

        adapter.setNewData(multipleData)

        //头布局
        headView.findViewById<TextView>(R.id.tv_user_name).text = "昵称：${order.linkName ?: ""}"
        headView.findViewById<TextView>(R.id.tv_user_phone).text =
            "提货人：${order.consigneeInfo?.name ?: ""}  ${order.consigneeInfo?.phone ?: ""}"
        headView.findViewById<TextView>(R.id.tv_user_remark).text =
            "备注：${order.consigneeInfo?.remark ?: ""}"
        // The remark line is hidden when the remark is null or empty.
        headView.findViewById<TextView>(R.id.tv_user_remark).isGone =
            TextUtils.isEmpty(order.consigneeInfo?.remark)


        //底布局
        footerView.findViewById<TextView>(R.id.tv_total_price).text =
            MoneyTextUtil.getMoneyText(order.paymentAmount + order.redPacketAmount)
        footerView.findViewById<TextView>(R.id.tv_original_price).text =
            MoneyTextUtil.getMoneyText(order.totalAmount)
        footerView.findViewById<TextView>(R.id.tv_pay).text =
            MoneyTextUtil.getMoneyText(order.paymentAmount)
        // The shown total adds redPacketAmount back onto paymentAmount. For example, a payment of
        // 90 with a red packet of 10 shows a total of 100, a payment of 90 and a reduction of 10.
        // The reduction label and amount only appear when redPacketAmount is positive.
        footerView.findViewById<TextView>(R.id.tv_reduce_label).isGone =
            !(order.redPacketAmount > 0)

        footerView.findViewById<TextView>(R.id.tv_reduce_money).isGone =
            !(order.redPacketAmount > 0)
        footerView.findViewById<TextView>(R.id.tv_reduce_money).text =
            MoneyTextUtil.getMoneyText(order.redPacketAmount)
        footerView.findViewById<TextView>(R.id.tv_order_no).text =
            "订单编号：${order.fno ?: ""}"
        footerView.findViewById<TextView>(R.id.tv_create_time).text =
            "创建时间：${dateFormat.format(Date(order.createTime))}"
        footerView.findViewById<TextView>(R.id.tv_pay_time).text =
            "付款时间：${dateFormat.format(Date(order.payTime))}"
    }

    override fun getLayoutRes(): Int {
        return R.layout.act_order_group_detail
    }

    companion object {

        /**
         * 启动界面
         */
        fun start(orderId: Long) {
            val bundle = Bundle()
            bundle.putLong("fatherId", orderId)
            // The key must match the one that fatherId reads.
            ActivityUtils.startActivity(bundle, OrderGroupDetailAct::class.java)
        }
    }


}
