/*
 * Shows one goods item's summary header and a paged list of that item's orders, with
 * pull-to-refresh and load-more. newInstance packs the goods, its saleGoodsId as the order id, and
 * a status code into the arguments. initView wires the list and the refresh layout, then
 * subscribes to OrderDetailViewModel LiveData. It fills the header from the arguments and finally
 * requests the first page, so the observers are in place before any data arrives.
 */
package com.bratatro.ehugroup.module.order.goods

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.base.BaseFragment
import com.bratatro.ehugroup.data.model.Goods
import com.bratatro.ehugroup.module.order.all.OrderDetailFgt
import com.bratatro.ehugroup.repository.Status
import com.bratatro.ehugroup.request.NetworkError
import com.bratatro.ehugroup.utilitie.glide.GlideApp
import com.bratatro.ehugroup.utilitie.utils.MoneyTextUtil
import com.github.carecluse.superutil.TimeUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import androidx.recyclerview.widget.RecyclerView

class OrderGoodsDetailFgt : BaseFragment() {

    companion object {
        @JvmStatic
        fun newInstance(goods: Goods, goodsStatus: Int) = OrderGoodsDetailFgt().apply {
            arguments = Bundle().apply {
                putParcelable("goods", goods)
                putLong("orderId", goods.saleGoodsId)
                putInt("goodsStatus", goodsStatus)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fgt_order_goods_detail, container, false)
    }

    /**
     * These lazy values read the arguments on first access and are null if no arguments were set.
     */
    private val orderId by lazy {
        arguments?.getLong("orderId")
    }
    private val goodsStatus by lazy {
        arguments?.getInt("goodsStatus")
    }
    private val goods by lazy {
        arguments?.getParcelable<Goods>("goods")
    }

    private val viewModel by lazy {
        ViewModelProviders.of(this).get(OrderDetailViewModel::class.java)
    }

    private lateinit var adapter: OrderUserListAdapter

    override fun initView(view: View) {
        initToolbar("商品订单")
        adapter = OrderUserListAdapter()
        view.findViewById<RecyclerView>(R.id.rv_order_user).adapter = adapter
        // Every row opens OrderDetailFgt with the same fragment-level orderId, the saleGoodsId
        // from the arguments, whichever item was clicked.
        adapter.setOnItemClickListener { _, _, position ->
            adapter.getItem(position).run {
                startFragment(OrderDetailFgt.newInstance(orderId))
            }
        }
        adapter.loadMoreModule.setOnLoadMoreListener(
            {
                viewModel.loadMore()
            }
        )

        view.findViewById<SmartRefreshLayout>(R.id.sl_refresh_detail)
            .setOnRefreshListener {
                viewModel.requestRefresh()
            }
        // INVISIBLE hides this text but keeps its layout space, unlike GONE.
        view.findViewById<TextView>(R.id.tv_order_detail).visibility = View.INVISIBLE

        viewModel.goodsOrders.observe(this, Observer {
            adapter.addNewData(it)
        })
        viewModel.orderNetStatus.observe(this, Observer {
            NetworkError.error(_mActivity, it?.throwable)
        })
        viewModel.refreshState.observe(this, Observer {
            // The spinner is stopped on every state except REFRESH, so success, failure and
            // load-more results all end the pull animation.
            if (it != Status.REFRESH) {
                view.findViewById<SmartRefreshLayout>(R.id.sl_refresh_detail)
                    ?.finishRefresh()
            }
            when (it) {
                Status.REFRESH_SUCCESS -> {
                    adapter.setWaitRefresh(true)
                }
                // Each load-more result maps to the matching footer call: complete allows further
                // paging, end stops it, and fail offers a retry.
                Status.LOAD_MORE_SUCCESS -> {
                    adapter.loadMoreModule.loadMoreComplete()
                }
                Status.LOAD_MORE_END -> {
                    adapter.loadMoreModule.loadMoreEnd()
                }
                Status.LOAD_MORE_FAILED -> {
                    adapter.loadMoreModule.loadMoreFail()
                }
                else -> null
            }
        })
        // If the goods argument is missing, a default Goods() fills the header instead of
        // throwing.
        refreshGoodsInfo(arguments?.getParcelable("goods") ?: Goods())
        // Orders are requested by goodsId, not the saleGoodsId passed as orderId; a missing value
        // falls back to 0.
        viewModel.requestGoodsOrders(goods?.goodsId ?: 0, goodsStatus ?: 0)
    }

    @SuppressLint("SetTextI18n")
    private fun refreshGoodsInfo(item: Goods) {
        // Does nothing when the fragment has no view yet.
        view?.run {
            findViewById<TextView>(R.id.tv_goods_name)
                .text = item.goodsName ?: ""
            findViewById<TextView>(R.id.tv_order_time)
                .text = TimeUtils.millis2String(item.shelfTime, "yyyy-MM-dd")
            findViewById<TextView>(R.id.tv_money_info)
                .text = "销量：" + MoneyTextUtil.getNoZeroText(item.saleCount) + "  佣金：" + MoneyTextUtil.getText(item.serviceIncome)
            findViewById<TextView>(R.id.tv_sale_info)
                .text = "售价：" + MoneyTextUtil.getText(item.currentPrice) + "   订单数：" + item.fOrderCount.toString()
            findViewById<TextView>(R.id.tv_order_state)
                .text = when (goodsStatus) {
                1 -> "销售中"
                2 -> "待处理"
                else -> "已完成"
            }
            // Loads into the image view with rounded corners of radius 4, using the activity as
            // the Glide context.
            GlideApp.with(_mActivity)
                .load(item.goodsImage)
                .simpleRoundedOptions(4f)
                .into(findViewById<ImageView>(R.id.iv_order_icon))
        }
    }
}
