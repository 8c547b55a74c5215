// Stand-in for XPopup's com.lxj.xpopup.impl.FullScreenPopupView (library not served here): a
// popup that covers the whole screen.
package com.lxj.xpopup.impl

import android.content.Context
import com.lxj.xpopup.core.BasePopupView

/** Popup whose content fills the screen. */
abstract class FullScreenPopupView(context: Context) : BasePopupView(context) {

    override fun placeImplView(params: LayoutParams) {
        params.width = LayoutParams.MATCH_PARENT
        params.height = LayoutParams.MATCH_PARENT
    }
}
