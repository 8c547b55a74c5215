package sharing

import android.app.Activity
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import java.io.File

/** Shares a link to a platform through Umeng, as a picture or as a web card. */
object ShareHelper {

    /** Shares [image] with [title] and [description], linking to [url]. */
    fun shareImage(
        activity: Activity, title: String?, description: String, image: File, url: String,
        platform: SHARE_MEDIA, listener: UMShareListener
    ) {
        val web = UMWeb(url)
        web.setTitle(title ?: "")
        web.setDescription(description)
        web.setThumb(UMImage(activity, image))
        ShareAction(activity).setPlatform(platform).withMedia(web).setCallback(listener).share()
    }

    /** Shares a web card of [url] with [title], [description] and the picture at [coverUrl]. */
    fun shareWeb(
        activity: Activity, title: String?, description: String, coverUrl: String?, url: String,
        platform: SHARE_MEDIA, listener: UMShareListener
    ) {
        val web = UMWeb(url)
        web.setTitle(title ?: "")
        web.setDescription(description)
        if (!coverUrl.isNullOrEmpty()) web.setThumb(UMImage(activity, coverUrl))
        ShareAction(activity).setPlatform(platform).withMedia(web).setCallback(listener).share()
    }
}
