/*
 * Shows an auto-looping image banner whose entries come from a backend request keyed by a
 * placement number. getData stores that number and subscribes to ApiClient. A non-empty answer
 * goes to setData, which turns each entry into its cover URL for the adapter and installs a click
 * handler over the same list. Image binding goes through loadImg, which reads the stored placement
 * number, so that value must be set before binding. Detaching cancels the request and destroys the
 * banner.
 */
package com.live.voice_room.common.widget

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.widget.ImageView
import com.fengyou.books.R
import com.live.voice_room.main.data.bean.BannerBean
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerImageAdapter
import com.youth.banner.holder.BannerImageHolder
import gk.ApiClient
import image.ImageLoader
import io.reactivex.disposables.Disposable
import we.DensityUtils

open class CommonBanner @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    Banner<String, BannerImageAdapter<String>>(context, attrs, defStyleAttr) {
    /**
     * Holds the one request in flight, and is disposed on each new getData and on detach.
     */
    private var apiDisposable: Disposable? = null
    private var bannerList: List<BannerBean>? = null
    private var bannerType = 0 //1 视频聊天banner, 2音频聊天 banner, 5直播间视频聊天小banner 6直播间视频聊天大banner 7 直播间语音小banner 8直播间语音大banner 9 充值页面banner
    private var luckyBannerImgCover: String? = null

    fun getData(index: Int) {
        // Asks the backend for the banners of place [index]; an earlier request still running is
        // dropped. An empty answer hides the banner.
        bannerType = index
        apiDisposable?.dispose()
        apiDisposable = ApiClient.getInstance().getBanners(index)
            .subscribe({ list ->
                bannerList = list
                visibility = if (list.isEmpty()) GONE else VISIBLE
                if (list.isNotEmpty()) setData(list)
            }, { visibility = GONE })
    }

    /** Sets [onBannerClickListener]. */
    @JvmName("setBannerClickListener")
    fun setOnBannerClickListener(listener: OnBannerClickListener?) {
        // The JVM name differs because the property's own generated setter already takes the name
        // setOnBannerClickListener.
        onBannerClickListener = listener
    }

    init {
        setLoopTime(3000L)
        isAutoLoop(true)
        setIntercept(false)
    }

    private fun setData(bannerBeanList: List<BannerBean>) {
        // Cover URLs keep the order of the beans, so an adapter position is also an index into
        // bannerBeanList.
        val dataList = ArrayList<String>().also {
            for (banner in bannerBeanList) {
                it.add(banner.coverUrl)
            }
        }

        setAdapter(object : BannerImageAdapter<String>(dataList) {
            override fun onBindView(holder: BannerImageHolder, data: String, position: Int, size: Int) {
                loadImg(holder, data, position, size)
            }
        })
        setOnBannerListener { _, position ->
            if (bannerBeanList.size <= position) {
                return@setOnBannerListener
            }
            val banner = bannerBeanList[position]
            if (banner.linkUrl.isNullOrEmpty()) {
                return@setOnBannerListener
            }
            if (banner.transferType == 2) {
                // Only links starting with "http" (which also covers "https") are opened in an
                // outside app. A type 2 entry with any other link does nothing.
                if (banner.linkUrl!!.startsWith("http")) {
                    val bannerRes = Uri.parse(bannerBeanList[position].linkUrl)
                    val intent = Intent(Intent.ACTION_VIEW, bannerRes)
                    context.startActivity(intent)
                }
            } else {
                // Every other transferType is handed to the listener, and nothing happens if no
                // listener is set.
                onBannerClickListener?.onBannerClick(banner)
            }

        }
    }


    open fun loadImg(holder: BannerImageHolder, data: String, v: Int, size: Int) {
        holder.imageView?.scaleType = scaleType
        // Any URL containing ".gif", even in its query, is loaded as an animation.
        if (data.contains(".gif")) {
            ImageLoader.loadGif(context, holder.imageView, data)
        } else {
            when (bannerType) {
                // Live-room placements 5 to 8 get a color placeholder, and all others pass 0.
                LiveVideoSmallType, LiveVideoBigType, LiveVoiceSmallType, LiveVoiceBigType -> {
                    ImageLoader.loadImage(context, holder.imageView, data, R.color.color_373443)
                }

                else -> ImageLoader.loadImage(context, holder.imageView, data, 0)
            }

        }
    }

    /**
     * Read in loadImg at bind time, so a change affects only images bound afterwards.
     */
    var scaleType: ImageView.ScaleType = ImageView.ScaleType.FIT_CENTER

    interface OnBannerClickListener {
        fun onBannerClick(bannerBean: BannerBean)
    }

    var onBannerClickListener: OnBannerClickListener? = null

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Disposing here keeps a late response from touching a detached view.
        apiDisposable?.dispose()
        bannerList = null
        destroy()
    }


    fun setRound(round: Float) {
        setBannerRound(DensityUtils.dp2px(round).toFloat())
    }

    companion object {
        const val MainVideoType = 1
        const val MainVoiceType = 2
        const val MainFirstVideoType = 3
        const val MainFirstVoiceType = 4
        const val LiveVideoSmallType = 5
        const val LiveVideoBigType = 6
        const val LiveVoiceSmallType = 7
        const val LiveVoiceBigType = 8
        const val ChargeUsdtType = 9
        const val CallSmallType = 13
        const val CallBigType = 12
        const val LuckyModeBannerType = 14
    }
}
