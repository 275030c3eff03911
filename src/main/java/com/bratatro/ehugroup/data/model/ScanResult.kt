/*
 * A fastjson-built holder for a nickname, openid and user id, defaulting to empty strings and
 * zero.
 */
package com.bratatro.ehugroup.data.model

import com.alibaba.fastjson.annotation.JSONCreator

data class ScanResult @JSONCreator constructor(
    var nickName: String = "",
    var openid: String = "",
    var userId:Long = 0L
)
