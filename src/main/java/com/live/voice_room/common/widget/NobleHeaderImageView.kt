/*
 * Shows a user's avatar with a noble decoration layered over it. The decoration is either a
 * looping alpha MP4 played in the fl_noble_anim container or a still image in iv_noble. Sizes for
 * the avatar and the decoration are read once from XML attributes at construction. Each
 * setNobleType overload ends in the two-argument-plus-flag version, which hides both decoration
 * views, then shows at most one of them for an unexpired entry. mp4View and playImgIcon hold the
 * last decoration state, so a repeated call can leave an already running animation alone.
 */
package com.live.voice_room.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatImageView

import com.fengyou.books.R
import com.live.voice_room.bussness.user.userInfo.data.bean.HeadimgInfo

import nk.UserSession

import com.fengyou.books.R.styleable as StyleableIds
import com.fengyou.books.R.id as ViewIds

import image.ImageLoader

/**
 * 封装贵族Header头像，统一处理贵族佩戴效果
 *
 */
class NobleHeaderImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Player currently attached to fl_noble_anim; a new instance replaces it on every MP4 load,
     * and its isRuning() is part of the skip test.
     */
    private var mp4View: Mp4AlphaPlayView? = null
    private var headerImgSize = 0f
    private var dynamicImgSize = 0f

    /**
     * Last decoration URL accepted for display, compared in the skip test; it stays empty until an
     * unexpired entry is first shown.
     */
    private var playImgIcon = ""

    init {
        inflate(context, R.layout.common_widget_noble_header_view, this)
        // Dimensions are read by styleable index with a default of 0, and a non-positive value
        // leaves the layout's own size in place.
        context.obtainStyledAttributes(attrs, StyleableIds.NobleHeaderImageView).apply {
            headerImgSize = getDimension(1, 0f)
            dynamicImgSize = getDimension(0, 0f)
            recycle()
        }
        // 用户Header图
        if (headerImgSize > 0) {
            setViewLayoutWH(findViewById<AppCompatImageView>(ViewIds.iv_header), headerImgSize.toInt(), headerImgSize.toInt())
        }
        // 贵族头像和贵族动画宽度
        dynamicImgSize.toInt().takeIf { it > 0 }?.also {
            setViewLayoutWH(findViewById<FrameLayout>(ViewIds.fl_noble_anim), it, it)
            setViewLayoutWH(findViewById<AppCompatImageView>(ViewIds.iv_noble), it, it)
        }
    }

    /**
     * Passing a null header URL makes the avatar fall back to the session user's avatar when an
     * avatar size was set.
     */
    fun setNobleType(info: HeadimgInfo?) {
        setNobleType(info, null)
    }

    fun setNobleType(info: HeadimgInfo?, headerImgUrl: String?, shouldChangeMp4: Boolean = true) {
        if (findViewById<FrameLayout>(ViewIds.fl_noble_anim) == null || findViewById<AppCompatImageView>(ViewIds.iv_noble) == null) return
        visibility = View.VISIBLE

        // Header
        if (headerImgSize > 0 && findViewById<AppCompatImageView>(ViewIds.iv_header) != null) {
            ImageLoader.loadImage(context, findViewById<AppCompatImageView>(ViewIds.iv_header),
                    headerImgUrl ?: UserSession.getUserAvatar(), R.mipmap.ic_default_round)
        }
        // 贵族
        val imgUrl = info?.icon.let { if (it.isNullOrEmpty()) info?.imgUrl else it }
        // 动态图是否需要重新加载
        if (!shouldChangeMp4 && playImgIcon.isNotEmpty() && playImgIcon == imgUrl &&
                ImageLoader.isMp4AnimUrl(imgUrl) && mp4View?.isRuning() == true &&
                findViewById<FrameLayout>(ViewIds.fl_noble_anim)?.childCount ?: 0 > 0 &&
                findViewById<FrameLayout>(ViewIds.fl_noble_anim)?.visibility == View.VISIBLE) {
            return
        }
        // Both views are hidden first, so a null, expired or unrecognised entry leaves no
        // decoration shown.
        findViewById<FrameLayout>(ViewIds.fl_noble_anim)?.visibility = View.GONE
        findViewById<AppCompatImageView>(ViewIds.iv_noble)?.visibility = View.GONE
        if (info != null && imgUrl != null && info.expiredTime >= System.currentTimeMillis()) {
            playImgIcon = imgUrl
            when {
                ImageLoader.isMp4AnimUrl(imgUrl) -> {
                    findViewById<FrameLayout>(ViewIds.fl_noble_anim)?.visibility = View.VISIBLE
                    if (findViewById<FrameLayout>(ViewIds.fl_noble_anim)?.childCount ?: 0 > 0) {
                        findViewById<FrameLayout>(ViewIds.fl_noble_anim)?.removeAllViews()
                    }
                    // A fresh player is created for each load rather than reusing mp4View, after
                    // any old child has been removed.
                    mp4View = Mp4AlphaPlayView(context)
                    findViewById<FrameLayout>(ViewIds.fl_noble_anim).addView(mp4View)
                    mp4View?.playAlphaMp4Anim(imgUrl, Int.MAX_VALUE)
                }
                ImageLoader.isImgLinkerUrl(imgUrl) -> {
                    findViewById<AppCompatImageView>(ViewIds.iv_noble)?.visibility = View.VISIBLE
                    // When the entry's imgUrl equals the avatar URL, iv_noble is made visible but
                    // no new image is loaded into it.
                    if (info.imgUrl == headerImgUrl) return
                    ImageLoader.loadImage(context, findViewById<AppCompatImageView>(ViewIds.iv_noble), imgUrl, 0)
                }
            }
        }
    }

    fun setNobleType(animPath: String, headerImgUrl: String?, shouldChangeMp4: Boolean = true) {
        // The synthetic entry expires 100 * 60 * 60 * 1000 = 360,000,000 ms after now, so it
        // passes the expiry check.
        setNobleType(HeadimgInfo().also { it.expiredTime = System.currentTimeMillis() + 100 * 60 * 60 * 1000; it.icon = animPath }, headerImgUrl, shouldChangeMp4)
    }

    /**
     * A null view is ignored; otherwise the width and height are written back through
     * setLayoutParams so the change is applied.
     */
    private fun setViewLayoutWH(view: View?, width: Int, height: Int) {
        if (view == null) return
        val params = view.layoutParams
        params?.width = width
        params?.height = height
        view.layoutParams = params
    }

}
