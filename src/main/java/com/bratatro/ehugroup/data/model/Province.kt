package com.bratatro.ehugroup.data.model

import com.alibaba.fastjson.annotation.JSONCreator

/**
 * A province the stores may be in, with its cities. The city picker shows toString(). cities
 * starts as an ArrayList because the picker's list is cast to ArrayList.
 */
data class Province @JSONCreator constructor(
    var province: String? = null,
    var cities: List<City> = ArrayList()
) {
    override fun toString(): String = province ?: ""
}

/** A city; cityid is the store's cityId as text. */
data class City @JSONCreator constructor(
    var cityid: String? = null,
    var city: String? = null
) {
    override fun toString(): String = city ?: ""
}
