package com.live.voice_room.bussness.live.manager

import android.os.SystemClock

/** Counts the time the user spends in a room, which is reported when the room is left. */
class LiveStatisticsManager private constructor() {

    /** How many rooms a visitor (not signed in) may enter. */
    var visitorTime = 3

    private var watchRoomId = 0L
    private var watchStart = 0L
    private var watchedMillis = 0L

    /** Seconds spent in the current room so far. */
    val sumTime: Long
        get() = (watchedMillis + if (watchStart > 0) SystemClock.elapsedRealtime() - watchStart else 0) / 1000

    /** Starts counting the time in [roomId]. */
    fun startValidWatch(roomId: Long) {
        if (watchRoomId != roomId) {
            watchRoomId = roomId
            watchedMillis = 0
        }
        if (watchStart == 0L) watchStart = SystemClock.elapsedRealtime()
    }

    /** Pauses the count (the room is no longer shown). */
    fun onStopWatchTime() {
        if (watchStart > 0) {
            watchedMillis += SystemClock.elapsedRealtime() - watchStart
            watchStart = 0
        }
    }

    /** Before switching rooms: the time so far is kept for the quit report of the room left. */
    fun asyncSwitchTime() {
        onStopWatchTime()
    }

    /** Forgets the count when the room is left. */
    fun release() {
        watchRoomId = 0
        watchStart = 0
        watchedMillis = 0
    }

    companion object {
        private val manager = LiveStatisticsManager()

        @get:JvmName("instanceProperty")
        val instance: LiveStatisticsManager
            get() = manager

        @JvmStatic
        fun getInstance(): LiveStatisticsManager = manager
    }
}
