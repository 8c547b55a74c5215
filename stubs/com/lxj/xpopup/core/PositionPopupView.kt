// Stand-in for XPopup's com.lxj.xpopup.core.PositionPopupView (library not served here): a popup
// placed at a fixed spot of the screen.
package com.lxj.xpopup.core

import android.content.Context
import android.view.Gravity
import android.view.View

/**
 * Popup whose content sits at the top of the screen, moved down by the builder's offsetY and
 * centered horizontally when the builder says isCenterHorizontal.
 */
abstract class PositionPopupView(context: Context) : BasePopupView(context) {

    override fun placeImplView(params: LayoutParams) {
        params.gravity = Gravity.TOP or
            if (popupInfo.isCenterHorizontal) Gravity.CENTER_HORIZONTAL else Gravity.START
        params.topMargin = popupInfo.offsetY
    }

    override fun resetImplView(view: View) {}
}
