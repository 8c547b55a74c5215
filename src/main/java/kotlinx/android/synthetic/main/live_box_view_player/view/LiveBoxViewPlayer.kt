package kotlinx.android.synthetic.main.live_box_view_player.view

import android.view.View
import android.webkit.WebView
import com.fengyou.books.R

/*
 * View accessors for layout live_box_view_player, used by BoxPlayerView in place of the Kotlin
 * Android Extensions synthetics. Each looks up its id in this view.
 */

val View.closeIv: View
    get() = findViewById(R.id.closeIv)

val View.webView: WebView
    get() = findViewById(R.id.webView)
