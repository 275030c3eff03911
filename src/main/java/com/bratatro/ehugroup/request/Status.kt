/*
 * Lists the load states for a first request, a refresh and paging.
 */
package com.bratatro.ehugroup.request

enum class Status {
    RUNNING,
    SUCCESS,
    FAILED,

    REFRESH,
    REFRESH_SUCCESS,
    REFRESH_FAILED,

    LOAD_MORE,
    LOAD_MORE_SUCCESS,
    LOAD_MORE_FAILED,
    LOAD_MORE_END
}
