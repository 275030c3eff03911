/*
 * Builds the swipeable pages of a share poster, one page per Poster in the list. instantiateItem
 * inflates a page, loads the poster image as the page background, and fills in a date line and the
 * title. It also lays the poster's goods out in a three-column grid through the inner adapter and
 * shows the store's mini code when cached login info has one. The page view itself is the key
 * object, so isViewFromObject compares by identity and destroyItem removes that view.
 */
package com.bratatro.ehugroup.module.home.shareposter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import com.blankj.utilcode.util.TimeUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.data.local.CacheMgt
import com.bratatro.ehugroup.data.model.OrderGoods
import com.bratatro.ehugroup.data.model.Poster
import com.bratatro.ehugroup.utilitie.glide.GlideApp
import com.bratatro.ehugroup.utilitie.glide.RoundCorner
import com.bratatro.ehugroup.utilitie.utils.MoneyTextUtil

class SharePagerApt(
    private var ctx: Context,
    private val data: MutableList<Poster>
) : PagerAdapter() {
    /**
     * Declared inner so it can use the outer ctx for image loading, which is why one is created
     * per page.
     */
    inner class PosterGoodsApt : BaseQuickAdapter<OrderGoods, BaseViewHolder>(R.layout.item_poster_goods) {
        override fun convert(helper: BaseViewHolder, item: OrderGoods) {
            helper.setText(R.id.tv_name, item.goodsName)
                .setText(R.id.tv_price, MoneyTextUtil.getNoZeroText(item.currentPrice, 2))
                .setText(R.id.tv_market_price, MoneyTextUtil.getNoZeroText(item.originalPrice, 2) + "元")
                .setText(R.id.tv_category, getFitText(item.typeName ?: ""))


            // Assigning paintFlags replaces any flags already set, so only strike-through and
            // anti-aliasing stay on this text.
            helper.getView<TextView>(R.id.tv_market_price).paintFlags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG

            GlideApp.with(ctx)
                .load(getThumb(item.goodsImage ?: ""))
                .transform(CenterCrop(), RoundCorner(2F, 2F))
                .placeholder(R.drawable.image_placeholder)
                .error(R.drawable.image_load_failed)
                .into(helper.getView<ImageView>(R.id.iv_img))
        }

        /**
         * Asks the image service for a thumbnail fitted within 300x300 by appending a processing
         * query to the given URL.
         */
        private fun getThumb(url: String): String {
            return url + "?x-oss-process=image/resize,m_lfit,h_300,w_300"
        }

        /**
         * 超过3个字时在第2个字后换行，第二行最多3个字
         */
        private fun getFitText(text: String): String {
            // Splits longer names over two lines of at most three characters each. For example,
            // "ABCD" gives "AB\nCD", and "ABCDEF" gives "AB\nCDE" with the sixth character
            // dropped.
            return when (text.length) {
                0, 1, 2, 3 -> {
                    text
                }
                4 -> {
                    text.slice(0..1) + "\n" + text.slice(2..3)
                }
                else -> {
                    text.slice(0..1) + "\n" + text.slice(2..4)
                }
            }
        }
    }

    override fun getCount(): Int = data.size

    /**
     * Identity check works because instantiateItem returns the inflated page view as the key.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val poster = data[position]
        val v = LayoutInflater.from(ctx).inflate(R.layout.layout_share_poster, container, false)
        // The background is set only when the bitmap arrives, which may be after the page is
        // already shown.
        Glide.with(ctx).asBitmap().load(poster.posterUrl).into(object : SimpleTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                v.background = BitmapDrawable(resource)
            }
        })
        // The date shown is today's date at inflation time, not a value taken from the poster.
        v.findViewById<TextView>(R.id.tv_promotion_date).text = "－ " + TimeUtils.date2String(TimeUtils.getNowDate(), "MM月dd日") + "预售 －"
        v.findViewById<TextView>(R.id.tv_promotion_name).text = poster.posterTitle
        v.findViewById<RecyclerView>(R.id.rv_poster_goods).apply {
            layoutManager = GridLayoutManager(ctx, 3)
            val aptPosterGoods = PosterGoodsApt()
            adapter = aptPosterGoods
            // Hands the adapter a mutable copy of the poster's goods.
            aptPosterGoods.setNewData(poster.goods.toMutableList())
        }
        val loginInfo = CacheMgt.queryLoginInfo()
        // If login info, its store or the mini code URL is null, the image view keeps whatever the
        // layout gives it.
        loginInfo?.store?.miniCodeUrl?.let {
            GlideApp.with(ctx).load(it).simpleOptions().into(v.findViewById<ImageView>(R.id.iv_mini_code))
        }
        // The view must be added to the container here, because the pager only holds the returned
        // key.
        container.addView(v)
        return v
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }
}
