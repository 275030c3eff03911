/*
 * Wraps a PopupWindow behind chained setters that only record settings. showAtLocation applies
 * them in order: it hands the inflated view to the OnViewListener, sets the width, a wrap-content
 * height and a transparent background, and then shows the window. The context must be an Activity,
 * because its window's root view is both the fallback parent and the surface the dim layer covers;
 * any other context fails the cast.
 */
package com.bratatro.ehugroup.widget.easypopup

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

/**
 * A popup window of a layout: the OnViewListener fills its views in before it shows; it may dim
 * the screen behind it while it is open.
 */
class EasyPopup private constructor(private val context: Context) {

    private val popup = PopupWindow(context)
    private var contentView: View? = null
    private var onViewListener: OnViewListener? = null
    private var dimBackground = false
    private var width = ViewGroup.LayoutParams.WRAP_CONTENT

    fun setContentView(layoutId: Int) = apply { contentView = LayoutInflater.from(context).inflate(layoutId, null) }

    fun setAnimationStyle(style: Int) = apply { popup.animationStyle = style }

    fun setOnViewListener(listener: OnViewListener) = apply { onViewListener = listener }

    /** Whether the popup takes the focus and closes on a touch outside it. */
    fun setFocusAndOutsideEnable(enable: Boolean) = apply {
        popup.isFocusable = enable
        popup.isOutsideTouchable = enable
    }

    fun setBackgroundDimEnable(enable: Boolean) = apply { dimBackground = enable }

    fun setWidth(width: Int) = apply { this.width = width }

    fun showAtLocation(parent: View?, gravity: Int, x: Int, y: Int) {
        // Without setContentView, nothing is shown and the listener is not called.
        val view = contentView ?: return
        onViewListener?.initViews(view, this)
        popup.contentView = view
        popup.width = width
        popup.height = ViewGroup.LayoutParams.WRAP_CONTENT
        popup.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val root = (context as Activity).window.decorView.rootView as ViewGroup
        if (dimBackground) {
            val dim = ColorDrawable(Color.BLACK).apply {
                // The bounds use the root's size at show time.
                setBounds(0, 0, root.width, root.height)
                // 128 of 255 makes the black layer about half opaque.
                alpha = 128
            }
            root.overlay.add(dim)
            // Dismissing removes the layer again; this setter replaces any earlier dismiss
            // listener on the window.
            popup.setOnDismissListener { root.overlay.remove(dim) }
        }
        // A null parent falls back to the activity's root view.
        popup.showAtLocation(parent ?: root, gravity, x, y)
    }

    fun dismiss() {
        popup.dismiss()
    }

    fun interface OnViewListener {
        fun initViews(view: View, popup: EasyPopup)
    }

    companion object {
        @JvmStatic
        fun create(context: Context) = EasyPopup(context)
    }
}
