// Stand-in for XPopup (not served): the show animations a popup can be given.
package com.lxj.xpopup.enums

enum class PopupAnimation {
    /** Slides up a little while fading in. */
    TranslateAlphaFromBottom
}
