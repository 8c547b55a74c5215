package com.live.voice_room.bussness.live.features.gift.enter_effect.view.item

import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import com.live.voice_room.bussness.live.data.imresult.AudienceEnterNotice
import com.live.voice_room.bussness.live.features.gift.enter_effect.view.EnterFlashView
import app.ui.enter.EnterViewPositioner

/**
 * The slide-in of a plain entrance ([DefaultEnter]): once [contentView] is in place, the user's
 * mount ([AudienceEnterNotice.mountUrl]) plays in [enterFlashView]; the entrance then stays
 * [SHOW_MILLIS] (longer for a big flash), leaves [rootView] and tells [positioner]'s listener.
 */
class ShowAnimViewListener(
    private val enterFlashView: EnterFlashView,
    private val notice: AudienceEnterNotice,
    private val contentView: View,
    private val rootView: ViewGroup,
    private val positioner: EnterViewPositioner<*>,
) : Animation.AnimationListener {

    override fun onAnimationStart(animation: Animation?) {}

    override fun onAnimationRepeat(animation: Animation?) {}

    override fun onAnimationEnd(animation: Animation?) {
        if (!notice.mountUrl.isNullOrEmpty()) {
            enterFlashView.showFlashView(notice.mountUrl, notice.carAnimScaleRate, ShowAnimViewCallback)
        }
        contentView.postDelayed({
            rootView.removeView(contentView)
            positioner.listener?.onDismiss()
        }, if (notice.isBigAnimFlash) BIG_SHOW_MILLIS else SHOW_MILLIS)
    }

    companion object {
        const val SHOW_MILLIS = 2500L
        const val BIG_SHOW_MILLIS = 3500L
    }
}
