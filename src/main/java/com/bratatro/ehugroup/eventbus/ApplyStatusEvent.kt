package com.bratatro.ehugroup.eventbus

/**
 * 申请状态修改通知
 * @property returnApplyStatus Int 申请状态
 */
data class ApplyStatusEvent(var returnApplyStatus: Int)
