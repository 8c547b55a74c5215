package com.live.voice_room.bussness.live

import com.live.voice_room.app.App
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.manager.LiveVoiceLinkerManager
import ih.LiveControlCallback
import io.agora.rtc.Constants
import io.agora.rtc.IRtcEngineEventHandler
import io.agora.rtc.RtcEngine
import nk.UserSession
import util.Logger

/**
 * The room's voice over the RTC engine: the channel is the room id and the user id is the uid.
 * The anchor and the users on mic are hosts (they speak); the audience only listens.
 */
class LiveEngine private constructor() {

    /** The engine, between [initEngine] and [release]. */
    var rtcEngine: RtcEngine? = null
        private set

    /** Hears the engine's events (the voice room's view). */
    var callback: LiveControlCallback? = null

    private val handler = object : IRtcEngineEventHandler() {
        override fun onJoinChannelSuccess(channel: String?, uid: Int, elapsed: Int) {
            Logger.log("LiveEngine", "joined $channel as $uid")
            callback?.onUserJoinedChannel(channel, uid, elapsed)
        }

        override fun onUserJoined(uid: Int, elapsed: Int) {
            callback?.onUserJoined(uid, elapsed)
            callback?.onUserJoinedChannel(rtcEngine?.channelName, uid, elapsed)
        }

        override fun onUserOffline(uid: Int, reason: Int) {
            callback?.onUserOffline(uid, reason)
        }

        override fun onLeaveChannel(stats: RtcStats?) {
            callback?.onLeaveChannel(stats)
        }

        override fun onAudioVolumeIndication(speakers: Array<out AudioVolumeInfo>?, totalVolume: Int) {
            if (speakers != null) LiveVoiceLinkerManager.getInstance().onAudioVolume(speakers)
        }
    }

    /** Creates the engine once. */
    fun initEngine() {
        if (rtcEngine == null) {
            rtcEngine = RtcEngine.create(App.context, LiveConstance.agoraAppId, handler)
        }
    }

    private fun join(role: Int) {
        initEngine()
        val engine = rtcEngine ?: return
        val channel = LiveRoomManager.getInstance().roomId.toString()
        // A user on a seat keeps speaking.
        val clientRole = if (LiveVoiceLinkerManager.getInstance().isLinker) Constants.CLIENT_ROLE_BROADCASTER else role
        if (engine.channelName == channel) {
            engine.setClientRole(clientRole)
            return
        }
        if (engine.channelName != null) engine.leaveChannel()
        engine.setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING)
        engine.setClientRole(clientRole)
        engine.enableAudioVolumeIndication(500, 3, true)
        engine.joinChannel(null, channel, null, UserSession.getUserId().toInt())
    }

    /** The anchor joins the room's channel and speaks. */
    fun startEngine() {
        join(Constants.CLIENT_ROLE_BROADCASTER)
    }

    /** An audience member joins the room's channel to listen. */
    fun voiceJoinAsAudience() {
        join(Constants.CLIENT_ROLE_AUDIENCE)
    }

    /** The user took a seat: they speak. */
    fun upToBroadcaster() {
        rtcEngine?.setClientRole(Constants.CLIENT_ROLE_BROADCASTER)
    }

    /** The user left the seat: they listen again. */
    fun downToAudience() {
        rtcEngine?.setClientRole(Constants.CLIENT_ROLE_AUDIENCE)
    }

    /** Mutes ([muted] true) or opens the user's mic. */
    fun setMicMuted(muted: Boolean) {
        rtcEngine?.muteLocalAudioStream(muted)
    }

    /** Mutes or unmutes everyone else. */
    fun muteAllRemoteAudio(muted: Boolean) {
        rtcEngine?.muteAllRemoteAudioStreams(muted)
    }

    fun setAudioProfile(profile: Int, scenario: Int) {
        initEngine()
        rtcEngine?.setAudioProfile(profile, scenario)
    }

    fun addPublishStreamUrl(url: String, transcodingEnabled: Boolean) {
        rtcEngine?.addPublishStreamUrl(url, transcodingEnabled)
    }

    fun removePublishStreamUrl(url: String) {
        rtcEngine?.removePublishStreamUrl(url)
    }

    /** Leaves the channel; the engine stays for the next room. */
    fun stop() {
        rtcEngine?.leaveChannel()
    }

    /** Stops telling the room's view. */
    fun unbind() {
        callback = null
    }

    /** Leaves and drops the engine. */
    fun release() {
        if (rtcEngine != null) {
            RtcEngine.destroy()
            rtcEngine = null
        }
    }

    /** Leaves the room's voice for good. */
    fun exit() {
        stop()
        unbind()
        release()
    }


    /** Leaves the room for good (a page the user can't see). */
    fun exitRoom() {
        LiveStartHelperNew.exitLive(false)
    }

    /** There is no room to swipe to: the user starts their own voice room instead. */
    fun toLivePush() {
        val activity = stack.ActivityStack.getInstance().currentActivity() ?: return
        LiveStartHelperNew.exitLive(false)
        LiveStartHelperNew.startAsAnchor(activity, LiveStartConfigBuilder())
    }

    companion object {
        private val engine = LiveEngine()

        @get:JvmName("instanceProperty")
        val instance: LiveEngine
            get() = engine

        @JvmStatic
        fun getInstance(): LiveEngine = engine

        @JvmStatic
        fun instance(): LiveEngine = engine

        @JvmStatic
        fun engine(): LiveEngine = engine
    }

    /** Plays sound effect [item] once into the channel; false without an engine. */
    fun playEffect(item: com.live.voice_room.bussness.live.view.dialog.SoundEffectDialog.SoundEffectItem): Boolean = rtcEngine?.audioEffectManager?.playEffect(item.soundRawId, item.soundPath, 0, 1.0, 0.0, 100.0, true) == 0
}
