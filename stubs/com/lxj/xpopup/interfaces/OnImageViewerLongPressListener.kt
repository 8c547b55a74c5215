// Stand-in for XPopup's com.lxj.xpopup.interfaces.OnImageViewerLongPressListener (library not
// served here).
package com.lxj.xpopup.interfaces

import com.lxj.xpopup.core.ImageViewerPopupView

/** Told when an image of the viewer is long-pressed. */
fun interface OnImageViewerLongPressListener {
    fun onLongPressed(popupView: ImageViewerPopupView, position: Int)
}
