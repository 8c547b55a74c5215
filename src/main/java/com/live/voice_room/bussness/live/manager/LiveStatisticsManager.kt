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

    /** The room's free gift as the server last told it; the gift panel reads and updates it. */
    var mFreeGiftInfoVo: com.live.voice_room.bussness.live.data.bean.FreeGiftInfoVo? = null

    private val freeGiftHandler = android.os.Handler(android.os.Looper.getMainLooper())
    private val freeGiftTick = object : Runnable {
        override fun run() {
            val vo = mFreeGiftInfoVo ?: return
            vo.oldLocalTime++
            org.greenrobot.eventbus.EventBus.getDefault().post(vo)
            if (vo.duration / 1000 - vo.oldLocalTime > 0) freeGiftHandler.postDelayed(this, 1000)
        }
    }

    /**
     * Counts down to the next free gift claim, posting [mFreeGiftInfoVo] each second; [restart]
     * starts again from the full duration.
     */
    fun startGetFreeGiftCountDown(restart: Boolean) {
        val vo = mFreeGiftInfoVo ?: return
        freeGiftHandler.removeCallbacks(freeGiftTick)
        if (restart) vo.oldLocalTime = 0
        freeGiftHandler.postDelayed(freeGiftTick, 1000)
    }
}
