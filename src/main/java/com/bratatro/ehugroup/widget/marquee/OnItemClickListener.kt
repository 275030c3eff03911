/*
 * Receives the clicked view and the position of its item.
 */
package com.bratatro.ehugroup.widget.marquee

import android.view.View

interface OnItemClickListener {
    fun onClick(view: View, position: Int)
}
