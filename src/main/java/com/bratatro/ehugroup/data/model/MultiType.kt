package com.bratatro.ehugroup.data.model

/** A list row of a given type for adapters that pick the layout through a type delegate. */
data class MultiType(var type: Int = 0, var data: Any? = null)
