/*
 * An Android activity that lists withdrawal records under two tabs and shows whether a WeChat
 * account is bound. Its initView attaches the listeners and the list, then picks the starting tab
 * from the intent through the same onClick path a tap uses. That tap path calls changeTabStatus,
 * which stores the tab and asks RewardViewModel for the first page. initAction observes the view
 * model's LiveData: auth info switches the bind and avatar views, refreshState finishes refresh or
 * load-more, and recordList fills the adapter. The shared index field decides what a
 * pull-to-refresh loads, which explanation text the dialog shows and which statistics screen the
 * menu opens.
 */
package com.bratatro.ehugroup.module.mine.withdraw

import android.content.Intent
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SpanUtils
import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.base.BaseActivity
import com.bratatro.ehugroup.data.local.CacheMgt
import com.bratatro.ehugroup.data.model.finance.HeadWXAuth
import com.bratatro.ehugroup.data.model.finance.WXAuth
import com.bratatro.ehugroup.module.home.invite.CommissionStatisticsAct
import com.bratatro.ehugroup.module.income.IncomeStatisticsAct
import com.bratatro.ehugroup.request.NetworkError
import com.bratatro.ehugroup.request.Status
import com.bratatro.ehugroup.utilitie.glide.GlideApp
import com.bratatro.ehugroup.widget.divider.HorizontalDividerItemDecoration
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.CenterPopupView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import kotlinx.android.synthetic.main.act_reward.*
import kotlin.math.roundToInt

/**
 * Function:     提现
 * ProjectName:  ehugroup
 */
class RewardAct : BaseActivity(), View.OnClickListener {

    /**
     * Created on first access; ViewModelProvider scoped to this activity returns the same instance
     * after a configuration change.
     */
    private val viewModel : RewardViewModel by lazy {
        ViewModelProvider(this).get(RewardViewModel::class.java)
    }

    /**
     * Stays null until getWxAuth emits; it is handed to ReceiptInfoAct.start when the binding
     * views are tapped.
     */
    private var authInfo: HeadWXAuth? = null
    /**
     * Written only by changeTabStatus; every check below tests for 1, so any other value takes the
     * second-tab branch.
     */
    private var index = 1 //1:佣金   2:提成
    private val adapter = RewardAdapter()

    override fun initView() {
        initToolbar(getString(R.string.withdraw))
        // The safe calls skip these views if the layout lacks them, while fl_commission and
        // fl_percentage are dereferenced directly and must exist.
        tv_withdraw_record?.let {
            it.setOnClickListener(this)
        }

        tv_bind_wx?.let {
            it.setOnClickListener(this)
        }

        iv_wx_avatar?.let {
            it.setOnClickListener(this)
        }

        tv_wx_nickname?.let {
            it.setOnClickListener(this)
        }

        fl_commission.setOnClickListener(this)
        fl_percentage.setOnClickListener(this)
        recycler_view.layoutManager = LinearLayoutManager(this)
        recycler_view.addItemDecoration(HorizontalDividerItemDecoration
            .Builder(this)
            .color(ColorUtils.getColor(R.color.divide))
            .sizeResId(R.dimen.line)
            .build())
        recycler_view.adapter = adapter

        adapter.setEmptyView(R.layout.layout_empty)
        // Each load-more asks the view model for the next page, and the outcome comes back through
        // refreshState.
        adapter.loadMoreModule?.setOnLoadMoreListener {
            viewModel.requestLoadMore()
        }

        // Reads index when the pull happens, so it reloads whichever tab is selected then.
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshListener {
            viewModel.requestReward(index, null, null)
        }

        // Routing through onClick sets the colours, the selection and the request in one place; an
        // extra other than 1 or 2 selects no tab.
        when(intent.getIntExtra(ARGS_INDEX, 1)) {
            1 -> onClick(fl_commission)
            2 -> onClick(fl_percentage)
        }
    }

