/*
 * Shows a launch splash that fetches the first banner from the server, preloads it as a looping
 * video or an image, and then shows it with a skippable countdown before telling the listener that
 * the splash is done. Two independent events must both arrive before the banner is shown: the
 * media finishing loading and an outside call to updateCheckComplete. bannerReady records which of
 * the two came first. A missing token, failed request, empty list or media error either ends the
 * splash at once, if the other side is already ready, or records the failure for
 * updateCheckComplete to act on.
 */
package com.live.voice_room.main.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.fengyou.books.R
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.rx.RxLifecycleUtils
import com.live.voice_room.common.widget.gsy_video.EmptyControlVideoView
import com.live.voice_room.main.data.bean.BannerBean
import com.shuyu.gsyvideoplayer.GSYVideoManager
import ff.setClickListener
import gk.ApiClient
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import nk.UserSession
import wj.VideoStateCallBack
import image.ImageLoader
import com.hray.library.util.http.HttpObserver
import java.util.concurrent.TimeUnit

/**
 * 启动闪屏
 */
class SplashView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), View.OnClickListener {


    /**
     * 就绪状态：-2 未请求Banner，-1 Banner加载失败，0 初始，1 一方已就绪
     */
    var bannerReady = 0
    /**
     * Each subscription replaces this handle; it is disposed when the countdown ends, on skip, or in onRecycle.
     */
    private var countdownDisposable: Disposable? = null
    /**
     * Seconds left on the countdown. Each resumed tick shows the value and then lowers it by one,
     * so a start of 5 shows 5 through 1, and the splash ends on the sixth resumed tick.
     */
    private var countTime = 5
    /**
     * Set only by onResume and onPause. Ticks that arrive while it is false are ignored without
     * using up a second, so the countdown freezes. It starts false, so nothing counts down until
     * onResume is called.
     */
    private var isResume = false
    /**
     * The first banner from the last successful fetch. It is cleared after a click, so a banner is
     * reported at most once.
     */
    private var banner: BannerBean? = null
    private var listener: SplashListener? = null

    init {
        init(context)
    }

    private fun init(context: Context) {
        inflate(context, R.layout.main_splash_widget_view, this)
        initView()
    }

    private fun initView() {
        findViewById<AppCompatTextView>(R.id.timeTv).setClickListener(this)
        findViewById<View>(R.id.clickView).setClickListener(this)
        // Looping keeps a short clip playing for the whole countdown.
        findViewById<EmptyControlVideoView>(R.id.videoPlayer).isLooping = true
        findViewById<EmptyControlVideoView>(R.id.videoPlayer).setVideoAllCallBack(object : VideoStateCallBack() {
            // Handles a failed video the same way as a failed image: it finishes now if
            // updateCheckComplete has already arrived, and otherwise marks the failure so that
            // updateCheckComplete finishes.
            override fun onVideoError(url: String?, vararg objects: Any?) {
                super.onVideoError(url, *objects)
                if (bannerReady == 1) {
                    listener?.onSplashFinished()
                } else {
                    bannerReady = -1
                }
            }

            override fun onVideoReady(url: String?, vararg objects: Any?) {
                super.onVideoReady(url, *objects)
                // 视频资源准备完成 开始显示
                if (bannerReady == 1) {
                    startShowBanner()
                } else {
                    bannerReady = 1
                }
            }
        })
    }

