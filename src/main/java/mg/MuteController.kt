package mg

import com.live.voice_room.bussness.live.LiveEngine

/** The room's sound for this user: muted, everyone else is silent. */
object MuteController {

    var isMuted = false
        private set

    fun setMuted(muted: Boolean) {
        isMuted = muted
        LiveEngine.getInstance().muteAllRemoteAudio(muted)
    }
}
