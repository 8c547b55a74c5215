// Stand-in for XPopup's com.lxj.xpopup.interfaces.OnSrcViewUpdateListener (library not served here).
package com.lxj.xpopup.interfaces

import com.lxj.xpopup.core.ImageViewerPopupView

/** Told when the image viewer moves to another page, so the caller can follow it. */
fun interface OnSrcViewUpdateListener {
    fun onSrcViewUpdate(popupView: ImageViewerPopupView, position: Int)
}
