/*
 * Carries a single mutable goods status integer as an event payload.
 */
package com.bratatro.ehugroup.eventbus

class GoodsListStatusChangeEvent(var goodsStatus: Int)
