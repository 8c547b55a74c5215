package helper

/** Whether a square voice post is playing; the feed marks it stopped when the row scrolls away. */
class VoicePlayManager private constructor() {

    @Volatile
    private var playing = false

    fun isPlaying(): Boolean = playing

    fun setPlaying(playing: Boolean) {
        this.playing = playing
    }

    companion object {
        private val manager = VoicePlayManager()

        @JvmStatic
        fun getInstance(): VoicePlayManager = manager
    }
}
