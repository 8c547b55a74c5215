/*
 * Builds the noble enter row. It fills the avatar, a shortened nickname and the noble short name,
 * then picks a flash effect by whether a mount URL is present. The row slides in from the trailing
 * edge over 500 ms, and an ApproachAnimationListener receives nobleConfig's approachAnimation
 * together with bgAnimLayout. Unlike DefaultEnter, this class schedules its own teardown. It stops
 * the mp4, clears rootView and notifies the inherited listener.
 */
package com.live.voice_room.bussness.live.features.gift.enter_effect.view.item

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.TextView
import com.fengyou.books.R
import com.live.voice_room.bussness.live.data.imresult.AudienceEnterNotice
import com.live.voice_room.bussness.live.features.gift.enter_effect.view.EnterFlashView
import com.live.voice_room.bussness.live.view.widget.AnimPlayView
import app.live.dialog.NobleNameHelper
import app.ui.enter.EnterViewPositioner
import image.ImageLoader
import utils.LanguageUtils

class NobleEnter<T> : EnterViewPositioner<T>() {
    override fun createEnterView(context: Context, rootView: ViewGroup, data: T): View {
        val contentView = View.inflate(context, R.layout.item_live_enter_noble, null)
        val apply = data as AudienceEnterNotice
        val currentConfig = apply.nobleConfig

        val bgAnimLayout =
            contentView.findViewById<AnimPlayView>(R.id.bgAnimLayout)
        val headImg =
            contentView.findViewById<ImageView>(R.id.headImg)
        val nameTv =
            contentView.findViewById<TextView>(R.id.nameTv)
        val nobleTv =
            contentView.findViewById<TextView>(R.id.nobleTv)
        val enterFlashView =
            contentView.findViewById<EnterFlashView>(R.id.enterFlashView)

        contentView.also {
            ImageLoader.loadAvatar(
                context,
                headImg, apply.headimgUrl
            )
            nameTv.text = ellipsizeName(context, apply.nickname, 6)

            nobleTv.text = NobleNameHelper.getNobleShortName(apply.nobleType)
        }

        // With no mount URL, the big flash is shown. Otherwise the mount is played at
        // carAnimScaleRate, with ShowAnimViewCallback as its callback.
        if (apply.mountUrl.isNullOrEmpty()) {
            enterFlashView.showBigFlash()
        } else {
            enterFlashView.showFlashView(
                apply.mountUrl,
                apply.carAnimScaleRate,
                ShowAnimViewCallback
            )
        }
        val approachAnimation = currentConfig.approachAnimation

        // The X offset starts one parent width away, negative in RTL, and ends at 0, so the row
        // enters from the trailing side.
        val translateAnimation =
            TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, if (LanguageUtils.isRtl()) -1f else 1f,
                Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f
            )
        translateAnimation.duration = 500 // 动画时长
        translateAnimation.setAnimationListener(
            ApproachAnimationListener(
                approachAnimation,
                bgAnimLayout
            )
        )
        contentView.startAnimation(translateAnimation)
        // The teardown delay is 4000 ms when isBigAnimFlash is true and 3000 ms otherwise. It
        // removes every child of rootView, not just this row, and listener is null-safe, so a
        // missing listener is skipped.
        contentView.postDelayed({
            bgAnimLayout.stopMp4()
            rootView.removeAllViews()
            listener?.onDismiss()
        }, if (apply.isBigAnimFlash) {
            4000
        } else {
            3000
        })
        attachEnterView(rootView, contentView)
        return contentView
    }

    /**
     * Follows the same rule as DefaultEnter.ellipsizeName. With maxLen 6, a 7-character name keeps
     * its first 5 characters inside the str_ellipsis format.
     */
    fun ellipsizeName(context: Context, name: String?, maxLen: Int): String {
        if (name.isNullOrEmpty() || maxLen <= 0) {
            return ""
        }
        return if (maxLen < name.length) {
            val format = context.getString(R.string.str_ellipsis)
            String.format(
                format, name.substring(
                    0, maxLen - 1
                )
            )
        } else {
            name
        }
    }
}
