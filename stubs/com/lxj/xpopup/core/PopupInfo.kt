// Stand-in for XPopup's com.lxj.xpopup.core.PopupInfo (library not served here): the settings
// XPopup.Builder hands to a popup.
package com.lxj.xpopup.core

import com.lxj.xpopup.enums.PopupAnimation

/** Settings of one popup. A popup shown without the builder keeps these defaults. */
class PopupInfo {
    var dismissOnBackPressed = true
    var dismissOnTouchOutside = true
    var hasShadowBg = true
    var hasStatusBar = true
    var enableDrag = true
    var autoFocusEditText = true
    var autoOpenSoftInput = false
    var isCenterHorizontal = false
    var isDestroyOnDismiss = false

    /** The popup is added to the activity's own window instead of a dialog window. */
    var isViewMode = false
    var offsetY = 0
    var popupAnimation: PopupAnimation? = null
}
