package com.bratatro.ehugroup.request.converter

import com.bratatro.ehugroup.request.Result

/**
 * A reply whose envelope says failure: the server's code and message.
 */
class CodeErrorException(val result: Result) : RuntimeException(result.msg) {
    val resultCode: Int
        get() = result.code
}
