/*
 * Looks up pickup orders by phone number, free keyword or scanned code, and lets staff confirm
 * pickup of one order or of every pickable order in the result. Input from the search field, the
 * launch extras or a sticky ScanResultEvent goes through searchList, which sends either a phone
 * query or a keyword query to the view model. The LiveData observers in requestListeners then fill
 * the adapter, show or hide the buttons and update the pending-count text. The activity fields
 * keywords, clientName, pendingCount, pickableCount and position are shared between the dialogs
 * and the observers. Ack and pick-all results subtract from counts that an earlier list or count
 * response set. registerEvent is called in onResume and unRegisterEvent in onPause.
 */
package com.bratatro.ehugroup.module.home.pickup

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.base.BaseActivity
import com.bratatro.ehugroup.constant.SpKeys
import com.bratatro.ehugroup.data.model.Order
import com.bratatro.ehugroup.data.model.ScanResult
import com.bratatro.ehugroup.eventbus.HomeRefreshEvent
import com.bratatro.ehugroup.eventbus.ScanResultEvent
import com.bratatro.ehugroup.module.order.all.OrderDetaiAct
import com.bratatro.ehugroup.module.order.all.OrderGroupListAct
import com.bratatro.ehugroup.request.NetworkError
import com.bratatro.ehugroup.request.Status
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnConfirmListener
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.runtime.Permission
import kotlin.math.roundToInt
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PickUpListAct : BaseActivity() {
    /**
     * Read from the launch extra. When true, initAction loads the unfiltered list, and
     * isShowRemindBtn may show the remind button.
     */
    private var isShowAll: Boolean = false
    /**
     * Stays null until a list result sets it. The ack and pick-all observers subtract from it with
     * !!.
     */
    private var pendingCount: Int? = null
    /**
     * Set from the count response and reduced by each acked order's buyCount. It is the amount
     * shown in the pick-all dialog and the amount subtracted from pendingCount after pick-all.
     */
    private var pickableCount = 0
    /**
     * Index of the row whose confirm dialog was opened last. The ack observer marks that row as
     * picked.
     */
    private var position = 0
    /**
     * Scoped to this activity through ViewModelProvider, and built on first use.
     */
    private val viewModel: PickUpListViewModel by lazy {
        ViewModelProvider(this).get(PickUpListViewModel::class.java)
    }
    private val adapter: PickUpListApt by lazy {
        PickUpListApt()
    }
    /**
     * Header label. It holds a validated phone number or a scanned nickname; when blank, the
     * header shows "全部".
     */
    private var clientName: String = ""
    /**
     * Last searched text. It decides the phone or keyword route for the pickable-count and
     * pick-all requests.
     */
    private var keywords: String = ""

    override fun getLayoutRes() = R.layout.act_pick_up_list

    override fun initView() {
        initToolbar("取货")
        setEditClearListener()
        findViewById<RecyclerView>(R.id.recycler_view).run {
            adapter = this@PickUpListAct.adapter
        }
        adapter.setEmptyView(R.layout.layout_empty)
        isShowAll = intent.getBooleanExtra(EXTRA_SHOW_ALL, false)
    }

    override fun initAction() {
        findViewById<TextView>(R.id.btn_remind_pick)?.setOnClickListener {
            showRemainDlg()
        }
        findViewById<TextView>(R.id.btn_pick_all)?.setOnClickListener {
            // No orderId is passed, so confirming this dialog takes the pick-all branch of
            // showConfirmDlg.
            showConfirmDlg(pickableCount)
        }
        findViewById<TextView>(R.id.iv_search)?.setOnClickListener {
            handleSearch()
        }
        findViewById<AppCompatImageView>(R.id.iv_scan)?.setOnClickListener {
            applyPermission()
        }
        adapter.loadMoreModule?.setOnLoadMoreListener {
            viewModel.requestLoadMore()
        }
        // The lambda parameter named adapter shadows the field, so this.adapter is used to read
        // the tapped order.
        adapter.setOnItemClickListener { adapter, view, position ->
            OrderDetaiAct.start(this.adapter.getItem(position).orderId)
        }
        adapter.setOnItemChildClickListener { adapter, view, position ->
            val order = (adapter.data[position] as Order)
            // Only orders with status 1 or 2 can be confirmed. A successful ack sets status 3, so
            // that row cannot be confirmed again.
            if (order.status == 1 || order.status == 2) {
                // Saved for the ack observer, which runs after the network reply.
                this.position = position
                showConfirmDlg(order.buyCount, order.orderId)
            }

        }
        // The observers are attached before the launch-time requests below.
        requestListeners()
        // A non-blank phone extra fills the field and searches at once. The default empty extra
        // from start() triggers nothing.
        intent.getStringExtra(EXTRA_PHONE)?.let {
            if (it.isNotBlank()) {
                findViewById<EditText>(R.id.et_phone)?.setText(it)
                searchList(it)
            }
        }
        if (isShowAll) {
            // Both arguments null requests the list with no filter.
            viewModel.requestList(null, null)
        }
    }

    private fun applyPermission() {
        // On grant, opens ScanAct. On denial, a permanently denied permission gets a dialog that
        // opens the app settings; otherwise only a toast is shown.
        AndPermission.with(this).runtime().permission(Permission.Group.CAMERA).onGranted {
            startActivity(Intent(this, ScanAct::class.java))
        }.onDenied { data ->
            if (AndPermission.hasAlwaysDeniedPermission(this, data)) {
                XPopup.Builder(this).dismissOnTouchOutside(false).maxWidth((ScreenUtils.getScreenWidth() * 0.8).roundToInt()).asConfirm(
                    null, "请授予必需的相机权限，去设置？", object : OnConfirmListener {
                        override fun onConfirm() {
                            AndPermission.with(this@PickUpListAct).runtime().setting().start(0)
                        }

                    })
                    .bindLayout(R.layout.dlg_with_two_btn)
                    .show()
            } else {
                ToastUtils.showShort("请授予必需的相机权限！")
            }
        }.start()
    }

    private fun handleSearch() {
        // Blank input sends no request. It only clears the rows and hides the header and the
        // action buttons.
        if (findViewById<EditText>(R.id.et_phone)?.text?.toString().isNullOrBlank()) {
            showEmptyView()
        } else {
            findViewById<EditText>(R.id.et_phone)?.text.toString().let {
                // A typed keyword names no client: an earlier phone or scanned name is dropped.
                clientName = ""
                searchList(it)
            }
        }
    }

    private fun showEmptyView() {
        findViewById<LinearLayout>(R.id.ll_header)?.visibility = View.GONE
        findViewById<TextView>(R.id.btn_pick_all)?.visibility = View.GONE
        findViewById<TextView>(R.id.btn_remind_pick)?.visibility = View.GONE
        // An empty list makes the adapter show the empty layout set in initView.
        adapter.replaceData(mutableListOf())
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_history_order, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The item id is not checked, so any selected menu item opens the order group list.
        ActivityUtils.startActivity(OrderGroupListAct::class.java)
        return true
    }

    private fun searchList(keywords: String) {
        // The name is blanked until the list observer writes the new header text.
        findViewById<TextView>(R.id.tv_name)?.text = ""
        findViewById<LinearLayout>(R.id.ll_header)?.visibility = View.VISIBLE
        this.keywords = keywords
        // Example: "13800000000" passes both checks, becomes clientName and is sent as the phone
        // argument. An 11-character string that fails the check shows a toast and is then sent as
        // a keyword. Blank input requests nothing, but the header still becomes visible.
        if (keywords.length == 11 && isPhoneValid(keywords)) {
            clientName = keywords
            viewModel.requestList(keywords, null)
        } else {
            if (keywords.isNotBlank()) {
                viewModel.requestList(null, keywords)
            }
        }
    }

    /**
     * Beyond returning false, an invalid number also shows a toast.
     */
    private fun isPhoneValid(phone: String): Boolean {
        val isValid: Boolean
        if (RegexUtils.isMobileSimple(phone)) {
            isValid = true
        } else {
            isValid = false
            ToastUtils.showShort("手机号格式错误")
        }
        return isValid
    }

    private fun requestListeners() {
        viewModel.netStatus.observe(this) {
            NetworkError.statusWithProgress(this, it)
        }
        // Maps paging states onto the adapter's load-more module. Other statuses are ignored.
        viewModel.refreshState.observe(this) {
            it?.run {
                when (this) {
                    Status.REFRESH_SUCCESS -> {
                        adapter.setRefresh(true)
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
                    else -> {

                    }
                }
            }
        }
        viewModel.orderList.observe(this) {
            // The clientName current at delivery time is handed to the adapter before the rows are
            // added.
            adapter.clientName = clientName
            adapter.addNewData(it ?: mutableListOf())
            findViewById<TextView>(R.id.btn_remind_pick)?.visibility = if (isShowRemindBtn()) View.VISIBLE else View.GONE
            findViewById<TextView>(R.id.btn_pick_all)?.visibility = if (isShowPickAllBtn()) View.VISIBLE else View.GONE
            findViewById<LinearLayout>(R.id.ll_header)?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_name)?.text = if (clientName.isNotBlank()) clientName else "全部"
            // An empty list sets the count to 0. Otherwise the count comes from the first row's
            // totalCount. When that field is null, the previous count is kept.
            if (adapter.data.isEmpty()) {
                pendingCount = 0
                updatePendingCount(pendingCount!!)
            } else {
                if (it.getOrNull(0)?.totalCount != null) {
                    pendingCount = it.getOrNull(0)?.totalCount
                    updatePendingCount(pendingCount!!)
                }
            }
            // The pickable count is fetched only when pick-all is offered. The argument order here
            // is the reverse of requestList: a keyword goes first, for example "abc" gives
            // getPickableCount("abc", null), and a phone number goes second.
            if (isShowPickAllBtn()) {
                if (keywords.length == 11 && RegexUtils.isMobileSimple(keywords)) {
                    viewModel.getPickableCount(null, keywords)
                } else {
                    if (keywords.isNotBlank()) {
                        viewModel.getPickableCount(keywords, null)
                    }
                }
            }
        }
        viewModel.ackState.observe(this) {
            NetworkError.statusWithProgress(this, it)
        }
        // Example: pendingCount 10 and a row with buyCount 2 gives 8. pickableCount drops by the
        // same 2. HomeRefreshEvent is then posted.
        viewModel.ack.observe(this) {
            adapter.data[position].status = 3
            adapter.notifyItemChanged(position)
            pendingCount = pendingCount!! - adapter.data[position].buyCount
            updatePendingCount(pendingCount!!)
            pickableCount -= adapter.data[position].buyCount
            EventBus.getDefault().post(HomeRefreshEvent())
        }
        viewModel.remindState.observe(this) {
            NetworkError.statusWithProgress(this, it)
        }
        viewModel.remind.observe(this) {
            ToastUtils.showShort("已发送")
            findViewById<TextView>(R.id.btn_remind_pick)?.visibility = View.GONE
            // The current time is stored, so isShowRemindBtn hides the button for the rest of that
            // day.
            SPUtils.getInstance().put(SpKeys.SP_REMIND_DATE, TimeUtils.getNowString())
        }
        viewModel.countState.observe(this) {
            // Count requests report only errors here, with no progress dialog.
            NetworkError.error(this, it.throwable)
        }
        viewModel.count.observe(this) {
            it?.let { count ->
                pickableCount = count.totalClaimCount
            }
        }
        viewModel.pickAllState.observe(this) {
            NetworkError.statusWithProgress(this, it)
        }
        // Every loaded row is marked as picked. Example: pendingCount 10 with pickableCount 6
        // leaves 4.
        viewModel.pickAll.observe(this) {
            adapter.data.forEach {
                it.status = 3
            }
            adapter.notifyDataSetChanged()
            findViewById<TextView>(R.id.btn_pick_all)?.visibility = View.GONE
            pendingCount = pendingCount!! - pickableCount
            updatePendingCount(pendingCount!!)
            EventBus.getDefault().post(HomeRefreshEvent())
        }
    }

    /**
     * The button shows only in show-all mode, only when the field does not hold 11 characters,
     * only when there are rows, and only when the stored remind date is not today.
     */
    private fun isShowRemindBtn(): Boolean {
        val remindDateString = SPUtils.getInstance().getString(SpKeys.SP_REMIND_DATE, "")
        if (isShowAll) {
            if (findViewById<EditText>(R.id.et_phone)?.text?.length == 11) {
                return false
            }
            return (!adapter.data.isEmpty()) && (!TimeUtils.isToday(remindDateString))
        } else {
            return false
        }
    }

    private fun isShowPickAllBtn(): Boolean {
        // In show-all mode with no search, keywords is blank, so pick-all stays hidden.
        return !keywords.isBlank() && !adapter.data.isEmpty()
    }

    private fun updatePendingCount(count: Int) {
        // Renders "共N件商品" with only the number in red.
        SpanUtils.with(findViewById<TextView>(R.id.tv_pending_count))
            .append("共")
            .setForegroundColor(Color.BLACK)
            .append((count).toString())
            .setForegroundColor(Color.RED)
            .append("件商品")
            .setForegroundColor(Color.BLACK)
            .create()
    }

    /**
     * A non-zero orderId acks that single order. Otherwise pick-all follows the same keyword-first
     * or phone-second routing as the count request. With blank keywords, confirming does nothing.
     */
    private fun showConfirmDlg(amount: Int, orderId: Long? = null) {
        XPopup.Builder(this).dismissOnTouchOutside(false).maxWidth((ScreenUtils.getScreenWidth() * 0.8).roundToInt()).asConfirm(
            null, "共" + amount + "件商品可取货", object : OnConfirmListener {
                override fun onConfirm() {
                    if (orderId != null && orderId != 0L) {
                        viewModel.requestAck(orderId)
                    } else {
                        if (keywords.length == 11 && RegexUtils.isMobileSimple(keywords)) {
                            viewModel.pickAll(null, keywords)
                        } else {
                            if (keywords.isNotBlank()) {
                                viewModel.pickAll(keywords, null)
                            }
                        }
                    }
                }

            })
            .bindLayout(R.layout.dlg_with_two_btn)
            .show()
    }

    private fun showRemainDlg() {
        XPopup.Builder(this).dismissOnTouchOutside(false).maxWidth((ScreenUtils.getScreenWidth() * 0.8).roundToInt()).asConfirm(
            null, "每天仅可提醒一次！", object : OnConfirmListener {
                override fun onConfirm() {
                    // Confirming sends the reminder. The remind observer then hides the button and
                    // stores the date.
                    viewModel.sendRemind()
                }

            })
            .bindLayout(R.layout.dlg_with_two_btn)
            .show()
    }

    /**
     * The clear icon only empties the field. The loaded list and counts stay as they are.
     */
    private fun setEditClearListener() {
        findViewById<AppCompatImageView>(R.id.iv_clear).setOnClickListener {
            findViewById<EditText>(R.id.et_phone).setText("")
        }
        findViewById<EditText>(R.id.et_phone).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // The icon is invisible while the field is empty and visible once it has any text.
                findViewById<AppCompatImageView>(R.id.iv_clear).visibility = if ((s?.length
                        ?: 0) <= 0
                ) View.INVISIBLE else View.VISIBLE
            }

        })
    }

    companion object {
        const val EXTRA_SHOW_ALL = "is_show_all"
        const val EXTRA_PHONE = "phone"
        /**
         * Defaults open the screen with no filter and no initial search.
         */
        fun start(isShowAll: Boolean = false, phone: String = "") {
            val bundle = Bundle()
            bundle.putBoolean(EXTRA_SHOW_ALL, isShowAll)
            bundle.putString(EXTRA_PHONE, phone)
            ActivityUtils.startActivity(bundle, PickUpListAct::class.java)
        }
    }

    override fun onResume() {
        super.onResume()
        registerEvent()
    }

    override fun onPause() {
        super.onPause()
        unRegisterEvent()
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onScanSuccessEvent(event: ScanResultEvent) {
        // Malformed JSON becomes null through runCatching instead of throwing, and is treated as
        // an invalid code.
        val result = runCatching { GsonUtils.fromJson(event.result, ScanResult::class.java) }.getOrNull()
        if (result != null) {
            // The nickname is set before searchList, which overwrites clientName only for
            // phone-shaped input. The openid is then routed like typed text.
            clientName = result.nickName
            findViewById<EditText>(R.id.et_phone)?.setText("")
            searchList(result.openid)
            // Removed once handled, so the same result is not delivered again on the next
            // onResume.
            EventBus.getDefault().removeStickyEvent(ScanResultEvent::class.java)
        } else {
            ToastUtils.showShort("该二维码无效！请检查后重试。")
            showEmptyView()
            // An invalid result is also removed, so it does not trigger the toast again.
            EventBus.getDefault().removeStickyEvent(ScanResultEvent::class.java)
        }
    }
}
