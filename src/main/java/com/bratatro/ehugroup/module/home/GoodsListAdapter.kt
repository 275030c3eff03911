/*
 * Binds one mixed list of MultiItemData rows to five layouts picked by the row's type: a recommend
 * header, return-request rows, goods rows, a return-section header and an empty-return
 * placeholder. Return rows are rebuilt in returnData by setAdapterReturnData and kept at the head
 * of the list, while goods pages come in through addNewData. The two flags decide who builds the
 * list after a refresh: setWaitRefresh(true) must come before the first page, and an empty first
 * page lets a later return batch rebuild the list.
 */
package com.bratatro.ehugroup.module.home

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.data.model.Goods
import com.bratatro.ehugroup.data.model.MultiItemData
import com.bratatro.ehugroup.data.model.ReturnGoods
import com.bratatro.ehugroup.utilitie.glide.GlideApp
import com.bratatro.ehugroup.utilitie.utils.MoneyTextUtil
import java.text.SimpleDateFormat
import java.util.Date

class GoodsListAdapter : BaseMultiItemQuickAdapter<MultiItemData, BaseViewHolder>(null) {
    //  刷新后首批数据为空时，等待退货数据到达后再整体设置
    private var waitAddReturn = false

    //  是否等待添加RefreshData时置空
    private var waitRefresh = false

    @SuppressLint("SimpleDateFormat")
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd")

    @SuppressLint("SimpleDateFormat")
    private val orderDateFormat = SimpleDateFormat("yyyy-MM-dd  HH:mm:ss")


    /**
     * Type 0 is the recommend header, 1 a return row, 2 a goods row, 3 the return header and 4 the
     * empty-return placeholder.
     */
    init {
        addItemType(0, R.layout.item_home_list_title)
        addItemType(1, R.layout.item_return_goods_list)
        addItemType(2, R.layout.item_goods_list)
        addItemType(3, R.layout.item_home_list_title_return)
        addItemType(4, R.layout.item_return_goods_empty)
        addChildClickViewIds(R.id.sl_item_goods, R.id.tv_sure, R.id.tv_cancal)
    }

    /**
     * Types 0, 3 and 4 get no binding here, and a row whose data has the wrong class is left
     * unbound.
     */
    override fun convert(helper: BaseViewHolder, item: MultiItemData) {
        when (item.item) {
            1 -> {
                val returnGoods = item.data as? ReturnGoods ?: return
                convertReturnGoodsItem(helper, returnGoods)
            }
            2 -> {
                val goods = item.data as? Goods ?: return
                convertGoodsItem(helper, goods)
            }
        }
    }

    /**
     * Status 1 shows the confirm and cancel buttons and hides the status image; status 2, 3 or 4
     * hides the buttons and shows its image, so status 4 shows yitongyi.
     */
    private fun convertReturnGoodsItem(helper: BaseViewHolder, item: ReturnGoods) {
        helper
            .setText(R.id.tv_goods_name, item.goodsName ?: "")
            .setText(R.id.tv_sale_times, orderDateFormat.format(Date(item.returnApplyTime)))
            .setText(R.id.tv_sale_price, "售价" + MoneyTextUtil.getText(item.currentPrice) + "    数量" + item.buyCount)
            .setText(R.id.tv_commission, "佣金" + MoneyTextUtil.getText(item.serviceAmount))
            .setText(R.id.tv_return_reason, "原因：" + (item.returnReason ?: ""))
            .setText(R.id.tv_update_price, getOrderStatus(item))
            .setImageResource(
                R.id.iv_return_status, when (item.returnApplyStatus) {
                    4 -> R.drawable.yitongyi
                    3 -> R.drawable.yijujue
                    2 -> R.drawable.yiquxiao
                    else -> R.drawable.empty
                }
            )
            .setGone(R.id.iv_return_status, item.returnApplyStatus == 1)
            .setGone(R.id.tv_sure, item.returnApplyStatus != 1)
            .setGone(R.id.tv_cancal, item.returnApplyStatus != 1)
        GlideApp.with(context).load(item.goodsImage).simpleRoundedOptions(4f)
            .into(helper.getView<ImageView>(R.id.iv_goods_image))
    }

    private fun convertGoodsItem(helper: BaseViewHolder, item: Goods) {
        helper
            .setText(R.id.tv_goods_name, item.goodsName ?: "")
            .setText(R.id.tv_sale_times, dateFormat.format(Date(item.shelfTime)))
            .setText(R.id.tv_sale_price, "售价：" + MoneyTextUtil.getText(item.currentPrice))
        // Zero or negative stock counts as sold out: the sold-out label shows and name and price
        // switch to their selected state.
        val isSaleOver = item.inventory <= 0
        helper.setGone(R.id.tv_sale_over, !isSaleOver)
            .getView<View>(R.id.tv_goods_name).run { isSelected = isSaleOver }
        helper.getView<View>(R.id.tv_sale_price).run { isSelected = isSaleOver }
        GlideApp.with(context).load(item.goodsImage).simpleRoundedOptions(4f)
            .into(helper.getView<ImageView>(R.id.iv_goods_image))
    }

    /**
     * Codes 5 and 6 share one label; any unknown code gives an empty string.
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

    /**
     * Always starts with the type-3 header, followed by either the return rows or one type-4
     * placeholder.
     */
    var returnData = ArrayList<MultiItemData>()

    fun setAdapterReturnData(newData: ArrayList<ReturnGoods>) {
        returnData.clear()
        returnData.add(MultiItemData(3, "退货申请"))
        when (newData.isEmpty()) {
            true -> returnData.add(MultiItemData(4, 0))
            false -> returnData.addAll(newData.map { MultiItemData(1, it) })
        }
        val data = data
        //  首次加载退货数据
        if (data.isNotEmpty() && data[0].item != 3) {
            super.addData(0, returnData)
        } else {
            // If the list is empty and no refresh page came back empty, nothing is shown yet;
            // addNewData adds returnData later.
            if (waitAddReturn || data.isNotEmpty()) {
                // A refresh produced no goods, or the list already begins with a return section:
                // the new section takes the old one's place, ahead of any goods. The adapter gets
                // a copy, so the next clear of returnData leaves the shown list alone.
                super.setNewData((returnData + data.dropWhile { it.item == 1 || it.item == 3 || it.item == 4 }).toMutableList())
            }
        }
    }

    fun addNewData(newData: List<MultiItemData>) {
        if (waitRefresh) {
            //  刷新后添加全部数据需要判断所有状态
            waitRefresh = false
            (newData as? ArrayList<MultiItemData>)?.let {
                if (it.isNotEmpty()) {
                    it.add(0, MultiItemData(0, "近期主推"))
                }
                if (returnData.isNotEmpty()) {
                    it.addAll(0, returnData)
                }
            }
            waitAddReturn = newData.isEmpty()
            super.setNewData(newData.toMutableList())
        } else {
            // Outside a refresh the page is appended at the end, and the return section stays as
            // it is.
            super.addData(newData)
        }
    }

    /**
     * Call with true before loading the first page of a refresh, so that page replaces the list
     * rather than being appended.
     */
    fun setWaitRefresh(refresh: Boolean) {
        waitRefresh = refresh
    }


}
