/*
 * Shows a list of return requests grouped by month, with a header row before each run of rows that
 * share a month. addNewGoodsData turns each loaded page of ReturnGoods into rows: type 0 for a
 * month header and type 1 for a return. convert then binds each row by that type. The lastMonth
 * field carries over between calls, so a month that continues onto the next page gets no second
 * header. The reason line either opens a picture gallery popup or hands the tap to
 * onClickReturnReasonListener, depending on the order type.
 */
package com.bratatro.ehugroup.module.home.returngoods

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SpanUtils
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.base.BaseLiveDelegateMultiAdapter
import com.bratatro.ehugroup.data.model.MultiItemData
import com.bratatro.ehugroup.data.model.ReturnGoods
import com.bratatro.ehugroup.utilitie.glide.GlideApp
import com.bratatro.ehugroup.utilitie.utils.MoneyTextUtil
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.CenterPopupView
import com.lxj.xpopup.enums.PopupAnimation
import com.youth.banner.Banner
import com.youth.banner.Transformer
import com.youth.banner.loader.ImageLoader
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.math.roundToInt

/**
 * activity is the Glide context for gallery images loaded inside the popup.
 */
class ReturnGoodsListAdapter(var activity: Activity)
    : BaseLiveDelegateMultiAdapter<MultiItemData, BaseViewHolder>(), LoadMoreModule {

    /**
     * Two spaces separate the date from the time, and returnApplyTime is read as epoch
     * milliseconds through Date.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd  HH:mm:ss")

    init {
        // These type numbers must match the first argument of the MultiItemData rows built in
        // addNewGoodsData: 0 for headers and 1 for returns.
        addItemType(0, R.layout.item_return_goods_time)
        addItemType(1, R.layout.item_return_goods_list)

        // Only taps on these three views are reported as child clicks; other views in the row are
        // not.
        addChildClickViewIds(R.id.btn_refuse, R.id.btn_agree, R.id.iv_icon_status)
    }

    override fun convert(helper: BaseViewHolder, item: MultiItemData) {
        // item.item holds the row type, and any value other than 0 or 1 binds nothing.
        when (item.item) {
            0 -> {
                helper.setText(R.id.tv_time, item.data.toString())
            }
            1 -> {
                // Data that is not a ReturnGoods binds an empty ReturnGoods instead of throwing.
                convertGoods(helper, item.data as? ReturnGoods ?: ReturnGoods())
            }
        }
    }

    private var lastMonth: String? = null

    private fun convertGoods(helper: BaseViewHolder, item: ReturnGoods) {
        helper.setText(R.id.tv_buyer, item.userNick)
            .setText(R.id.tv_goods_name, item.goodsName?:"")
            .setText(R.id.tv_time, dateFormat.format(Date(item.returnApplyTime)))
            .setText(R.id.tv_shiliang, "数量" + item.buyCount + "    实付" + MoneyTextUtil.getText(item.paymentAmount))
            .setText(R.id.tv_commission, "佣金" + MoneyTextUtil.getText(item.serviceAmount))
            .setText(R.id.tv_return_status, getOrderStatus(item))
            .setImageResource(R.id.iv_icon_shenhe, when (item.returnApplyStatus) {
                -1 -> {
                    //审核中
                    R.drawable.shenhezhong
                }
                2 -> {
                    R.drawable.yifangqi
                }
                3 -> {
                    //已驳回
                    R.drawable.yibohui
                }
                4 -> {
                    //已退款
                    R.drawable.yituikuan
                }
                5 -> {
                    //已拒绝
                    R.drawable.yijujue
                }
                else -> R.color.transparent
            })
            .setGone(R.id.iv_icon_shenhe, item.returnApplyStatus == 1)
            .setGone(R.id.v, item.returnApplyStatus != 1)//审核按钮
            .setGone(R.id.iv_icon_status, item.returnApplyStatus != 1)//审核按钮

        GlideApp.with(context)
            .load(item.goodsImage)
            .simpleRoundedOptions(4F)
            .into(helper.getView<ImageView>(R.id.iv_image))

        val tvReason = helper.getView<TextView>(R.id.tv_return_reason)
        if (item.orderType == 2) {
            // A recycled row may hold another row's reason link: the plain reason, in the
            // layout's colour, with no click listener.
            tvReason.text = "原因：" + (item.returnReason ?: "")
            tvReason.setTextColor(ContextCompat.getColor(context, R.color.text_grey))
            tvReason.setOnClickListener(null)
            tvReason.isClickable = false
            // With no pictures, the plain reason set above stays in place.
            if (item.returnPics.isNotEmpty()) {
                // Without LinkMovementMethod the ClickableSpan never receives taps.
                tvReason.movementMethod = LinkMovementMethod.getInstance()
                tvReason.text = SpanUtils.with(tvReason)
                    .append("原因：")
                    .append(item.returnReason?:"")
                    .append(" <查看图片>")
                    .setClickSpan(object : ClickableSpan() {
                        override fun updateDrawState(ds: TextPaint) {
                            ds.color = Color.parseColor("#53BCFF")
                            ds.isUnderlineText = false
                        }

                        override fun onClick(widget: View) {
                            // The pictures are copied into a mutable list because showReasonImgPop
                            // takes one.
                            showReasonImgPop(item.returnPics.toMutableList())
                        }
                    })
                    .create()
            }
        } else {
            // For these orders the colour and click listener stay on the view when it is recycled;
            // the type-2 branch above clears them. helper.layoutPosition is read at tap time, so
            // it is current even after rows move.
            tvReason.text = tvReason.context.getString(R.string.return_reason_brace)
            tvReason.setTextColor(Color.parseColor("#53BCFF"))
            tvReason.setOnClickListener {
                onClickReturnReasonListener?.onClick(helper.layoutPosition)
            }
        }
    }

    private fun showReasonImgPop(images: MutableList<String>) {
        // The popup is at most 80% of the screen width, so a 1080 px wide screen gives 864 px.
        XPopup.Builder(context)
            .maxWidth((ScreenUtils.getScreenWidth() * 0.8).roundToInt())
            .popupAnimation(PopupAnimation.TranslateAlphaFromBottom)
            .asCustom(object : CenterPopupView(context) {
                override fun getImplLayoutId(): Int {
                    return R.layout.dlg_gallery
                }

                override fun onCreate() {
                    super.onCreate()
                    findViewById<ImageView>(R.id.iv_close).setOnClickListener {
                        dismiss()
                    }

                    val banner = findViewById<Banner>(R.id.images)
                    banner.setBannerAnimation(Transformer.DepthPage)
                    // Each banner page is loaded through Glide with placeholder and error images,
                    // and centerInside keeps the whole picture visible.
                    banner.setImageLoader(object : ImageLoader() {
                        override fun displayImage(context: Context?, path: Any?, imageView: ImageView) {
                            GlideApp.with(activity)
                                .load(path)
                                .placeholder(R.drawable.image_placeholder)
                                .error(R.drawable.image_load_failed)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .centerInside()
                                .into(imageView)
                        }
                    })

                    // The images must be set before start() so the banner has pages to show.
                    banner.setImages(images)
                    banner.start()
                }
            })
            .show()
    }

    /**
     * While this is null, tapping the reason of a non-type-2 order does nothing.
     */
    var onClickReturnReasonListener: OnClickReturnReasonListener? = null

    interface OnClickReturnReasonListener {
        fun onClick(position: Int)
    }

    /**
     * Statuses 5 and 6 share one label, and any unknown status gives an empty string.
     */
    private fun getOrderStatus(item: ReturnGoods): String {
        return when (item.orderStatus) {
            1 -> "已付款"
            2 -> "待取货"
            3 -> "已取货"
            4 -> "已取消"
            5, 6 -> "已退款"
            7 -> "已退货"
            else -> ""
        }
    }

    fun addNewGoodsData(newData: List<ReturnGoods>) {

        val list = ArrayList<MultiItemData>()
        // This reset makes the first row of a new or refreshed list always get a header.
        if (data.isEmpty() || isRefresh) {
            lastMonth = null
        }
        // For example, a page with months A, A, B gives header A, two returns, header B and one
        // return; a next page that starts with B adds no header before its first row.
        newData.forEach {
            // a month header is inserted whenever the apply month changes
            if (lastMonth != it.returnApplyMonth) {
                lastMonth = it.returnApplyMonth
                list.add(MultiItemData(0, lastMonth))
            }

            list.add(MultiItemData(1, it))
        }
        addNewData(list)
    }
}
