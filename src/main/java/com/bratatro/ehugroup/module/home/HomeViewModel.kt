/*
 * Serves the home screen's data to the UI. Each request method posts the Resource returned by a
 * repository into a MutableLiveData source. Pairs of switchMap views then expose that Resource's
 * data and load status, plus refresh state for goods and community home. Because switchMap follows
 * only the latest posted Resource, observers see results of the most recent request per source and
 * drop earlier ones. Pagination through loadMoreHome works only after requestCommunityHome's
 * Resource has been delivered to homeResult.
 */
package com.bratatro.ehugroup.module.home

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.bratatro.ehugroup.data.local.CacheMgt
import com.bratatro.ehugroup.data.model.CommunityHome
import com.bratatro.ehugroup.data.model.Goods
import com.bratatro.ehugroup.data.model.GoodsCategory
import com.bratatro.ehugroup.data.model.HomeIncomeInfo
import com.bratatro.ehugroup.data.model.Message
import com.bratatro.ehugroup.data.model.Poster
import com.bratatro.ehugroup.data.model.ReturnGoods
import com.bratatro.ehugroup.data.model.ReturnInfo
import com.bratatro.ehugroup.repository.FinanceRepository
import com.bratatro.ehugroup.repository.GoodsRepository
import com.bratatro.ehugroup.repository.MerchantRepository
import com.bratatro.ehugroup.request.LoadStatus
import com.bratatro.ehugroup.request.Resource
import com.bratatro.ehugroup.request.Result
import com.bratatro.ehugroup.request.Status

class HomeViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Repositories come from getInstance, so this model shares them with any other caller of those
     * methods.
     */
    private val financeRepository = FinanceRepository.getInstance()
    private val goodsRepository: GoodsRepository = GoodsRepository.getInstance()
    private val merchantRepo = MerchantRepository.getInstance()

    private val goodsResult = MutableLiveData<Resource<List<Goods>>>()
    /**
     * Nothing reaches goodsList observers until a Resource is posted into goodsResult, and no
     * method in this class posts one.
     */
    val goodsList: LiveData<List<Goods>> = Transformations.switchMap(goodsResult, {
        it.data
    })
    val goodListNetworkState: LiveData<LoadStatus> = Transformations.switchMap(goodsResult, {
        it.loadStatus
    })
    /**
     * Only the goods and community-home sources expose refreshState, since their Resources carry
     * paging with a separate refresh status.
     */
    val refreshState: LiveData<Status> = Transformations.switchMap(goodsResult, {
        it.refreshState
    })

    private val returnGoodsResult = MutableLiveData<Resource<List<ReturnGoods>>>()
    val returnGoodsList: LiveData<List<ReturnGoods>> = Transformations.switchMap(returnGoodsResult, {
        it.data
    })
    val returnGoodsNetworkState: LiveData<LoadStatus> = Transformations.switchMap(returnGoodsResult, {
        it.loadStatus
    })

    /**
     * Unlike the other sources this one is public, so code outside the model can also post an
     * income Resource that income and incomeNetworkState will switch to.
     */
    val todayIncomeResult = MutableLiveData<Resource<HomeIncomeInfo>>()
    val income: LiveData<HomeIncomeInfo> = Transformations.switchMap(todayIncomeResult, {
        it.data
    })
    val incomeNetworkState: LiveData<LoadStatus> = Transformations.switchMap(todayIncomeResult, {
        it.loadStatus
    })

    private val refuseResult = MutableLiveData<Resource<Result>>()
    val refuse: LiveData<Result> = Transformations.switchMap(refuseResult, {
        it.data
    })
    val refuseNetworkState: LiveData<LoadStatus> = Transformations.switchMap(refuseResult, {
        it.loadStatus
    })

    private val agreeResult = MutableLiveData<Resource<Result>>()
    val agree: LiveData<Result> = Transformations.switchMap(agreeResult, {
        it.data
    })
    val agreeNetworkState: LiveData<LoadStatus> = Transformations.switchMap(agreeResult, {
        it.loadStatus
    })

    private val messageResult = MutableLiveData<Resource<Message>>()
    val message: LiveData<Message> = Transformations.switchMap(messageResult, {
        it.data
    })
    val messageState: LiveData<LoadStatus> = Transformations.switchMap(messageResult, {
        it.loadStatus
    })

    private val categoryResult = MutableLiveData<Resource<List<GoodsCategory>>>()
    val category: LiveData<List<GoodsCategory>> = Transformations.switchMap(categoryResult, {
        it.data
    })
    val categoryState: LiveData<LoadStatus> = Transformations.switchMap(categoryResult, {
        it.loadStatus
    })

    private val homeResult = MutableLiveData<Resource<List<CommunityHome>>>()
    val home: LiveData<List<CommunityHome>> = Transformations.switchMap(homeResult, {
        it.data
    })
    val homeNetworkState: LiveData<LoadStatus> = Transformations.switchMap(homeResult, {
        it.loadStatus
    })
    val homeRefreshState: LiveData<Status> = Transformations.switchMap(homeResult, {
        it.refreshState
    })

    private val sharePosterResult = MutableLiveData<Resource<List<Poster>>>()
    val sharePoster: LiveData<List<Poster>> = Transformations.switchMap(sharePosterResult, {
        it.data
    })
    val sharePosterState: LiveData<LoadStatus> = Transformations.switchMap(sharePosterResult, {
        it.loadStatus
    })

    private val returnInfoResult = MutableLiveData<Resource<ReturnInfo>>()
    val returnInfo: LiveData<ReturnInfo> = Transformations.switchMap(returnInfoResult, {
        it.data
    })
    val returnInfoState: LiveData<LoadStatus> = Transformations.switchMap(returnInfoResult, {
        it.loadStatus
    })

    /**
     * Fires the income, category and message loads together; each writes its own source, so their
     * order has no effect. Return goods and community home are not refreshed here.
     */
    fun requestData() {
        requestTodayIncome()
        requestGoodsCategory()
        queryMessage()
    }

    /**
     * 获取退货商品列表
     */
    fun requestReturnGoodsList() {
        returnGoodsResult.postValue(goodsRepository.getReturnGoodsList(1))
    }

    /**
     * 获取今日收入
     */
    private fun requestTodayIncome() = todayIncomeResult.postValue(financeRepository.requestHomeIncome())

    /**
     * 同意退货
     */
    fun agreeReturn(orderId: Long, refundAmount: Double) = agreeResult.postValue(goodsRepository.agreeReturn(orderId, refundAmount))

    /**
     * 拒绝退货
     */
    fun refuseReturn(orderId: Long) = refuseResult.postValue(goodsRepository.refuseReturn(orderId))

    /**
     * 获取公告消息
     */
    private fun queryMessage() = messageResult.postValue(merchantRepo.queryMessage())

    /**
     * Posting a new poster Resource replaces the previous one, so repeated calls leave observers
     * on the newest request's data and state.
     */
    fun getSharePoster() = sharePosterResult.postValue(merchantRepo.getSharePoster())

    /**
     * 获取商品分类
     */
    private fun requestGoodsCategory() {
        // With no cached login info or no store, nothing is posted, so category and categoryState
        // keep their previous value or stay empty.
        CacheMgt.queryLoginInfo()?.store?.let {
            categoryResult.postValue(goodsRepository.getGoodsCategory(4, it.cityId))
        }
    }

    /**
     * 获取社区首页数据
     */
    fun requestCommunityHome(goodsTypeId: Long) = homeResult.postValue(goodsRepository.getCommunityHome(goodsTypeId))

    /**
     * 加载更多
     */
    fun loadMoreHome() {
        // Reads value, not a pending post, because postValue hands the Resource to the main thread
        // later. If this runs right after requestCommunityHome, it may act on the previous
        // Resource. If value is null, or has no loadMore, nothing happens.
        homeResult.value?.loadMore?.invoke()
    }

    /**
     * 获取退货详情
     */
    fun getReturnInfo(orderId: Long) = returnInfoResult.postValue(goodsRepository.getReturnInfo(orderId))

}
