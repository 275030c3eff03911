package com.bratatro.ehugroup.data.model

import com.alibaba.fastjson.annotation.JSONCreator

/** A sub-account of the store, named by its login phone. */
data class SubAccount @JSONCreator constructor(
    var userId: Int = 0,
    var phone: String = ""
)
