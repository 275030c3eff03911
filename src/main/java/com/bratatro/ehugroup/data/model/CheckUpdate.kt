/*
 * Update-check result that fastjson builds via the annotated constructor; missing keys keep null
 * or 0.
 */
package com.bratatro.ehugroup.data.model

import com.alibaba.fastjson.annotation.JSONCreator

data class CheckUpdate @JSONCreator constructor(
    var appUrl: String? = null,
    var updateDescription: String? = null,
    var appVersion: String? = null,
    var appLevel: Int = 0
)
