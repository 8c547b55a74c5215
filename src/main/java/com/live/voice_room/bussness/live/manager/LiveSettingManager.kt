package com.live.voice_room.bussness.live.manager

/** The user's settings inside the live room (mic, sound, screen). */
class LiveSettingManager private constructor() {

    /** The user's own mic is open. */
    var isMicroOpen = true

    /** The room sound is muted for this user. */
    var videoAudienceLocalMute = false

    /** The room has a password. */
    var isRoomPassword = false
        private set

    /** The "clear screen" mode hides the public screen and gift effects. */
    var isShowClearScreenView = false

    /** Concise mode: no gift animations. */
    var conciseMode = false

    /** The screen mode chosen in the room's settings. */
    var screenSelPos = 0

    fun setRoomPassword(password: Boolean) {
        isRoomPassword = password
    }

    /** Back to the defaults when the room is left. */
    fun release() {
        isMicroOpen = true
        videoAudienceLocalMute = false
        isRoomPassword = false
        isShowClearScreenView = false
    }

    companion object {
        private val manager = LiveSettingManager()

        @get:JvmName("instanceProperty")
        val instance: LiveSettingManager
            get() = manager

        @JvmStatic
        fun getInstance(): LiveSettingManager = manager

        @JvmStatic
        fun instance(): LiveSettingManager = manager

        @JvmStatic
        fun get(): LiveSettingManager = manager
    }
}
