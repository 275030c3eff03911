/*
 * Lists commission statistics grouped by order month. initView sets the toolbar, turns off
 * pull-to-refresh and attaches the adapter. initAction observes the loading state, which drives
 * the progress and error display. It also observes the list, which getData flattens into header
 * and detail rows, and then it requests the data. Picking any menu item opens RewardAct with
 * argument 2.
 */
package com.bratatro.ehugroup.module.home.invite

import android.view.Menu
import android.view.MenuItem

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.blankj.utilcode.util.ActivityUtils
import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.base.BaseActivity
import com.bratatro.ehugroup.data.model.CommissionStatistics
import com.bratatro.ehugroup.data.model.MultiType
import com.bratatro.ehugroup.module.mine.withdraw.RewardAct
import com.bratatro.ehugroup.request.NetworkError
import kotlinx.android.synthetic.main.layout_toolbar_rv.*

import java.util.ArrayList

class CommissionStatisticsAct : BaseActivity() {

    companion object {
        fun start() {
            ActivityUtils.startActivity(CommissionStatisticsAct::class.java)
        }
    }

    private val viewModel by lazy {
        ViewModelProvider(this).get(InviteVM::class.java)
    }

    override fun getLayoutRes() = R.layout.layout_toolbar_rv

    private var adapter = CommissionStatisticsApt(null)

    override fun initView() {
        initToolbar(getString(R.string.order_statistics))
        // Only pull-to-refresh is switched off; the data loads once in initAction.
        refresh_layout.setEnableRefresh(false)
        recycler_view.run {
            layoutManager = LinearLayoutManager(this@CommissionStatisticsAct)
            recycler_view.adapter = this@CommissionStatisticsAct.adapter
            this@CommissionStatisticsAct.adapter.setEmptyView(R.layout.layout_empty)
        }
    }

    override fun initAction() {
        viewModel.listState.observe(this) {
            NetworkError.statusWithProgress(this, it)
        }
        viewModel.list.observe(this) {
            // A null or empty list gives an empty row list, so the adapter shows layout_empty.
            adapter.setNewData(
                if (!it.isNullOrEmpty()) {
                    getData(it)
                } else arrayListOf()
            )
        }
        viewModel.requestList()
    }

    /**
     * Inserts a type-1 header row whenever orderMonth differs from the previous item's, then a
     * type-2 row for the item itself. For months A, A, B you get [1:A, 2:A, 2:A, 1:B, 2:B].
     * Headers depend only on adjacency, so the same month appearing again after a different one
     * gets a second header.
     */
    private fun getData(list: List<CommissionStatistics>): ArrayList<MultiType> {
        val data = arrayListOf<MultiType>()
        var month = ""
        list.forEach {
            if (month != it.orderMonth) {
                // The header copies only the fields the adapter's title row reads: month, reject
                // reason and monthly amount.
                data.add(
                    MultiType(1, CommissionStatistics(
                        orderMonth = it.orderMonth,
                        rejectReason = it.rejectReason,
                        monthCommissionAmount = it.monthCommissionAmount
                    ))
                )
                month = it.orderMonth!!
            }
            data.add(MultiType(2, it))
        }
        return data
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_cash, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Every item selection leads here, whatever its id.
        RewardAct.start(2)
        return true
    }
}
