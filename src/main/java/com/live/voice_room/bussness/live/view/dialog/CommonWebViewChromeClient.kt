package com.live.voice_room.bussness.live.view.dialog

import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import util.Logger

/** The chrome client of the room's web sheets: logs the page's console. */
class CommonWebViewChromeClient : WebChromeClient() {
    override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
        Logger.log("CommonWebView", consoleMessage?.message() ?: "")
        return true
    }
}
