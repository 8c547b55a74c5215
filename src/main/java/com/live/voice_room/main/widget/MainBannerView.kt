/*
 * Rounded, center-cropped image banner built on CommonBanner: clicks go to BannerClickListener,
 * and getBannerData chooses which of two data sets to request.
 */
package com.live.voice_room.main.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import com.fengyou.books.R
import com.live.voice_room.common.widget.CommonBanner
import com.youth.banner.holder.BannerImageHolder
import image.ImageLoader

class MainBannerView@JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : CommonBanner(context, attrs, defStyleAttr) {


    var firstRoomId = 0L

    init {
        scaleType = ImageView.ScaleType.CENTER_CROP
        setRound(16f)
        setOnBannerClickListener(BannerClickListener(context, this))
    }

    override fun loadImg(holder: BannerImageHolder, data: String, position: Int, size: Int) {
        // Each holder's image gets the banner's scaleType, which init set to CENTER_CROP.
        holder.imageView.scaleType = scaleType
        ImageLoader.loadRoundImage(
            context, holder.imageView, data, 0,
            R.drawable.img_loading_default_343_100, R.drawable.img_error_default_343_100
        )
    }

    fun getBannerData(type: Int) {
        // Any type other than headerVideoType (1) falls back to headerVoiceType (2); for example,
        // 0 or 3 requests the voice data.
        getData(if (type == headerVideoType) headerVideoType else headerVoiceType)
    }

    companion object {
        const val headerVideoType = 1
        const val headerVoiceType = 2
    }

}
