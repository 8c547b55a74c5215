package config

import voice.VoiceConfig

/** The post detail screen's switch of square voice: off when it closes (see [VoiceConfig]). */
class AppUrls private constructor() {

    fun setEnabled(enabled: Boolean) {
        VoiceConfig.getInstance().setEnabled(enabled)
    }

    companion object {
        private val urls = AppUrls()

        @JvmStatic
        fun getInstance(): AppUrls = urls
    }
}
