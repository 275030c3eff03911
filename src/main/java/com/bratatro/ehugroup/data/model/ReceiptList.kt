/*
 * Goods line data that fastjson builds through the annotated constructor; numbers default to zero,
 * strings to empty and checkStatus to false.
 */
package com.bratatro.ehugroup.data.model

import com.alibaba.fastjson.annotation.JSONCreator

data class ReceiptList @JSONCreator constructor(
    var goodsId: Long = 0L,
    var goodsName: String = "",
    var goodsImage: String = "",
    var totalCount: Int = 0,
    var typeName:String = "",
    var lackCount: Int = 0,
    var editable: Int = 0,
    var abbreviationName: String = "",
    var checkStatus: Boolean = false
)
