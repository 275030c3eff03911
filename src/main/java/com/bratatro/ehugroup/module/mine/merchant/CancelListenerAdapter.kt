/*
 * Lets a Kotlin lambda act as an XPopup OnCancelListener; the lambda's return value is discarded.
 */
package com.bratatro.ehugroup.module.mine.merchant

import com.lxj.xpopup.interfaces.OnCancelListener

/** OnCancelListener的适配器 */
internal class CancelListenerAdapter(private val function: () -> Any)
    : OnCancelListener {

    override fun onCancel() { function.invoke() }

}
