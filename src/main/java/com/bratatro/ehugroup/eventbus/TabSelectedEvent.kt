package com.bratatro.ehugroup.eventbus

/**
 * Asks MainFragment to select the tab at position (0 home, 1 goods/orders, other mine).
 */
data class TabSelectedEvent(var position: Int = 0)
