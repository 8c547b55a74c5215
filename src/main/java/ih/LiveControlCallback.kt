package ih

import io.agora.rtc.IRtcEngineEventHandler

/** What the live room's view hears from the RTC engine ([com.live.voice_room.bussness.live.LiveEngine]). */
interface LiveControlCallback {

    /** A host (anchor or mic user) joined the channel. */
    fun onUserJoined(uid: Int, elapsed: Int) {}

    /** A host left the channel or became audience. */
    fun onUserOffline(uid: Int, reason: Int) {}

    /** This user left the channel. */
    fun onLeaveChannel(stats: IRtcEngineEventHandler.RtcStats?) {}

    /** [uid] joined [channel]: this user (its own join) or another host. */
    fun onUserJoinedChannel(channel: String?, uid: Int, elapsed: Int) {}
}
