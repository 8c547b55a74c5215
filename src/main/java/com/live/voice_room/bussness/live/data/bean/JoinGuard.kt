package com.live.voice_room.bussness.live.data.bean

/** The answer to buying a guard: the buyer's diamonds left, and when the guard ends. */
class JoinGuard {
    @JvmField
    var diamondAalance: String = ""

    @JvmField
    var expireTime: Long = 0
}
