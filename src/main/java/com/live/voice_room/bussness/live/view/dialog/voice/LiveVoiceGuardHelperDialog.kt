/*
 * Shows a bottom popup that loads the guard help page into a WebView, with a close image that
 * dismisses it. The static show method builds the popup through XPopup with no shadow background
 * and dragging turned off. onCreate configures the WebView settings before calling loadUrl, so
 * they already apply to the first page load.
 */
package com.live.voice_room.bussness.live.view.dialog.voice

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import com.fengyou.books.R
import com.hray.library.util.language.SupportLanguageUtil
import com.live.voice_room.app.AppConfig
import com.lxj.xpopup.core.BottomPopupView
import we.KeyboardUtils
import com.lxj.xpopup.XPopup

class LiveVoiceGuardHelperDialog(context: Context) : BottomPopupView(context) {
    override fun getImplLayoutId(): Int {
        return R.layout.dialog_live_voice_guard_helper
    }

    @SuppressLint("SetJavaScriptEnabled")
    public override fun onCreate() {
        super.onCreate()
        findViewById<ImageView>(R.id.close_img).setOnClickListener { v: View -> dismiss() }
        val settings = findViewById<WebView>(R.id.webView).getSettings()
        settings.setJavaScriptEnabled(true) //开启Js支持
        // LOAD_NO_CACHE makes the WebView ignore cached content and fetch from the network on
        // every load.
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        settings.setSupportZoom(true) //支持缩放
        settings.builtInZoomControls = true //显示缩放按钮
        settings.setUserAgentString(KeyboardUtils.getUserAgent(getContext()))
        findViewById<WebView>(R.id.webView).loadUrl(SupportLanguageUtil.getLanguageUrl(context, AppConfig
            .getGuardHelpUrl()))
    }

    companion object {
        fun show(context: Context) {
            val dialog = LiveVoiceGuardHelperDialog(context)
            XPopup.Builder(context)
                .hasShadowBg(false)
                .enableDrag(false)
                .asCustom(dialog)
                .show()
        }
    }
}
