/*
 * Hosts an H5 page in a bottom popup built with XPopup and routes the page's navigation back into
 * the app. show() either hands the URL to FeedbackHelper or creates the dialog, stores the URL and
 * shows it; onCreate then configures the WebView, starts the shared loading indicator and loads
 * the stored URL. The WebViewClient hides the indicator when a page finishes, answers SSL errors
 * through a two-button TipsDialog, and turns custom-scheme URLs into a dismissal plus EventBus
 * payment events. dismiss() hides the indicator and destroys the WebView, so the WebView is not
 * used again after closing.
 */
package com.live.voice_room.bussness.live.view.dialog

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.net.http.SslError
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import stack.ActivityStack
import app.AnalyticsSdk
import store.UnreadMessageStore
import com.fengyou.books.R
import com.hray.library.ui.common.H5Activity
import com.hray.library.ui.dialog.tips.TipsDialog
import com.live.voice_room.bussness.live.view.widget.RoundWebView
import com.lxj.xpopup.core.BottomPopupView
import com.shuyu.gsyvideoplayer.utils.NetworkUtils
import nk.FeedbackHelper
import org.greenrobot.eventbus.EventBus
import java.net.URLDecoder
import se.CacheManager
import com.lxj.xpopup.XPopup
import com.fengyou.books.R.id as ViewIds
import we.KeyboardUtils
import util.Logger

/**
 * 集成H5的中间展示通用底部弹窗
 */
class CommonWebViewDialog(context: Context) : BottomPopupView(context) {
    // 线程安全地获取当前 Activity
    private val topAct: Activity? by lazy {
        // Resolved on first access and then kept, so later uses see the activity that was on top
        // at that moment, not whichever one is on top later.
        ActivityStack.getInstance().currentActivity()
    }

    // 当前加载的URL
    var url: String = ""

    companion object {
        /**
         * @param canBuildUrl 是否正常构建 URL
         */
        fun show(context: Context?, url: String?, canBuildUrl: Boolean = true) {
            // A null context or empty URL opens nothing; a URL containing "pageType=2" is opened
            // by FeedbackHelper instead of this dialog.
            if (context == null || url.isNullOrEmpty()) return

            if (url.contains("pageType=2")) {
                FeedbackHelper.openUrl(context, url)
                return
            }

            val dialog = CommonWebViewDialog(context)
            // url must be set before the popup is shown because onCreate loads it; with
            // canBuildUrl=false the caller's URL is loaded unchanged.
            dialog.url = if (canBuildUrl) FeedbackHelper.buildUrl(url) else url
            XPopup.Builder(context)
                .hasShadowBg(false)
                .enableDrag(false)
                .asCustom(dialog)
                .show();
        }
    }

    override fun getImplLayoutId(): Int = R.layout.dialog_live_half_web

    override fun onCreate() {
        super.onCreate()
        initWidget()
        // Paired with hideLoading in onPageFinished and in dismiss.
        CacheManager.getInstance().showLoading()
        findViewById<RoundWebView>(ViewIds.webView).loadUrl(url)
    }

    /**
     * 初始化 WebView 配置
     */
    private fun initWidget() {
        with(findViewById<RoundWebView>(ViewIds.webView)) {
            overScrollMode = View.OVER_SCROLL_NEVER
            isScrollbarFadingEnabled = true
            isVerticalScrollBarEnabled = false
            setBackgroundColor(0)
            background?.alpha = 0

            settings.run {
                javaScriptEnabled = true
                builtInZoomControls = false
                setSupportZoom(false)
                displayZoomControls = false
                domStorageEnabled = true
                useWideViewPort = true
                layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
                loadWithOverviewMode = true
                cacheMode = WebSettings.LOAD_NO_CACHE
                databaseEnabled = true
                // This second assignment replaces the LOAD_NO_CACHE set above: online, pages load
                // normally; offline, they are served from cache first.
                cacheMode = if (NetworkUtils.isConnected(this@CommonWebViewDialog.context)) {
                    WebSettings.LOAD_DEFAULT
                } else {
                    WebSettings.LOAD_CACHE_ELSE_NETWORK
                }
                mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
                // Produces the form "<app name>/<versionName>(Phone:<device model>,Android:<OS
                // version>)".
                userAgentString = "${KeyboardUtils.getAppName(this@CommonWebViewDialog.context)}/" +
                        "${AnalyticsSdk.versionName}(Phone:" +
                        "${KeyboardUtils.getDeviceModel()}," +
                        "Android:${KeyboardUtils.getOsVersion()})"
            }

            // Exposes UnreadMessageStore to page scripts under the name h5VShowJsObj;
            // shouldOverrideUrlLoading removes it when navigation moves to another host.
            addJavascriptInterface(UnreadMessageStore(this@CommonWebViewDialog.context), "h5VShowJsObj")
            webViewClient = this@CommonWebViewDialog.getWebViewClient()
            webChromeClient = this@CommonWebViewDialog.getWebChromeClient()
        }
    }

