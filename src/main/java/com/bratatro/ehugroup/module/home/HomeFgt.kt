/*
 * Runs the home screen: a header with today's order and income figures, a rolling notice, a top
 * RecyclerView of return requests and share or invite entries, and a strip of goods-category tabs
 * whose fragments swap inside one container. initView wires the clicks and registers the LiveData
 * observers, then asks HomeViewModel for data. Each observer redraws its own part of the screen
 * and sets one of four flags, and finishRefresh ends the pull-to-refresh once all four are set.
 * Return actions store the tapped row in selectChangeItemPosition and go through the view model.
 * The agree and refuse results then patch that row's status in place.
 */
package com.bratatro.ehugroup.module.home

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.base.BaseFragment
import com.bratatro.ehugroup.constant.SpKeys
import com.bratatro.ehugroup.data.model.GoodsCategory
import com.bratatro.ehugroup.data.model.HomeIncomeInfo
import com.bratatro.ehugroup.data.model.Message
import com.bratatro.ehugroup.data.model.Poster
import com.bratatro.ehugroup.data.model.ReturnGoods
import com.bratatro.ehugroup.data.model.ReturnInfo
import com.bratatro.ehugroup.eventbus.ApplyStatusEvent
import com.bratatro.ehugroup.eventbus.HomeRefreshEvent
import com.bratatro.ehugroup.module.home.invite.InviteAct
import com.bratatro.ehugroup.module.home.message.MessageAct
import com.bratatro.ehugroup.module.home.pickup.PickUpListAct
import com.bratatro.ehugroup.module.home.returngoods.ReturnGoodsListAct
import com.bratatro.ehugroup.module.home.returnreason.ReturnReasonAct
import com.bratatro.ehugroup.module.home.returnreason.ReturnReasonResultAct
import com.bratatro.ehugroup.module.home.shareposter.SharePosterPopup
import com.bratatro.ehugroup.module.income.IncomeStatisticsAct
import com.bratatro.ehugroup.module.order.all.OrderDetaiAct
import com.bratatro.ehugroup.module.order.all.OrderGroupListAct
import com.bratatro.ehugroup.module.receipt.ReceiptListAct
import com.bratatro.ehugroup.request.NetworkError
import com.bratatro.ehugroup.utilitie.utils.EditTextUtil
import com.bratatro.ehugroup.utilitie.utils.MoneyTextUtil
import com.bratatro.ehugroup.utilitie.utils.SystemTimeUtil
import com.bratatro.ehugroup.utilitie.utils.minusCalc
import com.bratatro.ehugroup.widget.marquee.MarqueeLayout
import com.bratatro.ehugroup.widget.marquee.MarqueeLayoutAdapter
import com.gyf.immersionbar.ImmersionBar
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.CenterPopupView
import com.lxj.xpopup.enums.PopupAnimation
import com.lxj.xpopup.interfaces.OnConfirmListener
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import kotlin.jvm.JvmStatic
import kotlin.math.roundToInt

