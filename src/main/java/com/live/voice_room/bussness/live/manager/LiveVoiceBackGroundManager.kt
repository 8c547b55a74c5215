package com.live.voice_room.bussness.live.manager

/**
 * What a voice room keeps while its screen is closed and the user stays in it (the mini bar):
 * the public screen's messages, so a reopened room shows them again.
 */
class LiveVoiceBackGroundManager private constructor() {

    /** The room was reopened from the background (its seats are kept as they are). */
    var isBackgroundStart = false

    /** The public screen's messages kept for the reopened room; null for a fresh entry. */
    var liveCommentList: MutableList<Any>? = null

    /** The room's pull-stream player, kept while the room runs in the background. */
    var agoraMediaPlayerKit: live.player.LivePlayer? = null

    /** Forgets the room's kept state. */
    fun release() {
        isBackgroundStart = false
        liveCommentList = null
        agoraMediaPlayerKit?.release()
        agoraMediaPlayerKit = null
    }

    companion object {
        private val manager = LiveVoiceBackGroundManager()

        @JvmStatic
        fun getInstance(): LiveVoiceBackGroundManager = manager

        @JvmStatic
        fun instance(): LiveVoiceBackGroundManager = manager
    }
}
