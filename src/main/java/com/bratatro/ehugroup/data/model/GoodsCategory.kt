/*
 * Carries one goods category as fastjson builds it from JSON, with its city, level, pid and goods
 * counts.
 */
package com.bratatro.ehugroup.data.model

import com.alibaba.fastjson.annotation.JSONCreator

/**
 * The annotated constructor is the one fastjson calls when deserializing.
 */
data class GoodsCategory @JSONCreator constructor(
    var typeId: Long = 0,
    var typeName: String = "",
    var cityId: Long = 0,
    var level: Int = 0,
    var status: Boolean = false,
    var createTime: Long = 0,
    var createBy: String = "",
    var pid: Long = 0,
    var goodsCount: Int = 0,
    var hasGoods: Boolean = false
)
