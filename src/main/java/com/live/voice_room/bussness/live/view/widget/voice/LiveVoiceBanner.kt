/*
 * Hosts a CommonBanner in the voice room and turns banner taps into actions. A tap must pass
 * LoginManager.canOpenBanner. clickBanner then acts on transferType: type 1 opens linkUrl as a web
 * page, and type 3 matches markers inside linkUrl to open an in-app dialog. The view also claims
 * touch gestures so that its parent does not take them over.
 */
package com.live.voice_room.bussness.live.view.widget.voice

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.constraintlayout.widget.ConstraintLayout
import com.fengyou.books.R
import com.live.voice_room.bussness.live.features.box.BoxMainDialog
import com.live.voice_room.bussness.live.features.love.LoveNewMainDialog
import com.live.voice_room.common.widget.CommonBanner
import com.live.voice_room.main.data.bean.BannerBean
import util.ClickGuard
import helper.LoginManager
import nk.FeedbackHelper
import com.fengyou.books.R.id as ViewIds

/**
 * 语音房banner view
 */

class LiveVoiceBanner : ConstraintLayout {
    constructor(context: Context?) : this(context, null)
    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * All constructors chain here, so init runs once per instance; a null context throws at the
     * double-bang.
     */
    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context!!, attrs, defStyle) {
        init()
    }

    private fun init() {
        inflate(context, R.layout.widget_live_voice_banner, this)
        findViewById<CommonBanner>(ViewIds.commonBanner).setOnBannerClickListener(object : CommonBanner.OnBannerClickListener {
            override fun onBannerClick(bannerData: BannerBean) {
                if (LoginManager.canOpenBanner()) {
                    clickBanner(bannerData)
                }
            }
        })
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
    }

    /**
     * Loading is left to CommonBanner, which is asked for the LiveVoiceSmallType banners.
     */
    fun getData() {
        findViewById<CommonBanner>(ViewIds.commonBanner).getData(CommonBanner.LiveVoiceSmallType)
    }

    private fun clickBanner(bean: BannerBean) {
        if (bean.transferType == 1) { //网页
            if (!LoginManager.canOpenBanner()) return
            FeedbackHelper.openUrl(context, bean.linkUrl)
        }
        else if (bean.transferType == 3) {

            //app客户端默认的navigate
            if (!LoginManager.canOpenBanner()) return
            // Markers are checked in order, and only the first one found acts; a tap that
            // ClickGuard.isFastClick flags returns without opening anything.
            if (bean.linkUrl.orEmpty().contains("hihi:adLove")) {
                val isFastClick: Boolean = ClickGuard.isFastClick()
                if (isFastClick) return
                LoveNewMainDialog.show(context)
            } else if (bean.linkUrl.orEmpty().contains("hihi:jinli")) {
                val isFastClick: Boolean = ClickGuard.isFastClick()
                if (isFastClick) return
                BoxMainDialog.show(context)
            } else if (bean.linkUrl.orEmpty().contains("hihi:longhu")) {
                val isFastClick: Boolean = ClickGuard.isFastClick()
                if (isFastClick) return
            }
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        ev?.let {
            if (it.action == MotionEvent.ACTION_DOWN) {
                // Asking on ACTION_DOWN stops the parent from intercepting the rest of the
                // gesture, so the whole gesture reaches the banner.
                parent.requestDisallowInterceptTouchEvent(true)
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Returning true consumes every touch that the children leave unhandled, so it never
        // reaches the parent's onTouchEvent.
        return true
    }

    fun updateLuckyBanner() {
    }

}
