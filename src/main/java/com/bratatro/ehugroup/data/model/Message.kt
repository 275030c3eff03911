package com.bratatro.ehugroup.data.model

import com.alibaba.fastjson.annotation.JSONCreator

/** The store's current message: a title for the home dialog and an image shown in full. */
data class Message @JSONCreator constructor(
    var title: String = "",
    var messageUrl: String? = null
)
