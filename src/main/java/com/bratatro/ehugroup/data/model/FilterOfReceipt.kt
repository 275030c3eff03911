package com.bratatro.ehugroup.data.model

import com.alibaba.fastjson.annotation.JSONCreator

/** The filters the arrival list offers: its suppliers. */
data class FilterOfReceipt @JSONCreator constructor(
    var supplierInfoFilter: List<SupplierInfoFilter>? = null
)
