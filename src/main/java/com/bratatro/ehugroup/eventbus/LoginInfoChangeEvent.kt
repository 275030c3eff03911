/*
 * Wraps one LoginInfo in a data class so it can be posted as an event.
 */
package com.bratatro.ehugroup.eventbus

import com.bratatro.ehugroup.data.model.LoginInfo

data class LoginInfoChangeEvent(var info: LoginInfo)
