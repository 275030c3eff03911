package com.bratatro.ehugroup.utilitie

/**
 * 错误码
 */
object ErrorCode {

    /**
     * 优惠券失效
     */
    const val DISCOUNT_EXPIRED: Int = 9007

    /**
     * 商品不存在
     */
    const val NOT_EXIST_GOODS: Int = 9010

    /**
     * 商铺关闭
     */
    const val STORE_CLOSED: Int = 9012

    /**
     * 商品下架
     */
    const val GOODS_SHELF: Int = 9013

    /**
     * 商品价格变更
     */
    const val GOODS_PRICE_CHANGED: Int = 9014

    /**
     * 缺少必要商品
     */
    const val LACK_ESSENTIAL_GOODS: Int = 9015

    /**
     * 订单价格有误
     */
    const val ORDER_PRICE_ERROR: Int = 9016
}
