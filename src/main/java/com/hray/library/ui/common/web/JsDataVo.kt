package com.hray.library.ui.common.web

/**
 * A message from a web page's JS bridge: [mType] names the action (1120 opens the gift dialog
 * for [roomType], 1121 opens [content] as a web dialog).
 */
class JsDataVo {
    var mType: Int = 0
    var roomType: Int = 0
    var content: String = ""
}
