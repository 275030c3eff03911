/*
 * Plain label record that fastjson fills through its no-argument constructor.
 */
package com.bratatro.ehugroup.data.model

import com.alibaba.fastjson.annotation.JSONCreator

class StoreLabel @JSONCreator constructor() {
    var labelId: Long = 0
    var labelName: String? = null
    var icon: String? = null
}
