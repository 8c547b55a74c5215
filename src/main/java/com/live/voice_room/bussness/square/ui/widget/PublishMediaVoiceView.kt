/*
 * Shows one recorded voice clip in the publish-post screen and lets the user remove it.
 * showVoiceData stores the AudioItem, gives it a random background color from colorResourceList
 * and hands the avatar, path, duration and color to the SquareItemVoiceNewView. The play-state
 * listener set in initView records whether playback ever reached state 3. onDetachedFromWindow
 * uses that flag to post a VoiceStateVo(1) on the square_voice_stop channel. delData stops
 * playback, clears the item, hides the view and informs the DeleteListener.
 */
package com.live.voice_room.bussness.square.ui.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout

import com.fengyou.books.R
import com.live.voice_room.bussness.square.data.bean.VoiceStateVo

import nk.UserSession
import util.EventBusHelper

import kotlin.random.Random

/**
 * 类描述：发布动态-语音封装View
 */
class PublishMediaVoiceView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private var listener: DeleteListener? = null
    fun setListener(listener: DeleteListener?) {
        this.listener = listener
    }

    fun getListener(): DeleteListener? {
        return listener
    }

    private fun initView() {
        findViewById<AppCompatImageView>(R.id.iv_delete).setOnClickListener { delData() }
        findViewById<SquareItemVoiceNewView>(R.id.squareVoiceView)
            .setVoicePlayListener(object : SquareItemVoiceNewView.VoicePlayListener {
                override fun onPlayStateChanged(state: Int) {
                    // Only state 3 changes the flag; other states leave it as it was, and nothing
                    // in this class sets it back to false.
                    if (state == 3) {
                        isPlayVoice = true
                    }
                }
            })

    }

    fun delData() {
        // stopAudio must run before audioItem is cleared, because it returns early when audioItem
        // is null; with the steps reversed the clip would keep playing.
        stopAudio()
        if (audioItem != null) {
            audioItem = null
        }
        visibility = GONE
        listener?.onDataDeleted()
    }

    public override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (isPlayVoice) {
            EventBusHelper.getInstance().with<Any>("square_voice_stop").setValue(
                VoiceStateVo(1)
            )
        }
    }

    private var audioItem: AudioItem? = null

    fun getVoiceData(): AudioItem? {
        return audioItem
    }

    /**
     * 是否已开始播放过语音
     */
    private var isPlayVoice = false
    fun showVoiceData(audioItem: AudioItem) {
        this.audioItem = audioItem
        visibility = VISIBLE
        val index: Int = Random.nextInt(colorResourceList.size)
        // The chosen color is written into the caller's AudioItem, so getVoiceData returns it with
        // bgColor replaced; with five entries, index runs from 0 to 4.
        audioItem.bgColor = (colorResourceList.get(index))
        findViewById<SquareItemVoiceNewView>(R.id.squareVoiceView).initData(
            UserSession.getUserAvatar(),
            audioItem.path,
            audioItem.time.toLong(),
            Color.parseColor(audioItem.bgColor)
        )
    }

    fun stopAudio() {
        if (audioItem == null) {
            return
        }
        findViewById<SquareItemVoiceNewView>(R.id.squareVoiceView).stopVoice()
    }

    interface DeleteListener {
        /**
         * 删除数据
         */
        fun onDataDeleted()
    }

    data class AudioItem(
        val path: String,
        val time: Int,
        var bgColor: String
    )

    init {
        inflate(context, R.layout.square_widget_publish_media_voice, this)
        initView()
    }

    private val colorResourceList: MutableList<String> =
        mutableListOf("#5E7EB3", "#5EB3B1", "#5EB376", "#B38A5E", "#B35E5E")
}