    /**
     * 获取 WebViewClient 并处理 URL 跳转
     */
    private fun getWebViewClient(): WebViewClient = object : WebViewClient() {

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            CacheManager.getInstance().hideLoading()
            url?.let {
                Logger.info("url", it)
                // On PayPal pages a javascript: URL rewrites the header text and the guest button
                // label with the app's localized strings.
                if (it.contains("paypal.com")) {
                    val removePayText: String? = topAct?.getString(R.string.use_credit_card)
                    val paypalJsCode = "javascript:{" +
                            "document.getElementById(\"headerText\").innerText='" +
                            (topAct?.getString(R.string.welcome_pay)) +
                            " V-SHOW';" +
                            "var parent=document.getElementById(\"signupContainer\");" +
                            "parent.setAttribute('position', 'relative');" +
                            "var div = document.createElement(\"div\");  \n" +
                            "div.setAttribute('position', 'absolute'); \n" +
                            "div.innerHTML = '$removePayText';  \n" +
                            "div.setAttribute('z-index', '9999');\n" +
                            "div.setAttribute('pointer-events', 'none');\n" +
                            "div.style.marginTop=-33+\"px\";\n" +
                            "var pay=document.getElementById(\"startGuestOnboardingFlow\").innerText=" +
                            "'$removePayText';\n" +
                            "pay.innerHTML = '$removePayText';  \n" +
                            "document.getElementById(\"slLanding\").style.marginTop='0';}"
                    // Skips the injection when the web view can no longer be found.
                    if (findViewById<RoundWebView>(ViewIds.webView) == null) return
                    findViewById<RoundWebView>(ViewIds.webView).loadUrl(paypalJsCode)
                }
            }
        }

        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler, error: SslError?) {
            // The TipsDialog is shown on the activity on top now, cast to AppCompatActivity for
            // its fragment manager, while its texts come from topAct.
            val activity = ActivityStack.getInstance().currentActivity()
            val tipsDialogBuilder = TipsDialog.Builder()
                .setContent(topAct?.getString(R.string.ssl_failure))
                .addButton(topAct?.getString(R.string.goon))
                .addButton(topAct?.getString(R.string.no))

            // Button position 0 (goon) lets the load proceed and position 1 (no) cancels it.
            tipsDialogBuilder.show((activity as AppCompatActivity).supportFragmentManager)
                .setOnBtnClickListener({ position ->
                    handleSslChoice(handler, position)
                })
        }

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            Logger.log("open webView", "url: $url")
            when {
                // Each custom scheme is matched under both prefixes; every handled one closes the
                // popup and returns true so the WebView does not load it.
                url.startsWith("mengyinggxmy://close") || url.startsWith("mengying://close") -> {
                    dismiss()
                    return true
                }

                url.startsWith("mengyinggxmy://paypalnotify") || url.startsWith("mengying://paypalnotify") -> {
                    dismiss()
                    EventBus.getDefault().post(
                        H5Activity.PayResultEvent(
                            eventType = if (url.contains("code=1")) {
                                H5Activity.paySuccessType
                            } else {
                                H5Activity.payFailType
                            }
                        )
                    )
                    return true
                }

                url.startsWith("mengyinggxmy://codapaynotify") || url.startsWith("mengying://codapaynotify") -> {
                    dismiss()
                    EventBus.getDefault().post(H5Activity.PayResultEvent(H5Activity.codaPayType))
                    return true
                }

                url.startsWith("mengyinggxmy://payment") || url.startsWith("mengying://payment") -> {
                    val title = url.substring(url.indexOf("t=") + 2, url.indexOf("&money"))
                    val money = url.substring(url.indexOf("money=") + 6, url.indexOf("&id"))
                    val id = url.substring(url.indexOf("id=") + 3, url.indexOf("&mess"))
                    val mess = url.substring(url.indexOf("mess=") + 5)
                    val data = URLDecoder.decode(mess, "utf-8")
                    EventBus.getDefault().post(
                        H5Activity.ActivityPay(
                            title = title,
                            money = money,
                            id = id,
                            mess = data
                        )
                    )
                    dismiss()

                    return true
                }
            }

            // Any other non-web scheme goes to the system as ACTION_VIEW; if topAct is null or
            // starting the activity throws, nothing opens, and true is returned either way so the
            // WebView never loads it itself.
            if (!url.startsWith("http") && !url.startsWith("https")) {
                try {
                    val activity = topAct ?: return true
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    activity.startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return true
            } else {
                // The JS bridge stays with the host that the app opened; another site gets none.
                if (Uri.parse(url).host != Uri.parse(this@CommonWebViewDialog.url).host) view.removeJavascriptInterface("h5VShowJsObj")
                // Web URLs are loaded by this same view, so navigation stays inside the popup.
                view.loadUrl(url)
                return true
            }
        }
    }

    /**
     * 根据用户的选择处理 SSL 错误
     */
    private fun handleSslChoice(sslHandler: SslErrorHandler, choice: Int) {
        // Any other position leaves the handler unanswered.
        when (choice) {
            0x0 -> sslHandler.proceed()  // 继续加载
            0x1 -> sslHandler.cancel()   // 取消加载
        }
    }

    /**
     * 获取 WebChromeClient
     */
    private fun getWebChromeClient(): WebChromeClient = CommonWebViewChromeClient()

    /**
     * 判断是否可以返回
     */
    fun canGoBack(): Boolean {
        // Also performs the back step: a true result means the WebView has already gone back one
        // page.
        val canBack = findViewById<RoundWebView>(ViewIds.webView)?.canGoBack() ?: false
        if (canBack) {
            findViewById<RoundWebView>(ViewIds.webView)?.goBack()
        }
        return canBack
    }

    /**
     * 释放资源（销毁时调用）
     */
    override fun dismiss() {
        CacheManager.getInstance().hideLoading()
        // The WebView is destroyed before the popup closes, so it cannot load anything afterwards.
        findViewById<RoundWebView>(ViewIds.webView).removeAllViews()
        findViewById<RoundWebView>(ViewIds.webView).destroy()
        super.dismiss()
    }
}
