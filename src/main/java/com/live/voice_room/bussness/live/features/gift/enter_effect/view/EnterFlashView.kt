/*
 * Shows a flash banner in one of two modes chosen from its URL. ImageLoader's link checks send
 * static pictures to an ImageView and MP4 links to one of two alpha-MP4 players, picked by
 * playAnimType. Null or empty URLs, and URLs that match neither check, show nothing.
 */
package com.live.voice_room.bussness.live.features.gift.enter_effect.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.view.isVisible
import com.fengyou.books.R
import com.live.voice_room.common.widget.Mp4AlphaPlayView
import com.tencent.qgame.animplayer.util.ScaleType
import com.fengyou.books.R.id as ViewIds
import we.DensityUtils
import we.RtlHelper
import image.ImageLoader

class EnterFlashView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Values for playAnimType. Any value other than BigAnimType selects the small player.
     */
    companion object{

        const val SmallAnimType = 0
        const val BigAnimType = 1
    }

    /**闪现礼物效果**/

    init {
        View.inflate(context, R.layout.item_live_enter_flashview, this)
    }

    private fun isBigAnim(playAnimType: Int) = playAnimType == BigAnimType

    /**
     * 展示闪现礼物动画
     */
    private fun showFlashAnim(flashGiftBannerImg: String, playAnimType: Int, flashAnimEndCallback: (() -> Unit)?) {

        val playViewId = if (isBigAnim(playAnimType)) ViewIds.ID_BIG_FLASH_PLAY_VIEW else ViewIds.ID_SMALL_FLASH_PLAY_VIEW
        val mp4PlayView = findViewById<Mp4AlphaPlayView>(playViewId)
        mp4PlayView.isVisible = true
        mp4PlayView.setScaleType(ScaleType.FIT_CENTER)
        val layoutParams = mp4PlayView.layoutParams
        // The width is 180dp when the player reports a V1 URL for this address and 375dp
        // otherwise. The layout params are reassigned so the new width triggers a layout pass.
        layoutParams.width = if (mp4PlayView.isUseV1PlayUrl(flashGiftBannerImg)) {
            DensityUtils.dp2px(180f)
        }else{
            DensityUtils.dp2px(375f)
        }
        mp4PlayView.layoutParams = layoutParams
        mp4PlayView.playAlphaMp4Anim(flashGiftBannerImg, 10)

    }

    /**
     * Hides the big player with INVISIBLE, which keeps its layout space.
     */
    fun showBigFlash() {
        val mp4PlayView = findViewById<Mp4AlphaPlayView>(ViewIds.ID_BIG_FLASH_PLAY_VIEW)
        mp4PlayView.visibility = View.INVISIBLE
    }

    /**
     * 展示静态图
     */
    private fun showStaticImg(flashGiftBannerImg: String) {

        val imgFlash = findViewById<ImageView>(ViewIds.ID_STATIC_FLASH_IV)
        imgFlash.isVisible = true
        ImageLoader.loadImage(context, imgFlash, flashGiftBannerImg)
        // Mirrors the image horizontally in right-to-left layouts.
        if (RtlHelper.isRtl()){
            imgFlash.scaleX = -1f
        }
    }

    /**
     * The static-image check runs first, so a URL is tested as MP4 only when it is not an image
     * link. The default type is the big player.
     */
    fun showFlashView(flashGiftBannerImg: String?, playAnimType: Int = BigAnimType, flashAnimEndCallback: (() -> Unit)?) {

        val imgUrl = flashGiftBannerImg
        if (imgUrl.isNullOrEmpty()) return
        val isStaticImg = ImageLoader.isImgLinkerUrl(imgUrl) //图片
        if (isStaticImg) {
            showStaticImg(imgUrl)
        } else {
            val isMp4 = ImageLoader.isMp4AnimUrl(imgUrl)
            if (isMp4) {
                showFlashAnim(imgUrl, playAnimType, flashAnimEndCallback)
            }
        }
    }
}
