/*
 * Shows a paged list of goods for one status by binding a RecyclerView adapter and a
 * pull-to-refresh layout to OrderListViewModel. The view model's three LiveData streams feed the
 * adapter's rows, stop the refresh and load-more indicators, and show or hide the activity's
 * progress dialog. A GoodsListStatusChangeEvent on the EventBus sets the status and triggers a new
 * request. initView posts such an event with the starting status, so the first load takes the same
 * path.
 */
package com.bratatro.ehugroup.module.order

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.base.BaseActivity
import com.bratatro.ehugroup.base.BaseFragment
import com.bratatro.ehugroup.data.model.Goods
import com.bratatro.ehugroup.eventbus.GoodsListStatusChangeEvent
import com.bratatro.ehugroup.module.order.goods.OrderGoodsDetailAct
import com.bratatro.ehugroup.request.LoadStatus
import com.bratatro.ehugroup.request.NetworkError
import com.bratatro.ehugroup.request.Status
import kotlinx.android.synthetic.main.fgt_order_list.view.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class OrderListFgt() : BaseFragment() {

    private val viewModel: OrderListViewModel by lazy {  ViewModelProvider(this).get(OrderListViewModel::class.java) }
    /**
     * The adapter captures this value when it is first created, so later changes must also be
     * copied to adapter.goodsStatus, as changeListStatus does.
     */
    private var goodsStatus: Int = 2
    private val adapter: OrderListAdapter by lazy { OrderListAdapter(goodsStatus) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fgt_order_list, container, false)
    }

    override fun initImmersionBar() {
    }

    override fun initView(view: View) {
        view.rv_order_list.adapter = adapter
        adapter.setEmptyView(R.layout.layout_empty)

        adapter.setOnItemChildClickListener { _, v, position ->
            when (v.id) {
                R.id.tv_pick_up -> {
                    val item: Goods? = adapter.getItem(position)
                    // The !! throws if the adapter has no item at this position.
                    OrderGoodsDetailAct.start(item!!, goodsStatus)
                }
            }
        }

        adapter.loadMoreModule?.setOnLoadMoreListener {
            viewModel.requestLoadMore()
        }
        // The layout's own load-more is switched off, so paging normally goes through the
        // adapter's load-more module; both listeners call the same view model method.
        view.sl_refresh.setEnableLoadMore(false)
        view.sl_refresh.setOnRefreshListener {
            viewModel.requestRefresh()
        }

        view.sl_refresh.setOnLoadMoreListener {
            viewModel.requestLoadMore()
        }

        viewModel.goodsList.observe(this, Observer {
            adapter.addNewData(it ?: ArrayList())
        })

        viewModel.refreshState.observe(this, Observer {
            // The spinner is stopped for every state except REFRESH, which covers refresh results
            // and all load-more outcomes.
            if (it != Status.REFRESH) {
                view.sl_refresh?.finishRefresh()
            }

            when (it) {
                Status.REFRESH_SUCCESS -> {
                    // The adapter is flagged so that the next addNewData call takes the list as a
                    // refresh.
                    adapter.isRefresh = true
                }
                Status.LOAD_MORE_SUCCESS -> {
                    adapter.loadMoreModule?.loadMoreComplete()
                }
                Status.LOAD_MORE_END -> {
                    adapter.loadMoreModule?.loadMoreEnd()
                }
                Status.LOAD_MORE_FAILED -> {
                    adapter.loadMoreModule?.loadMoreFail()
                }
                else -> Unit
            }
        })

        viewModel.netStatus.observe(this, Observer {
            if (it == LoadStatus.LOADING) {
                (activity as BaseActivity).showProgress()
            } else {
                (activity as BaseActivity).dismissProgress()
            }
            // This runs on every status change, including LOADING, with a throwable that may be
            // null.
            NetworkError.error(activity, it?.throwable)
        })

        registerEvent()
        // The post follows registerEvent() so that changeListStatus can receive this first event.
        EventBus.getDefault().post(GoodsListStatusChangeEvent(goodsStatus))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun changeListStatus(event: GoodsListStatusChangeEvent) {
        // requestList posts a new Resource, which re-points all three observed streams at the new
        // request.
        goodsStatus = event.goodsStatus
        adapter.goodsStatus = goodsStatus
        viewModel.requestList(goodsStatus)
    }
}
