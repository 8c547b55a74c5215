/*
 * Plays animations in one Mp4AlphaPlayView and picks the clip by lottery type. switchDefaultUI
 * plays a repeating idle clip. switchLottery stores the result, plays its clip once, and 1800 ms
 * after starting playback passes the stored KoiLottery to onLotteryAnimListener. If a clip is
 * already playing, the new one starts only from the player's destroy callback after stopPlay.
 */
package com.live.voice_room.bussness.live.features.box.view.widget

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import com.fengyou.books.R
import com.live.voice_room.bussness.live.features.box.data.bean.KoiLottery
import com.live.voice_room.common.widget.Mp4AlphaPlayView
import com.fengyou.books.R.id as ViewIds

class LotteryAnimView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    private var currType = LotteryTypeDelicate
    private var koiLottery: KoiLottery? = null

    init {
        inflate(context, R.layout.live_box_widget_lottery_anim, this)
    }

    interface OnLotteryAnimListener {
        fun onAnimEnd(koiLottery: KoiLottery?)
    }

    var onLotteryAnimListener: OnLotteryAnimListener? = null

    /**
     * With the default repeat of Int.MAX_VALUE the clip keeps repeating. The end callback is a
     * fixed 1800 ms delay from the start of playback and is not tied to the clip finishing.
     */
    private fun switchMp4Url(mp4Url: String, repeat: Int = Int.MAX_VALUE, isLotteryAnim: Boolean = false) {
        // The destroy listener clears itself before starting the new clip, so it fires for one
        // switch only.
        if (findViewById<Mp4AlphaPlayView>(ViewIds.lotteryAnimMp4View).currIsPlay()) {

            findViewById<Mp4AlphaPlayView>(ViewIds.lotteryAnimMp4View).stopPlay()
            // Start the new animation only once the current one has been released
            findViewById<Mp4AlphaPlayView>(ViewIds.lotteryAnimMp4View).onVideoDestroyListener = {
                findViewById<Mp4AlphaPlayView>(ViewIds.lotteryAnimMp4View).onVideoDestroyListener = null
                findViewById<Mp4AlphaPlayView>(ViewIds.lotteryAnimMp4View)?.playAlphaMp4Anim(mp4Url, repeat)

                if (isLotteryAnim) postDelayed({
                    // koiLottery is read when the delayed task runs, so a later switchLottery
                    // within the 1800 ms delivers the newer value.
                    onLotteryAnimListener?.onAnimEnd(koiLottery)
                }, 1800)
            }
        } else {
            findViewById<Mp4AlphaPlayView>(ViewIds.lotteryAnimMp4View)?.playAlphaMp4Anim(mp4Url, repeat)

            if (isLotteryAnim) postDelayed({
                onLotteryAnimListener?.onAnimEnd(koiLottery)
            }, 1800)
        }
    }

    fun switchDefaultUI(currType: Int) {
        this.currType = currType
        // Any value other than the two type constants leaves the current animation playing.
        when (currType) {
            LotteryTypeDelicate -> {
                switchMp4Url("https://new-files.example/kimg/choujiang/moren1.mp4.zip")
            }

            LotteryTypePrecious -> {
                switchMp4Url("https://new-files.example/kimg/choujiang/moren2.mp4.zip")
            }

        }
    }

    fun switchLottery(currType: Int, koiLottery: KoiLottery?) {
        this.currType = currType
        this.koiLottery = koiLottery
        var mp4Url: String? = null
        when (currType) {
            LotteryTypeDelicate -> {
                mp4Url =
                    "https://new-files.example/kimg/choujiang/choujiang1.mp4.zip"
            }

            LotteryTypePrecious -> {
                mp4Url =
                    "https://new-files.example/kimg/choujiang/choujiang2.mp4.zip"
            }

        }
        // For an unknown type nothing plays and the listener is never called, but koiLottery is
        // still stored.
        mp4Url ?: return
        switchMp4Url(mp4Url, repeat = 1, isLotteryAnim = true)
    }

    companion object {
        const val LotteryTypeDelicate: Int = 1
        const val LotteryTypePrecious: Int = 2
    }

}
