/*
 * Data class holding one message string, empty by default, as an event payload.
 */
package com.bratatro.ehugroup.eventbus

data class HomeRefreshEvent(var msg: String = "")
