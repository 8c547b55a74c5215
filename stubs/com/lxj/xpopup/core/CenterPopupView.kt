// Stand-in for XPopup's com.lxj.xpopup.core.CenterPopupView (library not served here): a popup
// centered on the screen.
package com.lxj.xpopup.core

import android.content.Context
import android.view.Gravity

/** Popup whose content sits in the middle of the screen, at most 80% of the screen wide. */
abstract class CenterPopupView(context: Context) : BasePopupView(context) {

    override fun getMaxWidth(): Int = (resources.displayMetrics.widthPixels * 0.8f).toInt()

    override fun placeImplView(params: LayoutParams) {
        params.gravity = Gravity.CENTER
    }
}
