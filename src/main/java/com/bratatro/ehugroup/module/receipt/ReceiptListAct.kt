/*
 * Shows one day's receipt goods in two lists that can be swapped: a list with pictures, and a list
 * without pictures grouped under category headers. Users can mark goods as checked and record
 * shortage counts, then submit those counts. Control starts with a statistics request to the view
 * model. A nonzero count triggers the list request, and each list page is fed to both adapters at
 * once, so switching mode only changes visibility. The selected date, supplier id, cached supplier
 * filters and the last category name are shared state; picking a date or a supplier resets them
 * before statistics are requested again.
 */
package com.bratatro.ehugroup.module.receipt

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.Typeface
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.CacheDoubleStaticUtils
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.base.BaseActivity
import com.bratatro.ehugroup.data.local.CacheMgt
import com.bratatro.ehugroup.data.model.LackCommit
import com.bratatro.ehugroup.data.model.LakeCommitBody
import com.bratatro.ehugroup.data.model.MultiItemData
import com.bratatro.ehugroup.data.model.ReceiptList
import com.bratatro.ehugroup.data.model.SupplierInfoFilter
import com.bratatro.ehugroup.request.NetworkError
import com.bratatro.ehugroup.request.Status
import com.bratatro.ehugroup.utilitie.utils.EditTextUtil
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.CenterPopupView
import com.lxj.xpopup.impl.PartShadowPopupView
import com.lxj.xpopup.interfaces.OnSelectListener
import kotlinx.android.synthetic.main.act_receipt_list.*
import java.util.ArrayList
import java.util.Calendar
import kotlin.math.roundToInt

class ReceiptListAct : BaseActivity() {

    override fun getLayoutRes(): Int {
        return R.layout.act_receipt_list
    }

    /**
     * Null means no supplier filter. resetFilterText sets it back to null whenever the label
     * returns to all suppliers, and it is passed to both the statistics and the list request.
     */
    private var supplierId: Long? = null
    /**
     * Supplier choices for the current date. Index 0 is always a synthetic "全部" entry with a null
     * id. It is cleared to null when the date changes, so the next switch tap fetches it again.
     */
    private var supplierFilters: List<SupplierInfoFilter>? = null
    /**
     * Category of the last goods row appended to the grouped list. It persists across load-more
     * pages, so a page that continues the same category adds no duplicate header. It is cleared
     * before every fresh statistics request so the first row gets its header.
     */
    private var lastTypeName = ""

    private val viewModel: ReceiptListViewModel by lazy {
        ViewModelProvider(this).get(ReceiptListViewModel::class.java)
    }

    /**
     * Starts as the current time. After a date is picked it becomes local midnight of that day.
     * Only its date part is used, for labels, cache keys, isToday checks and requests.
     */
    private var selectedDate: Long = TimeUtils.getNowMills()
    /**
     * Both adapters receive the initial date here, and their queryDate is reassigned on every list
     * result.
     */
    private val adapter = ReceiptListApt(selectedDate)
    private val adapterNoPic = ReceiptListNoPicApt(selectedDate)
    /**
     * Created once and reused. showCommitDlg overwrites communityId and replaces goodsLackCommits
     * on each call, so earlier entries never leak into a new commit.
     */
    private val commitBody: LakeCommitBody by lazy {
        LakeCommitBody()
    }

