/*
 * Shows a centered popup holding a WebView that loads one URL, with a close icon. show does
 * nothing for a null context or an empty URL, and the URL defaults to AppConfig.defaultWebUrl().
 * The popup width is capped a fixed margin below the screen width.
 */
package com.live.voice_room.bussness.live.view.dialog

import android.content.Context
import android.text.TextUtils
import android.webkit.WebView
import androidx.appcompat.widget.AppCompatImageView
import com.fengyou.books.R
import we.DensityUtils
import we.KeyboardUtils
import com.hray.library.util.language.SupportLanguageUtil
import ff.setClickListener
import com.live.voice_room.app.AppConfig
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.CenterPopupView

class WebCenterDialog(context: Context, private val webUrl: String) : CenterPopupView(context) {

    companion object {
        fun show(context: Context?, webUrl: String = AppConfig.defaultWebUrl()) {
            if (context == null || TextUtils.isEmpty(webUrl)) {
                return
            }

            val dialog = WebCenterDialog(context, webUrl)
            XPopup.Builder(context)
                .asCustom(dialog)
                .show()
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_webview
    }

    override fun onCreate() {
        super.onCreate()
        initView()
    }

    override fun getMaxWidth(): Int {
        // Leaves 72dp of total horizontal margin; for example, if 72dp converts to 216px on a
        // 1080px-wide screen, the maximum width is 864px.
        return DensityUtils.screenWidth() - DensityUtils.dp2px(72f)
    }

    private fun initView() {
        findViewById<WebView>(R.id.wv_content).settings?.apply {
            // JavaScript and the custom user agent are set before loadUrl, so the first page load
            // already uses them.
            javaScriptEnabled = true
            userAgentString = KeyboardUtils.getUserAgent(context)
        }
        // The URL passes through SupportLanguageUtil.getLanguageUrl before loading.
        findViewById<WebView>(R.id.wv_content).loadUrl(SupportLanguageUtil.getLanguageUrl(context, webUrl))
        findViewById<AppCompatImageView>(R.id.iv_close).setClickListener {
            dismiss()
        }
    }
}
