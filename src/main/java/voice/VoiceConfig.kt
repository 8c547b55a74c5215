package voice

import app.util.number.VoicePlayer

/** Whether square voice may play; turning it off (leaving a square page) stops the shared player. */
class VoiceConfig private constructor() {

    @Volatile
    private var enabled = true

    fun isEnabled(): Boolean = enabled

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
        if (!enabled) VoicePlayer.getInstance().stop(false)
    }

    companion object {
        private val config = VoiceConfig()

        @JvmStatic
        fun getInstance(): VoiceConfig = config
    }
}
