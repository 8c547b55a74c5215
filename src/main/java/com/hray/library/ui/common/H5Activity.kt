package com.hray.library.ui.common

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import com.fengyou.books.R
import com.hray.library.ui.base.HActivity
import com.hray.library.ui.base.mvp.HMvpPresenter
import org.greenrobot.eventbus.EventBus
import java.io.Serializable

/**
 * A web page in the app: loads the URL it was started with, shows the page title, and goes back
 * through the page history before closing. The page closes itself and hands pay results to the
 * pay screen through app links (`mengying://close`, `mengying://paypalnotify?code=…`,
 * `mengying://codapaynotify`).
 */
class H5Activity : HActivity<HMvpPresenter<*>>() {

    companion object {
        private const val EXTRA_URL = "url"

        const val paySuccessType = 1
        const val payFailType = 2
        const val codaPayType = 3

        fun start(context: Context, url: String) {
            context.startActivity(Intent(context, H5Activity::class.java).putExtra(EXTRA_URL, url))
        }
    }

    /** The codes of a PayPal result. */
    object paypalStatus {
        fun success() = 1
        fun cancelled() = 2
    }

    /** A pay result of [eventType]: [paySuccessType], [payFailType] or [codaPayType]. */
    class PayResultEvent(val eventType: Int)

    /** A PayPal result with a [paypalStatus] code. */
    class PaypalResultEvent(val code: Int)

    /** A purchase that a web activity page asks the app to pay for. */
    class ActivityPay(
        val title: String? = null,
        val money: String? = null,
        val id: String? = null,
        val mess: String? = null,
    ) : Serializable

    private lateinit var webView: WebView

    override fun getLayoutId(): Int = R.layout.base_activity_h5

    @SuppressLint("SetJavaScriptEnabled")
    override fun initView() {
        webView = findViewById(R.id.base_h5_web)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, title: String?) {
                getTitleBar().setTitle(title)
            }
        }
        webView.webViewClient = object : WebViewClient() {
            @Deprecated("Deprecated in Java")
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean =
                url != null && handleAppLink(url)
        }
        intent.getStringExtra(EXTRA_URL)?.let { webView.loadUrl(it) }
    }

    /** Handles the page's app links; false lets the WebView load [url]. */
    private fun handleAppLink(url: String): Boolean {
        val uri = Uri.parse(url)
        if (uri.scheme != "mengying" && uri.scheme != "mengyinggxmy") return false
        when (uri.host) {
            "paypalnotify" -> EventBus.getDefault().post(
                PaypalResultEvent(uri.getQueryParameter("code")?.toIntOrNull() ?: paypalStatus.cancelled())
            )
            "codapaynotify" -> EventBus.getDefault().post(PayResultEvent(codaPayType))
        }
        finish()
        return true
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (::webView.isInitialized && webView.canGoBack()) webView.goBack() else super.onBackPressed()
    }

    override fun onDestroy() {
        if (::webView.isInitialized) webView.destroy()
        super.onDestroy()
    }
}
