// Stand-in for XPopup (not served): the popup base classes. A popup is a FrameLayout that holds the
// layout of getImplLayoutId(); show() builds it and calls onCreate() once, then shows it in a Dialog
// of the activity (centred, at the bottom, or under the builder's atView); dismiss() closes it and
// dismissWith() runs its Runnable once the popup has closed.
package com.lxj.xpopup.core

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import com.lxj.xpopup.enums.PopupAnimation

/** What XPopup.Builder sets for a popup. */
class PopupInfo {
    var atView: View? = null
    var maxWidth = 0
    var dismissOnTouchOutside = true
    var animation: PopupAnimation? = null
}

open class BasePopupView(context: Context) : FrameLayout(context) {
    var popupInfo = PopupInfo()
    private var dialog: Dialog? = null
    private var created = false
    private var afterDismiss: Runnable? = null

    protected open fun getImplLayoutId(): Int = 0

    /** Called once, after the layout is built and before the popup first shows. */
    protected open fun onCreate() {}

    /** Height cap in px; 0 means none. */
    protected open fun getMaxHeight(): Int = 0

    /** Width cap in px; 0 means none. */
    protected open fun getPopupMaxWidth(): Int = popupInfo.maxWidth

    protected open fun initPopupContent() {
        if (getImplLayoutId() != 0) LayoutInflater.from(context).inflate(getImplLayoutId(), this, true)
    }

    /** Size and place of the popup's window. */
    protected open fun placeWindow(window: Window) {
        window.setGravity(Gravity.CENTER)
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(cap(widthMeasureSpec, getPopupMaxWidth()), cap(heightMeasureSpec, getMaxHeight()))
    }

    private fun cap(spec: Int, max: Int): Int {
        if (max <= 0) return spec
        val mode = MeasureSpec.getMode(spec)
        return if (mode == MeasureSpec.UNSPECIFIED) MeasureSpec.makeMeasureSpec(max, MeasureSpec.AT_MOST)
        else MeasureSpec.makeMeasureSpec(minOf(max, MeasureSpec.getSize(spec)), mode)
    }

    open fun show(): BasePopupView {
        if (!created) {
            created = true
            initPopupContent()
            onCreate()
        }
        val d = dialog ?: Dialog(context).also {
            it.requestWindowFeature(Window.FEATURE_NO_TITLE)
            it.setContentView(this)
            it.setOnDismissListener { afterDismiss?.also { r -> afterDismiss = null; r.run() } }
            dialog = it
        }
        if (d.isShowing) return this
        d.setCanceledOnTouchOutside(popupInfo.dismissOnTouchOutside)
        d.window?.let {
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            placeWindow(it)
        }
        d.show()
        if (popupInfo.animation == PopupAnimation.TranslateAlphaFromBottom) {
            alpha = 0f
            translationY = resources.displayMetrics.density * 60
            animate().alpha(1f).translationY(0f).setDuration(250).start()
        }
        return this
    }

    fun dismiss() {
        val d = dialog
        if (d != null && d.isShowing) d.dismiss()
        else afterDismiss?.also { afterDismiss = null; it.run() }
    }

    fun dismissWith(runnable: Runnable?) {
        afterDismiss = runnable
        dismiss()
    }
}

/** A popup in the middle of the screen, at most the builder's maxWidth (else 85 % of the screen) wide. */
open class CenterPopupView(context: Context) : BasePopupView(context) {
    override fun getPopupMaxWidth(): Int =
        if (popupInfo.maxWidth > 0) popupInfo.maxWidth else (resources.displayMetrics.widthPixels * 0.85f).toInt()
}

/** A popup across the bottom of the screen, at most getMaxHeight() high. */
open class BottomPopupView(context: Context) : BasePopupView(context) {
    override fun placeWindow(window: Window) {
        window.setGravity(Gravity.BOTTOM)
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }
}