    override fun initAction() {
        // Only a status carrying a throwable is acted on, and other states are ignored.
        viewModel.getWxAuthStatus.observe(this, { status ->
            status?.let {
                it.throwable?.let { t ->
                    NetworkError.error(this, t)
                }
            }
        })

        // The wrapper is kept whole for ReceiptInfoAct, while only its nested authInfo decides the
        // bound or unbound layout.
        viewModel.getWxAuth.observe(this, { info ->
            authInfo = info
            inflateUI(info.authInfo)
        })

        viewModel.loadStatus.observe(this, { status ->
            NetworkError.statusWithProgress(this, status)
        })

        // Converts each paging state into the matching call on the refresh header or the load-more
        // footer; unlisted states do nothing.
        viewModel.refreshState.observe(this, { status ->
            status?.let {
                when(it) {
                    Status.REFRESH_SUCCESS -> {
                        adapter.isRefresh = true
                        refresh_layout?.finishRefresh()
                    }

                    Status.REFRESH_FAILED -> {
                        refresh_layout?.finishRefresh(false)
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
        })

        // A null list becomes an empty one, so the adapter still updates and can show its empty
        // view.
        viewModel.recordList.observe(this, { list ->
            adapter.addNewData(list ?: ArrayList())
        })

        // Shows the refresh header and fires the refresh listener, which requests the current tab.
        refresh_layout?.autoRefresh()

        // Auth info is requested separately from the record list and reported through getWxAuth
        // and getWxAuthStatus.
        viewModel.requestAuthInfo()
    }

    /**
     * A non-null info hides the bind prompt and shows the avatar and nickname; a null info does
     * the reverse.
     */
    private fun inflateUI(info: WXAuth?) {
        info?.let {
            tv_bind_wx?.visibility = View.GONE
            iv_wx_avatar?.visibility = View.VISIBLE
            tv_wx_nickname?.visibility = View.VISIBLE
            tv_wx_nickname?.text = it.nickName
        } ?: run {
            tv_bind_wx?.visibility = View.VISIBLE
            iv_wx_avatar?.visibility = View.GONE
            tv_wx_nickname?.visibility = View.GONE
        }

        // Runs in both branches; the !! requires iv_wx_avatar to be present, unlike the safe calls
        // above.
        GlideApp.with(this)
            .load(info?.avatar ?: "")
            .simpleCircleOptions()
            .into(iv_wx_avatar!!)
    }

    /**
     * The popup is capped at 80% of the screen width, for example 1080 px gives 864.
     */
    private fun showExplainDlg() {
        XPopup.Builder(this@RewardAct)
            .maxWidth((ScreenUtils.getScreenWidth() * 0.8).roundToInt())
            .asCustom(object : CenterPopupView(this@RewardAct) {
                override fun getImplLayoutId(): Int {
                    return R.layout.dlg_msg
                }

                override fun onCreate() {
                    super.onCreate()
                    // Tab 1 builds its rules with explicit newlines and tab 2 uses appendLine;
                    // both give one rule per line.
                    val content: SpannableStringBuilder = if (index == 1)
                        SpanUtils()
                            .append("1. 19-12-16起，用户取货后，佣金计入订单的送达日期。部分退款订单只统计未退部分的佣金。\n")
                            .append("2. 财务每周三发放上一周的佣金至团长微信。\n")
                            .append("3. 佣金总额小于0.3元或打款失败，本次佣金会在下周一起结算。\n")
                            .append("4. 身份信息仅用于打款过程中有关部门查验，信息虚假、不完整将无法打款！\n")
                            .append("5. 没有佣金的原因：\n")
                            .append("   1） 上周累计佣金小于0.3；\n")
                            .append("   2） 周三零点前，团长姓名、微信号、身份证信息不完整；\n")
                            .append("   3） 周三零点前，团长姓名与身份证信息不一致；\n")
                            .append("   4） 修改团长姓名后没有重新上传身份证信息。")
                            .create()
                    else
                        SpanUtils()
                            .appendLine("1. 每月5号，系统结算上一月的提成。")
                            .appendLine("2. 提成计算规则见活动规则。")
                            .appendLine("3. 有下列情形之一，无提成：")
                            .appendLine("   1）自提点被禁用；")
                            .appendLine("   2）本自提点上月日均订单数小于10；")
                            .appendLine("   3）上月提成金额小于0.3元；")
                            .appendLine("   4）系统结算时，自己邀请的团长中，开启数小于2；")
                            .appendLine("   5）系统结算时，无微信号、身份证信息，或身份证信息与团长姓名不一致。")
                            .create()

                    // Looks up tv_msg inside the popup's own dlg_msg layout, after super.onCreate
                    // has inflated it.
                    findViewById<TextView>(R.id.tv_msg).text = content
                }
            })
            .show()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_detail, menu)
        return true
    }

    /**
     * The chosen item is not checked, so any menu item opens the statistics screen for the current
     * tab.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (index == 1) {
            //佣金统计
            val intent = Intent(this, IncomeStatisticsAct::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            startActivity(intent)
        }
        else
            //提成统计
            CommissionStatisticsAct.start()

        return true
    }

    override fun onClick(v: View?) {
        // Read from the cached login on every click; it is null when no login info is cached.
        val parent = CacheMgt.queryLoginInfo()?.user?.parentId

        when(v?.id) {
            R.id.tv_withdraw_record -> {
                showExplainDlg()
            }

            // Receipt info opens only when parentId is exactly 0; otherwise, or when it is null,
            // the tap does nothing.
            R.id.tv_bind_wx, R.id.iv_wx_avatar, R.id.tv_wx_nickname -> {
                parent?.let {
                    if (it == 0)
                        ReceiptInfoAct.start(authInfo)
                }
            }

            R.id.fl_commission -> changeTabStatus(1)

            R.id.fl_percentage -> changeTabStatus(2)
        }
    }

    /**
     * For example, changeTabStatus(2) selects fl_percentage, greys the commission label, sets
     * isRefresh and requests page one of tab 2.
     */
    fun changeTabStatus(index: Int) {
        this.index = index
        setTabTextColor(index)
        fl_commission.apply {
            isSelected = index == 1
        }
        fl_percentage.apply {
            isSelected = index == 2
        }

        adapter.isRefresh = true
        viewModel.requestReward(index, null, null)
    }

    /**
     * The selected tab's label is black and the other is grey.
     */
    private fun setTabTextColor(index: Int) {
        tv_commission_tag?.let {
            it.setTextColor(Color.parseColor(
                if (index == 1)
                    "#000000"
                else
                    "#999999"
            ))
        }

        tv_percentage_tag?.let {
            it.setTextColor(Color.parseColor(
                if (index == 2)
                    "#000000"
                else
                    "#999999"
            ))
        }
    }

    override fun getLayoutRes() = R.layout.act_reward

    // An existing instance brought forward by start() selects the requested tab as initView does.
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A null intent matches neither branch and keeps the current tab.
        when (intent?.getIntExtra(ARGS_INDEX, 1)) {
            1 -> onClick(fl_commission)
            2 -> onClick(fl_percentage)
        }
    }

    companion object {
        /**
         * This extra key is shared by start, initView and onNewIntent.
         */
        const val ARGS_INDEX = "index"

        fun start(index: Int) {
            // Uses the top activity as the launching context, so an activity must be on screen
            // when start is called.
            val activity = ActivityUtils.getTopActivity()
            Intent(activity, RewardAct::class.java).apply {
                putExtra(ARGS_INDEX, index)
                // With both flags, an existing RewardAct has the activities above it finished and
                // receives onNewIntent instead of a new instance being created.
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                activity.startActivity(this)
            }
        }
    }
}
