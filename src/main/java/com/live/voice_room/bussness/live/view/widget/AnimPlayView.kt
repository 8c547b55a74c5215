/*
 * Plays an effect from a url in one of three stacked child views: a static image, an alpha mp4
 * player or a PAG player, chosen by how ImageLoader classifies the url. playAnim sets isPlaying,
 * picks the child through showPlayView and passes start and finish events to an AnimCallback. Mp4
 * events arrive through Mp4AnimCallback and PAG events through an inline listener. playCount lets
 * delayed image and PAG work from an earlier call skip state that a later call now owns.
 */
package com.live.voice_room.bussness.live.view.widget

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.fengyou.books.R
import com.live.voice_room.common.widget.Mp4AlphaPlayView
import com.live.voice_room.common.widget.PagPlayView
import kotlinx.android.synthetic.main.widget_anim_play_view.view.*
import image.ImageLoader

class AnimPlayView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {

    /**
     * Values that showPlayView stores in playType; each one selects the single child view left
     * visible.
     */
    companion object {
        const val TYPE_ANIM_IMG = 1
        const val TYPE_ANIM_MP4 = 2
        const val TYPE_ANIM_PAG = 3
    }

    private var animUrl: String = ""
    private var playType = TYPE_ANIM_IMG
    private val uiHandler by lazy { Handler(Looper.getMainLooper()) }
    /**
     * Set true when a recognised url starts playing and cleared by that player's end event; null,
     * empty or unrecognised urls leave it unchanged.
     */
    var isPlaying = false
        private set
    /** Counts playAnim calls; a runnable of an earlier call leaves the view to the later one. */
    private var playCount = 0

    init {
        inflate(context, R.layout.widget_anim_play_view, this)
    }

    /**
     * 播放动画
     */
    fun playAnim(
        animUrl: String?,
        loop: Int = 0,
        hideAfterAnim: Boolean = true,   // 是否播放完成后隐藏
        endDelay: Long = 2000,   // 如果是图片，延迟多久关闭动画
        callback: AnimCallback? = null
    ) {
        // Null or empty urls return silently, with no callback at all.
        if (animUrl.isNullOrEmpty()) return
        this.animUrl = animUrl
        // Example: call A gets 1, then call B gets 2 before A's delay ends. A's runnable sees 1 !=
        // 2, so it leaves isPlaying and visibility to B, but it still reports onFinish to A's
        // callback.
        val play = ++playCount

        if (ImageLoader.isImgLinkerUrl(animUrl)) {
            isPlaying = true
            showPlayView(TYPE_ANIM_IMG)
            ImageLoader.loadImage(context, ivAnim, animUrl)
            // Images send no end event, so the end is simulated after endDelay. With 0 or less
            // nothing is posted, and the image stays shown with isPlaying left true.
            if (endDelay > 0) {
                uiHandler.postDelayed({
                    if (play == playCount) isPlaying = false
                    callback?.onFinish(true)
                    if (hideAfterAnim && play == playCount) {
                        ivAnim?.visibility = View.GONE
                    }
                }, endDelay)
            }

        } else if (ImageLoader.isMp4AnimUrl(animUrl)) {
            isPlaying = true
            showPlayView(TYPE_ANIM_MP4)
            mp4AlphaPlayView.playAlphaMp4Anim(
                animUrl,
                loop,
                action = Mp4AnimCallback(callback, this@AnimPlayView, hideAfterAnim)
            )
        } else if (ImageLoader.isPagAnimUrl(animUrl)) {
            isPlaying = true
            // The PAG player gets loop plus one, so the default loop of 0 passes 1. The PAG child
            // is not made visible here; it only appears after status 1 arrives.
            pagAnim.play(animUrl, loop + 1, object : PagPlayView.PlayListener {
                override fun onStatusChanged(status: Int) {
                    when (status) {
                        1 -> {
                            // 开始播放
                            uiHandler.postDelayed({
                                // Shown 100 ms after the start, and only if no newer playAnim has
                                // begun in the meantime.
                                if (play == playCount) showPlayView(TYPE_ANIM_PAG)
                            }, 100)
                            callback?.onStart()
                        }
                        // Statuses 2 and 3 report success and status 6 reports failure; any other
                        // status is ignored.
                        2,
                        3 -> {
                            // 播放结束
                            isPlaying = false
                            callback?.onFinish(true)
                            if (hideAfterAnim) {
                                pagAnim?.visibility = View.GONE
                            }
                        }
                        6 -> {
                            // 播放结束
                            isPlaying = false
                            callback?.onFinish(false)
                            if (hideAfterAnim) {
                                pagAnim?.visibility = View.GONE
                            }
                        }
                    }
                }

                override fun onPlayingChanged(isPlaying: Boolean) {
                    callback?.onPlayingChanged(isPlaying)
                }
            })
        } else {
            // A url of no known kind reports failure at once, without changing isPlaying or the
            // visible child.
            callback?.onFinish(false)
        }
    }

    private fun showPlayView(playViewType: Int) {
        playType = playViewType
        // playType was just set to playViewType, so all three children are compared against the
        // same value and exactly one stays visible.
        ivAnim?.visibility = if (playType == TYPE_ANIM_IMG) View.VISIBLE else View.GONE
        mp4AlphaPlayView?.visibility = if (playViewType == TYPE_ANIM_MP4) View.VISIBLE else View.GONE
        pagAnim?.visibility = if (playViewType == TYPE_ANIM_PAG) View.VISIBLE else View.GONE
    }

    /**
     * Stops only the mp4 child; image and PAG playback are left running.
     */
    fun stopMp4() {
        mp4AlphaPlayView?.stopPlay()
    }

    interface AnimCallback {
        fun onStart()
        fun onFinish(success: Boolean)
        fun onPlayingChanged(isPlaying: Boolean)
    }

    /** An [AnimCallback] that only needs the end of the animation. */
    interface OnAnimListener : AnimCallback {
        fun onAnimEnd()

        override fun onStart() {}

        /**
         * Successful and failed ends both reach onAnimEnd, so the success flag is dropped.
         */
        override fun onFinish(success: Boolean) = onAnimEnd()

        override fun onPlayingChanged(isPlaying: Boolean) {}
    }

    /** Hands the mp4 player's events of [view] to [callback], hiding the view at the end if asked. */
    class Mp4AnimCallback(
        private val callback: AnimCallback?,
        private val view: AnimPlayView,
        private val hideAfterAnim: Boolean,
    ) : com.live.voice_room.common.widget.Mp4AlphaPlayView.PlayerAction {
        override fun onStart() {
            callback?.onStart()
        }

        override fun onComplete(isNormal: Boolean) {
            view.isPlaying = false
            callback?.onFinish(isNormal)
            if (hideAfterAnim) view.mp4AlphaPlayView.visibility = View.GONE
        }

        /**
         * A failed download is handled as an abnormal completion; after a successful one, the
         * listener waits for onComplete.
         */
        override fun onDownloadFinished(success: Boolean) {
            if (!success) onComplete(false)
        }
    }
}
