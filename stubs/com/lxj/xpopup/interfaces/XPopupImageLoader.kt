// Stand-in for XPopup's com.lxj.xpopup.interfaces.XPopupImageLoader (library not served here).
package com.lxj.xpopup.interfaces

import android.widget.ImageView

/** Loads one image of the image viewer (the app plugs its image library in here). */
interface XPopupImageLoader {
    /** Loads [uri], the item at [position] of the viewer's list, into [imageView]. */
    fun loadImage(position: Int, uri: Any, imageView: ImageView)
}