    private fun loadImg() {
        val imageView = findViewById<AppCompatImageView>(R.id.iv_splash)
        // Only onSuccess calls this, after banner is assigned, so coverUrl is the chosen banner's
        // image.
        ImageLoader.loadImage(context, imageView, banner?.coverUrl, object : RequestListener<Drawable> {
            override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                // 图片加载完成 且 检测完毕 则开始显示图像
                if (bannerReady == 1) {
                    startShowBanner()
                } else {
                    bannerReady = 1
                }
                // Returning false lets Glide still put the drawable into the image view, which
                // stays hidden until startShowBanner reveals it.
                return false
            }

            override fun onLoadFailed(errorInfo: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                if (bannerReady == 1) {
                    listener?.onSplashFinished()
                } else {
                    bannerReady = -1
                }
                return false
            }
        })
    }

    /**
     * Runs once both sides are ready. With no banner it ends the splash at once. Otherwise it
     * starts the countdown and reveals the skip label, the click area and whichever media view
     * matches the .mp4 test.
     */
    private fun startShowBanner() {
        if (banner == null) {
            listener?.onSplashFinished()
        } else {
            // An interval with zero initial delay emits at once, so the first label appears
            // immediately and later ticks follow every second. The handle is stored so that a
            // skip, the final tick and onRecycle can stop it.
            countdownDisposable = Observable.interval(0, 1, TimeUnit.SECONDS)
                    .compose(RxLifecycleUtils.applySchedulers())
                    .subscribe {
                        if (isResume) {
                            // Disposing here stops further ticks, so the countdown calls
                            // onSplashFinished only once.
                            if (countTime <= 0) {
                                countdownDisposable?.dispose()
                                listener?.onSplashFinished()
                            } else {
                                findViewById<AppCompatTextView>(R.id.timeTv).text = context.getString(R.string.splash_count_down, (countTime--).toString())
                            }
                        }
                    }

            findViewById<AppCompatTextView>(R.id.timeTv).visibility = View.VISIBLE
            findViewById<View>(R.id.clickView).visibility = View.VISIBLE
            (if (banner!!.coverUrl.contains(".mp4")) findViewById<View>(R.id.videoPlayer) else findViewById<View>(R.id.iv_splash)).visibility = View.VISIBLE
        }
    }

    /**
     * Starts the banner fetch. Without a login token it skips the request and, if
     * updateCheckComplete has not come yet, leaves -2 so that call retries the fetch.
     */
    fun loadBanner() {
        if (TextUtils.isEmpty(UserSession.getToken())) {
            if (bannerReady == 1) {
                listener?.onSplashFinished()
            } else {
                bannerReady = -2
            }
        } else {
            // The five-second timeout turns a slow request into an onError call.
            ApiClient.getInstance().getBanners(10)
                    .timeout(5, TimeUnit.SECONDS)
                    .`as`(RxLifecycleUtils.bindLifecycle())
                    .subscribe(object : HttpObserver<List<BannerBean>>() {
                        override fun onError(httpErrorException: HttpErrorException?) {
                            httpErrorException?.let {
                                // Errors with codes 540, 541 or 530, and a null exception, leave
                                // bannerReady unchanged.
                                if (it.code != 540 && it.code != 541 && it.code != 530) {
                                    if (bannerReady == 1) {
                                        listener?.onSplashFinished()
                                    } else {
                                        bannerReady = -1
                                    }
                                }
                            }
                        }

                        override fun onSuccess(bannerList: List<BannerBean>?) {
                            if (bannerList.isNullOrEmpty()) {
                                if (bannerReady == 1) {
                                    listener?.onSplashFinished()
                                } else {
                                    bannerReady = -1
                                }
                            } else {
                                // Only the first banner of the list is used. The .mp4 test below
                                // is the same one that startShowBanner uses to pick which view to
                                // reveal.
                                banner = bannerList[0]
                                // 判断发布为视频或图片
                                if (banner!!.coverUrl.contains(".mp4")) {
                                    findViewById<EmptyControlVideoView>(R.id.videoPlayer).setUp(banner!!.coverUrl, true, "")
                                    // 首次启动播放
                                    findViewById<EmptyControlVideoView>(R.id.videoPlayer).startPlayLogic()
                                } else {
                                    loadImg()
                                }
                            }
                        }
                    })
        }
    }

    /**
     * The skip label ends the splash at once. The click area passes the banner to the listener and
     * then clears it, so repeated taps do nothing.
     */
    override fun onClick(view: View?) {
        if (view == findViewById<AppCompatTextView>(R.id.timeTv)) {
            countdownDisposable?.dispose()
            listener?.onSplashFinished()
        } else if (view == findViewById<View>(R.id.clickView)) {
            banner?.let {
                listener?.onBannerClick(it)
                banner = null
            }
        }
    }

    fun onPause() {
        isResume = false
        GSYVideoManager.onPause()
    }

    /**
     * Stops the countdown and releases this player and all other video instances.
     * countdownDisposable is nulled, so a repeated call skips the dispose.
     */
    fun onRecycle() {
        countdownDisposable?.let {
            it.dispose()
            countdownDisposable = null
        }
        findViewById<EmptyControlVideoView>(R.id.videoPlayer).release()
        GSYVideoManager.releaseAllVideos()
    }

    fun onResume() {
        isResume = true
        GSYVideoManager.onResume()
    }

    fun setSplashListener(listener: SplashListener) {
        this.listener = listener
    }


    /**
     * Called from outside when the other precondition finishes. If the media loaded first,
     * bannerReady is already 1 and this shows the banner. If the banner is still loading, this
     * sets 1 so the media callback shows it later. For -2, it sets 1 before calling loadBanner, so
     * that call either finishes at once without a token or shows the banner once the media is
     * ready.
     */
    fun updateCheckComplete() {
        when (bannerReady) {
            -2 -> {//Banner未请求
                bannerReady = 1
                loadBanner()
            }
            -1 -> //Banner加载失败
                listener?.onSplashFinished()
            0 -> //Banner加载中
                bannerReady = 1
            1 -> //Banner加载成功
                startShowBanner()
        }
    }


    /**
     * 开屏监听
     */
    interface SplashListener {
        fun onBannerClick(bannerBean: BannerBean)
        fun onSplashFinished()
    }
}
