package com.bratatro.ehugroup.widget

/**
 * Told by a CountDownTextView when its count-down reaches zero.
 */
interface MCountDownTimer {
    fun timeOver(view: CountDownTextView)
}
