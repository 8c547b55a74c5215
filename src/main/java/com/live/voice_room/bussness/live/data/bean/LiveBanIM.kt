package com.live.voice_room.bussness.live.data.bean

/** The notice that the anchor may not start a live for a while. */
class LiveBanIM {
    var reason: String = ""

    /** Banned for starting too often (a count ban), not for a rule. */
    var isCountBan: Boolean = false
    var endTime: Long = 0
}
