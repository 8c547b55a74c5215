package com.live.voice_room.bussness.live.data.bean

/** The room's free gift: how many the user holds and when the next one may be claimed. */
class FreeGiftInfoVo {
    /** Milliseconds from the claim until the next free gift. */
    var duration: Long = 0

    /** Seconds already counted down on this device. */
    var oldLocalTime: Long = 0
    var userFreeGiftNum: Int = 0
    var maxNum: Int = 0

    /** 1 a free gift may be claimed now. */
    var canGet: Int = 0
}
