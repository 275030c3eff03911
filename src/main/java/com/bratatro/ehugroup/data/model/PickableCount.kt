package com.bratatro.ehugroup.data.model

import com.alibaba.fastjson.annotation.JSONCreator

/**
 * 商品提货总数量
 * @property [totalClaimCount] 提货总数量
 */
data class PickableCount @JSONCreator constructor(
    var totalClaimCount: Int =0
)
