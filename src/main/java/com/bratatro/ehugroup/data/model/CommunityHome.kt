package com.bratatro.ehugroup.data.model

import com.alibaba.fastjson.annotation.JSONCreator

/**
 * fastjson builds instances through this constructor. Any field missing from the JSON keeps its
 * default, so a zero or an empty string can mean either a real value or a value that was never
 * sent.
 */
data class CommunityHome @JSONCreator constructor(
    var goodsId: Long =0L,
    var goodsName :String ="",//	商品名称
    var goodsDescription :String ="",//	商品描述
    var goodsImage :String="",//	商品图片
    var goodsHomeImage :String="",//	商品首页图片
    var stock :Int=0,//	总库存数
    var costPrice :Double=0.0,//	成本价
    var originalPrice :Double=0.0,//	原价
    var currentPrice :Double=0.0,//	现价
    var purchaseLimit :Int=0,//	限购数
    var goodsSort :Int=0,//	商品列表排序
    var isRecommend :Int=0,//是否在首页推荐(0-不推荐;1-推荐)
    var shelfTime :Long=0L,//	上架时间
    var obtainedTime :Long=0L,//	一键领取时间
    var status :Int=0,//	商品上下架状态 0:下架，1：上架
    var goodsTypeId :Int=0,//	商品分类id
    var stockId :Long=0L,//	库存id
    var supplierId :Long=0L,//	供应商ID
    var supplierName :String="",//	供应商名称
    var createTime :Long=0L,//	创建时间
    var sort :Int =0,//	排序抽取
    var inventory :Int=0,//	商品库存
    var serviceCharge :Double=0.0,//	服务费率
    var serviceAmount :Double=0.0,//	本笔服务费（元）
    var serviceRewardAmount :Double=0.0,//	奖励服务费（元）
)
