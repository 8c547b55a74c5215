package com.live.voice_room.main.widget

import android.content.Context
import com.live.voice_room.common.widget.CommonBanner
import com.live.voice_room.main.data.bean.BannerBean
import nk.FeedbackHelper
import nk.UserSession
import util.Logger

/**
 * Opens the link of a tapped banner of [bannerView] in the in-app web page, with the user id put
 * in for a `userid=*` or `userId=*` placeholder. Links that are not web addresses open nothing.
 */
class BannerClickListener(private val context: Context, private val bannerView: CommonBanner) :
    CommonBanner.OnBannerClickListener {

    override fun onBannerClick(bannerBean: BannerBean) {
        val link = bannerBean.linkUrl ?: return
        if (!link.startsWith("http")) {
            Logger.log("BannerClickListener", "no page for banner link $link of $bannerView")
            return
        }
        val url = link.replace("userid=*", "userid=${UserSession.getUserId()}")
            .replace("userId=*", "userId=${UserSession.getUserId()}")
        FeedbackHelper.openUrl(context, url)
    }
}
