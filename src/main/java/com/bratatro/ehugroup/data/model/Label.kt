/*
 * Pairs a label's id and name with an icon string; all three must be supplied.
 */
package com.bratatro.ehugroup.data.model

data class Label(
    var icon: String,
    var labelId: Int,
    var name: String
)
