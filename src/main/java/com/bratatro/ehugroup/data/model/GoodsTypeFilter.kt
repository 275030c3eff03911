/*
 * Pairs a goods type name with an optional typeId, read through fastjson.
 */
package com.bratatro.ehugroup.data.model

import com.alibaba.fastjson.annotation.JSONCreator

data class GoodsTypeFilter @JSONCreator constructor(
    var typeId: Long? = null,
    var typeName: String = ""
)
