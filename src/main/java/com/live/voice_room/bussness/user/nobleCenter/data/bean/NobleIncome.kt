package com.live.voice_room.bussness.user.nobleCenter.data.bean

/** A user of the room who can be given a noble: the anchor and the room's mic users. */
class NobleIncome {
    var userId: Long = 0
    var nickname: String = ""
    var headimgUrl: String = ""
}
