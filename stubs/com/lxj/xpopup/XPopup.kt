// Stand-in for XPopup (not served): the builder that sets a popup up (anchor, width, outside
// touch, animation) and makes the custom, confirm and image-viewer popups.
package com.lxj.xpopup

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.PopupInfo
import com.lxj.xpopup.enums.PopupAnimation
import com.lxj.xpopup.impl.ConfirmPopupView
import com.lxj.xpopup.impl.ImageViewerPopupView
import com.lxj.xpopup.interfaces.OnCancelListener
import com.lxj.xpopup.interfaces.OnConfirmListener
import com.lxj.xpopup.interfaces.XPopupImageLoader

class XPopup {
    class Builder(private val context: Context?) {
        private val info = PopupInfo()

        fun atView(view: View) = apply { info.atView = view }
        fun maxWidth(maxWidth: Int) = apply { info.maxWidth = maxWidth }
        fun dismissOnTouchOutside(dismiss: Boolean) = apply { info.dismissOnTouchOutside = dismiss }
        fun popupAnimation(animation: PopupAnimation) = apply { info.animation = animation }

        fun asCustom(popup: BasePopupView): BasePopupView = popup.also { it.popupInfo = info }

        fun asConfirm(title: CharSequence?, content: CharSequence?, confirmListener: OnConfirmListener?) =
            asConfirm(title, content, null, null, confirmListener, null, false)

        fun asConfirm(
            title: CharSequence?, content: CharSequence?, cancelText: CharSequence?, confirmText: CharSequence?,
            confirmListener: OnConfirmListener?, cancelListener: OnCancelListener?, isHideCancel: Boolean
        ): ConfirmPopupView {
            val popup = ConfirmPopupView(context!!, title, content, cancelText, confirmText, confirmListener, cancelListener)
            if (isHideCancel) popup.hideCancelBtn()
            popup.popupInfo = info
            return popup
        }

        /**
         * In this stub srcView is ignored and the image simply opens full screen, unlike XPopup,
         * whose viewer animates the image out of srcView and back into it on closing.
         */
        fun asImageViewer(srcView: ImageView?, url: Any, imageLoader: XPopupImageLoader): ImageViewerPopupView =
            ImageViewerPopupView(context!!, url, imageLoader).also { it.popupInfo = info }
    }
}
