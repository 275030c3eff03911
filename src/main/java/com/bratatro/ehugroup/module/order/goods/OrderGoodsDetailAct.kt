/*
 * Shows one goods listing: a header bound once from the Goods passed to start, above a paged list
 * of the orders placed for it. A pull to refresh, or the automatic refresh at the end of initView,
 * asks OrderDetailViewModel for the goods' orders, and the footer's load-more calls the view model
 * too. Results come back through three observed LiveData streams: goodsOrders fills the adapter,
 * orderNetStatus reports errors, and refreshState ends the spinner and drives the load-more
 * footer. The observers are registered before the automatic refresh starts the first request.
 */
package com.bratatro.ehugroup.module.order.goods

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.TimeUtils
import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.base.BaseActivity
import com.bratatro.ehugroup.data.model.Goods
import com.bratatro.ehugroup.module.order.all.OrderDetaiAct
import com.bratatro.ehugroup.request.NetworkError
import com.bratatro.ehugroup.request.Status
import com.bratatro.ehugroup.utilitie.glide.GlideApp
import com.bratatro.ehugroup.utilitie.utils.MoneyTextUtil
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class OrderGoodsDetailAct : BaseActivity() {
    /**
     * Lazy intent extras fall back to 0 when missing; the whole value is null only if the activity
     * has no intent.
     */
    private val orderId by lazy { intent?.getLongExtra("orderId", 0L) }

    private val goodsStatus by lazy { intent?.getIntExtra("goodsStatus", 0) }

    private val goods by lazy { intent?.getParcelableExtra<Goods>("goods") }

    private val viewModel by lazy { ViewModelProvider(this).get(OrderDetailViewModel::class.java) }

    private lateinit var adapter: OrderUserListAdapter

    override fun getLayoutRes(): Int = R.layout.act_order_goods_detail

    override fun initView() {
        initToolbar("商品订单")
        adapter = OrderUserListAdapter()
        val rvOrderUser = findViewById<RecyclerView>(R.id.rv_order_user)
        rvOrderUser.adapter = adapter
        // Inside apply, this is the tapped GoodsOrder, so the order detail opens with that row's
        // orderId, not this activity's orderId extra.
        adapter.setOnItemClickListener { _, _, position ->
            adapter.getItem(position)?.apply {
                OrderDetaiAct.start(this.orderId)
            }
        }
        adapter.loadMoreModule?.setOnLoadMoreListener { viewModel.loadMore() }
        findViewById<SmartRefreshLayout>(R.id.sl_refresh_detail)
                .setOnRefreshListener { viewModel.requestGoodsOrders(goods?.goodsId ?: 0, goodsStatus ?: 0)}
        findViewById<TextView>(R.id.tv_order_detail).visibility = View.INVISIBLE
        viewModel.goodsOrders.observe(this, Observer {
            adapter.addNewData(it ?: arrayListOf())
        })
        viewModel.orderNetStatus.observe(this, Observer {
            NetworkError.error(this@OrderGoodsDetailAct, it?.throwable)
        })
        viewModel.refreshState.observe(this, Observer {
            // Every state except REFRESH stops the spinner, so success, failure and load-more
            // results all end it.
            if (it != Status.REFRESH) findViewById<SmartRefreshLayout>(R.id.sl_refresh_detail)?.finishRefresh()
            when (it) {
                Status.REFRESH_SUCCESS -> adapter.isRefresh = true
                // The load-more footer states are chosen here: done, no more pages, or failed,
                // which lets the user retry.
                Status.LOAD_MORE_SUCCESS -> adapter.loadMoreModule?.loadMoreComplete()
                Status.LOAD_MORE_END -> adapter.loadMoreModule?.loadMoreEnd()
                Status.LOAD_MORE_FAILED -> adapter.loadMoreModule?.loadMoreFail()
                else -> Unit
            }
        })
        // A blank Goods() keeps the header binding from failing on a null when the extra is
        // absent.
        refreshGoodsInfo(goods ?: Goods())
        // autoRefresh fires the refresh listener above, so the first page is requested through the
        // same path as a manual pull.
        findViewById<SmartRefreshLayout>(R.id.sl_refresh_detail).autoRefresh()
    }

    private fun refreshGoodsInfo(item: Goods) {
        findViewById<TextView>(R.id.tv_goods_name).text = item.goodsName ?: ""
        findViewById<TextView>(R.id.tv_order_time).text = TimeUtils.millis2String(item.shelfTime, "yyyy-MM-dd")
        findViewById<TextView>(R.id.tv_sale_price).text = "售价：${MoneyTextUtil.getText(item.currentPrice)}"
        findViewById<TextView>(R.id.tv_order_count).text = "订单数：${item.fOrderCount}"
        findViewById<TextView>(R.id.tv_sale_count).text = "销量：${MoneyTextUtil.getNoZeroText(item.saleCount)}"
        findViewById<TextView>(R.id.tv_reward).text = "佣金：${MoneyTextUtil.getText(item.serviceIncome)}"
        // Status 1 shows on sale, 2 pending, and any other value, including the 0 fallback, shows
        // completed.
        findViewById<TextView>(R.id.tv_order_state).text = when (goodsStatus) {
            1 -> "销售中"
            2 -> "待处理"
            else -> "已完成"
        }
        GlideApp.with(this).load(item.goodsImage).simpleRoundedOptions(4f).into(findViewById<ImageView>(R.id.iv_order_icon))
    }

    companion object {
        fun start(goods: Goods, goodsStatus: Int) {
            val bundle = Bundle().apply {
                putParcelable("goods", goods)
                // orderId is filled from the goods' saleGoodsId rather than an order id.
                putLong("orderId", goods.saleGoodsId)
                putInt("goodsStatus", goodsStatus)
            }
            // The bundle's extras are the ones read lazily at the top of the activity.
            ActivityUtils.startActivity(bundle, OrderGoodsDetailAct::class.java)
        }
    }
}