import net.lucode.hackware.magicindicator.FragmentContainerHelper
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeFgt : BaseFragment(), View.OnClickListener {

    companion object {
        /**
         * Takes no arguments; the fragment receives all its data from HomeViewModel after
         * initView.
         */
        @JvmStatic
        fun newInstance(): HomeFgt {
            return HomeFgt()
        }
    }

    /**
     * Built on first use with activity!!, so it must first be touched while the fragment is
     * attached. initTopApt is the first place that touches it.
     */
    private val topApt: HomeTopApt by lazy {
        HomeTopApt(activity!!, false)
    }

    /**
     * Index of the tab last passed to switchPages.
     */
    private var currentSelected : Int = 0

    /**
     * Scoped to this fragment through ViewModelProvider(this), so every observer and request below
     * shares one instance.
     */
    internal val viewModel: HomeViewModel by lazy {
        ViewModelProvider(this).get(HomeViewModel::class.java)
    }

    /**
     * One TabFragment per category, in the same order as the indicator titles, so tab i shows
     * fragmentList[i].
     */
    private val fragmentList = ArrayList<Fragment>()

    /**
     * Adapter data position of the return row last acted on. The returnInfo observer reads it with
     * !!, and the notify*Change methods fall back to 0 when it is null.
     */
    private var selectChangeItemPosition: Int? = null

    /**
     * Moves the indicator's selection line; it is attached in setupIndicator and told of each tab
     * click in CustomNavigatorAdapter.
     */
    internal val fragmentContainerHelper = FragmentContainerHelper()

    /**
     * Latest message from the view model; when it is null the message icon is hidden.
     */
    private var msg: Message? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fgt_home, container, false)
    }

    override fun initImmersionBar() {
        // Yellow status bar with dark icons, and content kept below the system bars.
        ImmersionBar.with(this)
            .fitsSystemWindows(true)
            .statusBarColor(R.color.yellow)
            .statusBarDarkFont(true, 0.16f)
            .init()
    }

    override fun initView(view: View) {
        // The four views below are looked up without a null check, so fgt_home must contain them
        // or the call throws.
        registerEvent()
        initTopApt(view)
        view.findViewById<LinearLayout>(R.id.ll_order_count).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.ll_order_money).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.ll_goods_order).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.ll_wait_pick).setOnClickListener(this)
        view.findViewById<TextView>(R.id.tv_income_info).setOnClickListener(this)

        // These four use ?., so a layout without one of them skips that listener instead of
        // failing.
        view.findViewById<ImageView>(R.id.iv_scan)?.setOnClickListener(this)
        view.findViewById<View>(R.id.v_top_back)?.setOnClickListener(this)
        view.findViewById<AppCompatImageView>(R.id.iv_search)?.setOnClickListener(this)
        view.findViewById<AppCompatImageView>(R.id.iv_msg)?.setOnClickListener(this)

        // Pull-to-refresh reloads everything. The four *RefreshFinish flags are cleared first, so
        // the refresh ends once all four requests have delivered again.
        view.findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshListener {
            statisticsRefreshFinish = false
            messageRefreshFinish = false
            returnGoodsRefreshFinish = false
            categoryRefreshFinish = false
            viewModel.requestData()
        }

        // The keyboard search action opens the pick-up list only for text that passes the simple
        // mobile-number check. Unlike iv_search, other text is ignored here with no toast.
        // Returning false leaves the default handling of the action in place.
        view.findViewById<AppCompatEditText>(R.id.tv_search).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val et = view.findViewById<AppCompatEditText>(R.id.tv_search)
                if (RegexUtils.isMobileSimple(et?.text)) {
                    PickUpListAct.start(false, et?.text.toString())
                }

            }
            return@setOnEditorActionListener false
        }

        // Observers are registered before the first requestData call below.
        requestListeners(view)

        viewModel.requestData()
    }

    /**
     * True when agree came from the tv_waiting_recieve button, false when it came from the
     * return-reason listener. The returnInfo observer uses it to decide whether a status other
     * than 1 may still open a reason screen.
     */
    private var isClickAgreeBtn = false


    private fun initTopApt(view: View) {
        view.findViewById<RecyclerView>(R.id.rv_top).layoutManager = LinearLayoutManager(context)
        view.findViewById<RecyclerView>(R.id.rv_top).adapter = topApt

        // The return-reason listener clears isClickAgreeBtn, so the returnInfo observer will open
        // a screen for any returned status.
        topApt.onClickReturnReasonListener = object : HomeTopApt.OnClickReturnReasonListener {
            override fun onClick(position: Int) {
                isClickAgreeBtn = false
                selectChangeItemPosition = position
                val multiData = topApt.getItem(position)
                val item = multiData.data
                if (item is ReturnGoods) {
                    agreeReturn(item)
                }
            }
        }

        // Child clicks on a ReturnGoods row either agree or refuse. Child clicks on a String row
        // (the share entries) request share posters; the result arrives through
        // viewModel.sharePoster.
        topApt.setOnItemChildClickListener { _, view, position ->
            val multiData = topApt.getItem(position)
            val item = multiData.data
            if (item is ReturnGoods) {
                selectChangeItemPosition = position
                when (view.id) {
                    R.id.tv_waiting_recieve -> {
                        isClickAgreeBtn = true
                        agreeReturn(item)
                    }
                    // orderId!! throws if the row has no order id.
                    R.id.tv_return_cancel -> showRefuseDialog(item.orderId!!)
                }
            }
            if (item is String) {
                when (view.id) {
                    R.id.iv_click_me, R.id.tv_share -> {
                        viewModel.getSharePoster()
                    }
                }
            }
        }
        // The return title opens the return list, a return item the order detail of its
        // ReturnGoods, and the invite ad opens invite. Other types ignore the click.
        topApt.setOnItemClickListener { _, _, position ->
            when (topApt.getItem(position).item) {
                HomeTopApt.RETURN_TITLE -> ActivityUtils.startActivity(ReturnGoodsListAct::class.java)
                HomeTopApt.RETURN_ITEM -> {
                    val multiData = topApt.getItem(position)
                    val item = multiData.data
                    if (item is ReturnGoods) {
                        OrderDetaiAct.start(item.orderId!!)
                    }
                }
                HomeTopApt.INVITE_AD -> InviteAct.start()
            }
        }
    }

    /**
     * Each request has a state LiveData and a data LiveData. State observers report errors and, on
     * a throwable, end the refresh as failed. In that case the request's flag stays false. Data
     * observers redraw and set their flag.
     */
    private fun requestListeners(rootView: View) {
        viewModel.incomeNetworkState.observe(this, Observer { state ->
            NetworkError.error(context, state.throwable)
            if (state.throwable != null) {
                requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)
                    .finishRefresh(false)
            }
        })

        viewModel.income.observe(this, Observer { data ->
            if (data != null) {
                inflateHeadView(data)
            }
            statisticsRefreshFinish = true
            finishRefresh()
        })

        viewModel.returnGoodsNetworkState.observe(this, Observer { state ->
            NetworkError.error(context, state.throwable)
            if (state.throwable != null) {
                requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)
                    .finishRefresh(false)
            }
        })

        viewModel.returnGoodsList.observe(this, Observer { data ->
            topApt.setNewHomeData(data as ArrayList)
            returnGoodsRefreshFinish = true
            finishRefresh()
        })

        viewModel.refuseNetworkState.observe(this, Observer { state ->
            NetworkError.statusWithProgress(context, state)
        })

        // A successful refuse marks the remembered row with status 5 and redraws it.
        viewModel.refuse.observe(this, Observer { data ->
            notifyRefuseChange()
        })

        viewModel.agreeNetworkState.observe(this, Observer { state ->
            NetworkError.statusWithProgress(context, state)
        })

        // A successful agree only opens the notice dialog; the row changes after its button is
        // pressed.
        viewModel.agree.observe(this, Observer {
            showAgreedDialog()
        })

        viewModel.message.observe(this, Observer { data ->
            msg = data
            if (msg != null) {
                rootView.findViewById<AppCompatImageView>(R.id.iv_msg).visibility = View.VISIBLE
                // The message popup shows at most once per calendar day. The stored time of the
                // last showing is compared with today. The default value is not today, so the
                // first message after install is shown.
                val lastShowDate =
                    SPUtils.getInstance().getString(SpKeys.SP_SHOW_MSG_DATE, "1970-01-01 12:00:00")
                if (!TimeUtils.isToday(lastShowDate)) {
                    showMessageDlg(msg!!.title)
                    // The current time is saved right after showing, so later deliveries on the
                    // same day show only the icon.
                    SPUtils.getInstance().put(SpKeys.SP_SHOW_MSG_DATE, TimeUtils.getNowString())
                }
            } else {
                rootView.findViewById<AppCompatImageView>(R.id.iv_msg).visibility = View.INVISIBLE
            }
            messageRefreshFinish = true
            finishRefresh()
        })

        viewModel.messageState.observe(this, Observer { state ->
            NetworkError.statusWithProgress(context, state)
            if (state.throwable != null) {
                requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)
                    .finishRefresh(false)
            }
        })

        viewModel.categoryState.observe(this, Observer { state ->
            NetworkError.statusWithProgress(context, state)
            if (state.throwable != null) {
                requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)
                    .finishRefresh(false)
            }
        })

        // Each delivery rebuilds the tab fragments from scratch. The container's views, the tab
        // fragments in the child manager and fragmentList are cleared before the new list is built.
        viewModel.category.observe(this, Observer { data ->
            requireView().findViewById<FrameLayout>(R.id.ll_container).removeAllViews()
            // Only TabFragment instances are removed from the child manager, and other child
            // fragments stay.
            childFragmentManager.beginTransaction().apply {
                childFragmentManager.fragments.filterIsInstance<TabFragment>().forEach { remove(it) }
            }.commitAllowingStateLoss()
            fragmentList.clear()
            if (data != null && data.isNotEmpty()) {
                // Example: three categories give three TabFragments built from their typeIds. The
                // indicator then gets three titles and tab 0 is shown.
                for (i in data.indices) {
                    val fragment = TabFragment.create(data[i].typeId)
                    fragmentList.add(fragment)
                }
                setupIndicator(data)
                requireView().findViewById<MagicIndicator>(R.id.indicator).visibility = View.VISIBLE
                requireView().findViewById<FrameLayout>(R.id.ll_container).visibility =
                    View.VISIBLE
                requireView().findViewById<NestedScrollView>(R.id.mask_view).visibility = View.GONE
                topApt.showRecommend = true
            } else {
                topApt.showRecommend = true
                requireView().findViewById<MagicIndicator>(R.id.indicator).visibility = View.GONE
                requireView().findViewById<FrameLayout>(R.id.ll_container).visibility = View.GONE
                // With no categories, the mask view is stretched to the app screen height, so the
                // page still fills the screen and can be pulled to refresh.
                requireView().findViewById<NestedScrollView>(R.id.mask_view).run {
                    val lp = layoutParams
                    lp.height = ScreenUtils.getAppScreenHeight()
                    layoutParams = lp
                    visibility = View.VISIBLE
                }
                topApt.hideRecommend()
            }
            categoryRefreshFinish = true
            finishRefresh()
            // Every category delivery, whether it has content or not, triggers a new return-goods
            // request.
            viewModel.requestReturnGoodsList()

        })

        viewModel.sharePosterState.observe(this, Observer { state ->
            NetworkError.statusWithProgress(context, state)
        })

        viewModel.sharePoster.observe(this, Observer { data ->
            if (data != null && data.isNotEmpty()) {
                showSharePopup(data)
            } else {
                ToastUtils.showShort("没有可用素材")
            }
        })

        viewModel.returnInfo.observe(this, Observer { data ->
            if (data != null) {
                // Example: after the agree button with status 3, the user gets a toast saying the
                // order changed. After the reason listener with status 3, ReturnReasonResultAct
                // opens. With status 1, ReturnReasonAct opens from either path.
                if (!isClickAgreeBtn || data.returnApplyStatus == 1) {
                    val item = topApt.getItem(selectChangeItemPosition!!)
                    startReasonAct(item.data as ReturnGoods, data)
                } else {
                    ToastUtils.showShort("订单状态已变更，请刷新后重试！")
                }
            }
        })

        viewModel.returnInfoState.observe(this, Observer { state ->
            NetworkError.statusWithProgress(context, state)
        })
    }

    /**
     * Orders of type 2 skip the ReturnInfo lookup and open the refund-amount dialog, capped at the
     * paid amount. Every other type first fetches ReturnInfo, and the returnInfo observer
     * continues from there.
     */
    private fun agreeReturn(goods: ReturnGoods) {
        if (goods.orderType == 2) {
            showRefundAmountDialog(goods.orderId!!, goods.paymentAmount)
        } else {
            viewModel.getReturnInfo(goods.orderId!!)
        }
    }

    /**
     * Set by the income observer; cleared only by pull-to-refresh.
     */
    private var statisticsRefreshFinish = false

    /**
     * Set by the message observer; cleared only by pull-to-refresh.
     */
    private var messageRefreshFinish = false

    /**
     * Set by the return-goods observer; cleared only by pull-to-refresh.
     */
    private var returnGoodsRefreshFinish = false

    /**
     * Set by the category observer; cleared only by pull-to-refresh.
     */
    private var categoryRefreshFinish = false


    /**
     * Status 1 opens ReturnReasonAct, which gets the order id as well. Any other status opens the
     * result screen, which gets no order id. A null image or name is passed as an empty string.
     */
    private fun startReasonAct(item: ReturnGoods, info: ReturnInfo) {
        if (info.returnApplyStatus == 1) {
            ReturnReasonAct.start(
                item.orderId!!,
                item.goodsImage ?: "",
                item.goodsName ?: "",
                item.currentPrice,
                item.originalPrice,
                item.paymentAmount,
                info
            )
        } else {
            ReturnReasonResultAct.start(
                item.goodsImage ?: "",
                item.goodsName ?: "",
                item.currentPrice,
                item.originalPrice,
                item.paymentAmount,
                info
            )
        }
    }

    private fun showSharePopup(posterList: List<Poster>) {
        // Skipped when the fragment is detached; the popup is 85% of the screen width and slides
        // in from the bottom.
        if (activity != null) {
            val builder = XPopup.Builder(context).maxWidth((ScreenUtils.getScreenWidth() * 0.85).roundToInt())
                .popupAnimation(PopupAnimation.TranslateAlphaFromBottom)
            builder.asCustom(SharePosterPopup(activity!!, posterList.toMutableList())).show()
        }
    }

    /**
     * On the first call the navigator is created and the helper is attached. Later calls only swap
     * the titles in the existing adapter and move the selection back to 0. Both paths then show
     * page 0, which fragmentList must already contain.
     */
    private fun setupIndicator(data: List<GoodsCategory>) {
        val indicator = requireView().findViewById<MagicIndicator>(R.id.indicator)
        if (indicator.navigator == null) {
            indicator.setBackgroundColor(ColorUtils.getColor(R.color.win_back))


            val commonNavigator = CommonNavigator(context)
            commonNavigator.adapter = CustomNavigatorAdapter(data)
            indicator.navigator = commonNavigator
            fragmentContainerHelper.attachMagicIndicator(indicator)
        } else {
            val commonNavigator = indicator.navigator as CommonNavigator
            val adapter = commonNavigator.adapter as CustomNavigatorAdapter

            adapter.titleList = data
            adapter.notifyDataSetChanged()

            fragmentContainerHelper.handlePageSelected(0)

        }
        switchPages(0)

    }

    /**
     * Hides every other tab that is already added, then shows the chosen one, or adds it to
     * ll_container on its first visit. Tabs are therefore created lazily and keep their state
     * while hidden. index must be within fragmentList. commitAllowingStateLoss lets the call run
     * even after the state has been saved.
     */
    fun switchPages(index: Int) {
        currentSelected = index
        val trx: FragmentTransaction = childFragmentManager.beginTransaction()
        for (i in 0 until fragmentList.size) {
            if (i != index) {
                val fragment = fragmentList[i]
                if (fragment.isAdded) {
                    trx.hide(fragment)
                }
            }
        }
        val fragment = fragmentList[index]
        if (fragment.isAdded) {
            trx.show(fragment)
        } else {
            trx.add(R.id.ll_container, fragment)
        }
        trx.commitAllowingStateLoss()

    }

    /**
     * The dialog can only be closed with its buttons. Confirming sends refuseReturn, and the row
     * updates when viewModel.refuse delivers.
     */
    private fun showRefuseDialog(id: Long) {
        XPopup.Builder(context)
            .dismissOnTouchOutside(false)
            .maxWidth((ScreenUtils.getScreenWidth() * 0.8).roundToInt())
            .asConfirm(null, "拒绝本次退货申请？", object : OnConfirmListener {
                override fun onConfirm() {
                    viewModel.refuseReturn(id)
                }
            })
            .bindLayout(R.layout.dlg_with_two_btn)
            .show()
    }


    /**
     * realPay is shown as the paid amount and is also the upper bound for the refund. Nothing
     * opens when the fragment has no context.
     */
    private fun showRefundAmountDialog(id: Long, realPay: Double) {
        if (context == null) return
        XPopup.Builder(context)
            .dismissOnTouchOutside(false)
            .maxWidth((ScreenUtils.getScreenWidth() * 0.8).roundToInt())
            .asCustom(object : CenterPopupView(context!!) {
                override fun getImplLayoutId(): Int {
                    return R.layout.dlg_agree_refund
                }

                override fun onCreate() {
                    super.onCreate()
                    val tvAmount = findViewById<TextView>(R.id.tv_amount)
                    tvAmount.text = MoneyTextUtil.getMoneyText(realPay)
                    val etRefund = findViewById<EditText>(R.id.et_refund)
                    val tvError = findViewById<TextView>(R.id.tv_error)
                    val tvCancel = findViewById<TextView>(R.id.tv_cancel)
                    val tvConfirm = findViewById<TextView>(R.id.tv_confirm)
                    etRefund.filters =
                        arrayOf(EditTextUtil.RangeFilter(false, 0.0, 99999.0, 2))
                    etRefund.addTextChangedListener(object : TextWatcher {
                        override fun beforeTextChanged(
                            s: CharSequence?,
                            start: Int,
                            count: Int,
                            after: Int
                        ) {
                        }

                        override fun onTextChanged(
                            s: CharSequence?,
                            start: Int,
                            before: Int,
                            count: Int
                        ) {
                        }

                        // The error hint hides only for a finite amount in (0, realPay]
                        override fun afterTextChanged(s: Editable?) {
                            // Example with realPay 30.0: "30" and "12.5" hide the hint, while "0",
                            // "30.01" and empty text show it.
                            val d = s.toString().toDoubleOrNull()
                            tvError.visibility =
                                if (d != null && !d.isInfinite() && !d.isNaN() && d > 0 && d <= realPay) {
                                    View.INVISIBLE
                                } else {
                                    View.VISIBLE
                                }
                        }

                    })
                    tvCancel.setOnClickListener {
                        dismissWith {
                            KeyboardUtils.hideSoftInput(etRefund)
                        }
                    }
                    tvConfirm.setOnClickListener {

                        // Confirm sends agreeReturn only while the hint is hidden, which
                        // afterTextChanged allows only for a parsed amount. The dialog closes and
                        // the keyboard is hidden after the request is sent.
                        if (tvError.visibility == View.INVISIBLE) {
                            viewModel.agreeReturn(id, etRefund.text.toString().toDouble())
                            dismissWith {
                                KeyboardUtils.hideSoftInput(etRefund)
                            }
                        }
                    }
                }
            })
            .show()
    }

    /**
     * A single-button notice. The agreed row is marked only when the button is pressed, so closing
     * it any other way leaves the row as it was.
     */
    private fun showAgreedDialog() {
        XPopup.Builder(context)
            .dismissOnTouchOutside(false)
            .maxWidth((ScreenUtils.getScreenWidth() * 0.8).roundToInt())
            .asConfirm(
                null,
                "请收回退货商品，由司机带回！\n平台审核通过后退款",
                object : OnConfirmListener {
                    override fun onConfirm() {
                        notifyAgreeItemChange()
                    }
                })
            .hideCancelBtn()
            .bindLayout(R.layout.dlg_with_one_btn)
            .show()
    }

    /**
     * Sets status -1 on the remembered row and redraws it. The header count is added because
     * notifyItemChanged takes adapter positions, which include headers. Example: row 2 with one
     * header redraws position 3. A null position falls back to row 0.
     */
    private fun notifyAgreeItemChange() {
        topApt.data.getOrNull(selectChangeItemPosition ?: 0)?.run {
            (data as? ReturnGoods)?.run {
                returnApplyStatus = -1
            }
        }
        topApt.notifyItemChanged((selectChangeItemPosition ?: 0) + topApt.headerLayoutCount)
    }

    /**
     * Same as notifyAgreeItemChange, but sets status 5.
     */
    private fun notifyRefuseChange() {
        topApt.data.getOrNull(selectChangeItemPosition ?: 0)?.run {
            (data as? ReturnGoods)?.run {
                returnApplyStatus = 5
            }
        }
        topApt.notifyItemChanged((selectChangeItemPosition ?: 0) + topApt.headerLayoutCount)
    }


    private fun inflateHeadView(data: HomeIncomeInfo) {
        requireView().findViewById<TextView>(R.id.tv_today).run {
            // The date shown is formatted from SystemTimeUtil.currentTimeMillis, not from the
            // income data.
            text =
                getString(R.string.today_data, TimeUtils.millis2String(SystemTimeUtil.currentTimeMillis(), "MM月dd日"))
        }
        requireView().findViewById<TextView>(R.id.tv_order_today).run {
            text = "今日${data.todayFOrderCount}单  ${MoneyTextUtil.getMoneyText(data.todayOrderAmount)}"
        }
        requireView().findViewById<TextView>(R.id.tv_order_money).run {
            text =
                "取货${MoneyTextUtil.getMoneyText(data.todayCompleteAmount)}  佣金${MoneyTextUtil.getMoneyText(
                    data.todayCompleteServiceAmount
                )}"
        }
        requireView().findViewById<TextView>(R.id.tv_goods_order_count).run {
            text = "${data.todayServiceBuyCount}件"
        }
        requireView().findViewById<TextView>(R.id.tv_wait_pick).run {
            text = "${data.totalUnpickBuyCount}件"
        }


        // Gap between the minimum delivery amount and tomorrow's order total, computed by
        // minusCalc.
        val left = data.minDeliveryAmount.minusCalc(data.tomorrowSendOrderAmount)

        // A new adapter is set on every income delivery. The first notice adds the shortfall only
        // when left is above 0. Example: left 40 appends the remaining 40 yuan, while left 0 or
        // below drops that clause.
        this.view?.findViewById<MarqueeLayout>(R.id.ml_notice)?.let { mlNotice ->
            mlNotice.setAdapter(object : MarqueeLayoutAdapter<String>(
                listOf(
                    "明日送达订单，总金额满${MoneyTextUtil.getText(data.minDeliveryAmount)}元配送${if (left > 0) "，还差${MoneyTextUtil.getText(
                        Math.abs(left)
                    )}元。" else ""}",
                    "下单越多，实惠越多，团长收入越高哦。"
                )
            ) {
                override fun getItemLayoutId(): Int {
                    return R.layout.layout_home_notice
                }

                override fun initView(view: View, position: Int, item: String) {
                    item.let {
                        view.findViewById<TextView>(R.id.tv_content)?.text = it
                    }
                }

            })
        }
        // Started again after the adapter is replaced, so the new notices scroll.
        this.view?.findViewById<MarqueeLayout>(R.id.ml_notice)?.start()
    }

    /**
     * Reloads data without clearing the four flags, so it never starts or ends a pull-to-refresh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onHomeRefreshEvent(event: HomeRefreshEvent) {
        viewModel.requestData()
    }

    /**
     * Marks the remembered return row as agreed, the same as confirming the agreed dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onApplyStatusEvent(event: ApplyStatusEvent) {
        notifyAgreeItemChange()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_msg -> startActivity(
                Intent(
                    context,
                    MessageAct::class.java
                )
            )

            // The top bar back area and the scan icon both open the pick-up list with no
            // arguments.
            R.id.v_top_back, R.id.iv_scan -> PickUpListAct.start()

            R.id.ll_order_count -> ActivityUtils.startActivity(OrderGroupListAct::class.java)

            R.id.ll_wait_pick -> {
                PickUpListAct.start(true)
            }

            R.id.ll_order_money -> ActivityUtils.startActivity(IncomeStatisticsAct::class.java)

            // Same check as the keyboard search action, but text that fails the check shows a
            // format toast.
            R.id.iv_search -> {
                val et = view?.findViewById<AppCompatEditText>(R.id.tv_search)
                if (RegexUtils.isMobileSimple(et?.text)) {
                    PickUpListAct.start(false, et?.text.toString())
                } else {
                    ToastUtils.showShort("手机号格式不正确！")
                }
            }

            R.id.tv_income_info -> {
                // Each tap toggles the tip between visible and invisible, keeping its space in the
                // layout.
                requireView().findViewById<TextView>(R.id.tv_tip).run {
                    visibility = if (visibility == View.VISIBLE) View.INVISIBLE else View.VISIBLE
                }
            }

            R.id.ll_goods_order -> {
                ActivityUtils.startActivity(ReceiptListAct::class.java)
            }
        }
    }

    /**
     * The close icon only dismisses the dialog; confirming also opens the message list. The msg
     * parameter here is the message title, not the field of the same name.
     */
    private fun showMessageDlg(msg: String) {
        if (context == null) return
        XPopup.Builder(context)
            .dismissOnTouchOutside(false)
            .maxWidth((ScreenUtils.getScreenWidth() * 0.8).roundToInt())
            .popupAnimation(PopupAnimation.TranslateAlphaFromBottom)
            .asCustom(object : CenterPopupView(context!!) {

                override fun getImplLayoutId(): Int {
                    return R.layout.dlg_msg_one_btn
                }

                override fun onCreate() {
                    super.onCreate()
                    findViewById<TextView>(R.id.tv_title).text = "消息"
                    findViewById<TextView>(R.id.tv_content).text = msg
                    findViewById<ImageView>(R.id.iv_close).setOnClickListener { dismiss() }
                    findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
                        dismiss()
                        startActivity(Intent(context, MessageAct::class.java))
                    }
                }
            }).show()
    }

    // Ends the pull-to-refresh only once all four home requests have delivered
    private fun finishRefresh() {
        if (statisticsRefreshFinish && messageRefreshFinish && returnGoodsRefreshFinish && categoryRefreshFinish) {
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh(true)
        }
    }

    /**
     * titleList is a var so setupIndicator can swap the categories on the existing adapter. As an
     * inner class it reaches fragmentContainerHelper and switchPages of this fragment.
     */
    inner class CustomNavigatorAdapter(var titleList: List<GoodsCategory>) : CommonNavigatorAdapter() {

        override fun getCount(): Int {
            return titleList.size
        }


        /**
         * Tapping title index moves the indicator through the helper, then shows
         * fragmentList[index]. This relies on titles and fragments sharing the same order.
         */
        override fun getTitleView(context: Context, index: Int): IPagerTitleView {
            val title = ColorTransitionPagerTitleView(context)
            title.text = titleList[index].typeName
            title.normalColor = Color.BLACK
            title.selectedColor = ColorUtils.getColor(R.color.orange)
            title.setOnClickListener {
                fragmentContainerHelper.handlePageSelected(index)
                switchPages(index)
            }
            return title
        }


        override fun getIndicator(context: Context): IPagerIndicator {
            // A 4dp rounded orange line that takes the width of the title text.
            val indicator = LinePagerIndicator(context)
            indicator.roundRadius = SizeUtils.dp2px(4f).toFloat()
            indicator.lineHeight = SizeUtils.dp2px(4f).toFloat()
            indicator.setColors(ColorUtils.getColor(R.color.orange))
            indicator.mode = LinePagerIndicator.MODE_WRAP_CONTENT
            return indicator
        }

    }
}
