package router

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.live.voice_room.main.view.activity.MainActivity
import nk.FeedbackHelper
import util.Logger

/**
 * Where the app goes from its splash: the main screen, then the page a banner or a shared link
 * names.
 */
object RouterHelper {

    /** [transferType] of a link opened by the system's viewer (a browser). */
    const val TRANSFER_EXTERNAL = 2

    /**
     * With [sign] the app is starting: the main screen opens from [activity], carrying the extras
     * of the splash's [intent]. Without it the main screen already runs and only the link opens.
     * A [linkUrl] then opens over it: [TRANSFER_EXTERNAL] in the system's viewer, any other type
     * in the in-app web page; only http(s) links are opened.
     */
    @JvmStatic
    @JvmOverloads
    fun navigate(
        activity: Activity?,
        intent: Intent?,
        sign: Boolean,
        linkUrl: String? = null,
        transferType: Int = 0,
    ) {
        if (activity == null) return
        if (sign) {
            val main = Intent(activity, MainActivity::class.java)
            intent?.extras?.let { main.putExtras(it) }
            activity.startActivity(main)
        }
        if (linkUrl.isNullOrEmpty()) return
        if (!linkUrl.startsWith("http")) {
            Logger.log("RouterHelper", "no page for link $linkUrl")
            return
        }
        if (transferType == TRANSFER_EXTERNAL) {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl)))
        } else {
            FeedbackHelper.openUrl(activity, linkUrl)
        }
    }
}
