package com.live.voice_room.bussness.user.nobleCenter.data.bean

import java.io.Serializable

/** The signed-in user's noble: its level (0 none), how it was opened, its state and expiry. */
class NobleRecord : Serializable {
    var nobleType: Int = 0
    var nobleOpenType: Int = 0

    /** 1 active, 3 expired. */
    var nobleStatus: Int = 0
    var expireTime: Long = 0
    var diamondBalance: Long = 0
}
