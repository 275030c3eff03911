package com.bratatro.ehugroup.data.model

import com.alibaba.fastjson.annotation.JSONCreator

/** A supplier to filter the arrival list by; a null supplierId means all suppliers. */
data class SupplierInfoFilter @JSONCreator constructor(
    var supplierId: Long? = null,
    var abbreviationName: String = ""
)
