/*
 * Pairs one goods ID with its shortage count; both default to zero.
 */
package com.bratatro.ehugroup.data.model

data class LackCommit(
    var goodsId: Long = 0, // 商品ID
    var lackCount: Int = 0 // 缺货数量
) {

}
