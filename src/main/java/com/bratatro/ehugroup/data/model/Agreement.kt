/*
 * Holds an agreement's title and content; fastjson creates it through the annotated empty
 * constructor, while the second constructor sets both fields directly.
 */
package com.bratatro.ehugroup.data.model

import com.alibaba.fastjson.annotation.JSONCreator

class Agreement {
    var title: String? = null
    var content: String? = null

    @JSONCreator
    constructor()

    constructor(
        title: String?,
        content: String?
    ) {
        this.title = title
        this.content = content
    }

}