    override fun initView() {
        initToolbar(getString(R.string.receipt_list))

        resetFilterText()
        tv_send_date?.text = "${TimeUtils.millis2String(selectedDate, "yyyy-MM-dd")} 送达"

        recycler_view.adapter = adapter
        adapter.setEmptyView(R.layout.layout_empty)
        // Both adapters page through the same view model stream, so a load-more from either list
        // appends the next page to both.
        adapter.loadMoreModule?.setOnLoadMoreListener {
            viewModel.requestLoadMore()
        }
        // Unlike the list without pictures, taps here toggle the check state without a today
        // check.
        adapter.setOnItemClickListener { _, view, position ->
            adapter.toggleClickStatus(view, position)
        }
        refresh_layout.setOnRefreshListener {
            lastTypeName = ""
            requestReceiptStatistics()
        }

        recycler_view_no_pic.adapter = adapterNoPic
        adapterNoPic.setEmptyView(R.layout.layout_empty)
        adapterNoPic.loadMoreModule?.setOnLoadMoreListener {
            viewModel.requestLoadMore()
        }
        // Only goods rows on today's date open the shortage dialog. Category headers and past
        // dates ignore taps.
        adapterNoPic.setOnItemClickListener { _, _, position ->
            if (TimeUtils.isToday(selectedDate) &&
                adapterNoPic.data[position].itemType == ReceiptListNoPicApt.ITEM_TYPE_GOODS
            ) {
                showLakeDialog(position)
            }
        }
        // The check icon toggles only for goods rows, and only when viewing today.
        adapterNoPic.setOnItemChildClickListener { _, view, i ->
            if (TimeUtils.isToday(selectedDate)) {
                if (view.id == R.id.iv_check_status && adapterNoPic.data[i].itemType == ReceiptListNoPicApt.ITEM_TYPE_GOODS) {
                    adapterNoPic.toggleClickStatus(view, i)
                }
            }
        }
        refresh_layout_no_pic.setOnRefreshListener {
            lastTypeName = ""
            requestReceiptStatistics()
        }

        btn_commit.setOnClickListener {
            showCommitDlg()
        }
        tv_switch.setOnClickListener {
            // Switching supplier responds only while both lists hold data. Filters are fetched on
            // first use, and the filter observer then opens the picker; later taps reuse the
            // cached list.
            if (adapter.data.isNotEmpty() && adapterNoPic.data.isNotEmpty()) {
                if (supplierFilters.isNullOrEmpty()) {
                    viewModel.getFilterOfReceipt(selectedDate)
                } else {
                    inflateFilter()
                }
            }
        }
        // Checked means the list without pictures. Both lists already hold the same data, so
        // toggling swaps visibility without a request.
        tb_toggle_mode.setOnCheckedChangeListener { _, isChecked ->
            refresh_layout.visibility = if (isChecked) View.GONE else View.VISIBLE
            refresh_layout_no_pic.visibility = if (isChecked) View.VISIBLE else View.GONE
            if (TimeUtils.isToday(selectedDate)) {
                // 恢复当天已勾选的商品状态
                val saveIds =
                    CacheDoubleStaticUtils.getString(
                        TimeUtils.millis2String(
                            selectedDate,
                            "yyyy-MM-dd"
                        ), ""
                    )
                // Stored goods ids for the selected date, comma-separated under a "yyyy-MM-dd"
                // key. A match only sets checkStatus to true; statuses are never cleared here.
                val ids = saveIds.split(",")
                if (isChecked) {
                    if (adapterNoPic.data.isNotEmpty()) {
                        for (item in adapterNoPic.data) {
                            // Category header rows carry a String payload, so only ReceiptList
                            // payloads are matched against the ids.
                            if (item.data is ReceiptList) {
                                val goods = item.data as ReceiptList
                                if (ids.contains(goods.goodsId.toString())) {
                                    goods.checkStatus = true
                                }
                            }
                        }
                        adapterNoPic.notifyDataSetChanged()
                    }
                } else {
                    if (adapter.data.isNotEmpty()) {
                        for (item in adapter.data) {
                            if (ids.contains(item.goodsId.toString())) {
                                item.checkStatus = true
                            }
                        }
                        adapter.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    /**
     * Observers are attached before the first statistics request is issued.
     */
    override fun initAction() {
        requestListeners()
        requestReceiptStatistics()
    }

    private fun inflateFilter() {
        // The picker opens only when at least one real supplier exists beside the synthetic "全部"
        // entry. Choosing an entry sets supplierId from it, so index 0 selects all suppliers
        // through its null id.
        if ((supplierFilters?.size ?: 0) > 1) {
            showTypeList(supplierFilters!!) { position, _ ->
                supplierId = supplierFilters!![position].supplierId
                tv_name.text = supplierFilters!![position].abbreviationName
                tv_switch.text = "切换供应商"
                lastTypeName = ""
                requestReceiptStatistics()
            }
        }
    }

    private fun requestListeners() {
        viewModel.apply {
            // Every network state stream goes to NetworkError.statusWithProgress with this
            // activity, which drives the progress display for that request.
            filterState.observe(this@ReceiptListAct) { NetworkError.statusWithProgress(this@ReceiptListAct, it) }
            filter.observe(this@ReceiptListAct) {
                // Builds a mutable copy with the null-id "全部" entry at index 0. The
                // supplierInfoFilter field is asserted non-null. The current filter is then reset
                // to all suppliers.
                supplierFilters = it.supplierInfoFilter!!.toMutableList().apply {
                    add(0, SupplierInfoFilter(null, "全部"))
                }
                resetFilterText()
                if (supplierFilters!!.size > 1) {
                    inflateFilter()
                }
            }
            countNetworkState.observe(this@ReceiptListAct) { NetworkError.statusWithProgress(this@ReceiptListAct, it) }
            // A zero count clears both lists, ends both refresh animations and hides commit
            // without requesting the list. The label shows kinds and pieces; for example, count 3
            // and totalCount 20 give "共3种，20件".
            count.observe(this@ReceiptListAct) { statistics ->
                if (statistics.count != 0) {
                    requestList()
                } else {
                    adapter.setNewData(mutableListOf())
                    refresh_layout?.finishRefresh()
                    adapterNoPic.setNewData(mutableListOf())
                    refresh_layout_no_pic?.finishRefresh()
                    btn_commit.visibility = View.GONE
                }
                tv_total.text = "共${statistics.count}种，${statistics.totalCount}件"
            }
            commitState.observe(this@ReceiptListAct) {
                NetworkError.statusWithProgress(this@ReceiptListAct, it)
            }
            commit.observe(this@ReceiptListAct) {
                ToastUtils.showShort("提交成功")
            }
            networkState.observe(this@ReceiptListAct) {
                NetworkError.statusWithProgress(this@ReceiptListAct, it)
            }
            // Each refresh or load-more status is applied to both adapters together, since both
            // are fed from one stream. A failed refresh only stops the animations and leaves
            // current data in place.
            listRefreshState.observe(this@ReceiptListAct) {
                it?.let {
                    when (it) {
                        Status.REFRESH_SUCCESS -> {
                            adapter.setRefresh(true)
                            refresh_layout?.finishRefresh()
                            adapterNoPic.setRefresh(true)
                            refresh_layout_no_pic?.finishRefresh()
                        }

                        Status.REFRESH_FAILED -> {
                            refresh_layout?.finishRefresh(false)
                            refresh_layout_no_pic?.finishRefresh(false)
                        }

                        Status.LOAD_MORE_SUCCESS -> {
                            adapter.loadMoreModule?.loadMoreComplete()
                            adapterNoPic.loadMoreModule?.loadMoreComplete()
                        }

                        Status.LOAD_MORE_END -> {
                            adapter.loadMoreModule?.loadMoreEnd()
                            adapterNoPic.loadMoreModule?.loadMoreEnd()
                        }

                        Status.LOAD_MORE_FAILED -> {
                            adapter.loadMoreModule?.loadMoreFail()
                            adapterNoPic.loadMoreModule?.loadMoreFail()
                        }

                        else -> {
                        }
                    }
                }
            }
            list.observe(this@ReceiptListAct) {
                // Check states for today are restored on the incoming page before it reaches
                // either adapter.
                if (TimeUtils.isToday(selectedDate)) {
                    // 恢复当天已勾选的商品状态
                    val saveIds =
                        CacheDoubleStaticUtils.getString(
                            TimeUtils.millis2String(
                                selectedDate,
                                "yyyy-MM-dd"
                            ), ""
                        )
                    val ids = saveIds.split(",")
                    for (item in it) {
                        if (ids.contains(item.goodsId.toString())) {
                            item.checkStatus = true
                        }
                    }
                }
                // A header is inserted whenever typeName differs from the previous row. For
                // example, types A, A, B with lastTypeName empty give header A, goods, goods,
                // header B, goods. If the next page starts with B, no header is added. Rows of one
                // type arriving apart from each other would produce a repeated header.
                val multipleList = mutableListOf<MultiItemData>()
                if (!it.isNullOrEmpty()) {
                    for (item in it) {
                        if (item.typeName != lastTypeName) {
                            multipleList.add(MultiItemData(ReceiptListNoPicApt.ITEM_TYPE_CATEGORY, item.typeName))
                            lastTypeName = item.typeName
                        }
                        multipleList.add(MultiItemData(ReceiptListNoPicApt.ITEM_TYPE_GOODS, item))
                    }
                }
                adapter.queryDate = selectedDate
                // Both adapters receive the same ReceiptList instances, so a lackCount or
                // checkStatus change made through one list is seen by the other.
                adapter.addNewData(it ?: mutableListOf())
                adapterNoPic.queryDate = selectedDate
                adapterNoPic.addNewData(multipleList)
                // Commit is offered only for today, and only when the picture list holds goods.
                btn_commit.visibility = if (adapter.data.isNotEmpty() && TimeUtils.isToday(selectedDate)) View.VISIBLE else View.GONE
            }
        }
    }

    private fun requestList() {
        // Scrolls the picture list to the top before requesting the first page for the current
        // date and supplier.
        recycler_view.scrollToPosition(0)
        viewModel.requestReceiptList(selectedDate, 2, supplierId, null)
    }

    private fun requestReceiptStatistics() {
        viewModel.getReceiptStatistics(selectedDate, supplierId, null)
    }

    /**
     * Restores the all-suppliers label and clears supplierId. supplierFilters is left as it is.
     */
    private fun resetFilterText() {
        tv_name.text = "全部供应商"
        tv_switch.text = "切换供应商"
        supplierId = null
    }

    private fun showSelectTimePopup() {
        XPopup.Builder(this)
                .atView(toolbar!!)
                .maxWidth(ScreenUtils.getScreenWidth())
                .asCustom(object : PartShadowPopupView(this) {
                    @SuppressLint("SetTextI18n")
                    override fun onCreate() {
                        // 周期数据
                        val list = ArrayList<String>()
                        // Seven dates, today first and going back six days, each formatted as
                        // "yyyy-MM-dd". For example, i = 2 gives the day before yesterday.
                        for (i in 0..6) {
                            val c = Calendar.getInstance().apply {
                                this.add(Calendar.DAY_OF_YEAR, -i)
                            }
                            list.add(TimeUtils.millis2String(c.timeInMillis, "yyyy-MM-dd"))
                        }

                        // The current selection is found by comparing formatted strings, and its
                        // row is shown bold in the accent color.
                        val selectedDateText = TimeUtils.millis2String(selectedDate, "yyyy-MM-dd")
                        findViewById<RecyclerView>(R.id.recycler_view).apply {
                            this.adapter = object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.layout_simple_list_item) {
                                override fun convert(helper: BaseViewHolder, item: String) {
                                    (helper.getView<TextView>(R.id.text1)).apply {
                                        setTextColor(ColorUtils.getColor(if (item == selectedDateText) R.color.colorAccent else R.color.black))
                                        setTypeface(null, if (item == selectedDateText) Typeface.BOLD else Typeface.NORMAL)
                                        text = item
                                    }
                                }
                            }.apply {
                                setOnItemClickListener { _, _, position ->
                                    selectedDate = TimeUtils.string2Millis(list[position], "yyyy-MM-dd")
                                    this@ReceiptListAct.tv_send_date?.text = "${list[position]} 送达"
                                    resetFilterText()
                                    // The statistics request runs after the popup finishes
                                    // dismissing. Clearing supplierFilters makes the next supplier
                                    // switch fetch choices for the new date.
                                    dismissWith {
                                        lastTypeName = ""
                                        supplierFilters = null
                                        requestReceiptStatistics()
                                    }
                                }
                                setNewData(list)
                            }
                        }
                    }

                    override fun getImplLayoutId(): Int {
                        return R.layout.dlg_select_recent_date
                    }
                })
            .show()
    }

    /**
     * Opens TypeListDlg with the given items and passes the chosen position to selectListener.
     */
    private fun <T> showTypeList(dataList: List<T>, selectListener: OnSelectListener) {
        XPopup.Builder(this)
                .asCustom(TypeListDlg(this, dataList, selectListener))
                .show()
    }

    private fun showCommitDlg() {
        var totalCount = 0
        var typeCount = 0

        // Falls back to community 0 when no login info or store is cached. The commit list is
        // replaced so only this run's goods are sent.
        commitBody.communityId = CacheMgt.queryLoginInfo()?.store?.communityId ?: 0
        commitBody.goodsLackCommits = mutableListOf()

        // Reads whichever list is visible. Because both lists hold the same ReceiptList objects,
        // shortages edited in the grouped list appear in either branch.
        if (tb_toggle_mode.isChecked) {
            for (item in adapterNoPic.data) {
                if (item.data !is ReceiptList) {
                    continue
                }
                val goods = item.data as ReceiptList
                // Any goods with lackCount outside 0..totalCount aborts the whole commit with a
                // toast. Entries already added stay in commitBody until the next call replaces the
                // list.
                if (goods.lackCount > goods.totalCount
                    || goods.lackCount < 0
                ) {
                    ToastUtils.showShort("缺货数量必须是小于等于应到数量的正整数或0")
                    return
                }
                // typeCount counts only goods with a nonzero shortage, yet every goods row is
                // sent. For example, lacks 0, 2 and 3 give typeCount 2, totalCount 5 and three
                // LackCommit entries.
                if (goods.lackCount != 0) {
                    typeCount++
                }
                commitBody.goodsLackCommits.add(LackCommit(goods.goodsId, goods.lackCount))
                totalCount += goods.lackCount
            }
        } else {
            for (goods in adapter.data) {
                if (goods.lackCount > goods.totalCount
                    || goods.lackCount < 0
                ) {
                    ToastUtils.showShort("缺货数量必须是小于等于应到数量的正整数或0")
                    return
                }
                if (goods.lackCount != 0) {
                    typeCount++
                }
                commitBody.goodsLackCommits.add(LackCommit(goods.goodsId, goods.lackCount))
                totalCount += goods.lackCount
            }
        }

        // Each setForegroundColor applies to the text appended just before it, so only the two
        // numbers are red, as in "缺货2种，共5件。".
        val count = SpanUtils()
                .append("缺货")
                .append(typeCount.toString())
                .setForegroundColor(Color.RED)
                .append("种，共")
                .append(totalCount.toString())
                .setForegroundColor(Color.RED)
                .append("件。")
                .create()

        XPopup.Builder(this)
                .dismissOnTouchOutside(false)
                .maxWidth((ScreenUtils.getScreenWidth() * .8).roundToInt())
                .asCustom(object : CenterPopupView(this) {
                    override fun onCreate() {
                        findViewById<TextView>(R.id.tv_title).text = "缺货确认"
                        findViewById<TextView>(R.id.tv_content).text = count
                        findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
                        // Confirm dismisses the dialog, then sends commitBody; the success toast
                        // comes from the commit observer. Cancel sends nothing.
                        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
                            dismiss()
                            viewModel.commitLake(commitBody)
                        }
                    }

                    override fun getImplLayoutId(): Int {
                        return R.layout.dlg_with_two_btn
                    }
                })
            .show()
    }

    private fun showLakeDialog(position: Int) {
        // The click listener calls this only for goods rows, whose payload is a ReceiptList.
        val data = adapterNoPic.data[position].data as ReceiptList
        XPopup.Builder(this)
                .dismissOnTouchOutside(false)
                .maxWidth((ScreenUtils.getScreenWidth() * .8).roundToInt())
                .asCustom(object : CenterPopupView(this) {
                    override fun onCreate() {
                        super.onCreate()
                        findViewById<TextView>(R.id.tv_name).text = data.goodsName
                        findViewById<TextView>(R.id.tv_amount).text = data.totalCount.toString()

                        val etLake = findViewById<EditText>(R.id.et_lake)
                        val tvError = findViewById<TextView>(R.id.tv_error)
                        val tvCancel = findViewById<TextView>(R.id.tv_cancel)
                        val tvConfirm = findViewById<TextView>(R.id.tv_confirm)

                        tvError.text = "需介于0和${data.totalCount}之间"

                        // The input filter uses 0 and totalCount as its limits, matching the range
                        // shown in the error text.
                        etLake.filters = arrayOf(EditTextUtil.RangeFilter(false, 0.0, data.totalCount.toDouble(), 0))
                        etLake.addTextChangedListener(object : TextWatcher {
                            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                            // Empty or non-numeric text gives null, and null is not in the range,
                            // so the error shows. For example, with totalCount 5, "3" hides the
                            // error, while "" or "7" shows it.
                            override fun afterTextChanged(s: Editable) {
                                val lackCount = s.toString().toIntOrNull()
                                if (lackCount in 0..data.totalCount) {
                                    tvError.visibility = View.INVISIBLE
                                } else {
                                    tvError.visibility = View.VISIBLE
                                }
                            }
                        })
                        // The watcher is registered before setText, so it sets the initial error
                        // visibility for the current lackCount. The cursor is then placed at the
                        // end of the text.
                        etLake.setText(data.lackCount.toString())
                        etLake.setSelection(data.lackCount.toString().length)
                        tvCancel.setOnClickListener { dismiss() }
                        tvConfirm.setOnClickListener {
                            // The error view's visibility serves as the validity flag. When the
                            // error is hidden, the text parsed as an integer within range.
                            if (tvError.visibility == View.INVISIBLE) {
                                data.lackCount = etLake.text.toString().toInt()
                                // Only the grouped list is notified. The picture list shares the
                                // same object and shows the new value when it next binds that row.
                                adapterNoPic.notifyItemChanged(position)
                                dismiss()
                            }
                        }
                    }

                    override fun getImplLayoutId(): Int {
                        return R.layout.dlg_submit_lake
                    }
                })
                .show()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // The item is identified later only by this title string, which must stay identical to the
        // one in onOptionsItemSelected.
        menu?.add("选择日期")?.setIcon(R.drawable.calendar)?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Matches the title added in onCreateOptionsMenu. Every item returns true, including ones
        // that match no branch.
        when (item.title) {
            "选择日期" -> showSelectTimePopup()
        }
        return true
    }
}
