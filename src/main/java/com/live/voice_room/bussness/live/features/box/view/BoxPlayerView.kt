/*
 * Hosts a transparent WebView that loads a language-adjusted page once, at construction, and
 * trades visibility with a sibling whose id is mainRootView. showView hides that sibling and shows
 * this view, and the close button does the reverse. Both lookups cast the parent to ViewGroup, so
 * the view must already sit in a ViewGroup holding that sibling.
 */
package com.live.voice_room.bussness.live.features.box.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import androidx.constraintlayout.widget.ConstraintLayout
import com.fengyou.books.R
import com.hray.library.util.language.SupportLanguageUtil
import com.live.voice_room.app.AppConfig
import kotlinx.android.synthetic.main.live_box_view_player.view.*
import we.KeyboardUtils

@SuppressLint("SetJavaScriptEnabled")
class BoxPlayerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        inflate(context, R.layout.live_box_view_player, this)
        closeIv.setOnClickListener { hideView() }
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        webView.setBackgroundColor(Color.TRANSPARENT)
        webView.settings.let {
            it.javaScriptEnabled = true
            // With LOAD_NO_CACHE every load skips the cache and goes to the network.
            it.cacheMode = WebSettings.LOAD_NO_CACHE
            it.setSupportZoom(true)
            it.builtInZoomControls = true
            it.userAgentString = KeyboardUtils.getUserAgent(context)
        }
        // The page is loaded only here; showView does not reload it, so its state carries over
        // between shows.
        webView.loadUrl(SupportLanguageUtil.getLanguageUrl(context, AppConfig.getBoxPlayerUrl()))
    }


    private fun hideView() {
        visibility = View.GONE
        (parent as ViewGroup).findViewById<View>(R.id.mainRootView).visibility = View.VISIBLE
    }

    fun showView() {
        visibility = View.VISIBLE
        (parent as ViewGroup).findViewById<View>(R.id.mainRootView).visibility = View.GONE
    }
}
