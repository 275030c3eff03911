/*
 * Stand-in for the Baidu Map SDK's SearchResult (com.baidu.mapapi.search.core, not served): the
 * base of search results, with its error state.
 */
package com.baidu.mapapi.search.core

open class SearchResult {
    enum class ERRORNO { NO_ERROR, RESULT_NOT_FOUND }

    @JvmField
    var error: ERRORNO = ERRORNO.NO_ERROR
}
