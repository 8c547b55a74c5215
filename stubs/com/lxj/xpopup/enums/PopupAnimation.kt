// Stand-in for XPopup's com.lxj.xpopup.enums.PopupAnimation (library not served here): only the
// animations the app asks for.
package com.lxj.xpopup.enums

/** Show animation chosen through XPopup.Builder.popupAnimation. */
enum class PopupAnimation {
    /** The popup appears at once. */
    NoAnimation,

    /** The popup grows from its center while fading in. */
    ScaleAlphaFromCenter
}
