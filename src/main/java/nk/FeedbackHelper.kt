package nk

import android.content.Context
import android.net.Uri
import com.hray.library.ui.common.H5Activity
import gk.ApiClient

/** Opens the app's web pages (links, feedback, level pages) in the in-app browser. */
object FeedbackHelper {

    /** [url] with the session's user id and token added as query parameters. */
    @JvmStatic
    fun buildUrl(url: String): String = Uri.parse(url).buildUpon()
        .appendQueryParameter("userId", UserSession.getUserId().toString())
        .appendQueryParameter("token", UserSession.getToken())
        .build().toString()

    /** Opens [url] in the in-app browser, with the session added when [withSession]. */
    @JvmStatic
    @JvmOverloads
    fun openUrl(context: Context, url: String?, withSession: Boolean = true) {
        if (url.isNullOrEmpty()) return
        H5Activity.start(context, if (withSession) buildUrl(url) else url)
    }

    /** The feedback page, marked with the app's [channel]. */
    @JvmStatic
    fun openFeedback(context: Context, channel: String?, withSession: Boolean) {
        val url = Uri.parse(ApiClient.baseUrl()).buildUpon().appendEncodedPath("h5/feedback")
            .appendQueryParameter("channel", channel ?: "").build().toString()
        openUrl(context, url, withSession)
    }

    /** The level page of user [userId]: [type] 1 charm, 2 wealth, 3 platform level. */
    @JvmStatic
    fun showLevelDetail(context: Context, userId: Long, type: Int) {
        val url = Uri.parse(ApiClient.baseUrl()).buildUpon().appendEncodedPath("h5/level")
            .appendQueryParameter("type", type.toString())
            .appendQueryParameter("id", userId.toString()).build().toString()
        openUrl(context, url)
    }
}
