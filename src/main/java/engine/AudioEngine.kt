package engine

import com.live.voice_room.bussness.live.LiveEngine

/** The room's sound as the listener hears it. */
object AudioEngine {
    /** Mutes ([mute]) or opens the sound of everyone else in the room. */
    @JvmStatic
    fun muteRemoteAudio(mute: Boolean) {
        LiveEngine.getInstance().muteAllRemoteAudio(mute)
    }
}
