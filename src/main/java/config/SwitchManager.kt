package config

import utils.PreferenceStore

/** The CDN switch: when on, the anchor pushes to the CDN and the audience plays the CDN stream. */
class SwitchManager private constructor() {

    fun isEnabled(): Boolean = PreferenceStore.getInstance().getBoolean(KEY, false)

    companion object {
        const val KEY = "cdn_player_enabled"

        @get:JvmName("instance")
        val instance = SwitchManager()
    }
}
