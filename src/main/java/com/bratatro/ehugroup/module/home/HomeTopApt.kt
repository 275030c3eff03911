/*
 * Drives the home screen's multi-type list. setNewHomeData builds a fixed sequence of rows from
 * return requests, and convert binds each row by the item type that init pairs with a layout.
 * Return rows show order, money and status details. For orderType 2 requests with pictures, the
 * reason line opens an image gallery popup. For other order types it reports the row's position to
 * onClickReturnReasonListener. hideRecommend later removes the recommend title row in place.
 */
package com.bratatro.ehugroup.module.home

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
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.bratatro.ehugroup.R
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
import java.util.ArrayList
import java.util.Date
import kotlin.math.roundToInt

class HomeTopApt(val activity: Activity, var showRecommend: Boolean) :
    BaseMultiItemQuickAdapter<MultiItemData, BaseViewHolder>(null) {

    private val dateFormat = SimpleDateFormat("yyyy-MM-dd")
    private val orderDateFormat = SimpleDateFormat("yyyy-MM-dd  HH:mm:ss")
    /**
     * Rebuilt from scratch on every setNewHomeData call, which assigns it before reading it;
     * nothing else reads it.
     */
    private lateinit var returnData: MutableList<MultiItemData>
    /**
     * Optional; while null, taps on the reason line of rows whose orderType is not 2 do nothing.
     */
    var onClickReturnReasonListener: OnClickReturnReasonListener? = null

    init {
        addItemType(RECOMMEND_TITLE, R.layout.item_home_list_title)
        addItemType(RETURN_ITEM, R.layout.item_return_goods_list)
        addItemType(RETURN_TITLE, R.layout.item_home_list_title_return)
        addItemType(RETURN_EMPTY, R.layout.item_return_goods_empty)
        addItemType(INVITE_AD, R.layout.item_invite_ad)
        // Taps on these ids are not handled here but go to the adapter's child-click listener, so
        // the owner decides what they do.
        addChildClickViewIds(
            R.id.iv_click_me,
            R.id.tv_share,
            R.id.tv_share_btn,
            R.id.tv_waiting_recieve,
            R.id.tv_return_cancel
        )
    }

    override fun convert(helper: BaseViewHolder, item: MultiItemData) {
        // RETURN_EMPTY and INVITE_AD rows match no branch and show their layouts unchanged. A
        // RETURN_ITEM whose data is not a ReturnGoods is left unbound. RETURN_TITLE expects its
        // data to be a String.
        when (item.item) {
            RETURN_ITEM -> {
                (item.data as? ReturnGoods)?.let {
                    convertReturnGoodsItem(helper, it)
                }
            }
            RETURN_TITLE -> {
                helper.setText(R.id.tv_return_item_title, item.data as String)
            }
            RECOMMEND_TITLE -> {
                GlideApp.with(context)
                    .load(R.drawable.click_me)
                    .simpleOptions()
                    .into(helper.getView<ImageView>(R.id.iv_click_me))
            }
        }
    }

    private fun convertReturnGoodsItem(helper: BaseViewHolder, item: ReturnGoods) {
        helper.setText(R.id.tv_name, item.userNick)
            .setText(R.id.tv_home_goods_name, item.goodsName ?: "")
            .setText(R.id.tv_date, orderDateFormat.format(Date(item.returnApplyTime)))
            .setText(R.id.tv_amount, "数量${item.buyCount}    实付${MoneyTextUtil.getText(item.paymentAmount)}")
            .setText(R.id.tv_commission, "佣金${MoneyTextUtil.getText(item.serviceAmount)}")
            .setText(R.id.tv_hint, getOrderStatusText(item))
            .setImageResource(
                R.id.tv_status_tag,
                when (item.returnApplyStatus) {
                    -1 -> R.drawable.shenhezhong
                    2 -> R.drawable.yifangqi
                    3 -> R.drawable.yibohui
                    4 -> R.drawable.yituikuan
                    5 -> R.drawable.yijujue
                    else -> R.color.transparent
                }
            )
            .setGone(R.id.tv_status_tag, item.returnApplyStatus == 1)
            .setGone(R.id.tv_waiting_recieve, item.returnApplyStatus != 1)
            .setGone(R.id.tv_return_cancel, item.returnApplyStatus != 1)

        GlideApp.with(context)
            .load(item.goodsImage)
            .simpleRoundedOptions(4f)
            .into(helper.getView<ImageView>(R.id.item_iv_goods_image))


        // 订单类型为 2 且有图片时，原因后附可点击的查看图片
        if (item.orderType == 2) {
            // A recycled row may hold another row's reason link: the plain reason, in the
            // layout's colour, with no click listener.
            helper.getView<TextView>(R.id.tv_return_reason).run {
                text = "原因：" + (item.returnReason ?: "")
                setTextColor(ContextCompat.getColor(context, R.color.text_grey))
                setOnClickListener(null)
                isClickable = false
            }
            // Only with pictures is the plain text replaced by a span, and LinkMovementMethod is
            // what lets the ClickableSpan receive taps. With reason 破损 and two pictures, the line
            // reads 原因：破损 <查看图片>, and the click span covers the last appended segment.
            if (item.returnPics.isNotEmpty()) {
                val tvReturnReasonView = helper.getView<TextView>(R.id.tv_return_reason)
                tvReturnReasonView.movementMethod = LinkMovementMethod.getInstance()
                tvReturnReasonView.text = SpanUtils.with(tvReturnReasonView)
                    .append("原因：")
                    .append(item.returnReason ?: "")
                    .append(" <查看图片>")
                    .setClickSpan(
                        object : ClickableSpan() {
                            override fun updateDrawState(ds: TextPaint) {
                                // The link segment gets a fixed colour and no underline, whatever
                                // the TextView's own colour is.
                                ds.color = Color.parseColor("#53BCFF")
                                ds.isUnderlineText = false
                            }

                            override fun onClick(widget: View) {
                                // The popup gets its own mutable copy of the picture list.
                                showReasonImgPop(item.returnPics.toMutableList())
                            }
                        }
                    ).create()
            }
        } else {
            // Other order types replace the reason with a fixed string resource. The click
            // listener reads the holder's layout position at tap time, so a row that has moved
            // since binding still reports where it is now.
            val tvReturnReasonView = helper.getView<TextView>(R.id.tv_return_reason)
            tvReturnReasonView.text = tvReturnReasonView.context.getString(R.string.return_reason_brace)
            tvReturnReasonView.setTextColor(Color.parseColor("#53BCFF"))
            tvReturnReasonView.setOnClickListener {
                onClickReturnReasonListener?.onClick(helper.layoutPosition)
            }
        }
    }

    /**
     * Maps orderStatus to the hint text; 5 and 6 share one label, and any unlisted code gives an
     * empty hint.
     */
    private fun getOrderStatusText(item: ReturnGoods): String {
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

    private fun showReasonImgPop(images: MutableList<String>) {
        // The popup is capped at 80% of the screen width; a 1080 px wide screen gives 864 px.
        XPopup.Builder(context)
            .maxWidth((ScreenUtils.getScreenWidth() * 0.8).roundToInt())
            .popupAnimation(PopupAnimation.TranslateAlphaFromBottom)
            .asCustom(object : CenterPopupView(this@HomeTopApt.context) {
                override fun getImplLayoutId() = R.layout.dlg_gallery
                override fun onCreate() {
                    super.onCreate()
                    // The close icon is the only control here that dismisses the gallery.
                    findViewById<ImageView>(R.id.iv_close).setOnClickListener {
                        dismiss()
                    }
                    findViewById<Banner>(R.id.images).apply {
                        setBannerAnimation(Transformer.DepthPage)
                        setImageLoader(object : ImageLoader() {
                            override fun displayImage(context: Context?, path: Any?, imageView: ImageView) {
                                // Requests use the activity passed to the constructor rather than
                                // the context argument, so Glide ties them to that activity's
                                // lifecycle.
                                GlideApp.with(activity)
                                    .load(path)
                                    .placeholder(R.drawable.image_placeholder)
                                    .error(R.drawable.image_load_failed)
                                    // 全部缓存
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    // 全部展示完整图片
                                    .centerInside()
                                    .into(imageView)
                            }
                        })
                        setImages(images)
                        start()
                    }
                }
            })
            .show()
    }

    fun setNewHomeData(newData: ArrayList<ReturnGoods>) {
        // The rows always come in a fixed order. With two returns the list is five rows: title,
        // item, item, invite ad, recommend title. With none it is four: title, empty placeholder,
        // invite ad, recommend title.
        returnData = mutableListOf()
        // 退货申请标题
        returnData.add(MultiItemData(RETURN_TITLE, "退货申请"))

        // 退货申请列表
        if (newData.isEmpty()) {
            returnData.add(MultiItemData(RETURN_EMPTY, 0))
        } else {
            returnData.addAll(newData.map {
                MultiItemData((RETURN_ITEM), it)
            })
        }

        // The ad and recommend title are appended whatever the input, and the recommend title
        // always ends the list until hideRecommend removes it.
        returnData.add(MultiItemData(INVITE_AD, 0))
        returnData.add(MultiItemData(RECOMMEND_TITLE, "今日主推"))
        setNewData(returnData)
    }

    fun hideRecommend() {
        // Only the first recommend title row is removed. If none is found, for example on a second
        // call, index is -1 and nothing changes. Otherwise the list is edited directly and only
        // that one row is notified, so the others are not rebound.
        val index = data.indexOfFirst {
            it.item == RECOMMEND_TITLE
        }
        if (index != -1) {
            data.removeAt(index)
            notifyItemRemoved(index)
        }
    }

    companion object {
        /**
         * Item-type ids shared by addItemType, convert and MultiItemData, so each must stay
         * distinct. The row order comes from setNewHomeData, not from these numbers.
         */
        const val RECOMMEND_TITLE = 5
        const val RETURN_TITLE = 1
        const val RETURN_ITEM = 2
        const val RETURN_EMPTY = 3
        const val INVITE_AD = 4
    }

    /**
     * Called with the tapped row's layout position when the reason line of a row whose orderType
     * is not 2 is clicked.
     */
    interface OnClickReturnReasonListener {
        fun onClick(position: Int)
    }
}
