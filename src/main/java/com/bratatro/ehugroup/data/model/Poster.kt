/*
 * Poster data that fastjson builds through the annotated constructor; every field defaults to an
 * empty string or list.
 */
package com.bratatro.ehugroup.data.model

import com.alibaba.fastjson.annotation.JSONCreator

data class Poster @JSONCreator constructor(
    var posterTitle:String = "",
    var posterType:String = "",
    var posterContent:String = "",
    var posterUrl:String = "",
    var goods:List<OrderGoods> = arrayListOf()
)
