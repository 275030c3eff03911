/*
 * Wraps goods, order, return, receipt and pickup calls, each creating a new request object from
 * its arguments and returning that object's request() result. Several methods supply defaults so
 * callers can omit optional filters. Some pass arguments in a different order from their own
 * parameters, so the request constructors' order is what matters when editing. The single instance
 * comes from getInstance.
 */
package com.bratatro.ehugroup.repository

import com.bratatro.ehugroup.data.model.LakeCommitBody
import com.bratatro.ehugroup.data.model.ReasonCommit
import com.bratatro.ehugroup.data.remote.AckOrderRequest
import com.bratatro.ehugroup.data.remote.AgreeOrderRequest
import com.bratatro.ehugroup.data.remote.GetCommunityHomeRequest
import com.bratatro.ehugroup.data.remote.GetFilterOfReceiptRequest
import com.bratatro.ehugroup.data.remote.GetGoodsCategoryRequest
import com.bratatro.ehugroup.data.remote.GoodsListRequest
import com.bratatro.ehugroup.data.remote.GoodsOrderRequest
import com.bratatro.ehugroup.data.remote.LakeCommitRequest
import com.bratatro.ehugroup.data.remote.PendingPickOrdersRequest
import com.bratatro.ehugroup.data.remote.PickAllRequest
import com.bratatro.ehugroup.data.remote.PickableCountRequest
import com.bratatro.ehugroup.data.remote.ReceiptRequest
import com.bratatro.ehugroup.data.remote.ReceiptStatisticsRequest
import com.bratatro.ehugroup.data.remote.RefuseOrderRequest
import com.bratatro.ehugroup.data.remote.ReturnGoodsListRequest
import com.bratatro.ehugroup.data.remote.ReturnReasontRequest
import com.bratatro.ehugroup.data.remote.SuggestGoodsListRequest

class GoodsRepository private constructor() {

    fun getGoodsList(goodsStatus: Int) = GoodsListRequest(goodsStatus).request()

    fun getSuggestGoodsList() = SuggestGoodsListRequest().request()

    fun getReturnGoodsList(returnQueryType: Int) = ReturnGoodsListRequest(returnQueryType).request()

    /**
     * goodsStatus is passed before goodsId, matching the request constructor rather than this
     * method's own parameter order.
     */
    fun getGoodsOrders(goodsId: Long, goodsStatus: Int) = GoodsOrderRequest(goodsStatus,goodsId).request()

    /**
     * This takes phone before openId, whereas getPickableCount and pickAll below take openId
     * first, so named arguments avoid mixing them up.
     */
    fun getPendingPickOrder(phone: String?, openId: String?) = PendingPickOrdersRequest(phone, openId).request()

    fun ackOrder(orderId: Long) = AckOrderRequest(orderId).request()

    fun refuseReturn(orderId: Long, rejectReason: String = "") = RefuseOrderRequest(orderId, rejectReason).request()

    /**
     * Called with only an orderId, this sends a refund amount of 0.0, isOneExpress true and a
     * freshly built default ReasonCommit.
     */
    fun agreeReturn(orderId: Long, refundAmount: Double = 0.0, isOneExpress: Boolean = true,body: ReasonCommit = ReasonCommit()) =AgreeOrderRequest(orderId, refundAmount, isOneExpress, body).request()

    fun getReceiptStatistics(date: Long, supplierId: Long?, goodsTypeId: Long?) =
        ReceiptStatisticsRequest(date, supplierId, goodsTypeId).request()

    fun getReceipt(date: Long, sortType: Int, supplierId: Long?, goodsTypeId: Long?) =
        ReceiptRequest(date, sortType, supplierId, goodsTypeId).request()

    /**
     * Both identifiers default to null, so either one can be given alone by name.
     */
    fun getPickableCount(openId: String? = null, phone: String? = null) =
        PickableCountRequest(openId, phone).request()

    fun pickAll(openId: String? = null, phone: String? = null) =
        PickAllRequest(openId, phone).request()

    /**
     * Only scene is required, and cityId and supplierId stay null unless supplied.
     */
    fun getGoodsCategory(scene: Int, cityId: Int? = null, supplierId: Long? = null) =
        GetGoodsCategoryRequest(scene, cityId, supplierId).request()

    fun getCommunityHome(goodsTypeId: Long) =
        GetCommunityHomeRequest(goodsTypeId).request()


    fun commitLake(info: LakeCommitBody) = LakeCommitRequest(info).request()

    fun getFilterOfReceipt(date: Long) = GetFilterOfReceiptRequest(date).request()

    fun getReturnInfo(orderId: Long) = ReturnReasontRequest(orderId).request()

    companion object {
        @Volatile
        private var instance: GoodsRepository? = null

        // Double-checked locking on the volatile instance keeps a single GoodsRepository even if
        // the first calls come from several threads at once.
        fun getInstance() =
            instance ?: synchronized(this) {
                instance ?: GoodsRepository().also { instance = it }
            }
    }
}
