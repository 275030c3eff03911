package com.bratatro.ehugroup.request

/**
 * 请求状态
 * @property status Status 请求运行状态 @see [Status]
 * @property throwable Throwable 错误信息,成功时为null
 */
data class LoadStatus private constructor(
    val status: Status,
    val throwable: Throwable? = null
) {
    /**
     * The constructor is private, so statuses come only from here; LOADED and LOADING are shared
     * and carry no throwable.
     */
    companion object {
        /**
         * 请求成功
         */
        val LOADED: LoadStatus = LoadStatus(Status.SUCCESS)

        /**
         * 请求运行中
         */
        val LOADING: LoadStatus = LoadStatus(Status.RUNNING)

        /**
         * 请求错误
         */
        fun error(throwable: Throwable?): LoadStatus {
            return LoadStatus(Status.FAILED, throwable)
        }
    }
}
