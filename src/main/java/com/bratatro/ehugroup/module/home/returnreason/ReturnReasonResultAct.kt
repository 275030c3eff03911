/*
 * Shows the outcome of an after-sale return request: the goods image, name and prices, the paid
 * and refund amounts, the reason, a status badge and a grid of return photos. Callers open it
 * through start, which packs the values into a Bundle under string keys. initView reads them back
 * under the same keys and passes them to inflateUI, using defaults when ReturnInfo is absent.
 * Tapping a photo opens an XPopup zoom viewer whose pictures Glide loads at full size.
 */
package com.bratatro.ehugroup.module.home.returnreason

import android.content.Context
import android.graphics.Paint
import android.os.Bundle
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import com.blankj.utilcode.util.ActivityUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.base.BaseActivity
import com.bratatro.ehugroup.data.model.ReturnInfo
import com.bratatro.ehugroup.utilitie.glide.GlideApp
import com.bratatro.ehugroup.utilitie.utils.MoneyTextUtil
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.XPopupImageLoader
import kotlinx.android.synthetic.main.act_return_reason_result.*
import java.io.File

/**
 * @Description 申请售后后界面
 */
class ReturnReasonResultAct : BaseActivity() {

    /**
     * Set once in initView from the launch extras; inflateUI is handed the values as arguments
     * rather than reading these fields.
     */
    private var goodsImage: String = ""
    private var goodsName: String = ""
    private var currentPrice: Double = 0.0
    private var originalPrice: Double = 0.0
    private var paymentAmount: Double = 0.0
    private var returnInfo: ReturnInfo? = null

    override fun getLayoutRes(): Int = R.layout.act_return_reason_result

    override fun initView() {
        initToolbar(getString(R.string.return_reason))

        // These keys must match those written in start; a missing string becomes "" and a missing
        // double becomes 0.0.
        goodsImage = intent.getStringExtra("goodsImage") ?: ""
        goodsName = intent.getStringExtra("goodsName") ?: ""
        currentPrice = intent.getDoubleExtra("currentPrice", 0.0)
        originalPrice = intent.getDoubleExtra("originalPrice", 0.0)
        paymentAmount = intent.getDoubleExtra("paymentAmount", 0.0)
        // This is null when start got no returnInfo. inflateUI then receives refund 0.0, an empty
        // reason, no pictures and status 0, so the badge is transparent.
        returnInfo = intent.getParcelableExtra("returnInfo")

        inflateUI(
            goodsImage,
            goodsName,
            currentPrice,
            originalPrice,
            paymentAmount,
            returnInfo?.refundAmount ?: 0.0,
            returnInfo?.returnReason ?: "",
            returnInfo?.returnPics?.toMutableList() ?: mutableListOf<String>(),
            returnInfo?.returnApplyStatus ?: 0
        )
    }

    private fun inflateUI(
        goodsImage: String,
        goodsName: String,
        currentPrice: Double,
        originalPrice: Double,
        paymentAmount: Double,
        refundAmount: Double,
        returnReason: String,
        returnPics: MutableList<String>,
        returnApplyStatus: Int
    ) {
        GlideApp.with(this).load(goodsImage).simpleOptions().into(iv_goods_img)
        tv_goods_name.text = goodsName
        tv_sell_price.text = MoneyTextUtil.getText(currentPrice)
        tv_origin_price.text = MoneyTextUtil.getText(originalPrice)
        // OR-ed in, so the view's other paint flags (anti-aliasing among them) stay.
        tv_origin_price.paintFlags = tv_origin_price.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        tv_real_price.text = MoneyTextUtil.getMoneyText(paymentAmount)
        tv_return_value.text = MoneyTextUtil.getMoneyText(refundAmount)
        tv_reason_value.text = getPureReason(returnReason)
        setStatusRes(returnApplyStatus)

        // Three columns, so returnPics fill rows of three.
        recycler_view.layoutManager = GridLayoutManager(this, 3)
        recycler_view.adapter = apt
        apt.setOnItemClickListener(onItemClickListener)
        // The adapter index equals the index in returnPics, which is the position the click
        // listener passes to showZoomImg.
        apt.setNewData(returnPics)
    }

    private val onItemClickListener = OnItemClickListener { _, _, position ->
        showZoomImg(position)
    }

    private fun showZoomImg(position: Int) {
        // The cast is to a nullable type, so a position with no bound view passes null instead of
        // throwing.
        XPopup.Builder(this).asImageViewer(
            apt.getViewByPosition(position, R.id.image_view) as ImageView?,
            apt.getItem(position),
            object : XPopupImageLoader {
                override fun loadImage(position: Int, uri: Any, imageView: ImageView) {
                    // SIZE_ORIGINAL makes Glide decode at the image's own size rather than the
                    // target view's size, which keeps detail when zooming.
                    GlideApp.with(this@ReturnReasonResultAct).load(uri)
                        .apply(
                            RequestOptions().override(Target.SIZE_ORIGINAL)
                        )
                        .into(imageView)
                }

                override fun getImageFile(context: Context, uri: Any): File? {
                    return try {
                        // submit().get() blocks the calling thread until the download finishes.
                        // Any exception is printed and turned into a null result.
                        Glide.with(this@ReturnReasonResultAct)
                            .downloadOnly()
                            .load(uri)
                            .submit()
                            .get()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                }
            }
        ).show()
    }

    /**
     * Maps the status to a badge drawable. Any value not listed, including the default 0, loads
     * the transparent colour, so no badge shows.
     */
    private fun setStatusRes(returnApplyStatus: Int) {
        val res = when (returnApplyStatus) {
            2 -> R.drawable.yifangqi           // 已放弃
            -1 -> R.drawable.shenhezhong       // 审核中
            3 -> R.drawable.yibohui            // 已驳回
            4 -> R.drawable.yituikuan          // 已退款
            5 -> R.drawable.yijujue            // 已拒绝
            else -> R.color.transparent
        }
        GlideApp.with(this).load(res).simpleOptions().into(tv_status)
    }

    /**
     * Every "@#" becomes a single space, e.g. "Broken@#Late" becomes "Broken Late". Text without
     * it is returned as is.
     */
    private fun getPureReason(returnReason: String) =
        if (returnReason.contains("@#")) returnReason.replace("@#", " ") else returnReason

    /**
     * One adapter per activity, created with it; inflateUI attaches it to the grid and fills it.
     */
    private val apt = ImageApt()

    inner class ImageApt : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_image) {
        override fun convert(helper: BaseViewHolder, item: String) {
            // Each item is one picture URL string, loaded into the image_view of item_image.
            GlideApp.with(context).load(item).simpleOptions()
                .into(helper.getView<ImageView>(R.id.image_view))
        }
    }

    companion object {
        fun start(
            goodsImage: String,
            goodsName: String,
            currentPrice: Double,
            originalPrice: Double,
            paymentAmount: Double,
            returnInfo: ReturnInfo? = null
        ) {
            ActivityUtils.startActivity(
                with(Bundle()) {
                    putString("goodsImage", goodsImage)
                    putString("goodsName", goodsName)
                    putDouble("currentPrice", currentPrice)
                    putDouble("originalPrice", originalPrice)
                    putDouble("paymentAmount", paymentAmount)

                    returnInfo?.let {
                        // Put only when present, so initView's getParcelableExtra returns null
                        // otherwise.
                        putParcelable("returnInfo", it)
                    }
                    // with returns its block's last expression, so this hands the filled Bundle to
                    // startActivity.
                    this
                }, ReturnReasonResultAct::class.java
            )
        }
    }

}
