package com.live.voice_room.bussness.live.manager

/** The state of the live room the user is in. */
class LiveRoomManager private constructor() {

    /** True while the user is in a live room. */
    var isLiveRoom = false

    companion object {
        private val manager = LiveRoomManager()

        @JvmStatic
        fun getInstance(): LiveRoomManager = manager
    }
}
