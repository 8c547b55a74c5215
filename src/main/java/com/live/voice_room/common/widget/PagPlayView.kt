package com.live.voice_room.common.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * The place of a PAG animation. The PAG renderer can't be had here, so it keeps which animation
 * plays and how often, and draws nothing.
 */
class PagPlayView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    /** The asset path now playing, or null. */
    var playingPath: String? = null
        private set

    /** Plays the animation at [path] in the app's assets [repeat] times (0 = endless). */
    fun playAssets(path: String, repeat: Int) {
        playingPath = path
    }

    companion object {
        /** Where downloaded PAG animations are kept. */
        val downloadDir: String
            get() = "${we.FileUtils.getRootPath()}/pag"
    }

    /** Hears a PAG animation: its status (1 started, 2 or 3 ended, 6 failed) and play state. */
    interface PlayListener {
        fun onStatusChanged(status: Int)
        fun onPlayingChanged(isPlaying: Boolean)
    }

    /**
     * Plays the animation at [url] [repeat] times. Nothing is drawn here, so the listener hears it
     * start and end at once.
     */
    fun play(url: String, repeat: Int, listener: PlayListener?) {
        playingPath = url
        listener?.onStatusChanged(1)
        listener?.onPlayingChanged(true)
        post {
            playingPath = null
            listener?.onPlayingChanged(false)
            listener?.onStatusChanged(2)
        }
    }
}
