package com.live.voice_room.bussness.live.manager

/**
 * The audience's link with the anchor of a video room: 0 none, 1 applying, 2 linked by voice,
 * 3 linked by video. Voice rooms use [LiveVoiceLinkerManager].
 */
class LiveAudienceLinkerManager private constructor() {

    @get:JvmName("linkerStateValue")
    @set:JvmName("linkerStateValue")
    var linkerState: Int = 0

    fun getLinkerState(): Int = linkerState

    fun setLinkerState(state: Int) {
        linkerState = state
    }

    /** Ends the link. */
    fun downLinker() {
        linkerState = 0
    }

    companion object {
        private val manager = LiveAudienceLinkerManager()

        @get:JvmName("instanceProperty")
        val instance: LiveAudienceLinkerManager
            get() = manager

        @JvmStatic
        fun getInstance(): LiveAudienceLinkerManager = manager
    }
}
