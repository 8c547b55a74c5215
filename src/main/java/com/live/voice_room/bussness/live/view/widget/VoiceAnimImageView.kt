/*
 * Plays a short volume animation for an audio power level. A level of 200 or more uses the big
 * frame animation, 1 to 199 uses the small one, and 0 or less does nothing.
 */
package com.live.voice_room.bussness.live.view.widget

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

import com.fengyou.books.R

/**
 * 语音有声音时显示的音量动画
 */
class VoiceAnimImageView : AppCompatImageView {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private val volumeBigger = 200
    private val volumeSmaller = 1

    /**
     * 功能 ：根据音量展示对应的动画
     */
    fun showAudioVolumeAnim(audioPower: Int) {
        // Each call restarts the drawable and posts its own hide after 1400 ms. For example, a
        // level of 150 shows the small animation for up to 1.4 s.
        if (audioPower >= volumeBigger) {
            setBackgroundResource(R.drawable.live_volume_big_anim)
            visibility = VISIBLE
            (background as AnimationDrawable).start()
            postDelayed({
                visibility = GONE
                (background as AnimationDrawable).stop()
            }, 1400)
        } else if (audioPower >= volumeSmaller) {
            setBackgroundResource(R.drawable.live_volume_small_anim)
            visibility = VISIBLE
            (background as AnimationDrawable).start()
            postDelayed({
                (background as AnimationDrawable).stop()
                visibility = GONE
            }, 1400)
        }
    }
}
