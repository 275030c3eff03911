/*
 * Shows a paged list of return-goods applications and lets the user agree to or refuse each one.
 * The view model loads the pages. Its refreshState drives the pull-to-refresh and load-more
 * widgets, and goodsList pushes each page into the adapter. An agree or refuse click records the
 * row index, asks for confirmation, then calls the view model; when the matching LiveData fires,
 * that row is edited in place and redrawn rather than the list being reloaded.
 */
package com.bratatro.ehugroup.module.home.returngoods

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.base.BaseFragment
import com.bratatro.ehugroup.data.model.ReturnGoods
import com.bratatro.ehugroup.module.order.all.OrderDetailFgt
import com.bratatro.ehugroup.repository.Status
import com.bratatro.ehugroup.request.NetworkError
import kotlinx.android.synthetic.main.fgt_return_goods_list.view.*

/**
 * 退货列表
 */
class ReturnGoodsFgt : BaseFragment() {

    // Scoped to this fragment through ViewModelProviders, created on first access inside initView
    // and reused afterwards.
    private val viewModel: ReturnGoodsViewModel by lazy {
        ViewModelProviders.of(this).get(ReturnGoodsViewModel::class.java)
    }

    private val adapter by lazy { ReturnGoodsListAdapter(_mActivity) }

    // Row index of the last agree/refuse click, read by the agree and refuse observers; they fall
    // back to index 0 while it is null.
    private var selectChangeItemPosition: Int? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fgt_return_goods_list, container, false)
    }

    override fun initView(view: View) {
        initToolbar("退货申请")

        view.recycler_view.layoutManager = LinearLayoutManager(_mActivity)
        view.recycler_view.adapter = adapter
        // The index is saved before the dialog opens because the request result arrives later
        // through LiveData with no row attached. If the row's data is not a ReturnGoods or its
        // orderId is null, the dialog gets id 0.
        adapter.setOnItemChildClickListener { _, view, position ->
            //保存操作的下标，用来页面刷新
            selectChangeItemPosition = position

            when (view.id) {
                R.id.btn_agree -> {
                    //同意退货
                    showAgreeDialog((adapter.getItem(position).data
                            as? ReturnGoods)?.orderId ?: 0)
                }
                R.id.btn_refuse -> {
                    //拒绝退货
                    showRefuseDialog((adapter.getItem(position).data
                            as? ReturnGoods)?.orderId ?: 0)
                }
            }
        }

        adapter.setOnItemClickListener { _, _, position ->
            (adapter.getItem(position).data
                    as? ReturnGoods)?.let {
                        //跳到订单详情页面
                        startFragment(OrderDetailFgt.newInstance(it.orderId ?: 0L))
                    }
        }
        // Paging is left to the view model; the adapter only reports that the end of the list was
        // reached.
        adapter.loadMoreModule.setOnLoadMoreListener {
            viewModel.loadMore()
        }

        view.sl_refresh.setOnRefreshListener {
            viewModel.refresh()
        }

        viewModel.refreshState.observe(this, Observer {
            it?.run {
                // Every status except REFRESH closes the header indicator, so it stops on success,
                // failure and load-more results alike.
                if (this != Status.REFRESH) {
                    view.sl_refresh?.finishRefresh()
                }
                when (this) {
                    Status.REFRESH_SUCCESS -> {
                        adapter.setRefresh(true)
                    }
                    Status.LOAD_MORE_SUCCESS -> {
                        adapter.loadMoreModule.loadMoreComplete()
                    }
                    Status.LOAD_MORE_END -> {
                        adapter.loadMoreModule.loadMoreEnd()
                    }
                    Status.LOAD_MORE_FAILED -> {
                        adapter.loadMoreModule.loadMoreFail()
                    }
                    else -> {}
                }
            }
        })
        // Each emitted page goes to addNewGoodsData, which decides inside the adapter whether to
        // replace or append.
        viewModel.goodsList.observe(this, Observer { data ->
            adapter.addNewGoodsData(data)
        })

        // Result of refuseReturn: sets returnApplyStatus 3 on the stored row and redraws only that
        // row. Any exception is swallowed, leaving the row as it was.
        viewModel.refuse.observe(this, Observer {
            try {
                (adapter.data.getOrNull(selectChangeItemPosition ?: 0)?.data
                        as? ReturnGoods)
                        ?.run {
                            returnApplyStatus = 3
                        }
                // Adapter positions count header views, so the data index is shifted by
                // headerLayoutCount. For example, index 2 with one header redraws position 3.
                adapter.notifyItemChanged((selectChangeItemPosition ?: 0) + adapter.headerLayoutCount)
            } catch (e: Exception) {
            }
        })
        // Result of agreeReturn: the stored row gets returnApplyStatus 4 and orderStatus 7 before
        // a single-row redraw.
        viewModel.agree.observe(this, Observer {
            try {
                (adapter.data.getOrNull(selectChangeItemPosition ?: 0)?.data
                        as? ReturnGoods)
                        ?.run {
                            returnApplyStatus = 4
                        }
                (adapter.data.getOrNull(selectChangeItemPosition ?: 0)?.data
                        as? ReturnGoods)
                        ?.run {
                            orderStatus = 7
                        }
                adapter.notifyItemChanged((selectChangeItemPosition ?: 0) + adapter.headerLayoutCount)
            } catch (e: Exception) {
            }
        })
        // List errors go through NetworkError.error, while agree and refuse each show their own
        // request state with a progress indicator.
        NetworkError.error(this, viewModel.networkState)
        viewModel.agreeNetworkState.observe(this, Observer {
            NetworkError.statusWithProgress(_mActivity, it)
        })
        viewModel.refuseNetworkState.observe(this, Observer {
            NetworkError.statusWithProgress(_mActivity, it)
        })

        // Initial load, issued once every observer above is in place.
        viewModel.requestReturnGoodsList()
    }

    // The confirm action sits on the negative button and cancel on the positive one; only confirm
    // calls refuseReturn, after dismissing the dialog.
    private fun showRefuseDialog(id: Long) {
        AlertDialog.Builder(_mActivity)
                .setMessage("拒绝本次退货申请？")
                .setPositiveButton("取消") { d: DialogInterface, _: Int ->
                    d.dismiss()
                }
                .setNegativeButton("确认") { d: DialogInterface, _: Int ->
                    d.dismiss()
                    //拒绝退货
                    viewModel.refuseReturn(id)
                }
                .show()
    }

    // Same button layout as showRefuseDialog; confirming calls agreeReturn with the given order
    // id.
    private fun showAgreeDialog(id: Long) {
        AlertDialog.Builder(_mActivity)
                .setMessage("如已取货，请回收商品！\n确认后货款将自动退还给用户")
                .setPositiveButton("取消") { d: DialogInterface, _: Int ->
                    d.dismiss()
                }
                .setNegativeButton("确认") { d: DialogInterface, _: Int ->
                    d.dismiss()
                    //同意退货
                    viewModel.agreeReturn(id)
                }
                .show()
    }


}
