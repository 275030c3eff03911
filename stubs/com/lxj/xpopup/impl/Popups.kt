// Stand-in for XPopup (not served): the ready-made popups: the part-shadow popup shown under the
// builder's atView, the confirm popup (title, content, cancel and confirm on the bound layout's
// TextViews tv_title, tv_content, tv_cancel, tv_confirm; a plain layout made in code when none is
// bound) and the image viewer (the image full screen, loaded by the app's XPopupImageLoader).
package com.lxj.xpopup.impl

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.CenterPopupView
import com.lxj.xpopup.interfaces.OnCancelListener
import com.lxj.xpopup.interfaces.OnConfirmListener
import com.lxj.xpopup.interfaces.XPopupImageLoader

/** A popup that drops down right under the builder's atView, across the screen. */
open class PartShadowPopupView(context: Context) : BasePopupView(context) {
    /**
     * This stub draws no shadow, unlike XPopup's part-shadow popup, which dims the screen below
     * atView; the window is only placed right under atView, or at the top of the screen when
     * atView is unset.
     */
    override fun placeWindow(window: Window) {
        val location = IntArray(2)
        popupInfo.atView?.let { it.getLocationOnScreen(location); location[1] += it.height }
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        window.setGravity(Gravity.TOP or Gravity.START)
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window.attributes = window.attributes.apply { x = 0; y = location[1] }
    }
}

class ConfirmPopupView(
    context: Context,
    private val title: CharSequence?,
    private val content: CharSequence?,
    private val cancelText: CharSequence?,
    private val confirmText: CharSequence?,
    private val confirmListener: OnConfirmListener?,
    private val cancelListener: OnCancelListener?
) : CenterPopupView(context) {
    private var bindLayoutId = 0
    private var isHideCancel = false
    private var views = arrayOfNulls<TextView>(4)

    fun bindLayout(layoutId: Int) = apply { bindLayoutId = layoutId }

    fun hideCancelBtn() = apply { isHideCancel = true }

    override fun getImplLayoutId(): Int = bindLayoutId

    override fun initPopupContent() {
        if (bindLayoutId != 0) {
            super.initPopupContent()
            views = Array(4) { i ->
                findViewById<TextView>(resources.getIdentifier(NAMES[i], "id", context.packageName))
            }
        } else {
            val box = LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                setBackgroundColor(Color.WHITE)
                val pad = (resources.displayMetrics.density * 16).toInt()
                setPadding(pad, pad, pad, pad)
            }
            val buttons = LinearLayout(context)
            views = Array(4) { i ->
                TextView(context).apply {
                    textSize = if (i == 0) 18f else 16f
                    if (i == 0) setTypeface(typeface, Typeface.BOLD)
                    if (i >= 2) {
                        gravity = Gravity.CENTER
                        setPadding(0, 24, 0, 0)
                        setTextColor(if (i == 3) Color.rgb(0xE6, 0x51, 0x00) else Color.DKGRAY)
                        buttons.addView(this, LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
                    } else box.addView(this)
                }
            }
            views[2]!!.text = "取消"
            views[3]!!.text = "确定"
            box.addView(buttons)
            addView(box, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        }
    }

    override fun onCreate() {
        val (tvTitle, tvContent, tvCancel, tvConfirm) = views
        if (title.isNullOrEmpty()) tvTitle?.visibility = GONE else tvTitle?.text = title
        tvContent?.text = content
        cancelText?.let { tvCancel?.text = it }
        confirmText?.let { tvConfirm?.text = it }
        if (isHideCancel) tvCancel?.visibility = GONE
        tvCancel?.setOnClickListener {
            cancelListener?.onCancel()
            dismiss()
        }
        tvConfirm?.setOnClickListener {
            confirmListener?.onConfirm()
            dismiss()
        }
    }

    private companion object {
        val NAMES = arrayOf("tv_title", "tv_content", "tv_cancel", "tv_confirm")
    }
}

/** Shows one image full screen on black; a tap closes it. */
class ImageViewerPopupView(context: Context, private val url: Any, private val imageLoader: XPopupImageLoader) :
    BasePopupView(context) {

    /**
     * This stub shows a single image with no zoom, paging or drag-to-close, unlike XPopup's
     * viewer; loadImage is always given position 0.
     */
    override fun initPopupContent() {
        setBackgroundColor(Color.BLACK)
        val imageView = ImageView(context)
        imageView.scaleType = ImageView.ScaleType.FIT_CENTER
        imageView.setOnClickListener { dismiss() }
        addView(imageView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        imageLoader.loadImage(0, url, imageView)
    }

    override fun placeWindow(window: Window) {
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }
}
