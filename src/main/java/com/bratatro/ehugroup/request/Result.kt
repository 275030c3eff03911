package com.bratatro.ehugroup.request

import com.alibaba.fastjson.annotation.JSONCreator

/**
 * The envelope of every reply: code (SUCCESS_CODE on success), msg, data and the server's clock.
 * FastJsonResponseBodyConverter hands out the whole envelope when Result is asked for, else only
 * data parsed into the asked type.
 */
open class Result @JSONCreator constructor(
    var code: Int = 0,
    var msg: String? = null,
    var data: Any? = null,
    var systemTime: Long = 0
) {
    val isSuccess: Boolean
        get() = code == SUCCESS_CODE

    companion object {
        const val SUCCESS_CODE = 200

        /** A success reply without data where data was expected. */
        val FUTILITY_DATA_ERROR = Result(-2, "返回数据无效")
    }
}
