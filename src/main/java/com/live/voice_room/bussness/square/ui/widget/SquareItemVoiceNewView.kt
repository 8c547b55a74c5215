/*
 * Plays a recorded voice clip with a play/pause button, a progress bar and a countdown of the
 * seconds left. A tap on the container acts on playState: stopped starts playback, paused resumes
 * and playing pauses. Playback goes through the shared VoicePlayer, started from a background
 * thread, and its callbacks post UI changes to the main thread through uiHandler. Every state
 * change passes through setPlayState, which swaps the button icon and, unless told not to,
 * notifies the VoicePlayListener. Starting or resuming is refused with a toast while
 * LiveRoomManager reports a live room.
 */
package com.live.voice_room.bussness.square.ui.widget

import android.content.Context
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import com.fengyou.books.R
import com.hray.library.widget.shape.widget.HConstraintLayout
import com.hray.library.widget.shape.widget.HTextView
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.shuyu.gsyvideoplayer.GSYVideoManager
import ff.setClickListener
import we.ToastUtils
import app.util.number.VoicePlayer

class SquareItemVoiceNewView@JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Path handed to VoicePlayer.play; empty until initData sets it.
     */
    private var voicePath: String = ""
    /**
     * 录音时长
     */
    private var voiceTime: Long = 0

    /**
     * 播放状态
     */
    private var playState = 0

    private var mVoicePlayListener: VoicePlayListener? = null
    /**
     * Used to post VoicePlayer callbacks, which may arrive on the worker thread, onto the main
     * thread before views are touched.
     */
    private val uiHandler: Handler by lazy {
        Handler(Looper.getMainLooper())
    }

    init {
        inflate(context, R.layout.square_widget_voice_player_new, this)
        val clPlayContainer = findViewById<HConstraintLayout>(R.id.rl_voice)
        clPlayContainer.setClickListener {
            when (playState) {
                VOICE_STATA_STOP -> startVoice()
                VOICE_STATA_PAUSE -> resumeVoice()
                VOICE_STATA_PLAYING -> pauseVoice()
            }
        }
    }

    companion object {
        const val VOICE_STATA_STOP = 1
        const val VOICE_STATA_PAUSE = 2
        const val VOICE_STATA_PLAYING = 3
    }

    /**
     * 初始化数据
     */
    fun initData(headUrl: String, voicePath: String, voiceTime: Long, position: Int = 0, playState: Int = VOICE_STATA_STOP) {
        // setPlayState is called with callListener false so that binding does not notify the
        // listener; passing the current state changes nothing, not even the icon.
        this.voicePath = voicePath
        this.voiceTime = voiceTime
        setPlayState(playState, false)
        this.voiceTime = voiceTime
        // Integer division: 12500 shows as 12".
        findViewById<HTextView>(R.id.audioTitle).text = "${voiceTime / 1000}\""
    }


    /**
     * 开始播放录音
     */
    private fun startVoice() {
        if (LiveRoomManager.getInstance().isLiveRoom) {
            ToastUtils.show(context.getString(R.string.live_mute_play))
            return
        }
        // Stops any clip already in VoicePlayer and releases all GSY video players first, so this
        // clip plays alone.
        VoicePlayer.getInstance().stop(false)
        GSYVideoManager.releaseAllVideos()

        Thread {
            VoicePlayer
                .getInstance()
                .play(voicePath, object : VoicePlayer.PlayCallback {
                    override fun onProgress(currentPosition: Int, duration: Int) {
                        // Progress that arrives before onPrepared sets the playing state, or after
                        // a pause, is dropped.
                        if (playState != VOICE_STATA_PLAYING) {
                            return
                        }
                        uiHandler.post {
                            // Example: at 3000 of 10000 ms the bar shows 0.3 and the label shows
                            // (10000 - 3000) / 1000 = 7".
                            findViewById<AudioPlayProgressView>(R.id.audioPlayProgressView).setProgress(currentPosition.toFloat() / duration)
                            findViewById<HTextView>(R.id.audioTitle).text = "${(duration - currentPosition) / 1000}\""
                        }
                    }

                    override fun onComplete(p0: Boolean?) {
                        uiHandler.post {
                            resetUI()
                        }
                    }

                    override fun onPrepared(p0: MediaPlayer?) {
                        uiHandler.post {
                            // The state only becomes playing once the player is prepared, so until
                            // then it is still stopped and another tap calls startVoice again.
                            setPlayState(VOICE_STATA_PLAYING)
                        }
                    }

                    override fun onInfo(p0: MediaPlayer?, p1: Int, p2: Int): Boolean {
                        return false
                    }

                })
        }.start()
    }

    /**
     * 重置UI
     */
    private fun resetUI() {
        findViewById<AudioPlayProgressView>(R.id.audioPlayProgressView).setProgress(0f)
        setPlayState(VOICE_STATA_STOP)
        findViewById<HTextView>(R.id.audioTitle).text = "${voiceTime / 1000}\""
    }

    /**
     * 暂停播放录音
     */
    fun pauseVoice() {
        VoicePlayer.getInstance().pause()
        setPlayState(VOICE_STATA_PAUSE)
    }

    /**
     * 恢复播放录音
     */
    private fun resumeVoice() {
        if (LiveRoomManager.getInstance().isLiveRoom) {
            ToastUtils.show(context.getString(R.string.live_mute_play))
            return
        }
        VoicePlayer.getInstance().resume()
        setPlayState(VOICE_STATA_PLAYING)
    }

    /**
     * 重置播放录音
     * @param changeUi 是否同时停止播放器
     */
    fun stopVoice(changeUi: Boolean = true) {
        // With changeUi false the shared VoicePlayer is left alone, and only this view's progress,
        // state and label are reset.
        if (changeUi) {
            VoicePlayer.getInstance().stop(false)
        }
        resetUI()
    }

    private fun setPlayState(playState: Int, callListener: Boolean = true) {
        // Setting the current state again is a no-op, so the listener hears only real changes.
        if (this.playState == playState) {
            return
        }
        this.playState = playState
        if (callListener) {
            mVoicePlayListener?.onPlayStateChanged(playState)
        }
        // Paused and stopped share the start icon; an unknown value is still stored and reported
        // but leaves the icon unchanged.
        val resId = when (playState) {
            VOICE_STATA_PAUSE -> R.mipmap.ic_square_record_voice_start
            VOICE_STATA_PLAYING -> R.mipmap.ic_square_record_voice_stop
            VOICE_STATA_STOP -> R.mipmap.ic_square_record_voice_start
            else -> {
                return
            }
        }
        findViewById<ImageView>(R.id.iv_record_pause_play)?.setImageResource(resId)
    }

    fun setVoicePlayListener(listener: VoicePlayListener?) {
        mVoicePlayListener = listener
    }

    interface VoicePlayListener {
        fun onPlayStateChanged(state: Int)
    }
}
