package config

import env.EnvType
import utils.PreferenceStore

/**
 * The backend environment chosen in the debug panel, kept across restarts. Both environments talk
 * to the backend that the base-URL setting `app.baseUrl` names (see gk.ApiClient).
 */
object EnvConfig {

    private const val KEY_ENV = "debug_env"

    /** The chosen environment; [EnvType.online] until one is chosen. */
    @JvmStatic
    fun getEnv(): String = PreferenceStore.getInstance().getString(KEY_ENV, EnvType.online())

    @JvmStatic
    fun setEnv(env: String) {
        PreferenceStore.getInstance().putString(KEY_ENV, env)
    }
}
