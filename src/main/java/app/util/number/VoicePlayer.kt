package app.util.number

import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import helper.VoicePlayManager

/**
 * Plays one voice clip at a time through a [MediaPlayer] and reports its progress every 200 ms;
 * [VoicePlayManager] knows whether it plays.
 */
class VoicePlayer private constructor() {

    interface PlayCallback {
        fun onProgress(currentPosition: Int, duration: Int)

        /** The clip ended ([completed] true) or failed to play (false). */
        fun onComplete(completed: Boolean?)

        fun onPrepared(player: MediaPlayer?)

        fun onInfo(player: MediaPlayer?, what: Int, extra: Int): Boolean
    }

    private val handler = Handler(Looper.getMainLooper())
    private var player: MediaPlayer? = null
    private var callback: PlayCallback? = null

    private val tick = object : Runnable {
        override fun run() {
            val p = player ?: return
            runCatching { if (p.isPlaying) callback?.onProgress(p.currentPosition, p.duration.coerceAtLeast(1)) }
            handler.postDelayed(this, 200)
        }
    }

    /** Starts [path] (a file or URL), stopping whatever played before. */
    @Synchronized
    fun play(path: String, callback: PlayCallback) {
        release()
        this.callback = callback
        val p = MediaPlayer()
        player = p
        try {
            p.setDataSource(path)
            p.setOnPreparedListener {
                it.start()
                VoicePlayManager.getInstance().setPlaying(true)
                callback.onPrepared(it)
                handler.post(tick)
            }
            p.setOnCompletionListener { finish(true) }
            p.setOnErrorListener { _, _, _ -> finish(false); true }
            p.setOnInfoListener { mp, what, extra -> callback.onInfo(mp, what, extra) }
            p.prepareAsync()
        } catch (e: Exception) {
            finish(false)
        }
    }

    @Synchronized
    fun pause() {
        runCatching { player?.takeIf { it.isPlaying }?.pause() }
        VoicePlayManager.getInstance().setPlaying(false)
    }

    @Synchronized
    fun resume() {
        val p = player ?: return
        runCatching { p.start() }
        VoicePlayManager.getInstance().setPlaying(true)
        handler.removeCallbacks(tick)
        handler.post(tick)
    }

    /** Stops the clip; [notify] tells its callback it ended. */
    @Synchronized
    fun stop(notify: Boolean) {
        val cb = callback
        release()
        if (notify) cb?.onComplete(false)
    }

    fun isPlaying(): Boolean = runCatching { player?.isPlaying == true }.getOrDefault(false)

    @Synchronized
    private fun finish(completed: Boolean) {
        val cb = callback
        release()
        cb?.onComplete(completed)
    }

    private fun release() {
        handler.removeCallbacks(tick)
        player?.let { runCatching { it.stop() }; it.release() }
        player = null
        callback = null
        VoicePlayManager.getInstance().setPlaying(false)
    }

    companion object {
        private val voicePlayer = VoicePlayer()

        @JvmStatic
        fun getInstance(): VoicePlayer = voicePlayer
    }
}
