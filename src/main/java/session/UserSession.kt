package session

import android.content.Context
import com.live.voice_room.app.App

/** The signed-in user's session as kept on the device: its token and the device id. */
object UserSession {

    private const val PREFS = "user_session"

    private fun prefs() = App.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /** The token of the current login, empty when logged out. */
    fun getToken(): String = prefs().getString("token", null) ?: ""

    /** The device id stored at start, empty before that. */
    fun getDeviceId(): String = prefs().getString("deviceId", null) ?: ""
}
